/*
 * Immutable wrapper carrying one Uri, posted by WeatherItemClickListener as an event.
 */
package unnamed;

import android.net.Uri;

public final class UriHolder {

    public final Uri uri;

    public UriHolder(Uri uri) {
        this.uri = uri;
    }

}
