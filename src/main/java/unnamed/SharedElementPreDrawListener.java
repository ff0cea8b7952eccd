package unnamed;

import android.transition.Transition;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Map;

/**
 * A preDraw listener that maps shared element names and sets up the enter
 * transition targets once the source view is about to be drawn.
 */
final class SharedElementPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final View sourceView;
    final SharedElementSource sharedElementSource;
    final Map nameOverrides;
    final Map sharedElements;
    final Transition enterTransition;
    final ArrayList transitioningViews;
    final View nonSharedView;

    SharedElementPreDrawListener(View source, SharedElementSource sharedElementSource,
            Map nameOverrides, Map sharedElements, Transition enterTransition,
            ArrayList transitioningViews, View nonSharedView) {
        this.sourceView = source;
        this.sharedElementSource = sharedElementSource;
        this.nameOverrides = nameOverrides;
        this.sharedElements = sharedElements;
        this.enterTransition = enterTransition;
        this.transitioningViews = transitioningViews;
        this.nonSharedView = nonSharedView;
    }

    @Override
    public boolean onPreDraw() {
        // Removed at once so the setup runs only on the first pre-draw. Returning true lets that
        // frame draw.
        sourceView.getViewTreeObserver().removeOnPreDrawListener(this);

        // Capture shared elements now that they are laid out...
        View view = sharedElementSource.getView();
        // With no view, nothing is captured and the enter transition's targets stay unchanged.
        if (view != null) {
            if (!nameOverrides.isEmpty()) {
                TransitionHelper.captureTransitionNames(sharedElements, view);
                // Keeps only views whose names appear as nameOverrides values.
                sharedElements.keySet().retainAll(nameOverrides.values());

                // Now go through nameOverrides and give the matching views in
                // sharedElements the nameOverrides keys as transition names
                for (Object o : nameOverrides.entrySet()) {
                    // Each value is a captured name; the view found under it is renamed to the
                    // entry's key.
                    Map.Entry entry = (Map.Entry) o;
                    String name = (String) entry.getValue();
                    View sharedElement = (View) sharedElements.get(name);
                    if (sharedElement != null) {
                        sharedElement.setTransitionName((String) entry.getKey());
                    }
                }
            }

            if (enterTransition != null) {
                TransitionHelper.captureTransitioningViews(transitioningViews, view);
                // Shared elements are dropped so the enter transition does not target them.
                transitioningViews.removeAll(sharedElements.values());
                transitioningViews.add(nonSharedView);

                // Cleared from the transition first so addTransitionTargets judges leaves by
                // targets set elsewhere. It still goes in through the list.
                enterTransition.removeTarget(nonSharedView);
                TransitionHelper.addTransitionTargets(enterTransition, transitioningViews);
            }
        }
        return true;
    }
}
