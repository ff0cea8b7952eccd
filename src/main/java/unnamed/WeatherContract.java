package unnamed;

import android.net.Uri;
import android.text.format.Time;

/**
 * Base content URI and date helpers for the weather content provider.
 */
public final class WeatherContract {

    // The base of all URI's which apps will use to contact the content provider.
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://net.ralnolia.pogoda.provider");

    // Normalizes a date in millis to the start of its day.
    public static long normalizeDate(long dateInMillis) {
        Time time = new Time();
        // Setting from millis fills gmtoff for the default zone at that instant, so the Julian day
        // is the local calendar day.
        time.set(dateInMillis);
        int julianDay = Time.getJulianDay(dateInMillis, time.gmtoff);
        // Returns the local midnight of that day, so any two times on the same local day give the
        // same value.
        return time.setJulianDay(julianDay);
    }

}
