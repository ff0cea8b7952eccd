package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * A part of an activity's screen with a lifecycle of its own, which the activity's FragmentHost
 * moves through.
 */
public abstract class BaseFragment {

    /** The host activity, which is also the fragment's context; null while not added. */
    public BaseActivity activity;
    public BaseActivity context;
    /** Set once the fragment wants its options menu. */
    public boolean hasMenu;
    public boolean hidden;
    /** The position among the host's active fragments; -1 while not active. */
    public int index = -1;
    /** Given before the fragment becomes active. */
    public Bundle arguments;
    View animatingView;
    int nextState;
    int containerId;
    boolean fromLayout;
    /** One of FragmentHost's states. */
    int state;
    int nextAnim;
    String tag;
    boolean retainInstance;
    boolean detached;
    /** The view made by onCreateView. */
    View view;
    final FragmentLoaderManager loaderManager = new FragmentLoaderManager();

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public final boolean isAdded() {
        return activity != null;
    }

    public final String getString(int resId) {
        return activity.getString(resId);
    }

    public LoaderManager getLoaderManager() {
        return loaderManager;
    }

}
