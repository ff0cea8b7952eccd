/*
 * Robolectric tests of the day detail screen, each launching DayActivity with a weather-location
 * URI for Kraków and a date. They check that the fields show the stored day's values, rounded and
 * labeled, with relative day names and an icon chosen by weather id. They check that up and back
 * finish the activity with slide animations. They check that recreating the activity keeps the
 * same number of views under the content view.
 */
package net.ralnolia.pogoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.ralnolia.pogoda.app.activities.DayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;

import unnamed.WeatherEntry;

public class DayActivityTest extends AppFixture {

    private static View screen(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private ActivityController<DayActivity> launchDay(long date) {
        // The data URI alone names the day shown; no extras are set.
        Intent intent = new Intent(app, DayActivity.class)
                .setData(WeatherEntry.buildWeatherLocation("Kraków", date));
        return launch(Robolectric.buildActivity(DayActivity.class, intent));
    }

    @Test
    public void detailShowsTheDayOfItsUri() {
        long krakow = addCity("Kraków");
        long today = addDay(krakow, 0, 800, "bezchmurnie", 20);
        long tomorrow = addDay(krakow, 1, 501, "umiarkowane opady deszczu", 15.6);
        // Offsets 0, 1 and 3 cover the today, tomorrow and weekday labels checked below.
        long later = addDay(krakow, 3, 211, "burza", 18);

        DayActivity activity = launchDay(tomorrow).get();
        assertEquals("Jutro", text(screen(activity), R.id.detail_day_textview));
        assertEquals(new SimpleDateFormat("d MMMM").format(tomorrow),
                text(screen(activity), R.id.detail_date_textview));
        assertEquals("umiarkowane opady deszczu", text(screen(activity), R.id.detail_forecast_textview));
        // 15.6 rounds to 16, and the low is 15.6 - 8 = 7.6, shown as 8.
        assertEquals("16°", text(screen(activity), R.id.detail_high_textview));
        assertEquals("8°", text(screen(activity), R.id.detail_low_textview));
        assertEquals("Wilgotność: 81%", text(screen(activity), R.id.detail_humidity_textview));
        // Wind 4.2 shows as 4 and pressure 1012.4 as 1012, while rain keeps its decimal as 2.5.
        assertEquals("Wiatr: 4 km/h", text(screen(activity), R.id.detail_wind_textview));
        assertEquals("Ciśnienie: 1012 hPa", text(screen(activity), R.id.detail_pressure_textview));
        assertEquals("Opady: 2.5 mm", text(screen(activity), R.id.detail_rain_textview));
        assertEquals("Zachmurzenie: 64%", text(screen(activity), R.id.detail_clouds_textview));
        // Weather id 501 is expected to pick this rain icon; 800 and 211 below pick the sun and
        // storm icons.
        assertEquals(R.drawable.ic_big_rain1, icon(screen(activity), R.id.detail_icon));

        DayActivity first = launchDay(today).get();
        assertEquals("Dziś", text(screen(first), R.id.detail_day_textview));
        assertEquals(R.drawable.ic_big_sun0, icon(screen(first), R.id.detail_icon));
        DayActivity weekday = launchDay(later).get();
        // A day beyond tomorrow shows the full weekday name in the default locale, so the expected
        // text is formatted the same way.
        assertEquals(new SimpleDateFormat("EEEE").format(later),
                text(screen(weekday), R.id.detail_day_textview));
        assertEquals(R.drawable.ic_big_storm, icon(screen(weekday), R.id.detail_icon));
    }

    @Test
    public void upAndBackReturnWithTheSlide() {
        long date = addDay(addCity("Kraków"), 0, 800, "bezchmurnie", 20);
        DayActivity up = launchDay(date).get();
        // The up button must be shown for the home click below to mean up.
        assertTrue((up.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Clicking home should finish the activity and set both slide animations for the pending
        // transition.
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        assertEquals(R.anim.anim_slide_in_right,
                shadowOf(up).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.anim_slide_out_right,
                shadowOf(up).getPendingTransitionExitAnimationResourceId());

        DayActivity back = launchDay(date).get();
        // For back, only the enter animation is checked.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(R.anim.anim_slide_in_right,
                shadowOf(back).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void recreationShowsTheDetailOnce() {
        long date = addDay(addCity("Kraków"), 1, 600, "śnieg", -1);
        ActivityController<DayActivity> controller = launchDay(date);
        // Counting the content view's children before and after recreation catches a second detail
        // view; restoreAllState rebuilds saved fragments, so one added anew as well would show up
        // twice.
        int shown = contentChildren(controller.get());
        controller.recreate();
        // The recreated activity's posted work runs only on idle.
        idle();

        DayActivity activity = controller.get();
        assertEquals(shown, contentChildren(activity));
        assertEquals("śnieg", text(screen(activity), R.id.detail_forecast_textview));
        // Keeps the count check from passing when nothing was shown at all.
        assertNotEquals(0, shown);
    }

}
