package unnamed;

import android.view.View;

/**
 * Gives the view in which shared elements are looked for.
 */
interface SharedElementSource {

    View getView();

}
