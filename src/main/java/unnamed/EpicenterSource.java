package unnamed;

import android.view.View;

/**
 * Holds the view whose bounds a transition starts from, once there is one.
 */
final class EpicenterSource {

    View view;

}
