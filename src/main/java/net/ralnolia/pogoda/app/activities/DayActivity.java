/*
 * Hosts the detail screen for one forecast day. On first creation it passes the launching intent's
 * data URI to a new detail fragment and flattens the action bar. Both the back key and the action
 * bar home button leave with a slide-right transition.
 */
package net.ralnolia.pogoda.app.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import net.ralnolia.pogoda.R;

import unnamed.BaseActivity;
import unnamed.DetailFragment;

/**
 * Shows details for single day.
 */
public class DayActivity extends BaseActivity {

    private void applySlideRightTransition() {
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is applied after the back navigation so that it replaces the default exit
        // animation.
        applySlideRightTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_day);

        DetailFragment fragment;

        // Saved state is present only on recreation, so the fragment is added only on first
        // creation and is never added twice.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // The URI is the intent data that MainActivity sets when a forecast day is opened.
            args.putParcelable("detailFragmentUri", getIntent().getData());

            fragment = new DetailFragment();
            // arguments can only be given to a fragment that is not active yet
            if (fragment.index >= 0) {
                throw new IllegalStateException("Fragment already active");
            }
            fragment.arguments = args;
            fragmentManager.beginTransaction().add(fragment).commit();
        }

        if (getDelegate().getSupportActionBar() == null) throw new AssertionError();
        getDelegate().getSupportActionBar().setElevation(0F);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the menu is shown, though no items are inflated here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Calls the superclass directly rather than this.onBackPressed, so the transition
            // below runs only once.
            super.onBackPressed();
            applySlideRightTransition();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
