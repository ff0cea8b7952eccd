/*
 * Drives the forecast list. A cursor loader queries the weather for the preferred location, using
 * the current time as the start date and sorting by date; each result feeds the list adapter and
 * posts the city name over EventBus. A refresh runs at most once every four hours, measured from
 * the keyLastPull preference. It either starts the fetch service with a spinning menu icon or,
 * when a location is needed, first shows a progress dialog and starts a location request. EventBus
 * messages for a changed city, network errors, finished fetches and invalid locations update the
 * dialogs, the animation and the loader, and they arrive only between onStart and onStop.
 */
package net.ralnolia.pogoda.app.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import net.ralnolia.pogoda.R;
import net.ralnolia.pogoda.app.services.FetchWeatherService;

import unnamed.LoaderCallbacks;
import unnamed.CursorLoader;
import unnamed.Loader;
import unnamed.BaseFragment;
import de.greenrobot.event.EventBus;
import unnamed.LocationCallback;
import unnamed.LocationSource;
import unnamed.ForecastCursorAdapter;
import unnamed.WeatherEntry;
import unnamed.SettingHolder;
import unnamed.NetworkErrorEvent;
import unnamed.FetchFinishedEvent;
import unnamed.CityChangedEvent;
import unnamed.InvalidLocationEvent;
import unnamed.WeatherItemClickListener;
import unnamed.LocationResultHandler;
import unnamed.NoopClickListener;
import unnamed.FinishActivityClickListener;
import unnamed.Utils;

/**
 * Main fragment. Contains the list view with weather forecast from cursor.
 */
public class MainFragment extends BaseFragment implements LoaderCallbacks {

    /** Forecast adapter which fill the list with received forecast data. */
    private ForecastCursorAdapter forecastAdapter;
    /** List view to show all forecast. */
    private ListView forecastList;
    /** Progress dialog to show while acquiring for location. */
    private ProgressDialog progressDialog;
    /** Async Location callback object. */
    private LocationCallback locationRequest;
    /** Refresh button in menu. */
    private MenuItem refreshMenuItem;
    /** Refresh icon while refreshing data from server. */
    private ImageView refreshIcon;
    /** Indicates refreshing weather right now. */
    private boolean refreshing;
    /** Table fields to get from data cursor for main table. */
    private static final String[] projection = {
            "weather._id",
            "date",
            "short_desc",
            "max",
            "min",
            "weather_id",
            "coord_lat",
            "coord_long",
            "city_name"
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // init and set image view for menu refresh.
        refreshIcon = (ImageView) inflater.inflate(
                R.layout.iv_refresh,
                container,
                false
        );
        // init forecast adapter
        forecastAdapter = new ForecastCursorAdapter(activity);
        // inflate our root view
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // init and set custom adapter to receive and process our forecast data
        forecastList = rootView.findViewById(R.id.listview_forecast);
        forecastList.setAdapter(forecastAdapter);
        // set listener which process click on list
        forecastList.setOnItemClickListener(new WeatherItemClickListener(this));
        return rootView;
    }

    @Override
    public Loader onCreateLoader() {
        String location = Utils.getPreferredLocation(activity);
        // The current time is passed as the start date in the query URI, and "date ASC" orders the
        // rows from the earliest date.
        Uri forecastUri = WeatherEntry.buildWeatherLocationWithDate(location, System.currentTimeMillis());
        return new CursorLoader(
                activity,
                forecastUri,
                projection,
                "date ASC"
        );
    }

    @Override
    public void onLoaderReset() {
        // Dropping the cursor keeps the adapter from reading a cursor that the loader is about to
        // release.
        forecastAdapter.swapCursor(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // hasMenu is set only once. When the fragment is attached and visible, the activity's
        // options menu is invalidated so it is rebuilt with this fragment's items.
        if (!hasMenu) {
            hasMenu = true;
            if (isAdded() && !hidden) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * These static accessors let code outside the fragment reach the private progress dialog and
     * start a refresh.
     */
    public static ProgressDialog getProgressDialog(MainFragment fragment) {
        return fragment.progressDialog;
    }

    public static void startRefreshNow(MainFragment fragment) {
        fragment.startRefreshing();
    }

    @Override
    public void onLoadFinished(Object data) {
        Cursor forecastCursor = (Cursor) data;
        forecastAdapter.swapCursor(forecastCursor);

        // Only a non-empty result posts a city. Index 8 is city_name, the last column in
        // projection, and MainActivity turns it into the action bar title.
        if (forecastCursor.moveToFirst()) {
            String city = forecastCursor.getString(8);
            EventBus.getDefault().post(new SettingHolder(city));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // handles creating options menu.
        inflater.inflate(R.menu.menu_forecast_fragment, menu);
        // refreshMenuItem is set here before any refresh can run, because startRefreshing sets its
        // action view.
        refreshMenuItem = menu.findItem(R.id.action_refresh);
        String[] coords = Utils.getLocationCoordinates(activity);
        // When both coordinates are known, the refresh goes straight to the fetch. Otherwise a
        // location fix is requested first.
        if (coords[0] != null && coords[1] != null) {
            refreshWeather(false);
        } else {
            refreshWeather(true);
        }
    }

    /**
     * Refresh weather. Check if needed and call location service if requested.
     */
    private void refreshWeather(boolean needUpdateLocation) {
        if (refreshing) return; // already refreshing.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing preference reads as -1, so the difference is the current time plus one, which
        // is far above the threshold; the first run therefore always updates.
        long timePassedSinceLastPull = System.currentTimeMillis() - pref.getLong("keyLastPull", -1);
        // update at most every four hours
        boolean needToUpdate = timePassedSinceLastPull > 14400000L;
        if (needToUpdate) {
            // When a location is needed, the fetch is not started here; only the dialog and the
            // location request are set up.
            if (needUpdateLocation) {
                String[] coords = Utils.getLocationCoordinates(activity);
                if (needUpdateLocation || (coords[0] == null || coords[1] == null)) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setMessage(getString(R.string.acquiring_location));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // The user cannot dismiss the dialog. onStop dismisses it if it is still
                    // showing.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    LocationSource options = new LocationSource();
                    // The options enable both GPS and network with a timeout of 40 * 1000. The
                    // request is kept in locationRequest so that onStop can stop it.
                    options.timeout = 40 * 1000;
                    options.useGps = true;
                    options.useNetwork = true;
                    options.oneShot = true;
                    locationRequest = new LocationResultHandler(this, activity, options);
                }
            } else {
                startRefreshing();
            }
        } else {
            Toast toast = Toast.makeText(activity, getString(R.string.no_need_to_update_toast),
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // handle main menu items.
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            refreshWeather(false);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Stops refresh animation on menu item.
     */
    private void stopRefreshing() {
        // Does nothing unless the menu exists and a refresh is marked as running. Clearing the
        // action view brings back the item's normal icon.
        if (refreshMenuItem != null && refreshing) {
            refreshMenuItem.getActionView().clearAnimation();
            refreshMenuItem.setActionView(null);
            refreshing = false;
        }
    }

    /**
     * Starts refresh animation on menu item and calls the forecast service.
     */
    private void startRefreshing() {
        Animation rotation = AnimationUtils.loadAnimation(activity, R.anim.rotate_refresh);
        rotation.setRepeatCount(Animation.INFINITE);
        // The icon spins until stopRefreshing clears it, and while refreshing is true any further
        // refreshWeather call returns at once.
        refreshIcon.startAnimation(rotation);
        refreshMenuItem.setActionView(refreshIcon);
        refreshing = true;
        Intent intent = new Intent(activity, FetchWeatherService.class);
        // The FetchFinishedEvent and InvalidLocationEvent handlers below are what stop this
        // animation.
        activity.startService(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getLoaderManager().initLoader(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // An active location request is stopped and dropped so it does not report into a stopped
        // fragment, and a showing progress dialog is dismissed with it.
        if (locationRequest != null && locationRequest.active) {
            locationRequest.stop();
            locationRequest = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Handles {@link CityChangedEvent} callback on EventBus.
     */
    public void onEvent(@SuppressWarnings("unused") CityChangedEvent event) {
        // Forget the last pull time, the location changed.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("keyLastPull");
        // With keyLastPull removed, the next refreshWeather sees an elapsed time above four hours
        // and always updates.
        editor.apply();
        refreshWeather(true);
        // Restarting the loader builds the query again from the preferred location, so the list
        // follows the new city.
        getLoaderManager().restartLoader(this);
    }

    /**
     * Handles {@link NetworkErrorEvent} callback on EventBus.
     */
    public void onEventMainThread(@SuppressWarnings("unused") NetworkErrorEvent event) {
        // EventBus delivers onEventMainThread handlers on the UI thread, which the dialogs and
        // toasts here require.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.dialog_connection_error_msg))
                .setTitle(getString(R.string.dialog_connection_error_title));
        builder.setPositiveButton(getString(R.string.dialog_ok_button), new NoopClickListener(this));
        builder.create().show();
    }

    /**
     * Handles {@link FetchFinishedEvent} callback on EventBus.
     */
    public void onEventMainThread(@SuppressWarnings("unused") FetchFinishedEvent event) {
        // The toast is shown whether or not an animation was running.
        if (refreshing) stopRefreshing();
        Toast toast = Toast.makeText(activity, getString(R.string.weather_updated_toast),
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Handles {@link InvalidLocationEvent} callback on EventBus.
     */
    public void onEventMainThread(@SuppressWarnings("unused") InvalidLocationEvent event) {
        // stop refresh animation
        if (refreshing) stopRefreshing();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.dialog_invalid_location_msg))
                .setTitle(getString(R.string.dialog_invalid_location_title));
        builder.setPositiveButton(getString(R.string.dialog_ok_button), new FinishActivityClickListener(this));
        AlertDialog dialog = builder.create();
        // The dialog can be closed only through its button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
