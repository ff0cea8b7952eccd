/*
 * Exercises the forecast fetch end to end against the loopback forecast server. Before each test
 * the server starts on a free port and its address is written into the keyForecastUrl preference,
 * so the fetch the app starts goes there. runService takes the service intent the app started,
 * builds that service and runs onHandleIntent on a separate thread. It waits for that thread and
 * then drains the main looper, so results the service posts reach the activity. The tests then
 * check the stored rows, the preferences, toasts, dialogs and the refresh item's animation.
 */
package net.ralnolia.pogoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import forecast.ForecastServer;

import net.ralnolia.pogoda.app.activities.MainActivity;
import net.ralnolia.pogoda.app.services.FetchWeatherService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.NetworkErrorEvent;
import unnamed.WeatherContract;
import unnamed.WeatherEntry;

/** The forecast service against the stand-in server, and what the list then shows. */
public class ForecastFetchTest extends AppFixture {

    /**
     * Replaced in every test; serverDownShowsTheConnectionDialog stops it early to get a refused
     * connection.
     */
    private HttpServer server;
    /**
     * Filled only while this test is registered on the default EventBus, which only the HTTP-error
     * test does.
     */
    private final List<Object> events = new ArrayList<>();

    /** Records what the service posts on the bus. */
    public void onEvent(NetworkErrorEvent event) {
        // greenrobot's onEvent runs on the posting thread, here the worker thread, so the worker's
        // join in runService is what makes the added element visible to the test thread.
        events.add(event);
    }

    @Before
    public void startServer() throws IOException {
        server = ForecastServer.start(0);
        // Port 0 asked for a free port, so the real one is read back from the running server.
        prefs.edit().putString("keyForecastUrl", "http://127.0.0.1:" + server.getAddress().getPort()
                + "/data/2.5/forecast/daily?").apply();
    }

    @After
    public void stopServer() {
        server.stop(0);
        EventBus.getDefault().unregister(this);
    }

    /** Runs the started service on a worker thread, as the system would. */
    private void runService() throws InterruptedException {
        // Takes the next started intent off the shadow's queue; a null here means the app never
        // started the service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        // create() runs onCreate only, so onHandleIntent is invoked directly below instead of
        // through onStartCommand.
        FetchWeatherService service =
                Robolectric.buildIntentService(FetchWeatherService.class, intent).create().get();
        // onHandleIntent is protected, hence the reflective call; running it off the main thread
        // mirrors how an IntentService works.
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service,
                "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent)));
        worker.start();
        worker.join();
        // Runs whatever the service posted to the main looper, such as the toast and list reload,
        // before any assertion.
        idle();
    }

    /**
     * Counts every weather row, of all cities.
     */
    private int storedDays() {
        try (Cursor days = app.getContentResolver().query(WeatherEntry.CONTENT_URI, null, null,
                null, null)) {
            return days.getCount();
        }
    }

    @Test
    public void fetchStoresTheDaysAndShowsThem() throws InterruptedException {
        // Returns the stored date of a day three days back; after the fetch no row may have that
        // date.
        long oldDay = addDay(addCity("Kraków"), -3, 800, "dawno", 5);
        // 50.07, 19.95 is nearest to Kraków in the server's table, so the reply names Kraków.
        remember(null, "50.07", "19.95", 0);
        MainActivity activity = launchMain();
        // The spinning refresh item shows that a fetch is pending before the service has run.
        assertNotNull(activity.findViewById(R.id.action_refresh).getAnimation());

        runService();

        assertEquals("Kraków", prefs.getString("keyCity", null));
        assertTrue(System.currentTimeMillis() - prefs.getLong("keyLastPull", 0) < 60000);
        // The server returns exactly cnt days and the old row is gone, so 14 rows means the
        // service asked for 14 days.
        assertEquals(14, storedDays());
        try (Cursor old = app.getContentResolver().query(WeatherEntry.CONTENT_URI, null,
                "date = ?", new String[]{Long.toString(oldDay)}, null)) {
            assertEquals(0, old.getCount());
        }
        assertEquals(activity.getString(R.string.weather_updated_toast),
                ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.action_refresh).getAnimation());
        ListView list = activity.findViewById(R.id.listview_forecast);
        assertEquals(14, list.getAdapter().getCount());
        // Column 1 of the first row is its date, which must be today normalized the same way the
        // contract does it.
        assertEquals(WeatherContract.normalizeDate(System.currentTimeMillis()),
                ((Cursor) list.getAdapter().getItem(0)).getLong(1));
        assertEquals("Pogoda dla Kraków", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void placeOutsidePolandShowsTheDialogWhoseOkFinishes() throws InterruptedException {
        // 52.52, 13.40 maps to Berlin, country DE, which the app rejects as outside Poland.
        remember(null, "52.52", "13.40", 0);
        MainActivity activity = launchMain();
        runService();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_invalid_location_msg),
                shadowOf(dialog).getMessage().toString());
        assertNull(activity.findViewById(R.id.action_refresh).getAnimation());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownShowsTheConnectionDialog() throws InterruptedException {
        server.stop(0);
        remember(null, "50.06", "19.94", 0);
        MainActivity activity = launchMain();
        runService();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_connection_error_msg),
                shadowOf(dialog).getMessage().toString());
        assertEquals(0, storedDays());
    }

    @Test
    public void httpErrorPostsNetworkErrorAndStoresNothing() throws InterruptedException {
        // A latitude that is not a number makes the server answer 400, the HTTP error under test.
        remember(null, "north", "19.94", 0);
        EventBus.getDefault().register(this);
        // Nothing started yet should be read by runService; only the intent started next counts.
        shadowOf(app).clearStartedServices();
        app.startService(new Intent(app, FetchWeatherService.class));
        runService();

        assertEquals(1, events.size());
        assertEquals(0, storedDays());
        // keyLastPull stays unset (default 0), so a failed fetch does not count as a pull.
        assertEquals(0, prefs.getLong("keyLastPull", 0));
    }

}
