/*
 * Turns a click on a forecast list row into a detail request. It builds a weather URI from the
 * saved city and the row's date in column 1, then posts that URI, wrapped in a UriHolder, on the
 * default EventBus. A null item at the clicked position posts nothing.
 */
package unnamed;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import de.greenrobot.event.EventBus;

import net.ralnolia.pogoda.app.fragments.MainFragment;

public final class WeatherItemClickListener implements AdapterView.OnItemClickListener {

    final MainFragment fragment;

    public WeatherItemClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item is a cursor at the clicked position, or null.
        Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
        if (cursor != null) {
            String locationSetting = Utils.getPreferredLocation(fragment.context);
            Uri detailUri = WeatherEntry.buildWeatherLocation(locationSetting,
                    cursor.getLong(1));
            EventBus.getDefault().post(new UriHolder(detailUri));
        }
    }

}
