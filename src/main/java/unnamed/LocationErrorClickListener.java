/*
 * Button listener for the location error dialog; it finishes the activity reached through its
 * owner handler's fragment context.
 */
package unnamed;

import android.content.DialogInterface;

final class LocationErrorClickListener implements DialogInterface.OnClickListener {

    final LocationResultHandler owner;

    LocationErrorClickListener(LocationResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.fragment.context.finish();
    }

}
