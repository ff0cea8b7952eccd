/*
 * Static helpers that treat Object arguments as framework Transitions. They clone, set an
 * epicenter, toggle exclusions, measure screen bounds and collect visible views or transition
 * names from a view tree. They also add or remove view targets, recursing through TransitionSet
 * children. Adding touches only transitions with no targeting of any kind, and removing clears
 * targets only when they equal the given list exactly.
 */
package unnamed;

import android.graphics.Rect;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helper methods for framework transitions.
 */
final class TransitionHelper {

    /**
     * Null is returned unchanged; otherwise the clone is returned.
     */
    public static Object cloneTransition(Object transition) {
        if (transition != null) {
            transition = ((Transition) transition).clone();
        }
        return transition;
    }

    public static void setEpicenterCallback(
            Object transitionObject, final View nameOverrideView) {
        Transition transition = (Transition) transitionObject;
        // The bounds are captured once at this call, unlike FragmentEpicenterCallback, which
        // measures when the epicenter is first requested.
        final Rect epicenter = getBoundsOnScreen(nameOverrideView);
        transition.setEpicenterCallback(new RectEpicenterCallback(epicenter));
    }

    public static void excludeTransitionTarget(Object transitionObject, View view,
            boolean exclude) {
        Transition transition = (Transition) transitionObject;
        transition.excludeTarget(view, exclude);
    }

    static Rect getBoundsOnScreen(View view) {
        Rect epicenter = new Rect();
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // For a view at screen (10, 20) that is 100 wide and 50 tall, the result is Rect(10, 20,
        // 110, 70).
        epicenter.set(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
        return epicenter;
    }

    /**
     * Depth-first: non-visible subtrees are skipped, a transition group is added as a single view
     * without descending, and visible leaves are added.
     */
    static void captureTransitioningViews(ArrayList views, View view) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                if (viewGroup.isTransitionGroup()) {
                    views.add(viewGroup);
                } else {
                    int count = viewGroup.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = viewGroup.getChildAt(i);
                        captureTransitioningViews(views, child);
                    }
                }
            } else {
                views.add(view);
            }
        }
    }

    public static void removeTransitionTargets(Object transitionObject,
            ArrayList views) {
        Transition transition = (Transition) transitionObject;
        if (transition instanceof TransitionSet) {
            TransitionSet set = (TransitionSet) transition;
            int transitions = set.getTransitionCount();
            for (int i = 0; i < transitions; i++) {
                removeTransitionTargets(set.getTransitionAt(i), views);
            }
        } else if (!hasNonEmptyTargets(transition)) {
            List<View> targets = transition.getTargets();
            // Equal size plus containsAll means that targets [A, B] with views [A, B] are removed,
            // while targets [A, B, C] are kept.
            if (targets != null && targets.size() == views.size() &&
                    targets.containsAll(views)) {
                // The targets match the given views exactly; remove them.
                for (int i = views.size() - 1; i >= 0; i--) {
                    transition.removeTarget((View) views.get(i));
                }
            }
        }
    }

    /**
     * True if the transition targets anything by id, name or type.
     */
    private static boolean hasNonEmptyTargets(Transition transition) {
        return !isNullOrEmpty(transition.getTargetIds()) ||
                !isNullOrEmpty(transition.getTargetNames()) ||
                !isNullOrEmpty(transition.getTargetTypes());
    }

    private static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static void addTransitionTargets(Object enterTransition,
            ArrayList sharedElements) {
        Transition transition = (Transition) enterTransition;
        if (transition instanceof TransitionSet) {
            TransitionSet set = (TransitionSet) transition;
            int transitions = set.getTransitionCount();
            for (int i = 0; i < transitions; i++) {
                Transition child = set.getTransitionAt(i);
                addTransitionTargets(child, sharedElements);
            }
        } else if (!hasNonEmptyTargets(transition) && isNullOrEmpty(transition.getTargets())) {
            int size = sharedElements.size();
            for (int i = 0; i < size; i++) {
                transition.addTarget((View) sharedElements.get(i));
            }
        }
    }

    /**
     * Pre-order walk that includes the root itself; a later view with the same name replaces the
     * earlier map entry, and invisible subtrees are skipped.
     */
    public static void captureTransitionNames(Map nameMap, View view) {
        if (view.getVisibility() == View.VISIBLE) {
            String transitionName = view.getTransitionName();
            if (transitionName != null) {
                nameMap.put(transitionName, view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = viewGroup.getChildAt(i);
                    captureTransitionNames(nameMap, child);
                }
            }
        }
    }
}
