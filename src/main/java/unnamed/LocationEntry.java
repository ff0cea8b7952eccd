/*
 * Content URI of the location table in the weather provider, plus a builder that appends a numeric
 * row id to it.
 */
package unnamed;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class LocationEntry implements BaseColumns {

    public static final Uri CONTENT_URI =
            WeatherContract.BASE_CONTENT_URI.buildUpon().appendPath("location_data").build();

    public static Uri buildLocationUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

}
