/*
 * Builds and parses content URIs for the weather table. Row URIs append a numeric id. Per-city
 * URIs append the city as a path segment, followed by the start-of-day date either as another path
 * segment or as a date query parameter. The getters read those parts back out.
 */
package unnamed;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class WeatherEntry implements BaseColumns {

    public static final Uri CONTENT_URI =
            WeatherContract.BASE_CONTENT_URI.buildUpon().appendPath("weather_data").build();

    public static long getWeatherIdFromUri(Uri uri) {
        // Parses the last path segment: the id of a URI from buildWeatherUri, or the date of one
        // from buildWeatherLocation. It throws if that segment is not numeric.
        return Long.parseLong(uri.getLastPathSegment());
    }

    public static Uri buildWeatherUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildWeatherLocation(String city, long date) {
        // The result has the form weather_data/city/dayStartMillis, so segment 1 is the city and
        // the last segment is the normalized date.
        return CONTENT_URI.buildUpon().appendPath(city)
                .appendPath(Long.toString(WeatherContract.normalizeDate(date)))
                .build();
    }

    public static Uri buildWeatherLocationWithDate(String city, long date) {
        long normalizedDate = WeatherContract.normalizeDate(date);
        return CONTENT_URI.buildUpon().appendPath(city)
                .appendQueryParameter("date", Long.toString(normalizedDate)).build();
    }

    public static String getLocationSettingFromUri(Uri uri) {
        // Index 1 is used because segment 0 is weather_data; this holds for both per-city URI
        // forms.
        return uri.getPathSegments().get(1);
    }

    public static long getDateFromUri(Uri uri) {
        String dateString = uri.getQueryParameter("date");
        // A missing or empty date parameter yields 0 instead of an exception; a non-numeric value
        // still throws.
        return dateString != null && dateString.length() > 0 ?
                Long.parseLong(dateString) : 0;
    }

}
