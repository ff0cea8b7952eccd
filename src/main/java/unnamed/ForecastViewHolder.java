/*
 * Looks up the five views of one list_item row once, in the constructor, so that
 * ForecastCursorAdapter can reuse them from the view's tag instead of searching the layout on
 * every bind.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.ralnolia.pogoda.R;

public final class ForecastViewHolder {

    public final ImageView weatherIcon;
    public final TextView dateView, forecastView, maxTempView, minTempView;

    public ForecastViewHolder(View view) {
        weatherIcon = view.findViewById(R.id.list_item_weather_icon);
        dateView = view.findViewById(R.id.list_item_date_textview);
        forecastView = view.findViewById(R.id.list_item_forecast_textview);
        maxTempView = view.findViewById(R.id.list_item_max_temp_textview);
        minTempView = view.findViewById(R.id.list_item_min_temp_textview);
    }

}
