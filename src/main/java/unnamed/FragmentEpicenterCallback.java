/*
 * Provides a transition epicenter from the source view's screen bounds, computed lazily on first
 * request and cached thereafter; it returns null until the source view is set.
 */
package unnamed;

import android.graphics.Rect;
import android.transition.Transition;

final class FragmentEpicenterCallback extends Transition.EpicenterCallback {

    final EpicenterSource epicenterSource;
    private Rect epicenter;

    FragmentEpicenterCallback(EpicenterSource epicenterSource) {
        this.epicenterSource = epicenterSource;
    }

    @Override
    public Rect onGetEpicenter(Transition transition) {
        if (epicenter == null && epicenterSource.view != null) {
            epicenter = TransitionHelper.getBoundsOnScreen(epicenterSource.view);
        }
        return epicenter;
    }
}
