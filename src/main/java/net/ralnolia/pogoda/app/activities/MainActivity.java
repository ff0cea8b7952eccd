/*
 * Hosts the forecast list and reacts to EventBus messages while it is started. A city name posted
 * after the forecast loads becomes the action bar title, and a day URI opens DayActivity with a
 * slide-left transition. The new-location menu item posts a CityChangedEvent for the forecast
 * fragment to act on. Because it registers in onStart and unregisters in onStop, events posted
 * while the activity is stopped are not received here.
 */
package net.ralnolia.pogoda.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import net.ralnolia.pogoda.R;

import unnamed.BaseActivity;
import de.greenrobot.event.EventBus;
import unnamed.SettingHolder;
import unnamed.UriHolder;
import unnamed.CityChangedEvent;

/**
 * Main activity. Shows the weather forecast list.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        if (getDelegate().getSupportActionBar() == null) throw new AssertionError();
        getDelegate().getSupportActionBar().setElevation(0F);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public void onEvent(SettingHolder event) {
        if (getDelegate().getSupportActionBar() == null) throw new AssertionError();
        // The title is the weather_for string with the city name appended directly, with nothing
        // inserted between them.
        getDelegate().getSupportActionBar().setTitle(getString(R.string.weather_for) + event.value);
    }

    /**
     * Handles opening day overview activity.
     */
    public void onEvent(UriHolder event) {
        startActivity(new Intent(this, DayActivity.class).setData(event.uri));
        // Sliding left on entry pairs with DayActivity sliding right on return.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        int id = item.getItemId();
        if (id == R.id.action_new_location) {
            // MainFragment handles this event by clearing the last pull time, refreshing with a
            // new location fix and restarting its loader.
            EventBus.getDefault().post(new CityChangedEvent());
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
