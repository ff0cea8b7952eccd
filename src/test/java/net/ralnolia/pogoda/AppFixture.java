/*
 * Base for the app's Robolectric tests, giving them the application, its default shared
 * preferences and helpers that store cities and forecast days through the content resolver.
 * Activities started through launch are recorded, and after each test any that is not yet
 * destroyed is paused, stopped and destroyed. Loads and fragment commits are posted to the main
 * looper, so idle runs those queued tasks before a test checks views.
 */
package net.ralnolia.pogoda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.ralnolia.pogoda.app.activities.MainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocationEntry;
import unnamed.WeatherContract;
import unnamed.WeatherEntry;

/** Stored days, preferences and launched activities for the tests; stops what they launched. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {

    /**
     * Milliseconds in a day: 24 * 3600 * 1000 = 86,400,000.
     */
    static final long DAY = 24 * 3600 * 1000L;

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @After
    public void stopLaunched() {
        for (ActivityController<?> controller : launched) {
            // Skips activities the test has already destroyed.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    static void idle() {
        // Runs the main looper's tasks that are due now, which is where posted loads and commits
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends Activity> ActivityController<T> launch(ActivityController<T> controller) {
        // Recorded before setup, so the cleanup covers it even if a later step of the test fails.
        launched.add(controller);
        // setup brings the activity to resumed; idle then lets the work it posted run.
        controller.setup();
        idle();
        return controller;
    }

    MainActivity launchMain() {
        return launch(Robolectric.buildActivity(MainActivity.class)).get();
    }

    /** A preferred city at given coordinates, pulled at the given time. */
    void remember(String city, String lat, String lon, long lastPull) {
        // apply updates the in-memory preferences at once, so an activity launched next reads
        // these values.
        prefs.edit().putString("keyCity", city).putString("keyLocationLat", lat)
                .putString("keyLocationLon", lon).putLong("keyLastPull", lastPull).apply();
    }

    long addCity(String name) {
        ContentValues city = new ContentValues();
        city.put("city_name", name);
        // Every city gets the same fixed coordinates; tests tell cities apart by name and row id.
        city.put("coord_lat", 50.06);
        city.put("coord_long", 19.94);
        // The URI that insert returns ends in the new row id, which parseId reads.
        return ContentUris.parseId(app.getContentResolver().insert(LocationEntry.CONTENT_URI, city));
    }

    /** Stores a day `offset` days from today and returns its normalized date. */
    long addDay(long cityId, int offset, int weatherId, String description, double max) {
        // Example: offset 1 adds 86,400,000 ms to now before normalizing, which gives tomorrow's
        // date.
        long date = WeatherContract.normalizeDate(System.currentTimeMillis() + offset * DAY);
        app.getContentResolver().insert(WeatherEntry.CONTENT_URI,
                day(cityId, date, weatherId, description, max));
        return date;
    }

    static ContentValues day(long cityId, long date, int weatherId, String description,
            double max) {
        ContentValues day = new ContentValues();
        day.put("location_id", cityId);
        day.put("date", date);
        day.put("short_desc", description);
        day.put("weather_id", weatherId);
        day.put("max", max);
        // min is always max minus 8, e.g. 15.6 gives 7.6; these fixed values are what
        // DayActivityTest's detail checks expect.
        day.put("min", max - 8);
        day.put("humidity", 81);
        day.put("pressure", 1012.4);
        day.put("wind", 4.2);
        day.put("degrees", 90);
        day.put("rain", 2.5);
        day.put("clouds", 64);
        return day;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int icon(View root, int id) {
        // Compares icons by the resource id Robolectric's shadow records for the drawable shown.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The views in the activity's content view. */
    static int contentChildren(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();
    }

}
