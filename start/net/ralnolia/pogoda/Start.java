package net.ralnolia.pogoda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import forecast.ForecastServer;

import net.ralnolia.pogoda.app.activities.MainActivity;
import net.ralnolia.pogoda.app.services.FetchWeatherService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start, not a test: runs the app in Robolectric, its host here. It starts the forecast
 * stand-in on a loopback port and points the app's setting at it, launches MainActivity, gives the
 * location fix a device would (-Dlat, -Dlon; Warsaw by default), runs the service the app starts as
 * the system would, and prints what the screen then shows.
 * Run: mvn -q test -Dtest=Start -Dlat=50.06 -Dlon=19.94
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        HttpServer server = ForecastServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("keyForecastUrl",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/forecast/daily?")
                .apply();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "52.23")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lon", "21.01")));
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // The service runs on a worker thread of its own, as the system runs it.
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent != null) {
            FetchWeatherService service = Robolectric.buildIntentService(
                    FetchWeatherService.class, intent).create().get();
            Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service,
                    "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent)));
            worker.start();
            worker.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop(0);

        MainActivity activity = controller.get();
        System.out.println("Title: " + activity.getActionBar().getTitle());
        ListView list = activity.findViewById(R.id.listview_forecast);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            System.out.println(texts(adapter.getView(i, null, list)));
        }
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("Dialog: " + texts(ShadowDialog.getLatestDialog().getWindow()
                    .getDecorView()));
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " | ";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

}
