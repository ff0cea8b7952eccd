/*
 * Shared helpers for rounding coordinates, formatting temperatures, and reading and writing the
 * location settings kept in the default shared preferences. The city is stored under keyCity and
 * the coordinates under keyLocationLat and keyLocationLon, all as strings. setPreferredLocation is
 * the one method here that writes, and it posts a CityChangedEvent on the default EventBus only
 * when the city actually changes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

import de.greenrobot.event.EventBus;

import net.ralnolia.pogoda.R;

public final class Utils {

    public static double roundToTwoDecimals(double d) {
        // Rounds to two decimal places with HALF_UP; for example, 12.3456 becomes 12.35.
        BigDecimal unscaledBigDecimal = new BigDecimal(d);
        BigDecimal scaledBigDecimal = unscaledBigDecimal.setScale(2, RoundingMode.HALF_UP);
        return scaledBigDecimal.doubleValue();
    }

    public static String getPreferredLocation(Context context) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when no city has been saved yet.
        return (sharedPreferences.getString("keyCity", null));
    }

    public static String formatTemperature(Context context, double temperature) {
        return context.getString(R.string.format_temperature, temperature);
    }

    public static void setPreferredLocation(Context context, String newLocation) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String currentLocation = prefs.getString("keyCity", null);
        // Writing and posting happen only for a new or different city, so saving the same name
        // twice posts a single event.
        if (currentLocation == null || !currentLocation.equals(newLocation)) {
            SharedPreferences.Editor spe = prefs.edit();
            spe.putString("keyCity", newLocation);
            spe.apply();
            EventBus.getDefault().post(new CityChangedEvent());
        }
    }

    public static String[] getLocationCoordinates(Context context) {
        String[] coordinates = new String[2];
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Either slot stays null until a location fix has stored it.
        coordinates[0] = sharedPreferences.getString("keyLocationLat", null);
        coordinates[1] = sharedPreferences.getString("keyLocationLon", null);
        return coordinates;
    }

}
