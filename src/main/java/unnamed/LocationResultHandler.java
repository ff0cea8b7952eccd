/*
 * Handles the outcome of a location request made for MainFragment. Both callbacks first stop
 * location updates and dismiss the fragment's progress dialog if it is showing. On success, the
 * coordinates are rounded to two decimals and saved as strings in the default shared preferences,
 * a toast confirms the update, and a refresh starts. On failure, a dialog that cannot be cancelled
 * is shown, and its only button finishes the activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.widget.Toast;

import net.ralnolia.pogoda.R;
import net.ralnolia.pogoda.app.fragments.MainFragment;

public final class LocationResultHandler extends LocationCallback {

    final MainFragment fragment;

    public LocationResultHandler(MainFragment fragment, Context context,
                                 LocationSource locationSource) {
        super(context, locationSource);
        this.fragment = fragment;
    }

    @Override
    public void onLocationChanged(Location location) {
        stopLocationUpdates();
        if (MainFragment.getProgressDialog(fragment) != null && MainFragment.getProgressDialog(fragment)
                .isShowing()) {
            MainFragment.getProgressDialog(fragment).dismiss();
        }
        // Example: a latitude of 52.23456 is stored as 52.23, and a longitude of 21.0178 as 21.02.
        double latitude = Utils.roundToTwoDecimals(location.getLatitude());
        double longitude = Utils.roundToTwoDecimals(location.getLongitude());
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(fragment.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // These are the keys Utils.getLocationCoordinates reads back, so renaming one means
        // changing both places.
        editor.putString("keyLocationLat", String.valueOf(latitude));
        editor.putString("keyLocationLon", String.valueOf(longitude));
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
        Toast.makeText(fragment.context, fragment.getString(R.string.location_updated_toast),
                Toast.LENGTH_SHORT)
                .show();
        MainFragment.startRefreshNow(fragment);
    }

    @Override
    public void onLocationError() {
        stopLocationUpdates();
        if (MainFragment.getProgressDialog(fragment) != null && MainFragment.getProgressDialog(fragment)
                .isShowing()) {
            MainFragment.getProgressDialog(fragment).dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
        builder.setMessage(fragment.getString(R.string.dialog_no_location_msg))
                .setTitle(fragment.getString(R.string.dialog_no_location_title));
        builder.setPositiveButton(fragment.getString(R.string.dialog_ok_button),
                new LocationErrorClickListener(this));
        AlertDialog dialog = builder.create();
        // Neither the back button nor a touch outside the dialog can dismiss it, so the OK button,
        // which finishes the activity, is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
