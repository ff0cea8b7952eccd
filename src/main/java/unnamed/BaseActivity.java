/*
 * Connects the platform activity lifecycle to a FragmentHost. onCreate restores saved fragments
 * and raises them to CREATED, and onStart first joins any committed fragments and then starts them
 * all. onStop drops them back to ACTIVITY_CREATED, and onDestroy drops them to INITIALIZING, which
 * unhooks them. Layout fragment elements are made through the host, and the options panel and item
 * clicks reach the fragments after the activity.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

/**
 * An activity that hosts BaseFragments: it creates those its layout names, moves them through its
 * lifecycle, hands its options menu on to them and saves and restores them.
 */
public abstract class BaseActivity extends Activity {

    private static final String FRAGMENTS_KEY = "fragmentManagerState";

    public final FragmentHost fragmentManager = new FragmentHost(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved FragmentManagerState is a class of this app, so the bundle needs the app's
            // class loader to unparcel it.
            savedInstanceState.setClassLoader(getClassLoader());
            FragmentManagerState fragments = savedInstanceState.getParcelable(FRAGMENTS_KEY);
            // The state is absent when no fragment was active at save time, because saveAllState
            // then returns null.
            if (fragments != null) fragmentManager.restoreAllState(fragments);
        }
        fragmentManager.moveToState(FragmentHost.CREATED);
    }

    /**
     * A fragment element of the layout becomes that fragment's view.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) return super.onCreateView(parent, name, context, attrs);
        return fragmentManager.onCreateView(parent, attrs);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pending commits join first, so fragments added during onCreate reach STARTED in this
        // same step.
        fragmentManager.execPendingActions();
        fragmentManager.moveToState(FragmentHost.STARTED);
    }

    @Override
    protected void onStop() {
        // Going back to ACTIVITY_CREATED stops each fragment's loaders and calls its onStop, but
        // keeps its view.
        fragmentManager.moveToState(FragmentHost.ACTIVITY_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // INITIALIZING is below CREATED, so each active fragment destroys its loaders, leaves the
        // active list and loses its activity.
        fragmentManager.moveToState(FragmentHost.INITIALIZING);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(FRAGMENTS_KEY, fragmentManager.saveAllState());
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        boolean show = super.onCreatePanelMenu(featureId, menu);
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            // The non-short-circuit |= asks the fragments even when the activity already wants the
            // panel, and lets them show it when the activity did not.
            show |= fragmentManager.dispatchCreateOptionsMenu(menu, getMenuInflater());
        }
        return show;
    }

    /**
     * An item the activity leaves goes to its fragments.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Short-circuit: fragments see the item only when the activity's own handling returns
        // false.
        return super.onOptionsItemSelected(item) || fragmentManager.dispatchOptionsItemSelected(item);
    }

    public BaseActivity getDelegate() {
        return this;
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

}
