package unnamed;

import android.content.DialogInterface;

import net.ralnolia.pogoda.app.fragments.MainFragment;

/**
 * Dialog click listener that does nothing.
 */
public final class NoopClickListener implements DialogInterface.OnClickListener {

    final MainFragment fragment;

    public NoopClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A click runs no action of its own, whichever button was pressed.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Do nothing here
    }

}
