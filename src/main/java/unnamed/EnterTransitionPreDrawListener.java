/*
 * One-shot pre-draw listener that undoes temporary transition setup just before the next frame. It
 * removes itself, strips the given view lists from the exit, enter and shared-element transitions,
 * and gives shared views back their names. It then lifts the exclusions on the overall transition.
 * All inputs arrive through the constructor, and any of the three transitions may be null.
 */
package unnamed;

import android.transition.Transition;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Map;

/**
 * A preDraw listener that removes the added transition targets, restores the
 * transition names and stops excluding the hidden views.
 */
final class EnterTransitionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final View sharedView;
    final Transition exitTransition;
    final View enteringView;
    final ArrayList exitingViews;
    final Transition enterTransition;
    final ArrayList enteringViews;
    final Transition sharedElementTransition;
    final ArrayList sharedElementViews;
    /**
     * Keys are transition names and values are the views that receive them back.
     */
    final Map sharedElementNames;
    final ArrayList hiddenViews;
    final Transition overallTransition;

    EnterTransitionPreDrawListener(View sharedView, Transition exitTransition, View enteringView,
            ArrayList exitingViews, Transition enterTransition, ArrayList enteringViews,
            Transition sharedElementTransition, ArrayList sharedElementViews,
            Map sharedElementNames, ArrayList hiddenViews, Transition overallTransition) {
        this.sharedView = sharedView;
        this.exitTransition = exitTransition;
        this.enteringView = enteringView;
        this.exitingViews = exitingViews;
        this.enterTransition = enterTransition;
        this.enteringViews = enteringViews;
        this.sharedElementTransition = sharedElementTransition;
        this.sharedElementViews = sharedElementViews;
        this.sharedElementNames = sharedElementNames;
        this.hiddenViews = hiddenViews;
        this.overallTransition = overallTransition;
    }

    @Override
    public boolean onPreDraw() {
        // Removing itself first makes the work run once; returning true lets the frame draw.
        sharedView.getViewTreeObserver().removeOnPreDrawListener(this);
        if (exitTransition != null) {
            // enteringView is removed on its own, because the helper removes a list only when the
            // targets match it exactly.
            exitTransition.removeTarget(enteringView);
            TransitionHelper.removeTransitionTargets(exitTransition, exitingViews);
        }
        if (enterTransition != null) {
            TransitionHelper.removeTransitionTargets(enterTransition, enteringViews);
        }
        if (sharedElementTransition != null) {
            TransitionHelper.removeTransitionTargets(sharedElementTransition,
                    sharedElementViews);
        }
        // Reset the names
        for (Object o : sharedElementNames.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            View view = (View) entry.getValue();
            // Each entry's key becomes the transition name of its view.
            view.setTransitionName((String) entry.getKey());
        }
        // Stop excluding the hidden views from the overall transition.
        int count = hiddenViews.size();
        for (int i = 0; i < count; i++) {
            // Passing false reverses an earlier excludeTarget(view, true) on the same transition.
            overallTransition.excludeTarget((View) hiddenViews.get(i), false);
        }
        overallTransition.excludeTarget(enteringView, false);
        return true;
    }
}
