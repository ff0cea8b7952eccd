/*
 * Shows one day's forecast in full. The weather URI passed in the arguments drives a cursor load,
 * and the first row of that cursor fills the icon, day, date, description, temperature and
 * weather-detail views. onCreateView reads the URI and binds every view field. onActivityCreated
 * then starts the loader, onCreateLoader builds a CursorLoader over WEATHER_COLUMNS only when a
 * URI exists, and onLoadFinished writes the row into the bound views. The view fields are the
 * state shared between view creation and loading, and onLoaderReset has nothing to release because
 * no cursor reference is kept.
 */
package unnamed;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import net.ralnolia.pogoda.R;

public final class DetailFragment extends BaseFragment implements LoaderCallbacks {

    /**
     * Positions here are the indexes read in onLoadFinished: 1 date, 2 short_desc, 3 max, 4 min, 5
     * humidity, 6 pressure, 7 wind, 9 weather_id, 10 rain, 11 clouds. Reordering means updating
     * those reads.
     */
    private static final String[] WEATHER_COLUMNS = new String[]{
            // The id is qualified with the table name, since location data
            // is queried together with the weather data
            "weather._id",
            "date",
            "short_desc",
            "max",
            "min",
            "humidity",
            "pressure",
            "wind",
            "degrees",
            "weather_id",
            "rain",
            "clouds",
            "city_name"
    };

    /**
     * View fields are bound once in onCreateView and written on each load; they keep whatever the
     * last row set, since an empty result changes none of them.
     */
    private ImageView iconView;
    private TextView dateView;
    private TextView dayView;
    private TextView forecastView;
    private TextView highView;
    private TextView lowView;
    private TextView humidityView;
    private TextView windView;
    private TextView pressureView;
    private TextView rainView;
    private TextView cloudsView;

    /**
     * Content URI of the single day to load, read from the arguments; it is the only condition
     * onCreateLoader checks.
     */
    private Uri detailUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Without arguments detailUri stays null and onCreateLoader creates no loader, so the views
        // keep their layout defaults.
        Bundle args = arguments;
        if (args != null) {
            // A bundle without the key detailFragmentUri also leaves detailUri null, with the same
            // result as having no arguments at all.
            detailUri = args.getParcelable("detailFragmentUri");
        }

        // attachToRoot is false, so the view is returned to the caller rather than added to the
        // container here.
        View view = inflater.inflate(R.layout.fragment_day, container, false);
        iconView = view.findViewById(R.id.detail_icon);
        dateView = view.findViewById(R.id.detail_date_textview);
        dayView = view.findViewById(R.id.detail_day_textview);
        forecastView = view.findViewById(R.id.detail_forecast_textview);
        highView = view.findViewById(R.id.detail_high_textview);
        lowView = view.findViewById(R.id.detail_low_textview);
        humidityView = view.findViewById(R.id.detail_humidity_textview);
        windView = view.findViewById(R.id.detail_wind_textview);
        pressureView = view.findViewById(R.id.detail_pressure_textview);
        rainView = view.findViewById(R.id.detail_rain_textview);
        cloudsView = view.findViewById(R.id.detail_clouds_textview);
        return view;
    }

    /**
     * Creates the cursor loader for the detail URI.
     *
     * @return The new cursor loader, or null when there is no detail URI.
     */
    @Override
    public Loader onCreateLoader() {
        return detailUri != null ? new CursorLoader(context, detailUri, WEATHER_COLUMNS, null)
                : null;
    }

    @Override
    public void onLoadFinished(Object obj) {
        Cursor c = (Cursor) obj;
        // moveToFirst is false for an empty cursor, so a null or empty result leaves every view as
        // it was; only the first row is read even if more rows match.
        if (c != null && c.moveToFirst()) {
            int weatherId = c.getInt(9);
            int iconId = R.drawable.ic_big_rain0;

            // Branches are tested in order and the first match picks the drawable. Ranges are
            // inclusive except the fog range, which stops below 761 so that 761 falls through to
            // the storm branch. Example: 741 gives ic_big_fog, 761 gives ic_big_storm, and 801
            // gives ic_big_sun1.
            if (weatherId >= 200 && weatherId <= 232) {
                iconId = R.drawable.ic_big_storm;
            } else if (weatherId >= 300 && weatherId <= 310) {
                iconId = R.drawable.ic_big_rain4;
            } else if (weatherId >= 311 && weatherId <= 321) {
                iconId = R.drawable.ic_big_rain3;
            } else if (weatherId == 500) {
                iconId = R.drawable.ic_big_rain2;
            } else if (weatherId == 501) {
                iconId = R.drawable.ic_big_rain1;
            } else if (weatherId >= 502 && weatherId <= 504) {
                iconId = R.drawable.ic_big_rain0;
            } else if (weatherId == 511) {
                iconId = R.drawable.ic_big_snow;
            } else if (weatherId >= 520 && weatherId <= 531) {
                iconId = R.drawable.ic_big_rain0;
            } else if (weatherId >= 600 && weatherId <= 622) {
                iconId = R.drawable.ic_big_snow;
            } else if (weatherId >= 701 && weatherId < 761) {
                iconId = R.drawable.ic_big_fog;
            } else if (weatherId == 761 || weatherId == 781) {
                iconId = R.drawable.ic_big_storm;
            } else if (weatherId == 800) {
                iconId = R.drawable.ic_big_sun0;
            } else if (weatherId == 801) {
                iconId = R.drawable.ic_big_sun1;
            } else if (weatherId == 802) {
                iconId = R.drawable.ic_big_sun2;
            } else if (weatherId >= 803 && weatherId <= 804) {
                iconId = R.drawable.ic_big_sun3;
            } else {
                // Any id that no branch covers, such as 505, 700 or 900, ends with -1 as the
                // resource id.
                iconId = -1;
            }
            iconView.setImageResource(iconId);

            // Days are compared by Julian day number using the device's current UTC offset from
            // setToNow, so two instants on the same local calendar day match whatever their hour.
            long dateInMillis = c.getLong(1);
            Time time = new Time();
            time.setToNow();
            int julianDay = Time.getJulianDay(dateInMillis, time.gmtoff);
            int currentJulianDay = Time.getJulianDay(System.currentTimeMillis(), time.gmtoff);
            String day;
            // Example: a row dated later today shows the today string, a row on the following day
            // shows the tomorrow string, and any other day, earlier or later, shows its full
            // weekday name in the default locale.
            if (julianDay == currentJulianDay) {
                day = context.getString(R.string.today);
            } else if (julianDay == currentJulianDay + 1) {
                day = context.getString(R.string.tomorrow);
            } else {
                day = new SimpleDateFormat("EEEE").format(dateInMillis);
            }
            // Day of month followed by the full month name in the default locale; this is set
            // whichever day label was chosen above.
            String date = new SimpleDateFormat("d MMMM").format(dateInMillis);
            dayView.setText(day);
            dateView.setText(date);

            String weatherDesc = c.getString(2);
            forecastView.setText(weatherDesc);

            double high = c.getDouble(3);
            // Temperatures go through the shared format_temperature resource, so the detail screen
            // and the list render them the same way.
            String highString = Utils.formatTemperature(context, high);
            highView.setText(highString);

            double low = c.getDouble(4);
            String lowString = Utils.formatTemperature(context, low);
            lowView.setText(lowString);

            // Each detail value is read as a float and passed as the argument of its own format
            // resource, so the units shown come from those resources, not from this code.
            float humidity = c.getFloat(5);
            humidityView.setText(context.getString(R.string.format_humidity, humidity));

            float windSpeed = c.getFloat(7);
            windView.setText(String.format(context.getString(R.string.format_wind_kmh_no_direction), windSpeed));

            float pressure = c.getFloat(6);
            pressureView.setText(context.getString(R.string.format_pressure, pressure));

            float rainVolume = c.getFloat(10);
            rainView.setText(context.getString(R.string.format_rain, rainVolume));

            float clouds = c.getFloat(11);
            cloudsView.setText(context.getString(R.string.format_clouds, clouds));
        }
    }

    @Override
    public void onLoaderReset() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onLoadFinished writes into the view fields, so onCreateView must already have bound them
        // by the time a load finishes.
        getLoaderManager().initLoader(this);
        super.onActivityCreated(savedInstanceState);
    }

}
