/*
 * A transition epicenter callback that returns the same Rect it was built with on every call,
 * whichever transition asks.
 */
package unnamed;

import android.graphics.Rect;
import android.transition.Transition;

/**
 * Gives a transition a fixed epicenter.
 */
final class RectEpicenterCallback extends Transition.EpicenterCallback {

    final Rect epicenter;

    RectEpicenterCallback(Rect epicenter) {
        this.epicenter = epicenter;
    }

    @Override
    public Rect onGetEpicenter(Transition transition) {
        return epicenter;
    }

}
