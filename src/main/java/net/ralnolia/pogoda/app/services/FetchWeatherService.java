/*
 * Downloads a fourteen-day daily forecast for the stored coordinates and parses the JSON reply. It
 * finds or inserts a location row, bulk-inserts one weather row per day through the content
 * provider, deletes older rows and records the pull time. It reports the outcome on the default
 * EventBus. onHandleIntent builds and runs the request, then hands the body to parseForecast.
 * parseForecast sets the shared isPolish field, which the finally block reads afterwards to decide
 * whether FetchFinishedEvent is posted.
 */
package net.ralnolia.pogoda.app.services;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import unnamed.FetchFinishedEvent;
import unnamed.InvalidLocationEvent;
import unnamed.LocationEntry;
import unnamed.NetworkErrorEvent;
import unnamed.WeatherEntry;
import unnamed.Utils;

/**
 * As an IntentService, each intent is handled in onHandleIntent on a worker thread, one at a time.
 */
public class FetchWeatherService extends IntentService {

    /**
     * Set true only when the parsed country is "PL", and reset to false at the start of each
     * intent and on a JSON error.
     */
    private boolean isPolish;

    public FetchWeatherService() {
        // The name is used for the IntentService worker thread.
        super("FetchWeather");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        // Element 0 is used as latitude and element 1 as longitude; both are sent as query strings
        // unchanged.
        String[] coords = Utils.getLocationCoordinates(getApplicationContext());
        String lat = coords[0];
        String lon = coords[1];
        // The field outlives a single intent, so without this reset a previous Polish result could
        // post FetchFinishedEvent after a failed fetch.
        isPolish = false;

        try {
            // The base URL can be overridden through the "keyForecastUrl" preference; the query
            // parameters below are appended to whichever base is used.
            final String FORECAST_BASE_URL = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext()).getString("keyForecastUrl",
                    "http://api.openweathermap.org/data/2.5/forecast/daily?");
            final String LAT_PARAM = "lat";
            final String LON_PARAM = "lon";
            final String MODE_PARAM = "mode";
            final String UNIT_PARAM = "units";
            final String CNT_PARAM = "cnt";
            final String LANG_PARAM = "lang";
            final String KEY_PARAM = "APPID";

            // Requests fourteen days (cnt) in metric units with Polish-language descriptions.
            Uri builtUri = Uri.parse(FORECAST_BASE_URL).buildUpon()
                    .appendQueryParameter(LAT_PARAM, lat)
                    .appendQueryParameter(LON_PARAM, lon)
                    .appendQueryParameter(MODE_PARAM, "json")
                    .appendQueryParameter(UNIT_PARAM, "metric")
                    .appendQueryParameter(CNT_PARAM, "14")
                    .appendQueryParameter(LANG_PARAM, "pl")
                    .appendQueryParameter(KEY_PARAM, "YOUR_OPENWEATHERMAP_API_KEY")
                    .build();

            URL url = new URL(builtUri.toString());

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // A timeout raises an IOException subclass, so it ends in the catch below and posts
            // NetworkErrorEvent.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(10000);

            urlConnection.connect();

            // HttpURLConnection throws an IOException here for an HTTP error status, which also
            // leads to NetworkErrorEvent.
            InputStream inputStream = urlConnection.getInputStream();
            StringBuilder buffer = new StringBuilder();
            // These early returns post no event, because isPolish is still false, but the finally
            // block still disconnects and closes the reader.
            if (inputStream == null) return;
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) buffer.append(line + "\n");
            if (buffer.length() == 0) return;

            // Runs on the worker thread; all database writes and events for a successful reply
            // come from here.
            parseForecast(buffer.toString());

        } catch (final IOException e) {
            // post a NetworkErrorEvent to EventBus for its subscribers to handle
            EventBus.getDefault().post(new NetworkErrorEvent());
        } finally {
            // The finally block also runs after the early returns and the caught IOException, in
            // which cases isPolish is false.
            if (isPolish) {
                // only posted when the parsed forecast was for a city in Poland
                EventBus.getDefault().post(new FetchFinishedEvent());
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // A failure while closing is swallowed so it cannot replace the outcome already
            // reported.
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException ignored) {
                }
            }
        }
    }

    /**
     * Reads "city" and "list" from the reply and writes the location and day rows. A missing
     * mandatory key throws JSONException, which is caught at the end: it clears isPolish and posts
     * NetworkErrorEvent instead.
     */
    private void parseForecast(final String forecast) {
        try {
            JSONObject jsonForecast = new JSONObject(forecast);
            JSONArray jsonDaily = jsonForecast.getJSONArray("list");
            JSONObject locationObj = jsonForecast.getJSONObject("city");
            String cityName = locationObj.getString("name");
            String country = locationObj.getString("country");
            // Read in onHandleIntent's finally block to decide whether FetchFinishedEvent is
            // posted; a forecast for a place outside Poland raises InvalidLocationEvent instead.
            isPolish = country.equals("PL");
            // Parsing and storage continue after this event, so a non-Polish forecast is still
            // saved.
            if (!isPolish) EventBus.getDefault().post(new InvalidLocationEvent());
            JSONObject coordinates = locationObj.getJSONObject("coord");
            double lat = coordinates.getDouble("lat");
            double lon = coordinates.getDouble("lon");

            // The location is matched by city name only; the first matching row's _id is reused,
            // otherwise a new row is inserted with the reply's coordinates.
            Cursor locationCursor = getContentResolver().query(LocationEntry.CONTENT_URI,
                    new String[]{"_id"},
                    "city_name = ?",
                    new String[]{cityName},
                    null);

            long locationID;
            if (locationCursor.moveToFirst()) {
                int locationIDIndex = locationCursor.getColumnIndex("_id");
                locationID = locationCursor.getLong(locationIDIndex);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("city_name", cityName);
                cv.put("coord_lat", lat);
                cv.put("coord_long", lon);
                Uri locationInsert = getContentResolver().insert(LocationEntry.CONTENT_URI, cv);
                // parseId takes the numeric id from the last path segment of the returned row URI.
                locationID = ContentUris.parseId(locationInsert);
            }

            locationCursor.close();
            Utils.setPreferredLocation(getApplication(), cityName);

            Vector<ContentValues> cvVector = new Vector<>(jsonDaily.length());
            Time dayTime = new Time();
            dayTime.setToNow();
            // Dates come from list position rather than from the reply: entry i is dated today's
            // local Julian day plus i, so with today as day J, entry 0 is J and entry 13 is J+13.
            int julianAdjustment = Time.getJulianDay(System.currentTimeMillis(), dayTime.gmtoff);
            dayTime = new Time();

            for (int i = 0; i < jsonDaily.length(); i++) {
                JSONObject dailyForecast = jsonDaily.getJSONObject(i);

                // setJulianDay returns the millisecond time of the start of that day, which is
                // stored as the row's date.
                long date = dayTime.setJulianDay(julianAdjustment + i);
                double pressure = dailyForecast.getDouble("pressure");
                int humidity = dailyForecast.getInt("humidity");
                double windspeed = dailyForecast.getDouble("speed");
                double windDegrees = dailyForecast.getDouble("deg");
                // Rain is optional and defaults to 0; every other field read here is mandatory.
                double rain = 0;
                if (dailyForecast.has("rain")) {
                    rain = dailyForecast.getDouble("rain");
                }
                double clouds = dailyForecast.getDouble("clouds");

                // Only the first element of the "weather" array supplies the description and
                // condition id.
                JSONObject weatherObj = dailyForecast.getJSONArray("weather").getJSONObject(0);
                String description = weatherObj.getString("description");
                int weatherId = weatherObj.getInt("id");

                JSONObject temperatureObj = dailyForecast.getJSONObject("temp");
                double high = temperatureObj.getDouble("max");
                double low = temperatureObj.getDouble("min");

                ContentValues weatherValues = new ContentValues();
                weatherValues.put("location_id", locationID);
                weatherValues.put("date", date);
                weatherValues.put("humidity", humidity);
                weatherValues.put("pressure", pressure);
                weatherValues.put("wind", windspeed);
                weatherValues.put("degrees", windDegrees);
                weatherValues.put("max", high);
                weatherValues.put("min", low);
                weatherValues.put("short_desc", description);
                weatherValues.put("weather_id", weatherId);
                weatherValues.put("rain", rain);
                weatherValues.put("clouds", clouds);
                cvVector.add(weatherValues);
            }

            if (cvVector.size() > 0) {
                ContentValues[] cvArray = new ContentValues[cvVector.size()];
                cvVector.toArray(cvArray);
                getContentResolver().bulkInsert(WeatherEntry.CONTENT_URI, cvArray);
                // setJulianDay(J-1) gives the start of yesterday, so "date <= ?" removes
                // yesterday's and older rows while today's fresh rows stay. This runs only when at
                // least one row was inserted.
                getContentResolver().delete(WeatherEntry.CONTENT_URI,
                        "date <= ?",
                        new String[]{Long.toString(dayTime.setJulianDay(julianAdjustment - 1))});
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            long time = System.currentTimeMillis();
            SharedPreferences.Editor edit = prefs.edit();
            // Only reached after a complete parse; apply() writes the timestamp asynchronously.
            edit.putLong("keyLastPull", time);
            edit.apply();


        } catch (final JSONException e) {
            e.printStackTrace();
            isPolish = false;
            EventBus.getDefault().post(new NetworkErrorEvent());
        }

    }
}
