/*
 * Dialog button listener that finishes the activity held in the given MainFragment's context field
 * whenever the button it is attached to is clicked.
 */
package unnamed;

import android.content.DialogInterface;

import net.ralnolia.pogoda.app.fragments.MainFragment;

public final class FinishActivityClickListener implements DialogInterface.OnClickListener {

    final MainFragment fragment;

    public FinishActivityClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.context.finish();
    }

}
