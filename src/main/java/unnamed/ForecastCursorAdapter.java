/*
 * Fills each row of the forecast list from a weather cursor. newView inflates a list_item layout
 * and stores a ForecastViewHolder in its tag, and bindView casts that tag back and writes the
 * cursor's current row into the holder's views. Because CursorAdapter recycles views, bindView
 * sets every field on each call. The adapter is built with no cursor and flag 0, so rows appear
 * only after a cursor is supplied later.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import net.ralnolia.pogoda.R;

public final class ForecastCursorAdapter extends CursorAdapter {

    public ForecastCursorAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.list_item, parent, false);
        view.setTag(new ForecastViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ForecastViewHolder viewHolder = (ForecastViewHolder)view.getTag();
        ImageView icon = viewHolder.weatherIcon;
        // Column positions read here are 1 date, 2 description, 3 high, 4 low and 5 weather id; a
        // cursor with another column order breaks these reads.
        int weatherId = cursor.getInt(5);
        int iconId = R.drawable.ic_bw_rain0;

        // Same first-match id ranges as the detail screen, but with the ic_bw drawables. Example:
        // 520 through 531 give ic_bw_rain0, and 761 skips fog and gives ic_bw_storm.
        if (weatherId >= 200 && weatherId <= 232) {
            iconId = R.drawable.ic_bw_storm;
        } else if (weatherId >= 300 && weatherId <= 310) {
            iconId = R.drawable.ic_bw_rain4;
        } else if (weatherId >= 311 && weatherId <= 321) {
            iconId = R.drawable.ic_bw_rain3;
        } else if (weatherId == 500) {
            iconId = R.drawable.ic_bw_rain2;
        } else if (weatherId == 501) {
            iconId = R.drawable.ic_bw_rain1;
        } else if (weatherId >= 502 && weatherId <= 504) {
            iconId = R.drawable.ic_bw_rain0;
        } else if (weatherId == 511) {
            iconId = R.drawable.ic_bw_snow;
        } else if (weatherId >= 520 && weatherId <= 531) {
            iconId = R.drawable.ic_bw_rain0;
        } else if (weatherId >= 600 && weatherId <= 622) {
            iconId = R.drawable.ic_bw_snow;
        } else if (weatherId >= 701 && weatherId < 761) {
            iconId = R.drawable.ic_bw_fog;
        } else if (weatherId == 761 || weatherId == 781) {
            iconId = R.drawable.ic_bw_storm;
        } else if (weatherId == 800) {
            iconId = R.drawable.ic_bw_sun0;
        } else if (weatherId == 801) {
            iconId = R.drawable.ic_bw_sun1;
        } else if (weatherId == 802) {
            iconId = R.drawable.ic_bw_sun2;
        } else if (weatherId >= 803 && weatherId <= 804) {
            iconId = R.drawable.ic_bw_sun3;
        } else {
            // Ids outside every branch, such as 505, end at -1.
            iconId = -1;
        }
        icon.setImageResource(iconId);

        long dateInMillis = cursor.getLong(1);
        TextView date = viewHolder.dateView;
        Time time = new Time();
        time.setToNow();
        long currentTimeMillis = System.currentTimeMillis();
        // Julian day numbers under the current UTC offset decide whether the row is today's;
        // unlike the detail screen there is no separate tomorrow case.
        int julianDay = Time.getJulianDay(dateInMillis, time.gmtoff);
        int currentJulianDay = Time.getJulianDay(currentTimeMillis, time.gmtoff);
        // The pattern gives the weekday, a comma, the two-digit day of month and the full month
        // name, so a row on the fifth shows 05 after the comma.
        SimpleDateFormat format = new SimpleDateFormat("EEEE',' dd MMMM");
        // Today's date is prefixed with the word for today
        date.setText(julianDay == currentJulianDay
                ? context.getString(R.string.format_full_friendly_date, context.getString(R.string.today),
                        format.format(dateInMillis))
                : format.format(dateInMillis));

        String forecast = cursor.getString(2);
        viewHolder.forecastView.setText(forecast);

        double high = cursor.getDouble(3);
        viewHolder.maxTempView.setText(Utils.formatTemperature(context, high));

        double low = cursor.getDouble(4);
        viewHolder.minTempView.setText(Utils.formatTemperature(context, low));
    }
}
