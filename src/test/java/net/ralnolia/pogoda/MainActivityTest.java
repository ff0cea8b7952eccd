/*
 * Drives MainActivity in Robolectric against rows stored beforehand and GPS fixes fed through the
 * shadow LocationManager. The tests cover the list of stored days, the first-run location request
 * with its timeout and dialogs, the refresh item's four-hour rule and choosing a new location.
 * They also cover a city change posted from another thread, tapping a row and recreation. Rows and
 * preferences are set with AppFixture helpers before launching, and the main looper is drained
 * with idle or idleFor so posted and timed work runs. Dialogs are read back through the
 * Robolectric shadows as the latest one created.
 */
package net.ralnolia.pogoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import net.ralnolia.pogoda.app.activities.DayActivity;
import net.ralnolia.pogoda.app.activities.MainActivity;
import net.ralnolia.pogoda.app.services.FetchWeatherService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.CityChangedEvent;
import unnamed.WeatherEntry;

public class MainActivityTest extends AppFixture {

    /**
     * The shadow records location requests per provider and lets a test deliver a fix as the GPS
     * provider would.
     */
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.listview_forecast);
    }

    /**
     * With no convertView the adapter builds a fresh row, so reading its texts does not depend on
     * the ListView having laid out children.
     */
    private static View row(MainActivity activity, int position) {
        ListView list = list(activity);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Compares the title and message of the latest dialog with the given string resources; it
     * fails if that dialog is not showing.
     */
    private static void assertDialog(int title, int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals(dialog.getContext().getString(title), shadow.getTitle().toString());
        assertEquals(dialog.getContext().getString(message), shadow.getMessage().toString());
    }

    /**
     * The looper is drained so the work the click triggers, such as finishing the activity, has
     * run before the test checks it.
     */
    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Four Kraków days from yesterday to two days ahead, with the last pull set to now; the list
     * shows three because yesterday is left out.
     */
    private void storeKrakow() {
        long krakow = addCity("Kraków");
        addDay(krakow, -1, 800, "wczoraj", 10);
        addDay(krakow, 0, 800, "bezchmurnie", 21.4);
        addDay(krakow, 1, 500, "słabe opady deszczu", 15);
        addDay(krakow, 2, 999, "nieznana", 12);
        // A last pull of now is why the refresh item later answers with the no-need toast.
        remember("Kraków", "50.06", "19.94", System.currentTimeMillis());
    }

    @Test
    public void launchListsStoredDaysOfThePreferredCity() {
        storeKrakow();
        // Gdańsk is not the preferred city, so its row must not appear among the three.
        addDay(addCity("Gdańsk"), 0, 600, "śnieg", -2);
        MainActivity activity = launchMain();

        assertEquals("Pogoda dla Kraków", activity.getActionBar().getTitle().toString());
        assertEquals(3, list(activity).getAdapter().getCount());
        View today = row(activity, 0);
        assertTrue(text(today, R.id.list_item_date_textview).startsWith("Dziś, "));
        assertEquals("bezchmurnie", text(today, R.id.list_item_forecast_textview));
        // A temperature of 21.4 is shown as 21°.
        assertEquals("21°", text(today, R.id.list_item_max_temp_textview));
        assertEquals("13°", text(today, R.id.list_item_min_temp_textview));
        // Condition 800 maps to the sun icon and 500 (tomorrow) to rain2.
        assertEquals(R.drawable.ic_bw_sun0, icon(today, R.id.list_item_weather_icon));
        View tomorrow = row(activity, 1);
        assertFalse(text(tomorrow, R.id.list_item_date_textview).startsWith("Dziś"));
        assertEquals(R.drawable.ic_bw_rain2, icon(tomorrow, R.id.list_item_weather_icon));

        assertNotNull(activity.findViewById(R.id.action_new_location));
        assertNotNull(activity.findViewById(R.id.action_refresh));
    }

    @Test
    public void firstRunStoresTheFixAndStartsTheRefresh() {
        // With no stored location, launching shows a progress dialog and makes a single GPS
        // request.
        MainActivity activity = launchMain();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.06472);
        fix.setLongitude(19.9461);
        locations.simulateLocation(fix);
        idle();

        assertFalse(progress.isShowing());
        // The fix 50.06472, 19.9461 is stored rounded to two decimals: 50.06 and 19.95.
        assertEquals("50.06", prefs.getString("keyLocationLat", null));
        assertEquals("19.95", prefs.getString("keyLocationLon", null));
        assertEquals(activity.getString(R.string.location_updated_toast),
                ShadowToast.getTextOfLatestToast());
        // The request is removed once one fix arrives.
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // The stored fix starts the fetch: the refresh item spins and the next started service is
        // FetchWeatherService.
        assertNotNull(activity.findViewById(R.id.action_refresh).getAnimation());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FetchWeatherService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void noLocationShowsTheDialogWhoseOkFinishes() {
        MainActivity waiting = launchMain();
        // Together with the next step this brackets the timeout: at 39 s the progress dialog is
        // still the latest dialog, and at 40 s the no-location dialog has replaced it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertDialog(R.string.dialog_no_location_title, R.string.dialog_no_location_msg);
        clickOk();
        assertTrue(waiting.isFinishing());

        // With GPS disabled the same dialog appears at launch, without waiting for a timeout.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity noProvider = launchMain();
        assertDialog(R.string.dialog_no_location_title, R.string.dialog_no_location_msg);
        clickOk();
        assertTrue(noProvider.isFinishing());
    }

    @Test
    public void stoppingEndsAPendingLocationRequest() {
        ActivityController<MainActivity> controller =
                launch(Robolectric.buildActivity(MainActivity.class));
        // Stopping must drop the pending request and dismiss the progress dialog.
        controller.pause().stop();
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refreshItemPullsOnlyAfterFourHours() {
        storeKrakow();
        MainActivity activity = launchMain();
        // Services started during launch are cleared, so only what the menu click starts is seen.
        shadowOf(app).clearStartedServices();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(activity.getString(R.string.no_need_to_update_toast),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // Four hours and one second ago is past the limit, so this click starts the service; the
        // exact boundary is not tested.
        prefs.edit().putLong("keyLastPull", System.currentTimeMillis() - 4 * 3600 * 1000L - 1000)
                .apply();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void newLocationForgetsThePullAsksAgainAndReloads() {
        storeKrakow();
        MainActivity activity = launchMain();
        Cursor shown = ((CursorAdapter) list(activity).getAdapter()).getCursor();

        // Choosing a new location forgets keyLastPull, shows the progress dialog and requests GPS
        // again. It also reloads the list into a new cursor and closes the old one; the rows stay
        // three because the city has not changed yet.
        shadowOf(activity).clickMenuItem(R.id.action_new_location);
        idle();

        assertFalse(prefs.contains("keyLastPull"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertNotSame(shown, ((CursorAdapter) list(activity).getAdapter()).getCursor());
        assertTrue(shown.isClosed());
        assertEquals(3, list(activity).getAdapter().getCount());
    }

    @Test
    public void cityChangedFromAWorkerThreadShowsTheNewCity() throws InterruptedException {
        storeKrakow();
        addDay(addCity("Gdańsk"), 0, 600, "śnieg", -2);
        prefs.edit().putLong("keyLastPull", 0).apply();
        MainActivity activity = launchMain();
        // The city is changed in preferences after launch, so only the event can make the activity
        // notice it.
        prefs.edit().putString("keyCity", "Gdańsk").apply();

        // The event is posted from a non-main thread; the join and idle let the activity's
        // handling reach the main thread before the list is checked.
        Thread service = new Thread(() -> EventBus.getDefault().post(new CityChangedEvent()));
        service.start();
        service.join();
        idle();

        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("śnieg", text(row(activity, 0), R.id.list_item_forecast_textview));
        assertEquals("Pogoda dla Gdańsk", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void tappingARowOpensItsDay() {
        storeKrakow();
        MainActivity activity = launchMain();
        ListView list = list(activity);
        // Position 1 is tomorrow, so the started DayActivity must carry the Kraków location URI
        // for now plus DAY, and the slide-in transition must be used.
        list.performItemClick(row(activity, 1), 1, list.getAdapter().getItemId(1));

        Intent day = shadowOf(activity).getNextStartedActivity();
        assertEquals(DayActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(WeatherEntry.buildWeatherLocation("Kraków",
                System.currentTimeMillis() + DAY), day.getData());
        assertEquals(R.anim.anim_slide_in_left,
                shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void recreationShowsTheListOnce() {
        storeKrakow();
        ActivityController<MainActivity> controller =
                launch(Robolectric.buildActivity(MainActivity.class));
        // After recreation the content must hold a single child, so the list is not added a second
        // time over the restored one.
        controller.recreate();
        idle();
        MainActivity activity = controller.get();

        assertEquals(1, contentChildren(activity));
        assertEquals(3, list(activity).getAdapter().getCount());
        assertEquals("Pogoda dla Kraków", activity.getActionBar().getTitle().toString());
    }

}
