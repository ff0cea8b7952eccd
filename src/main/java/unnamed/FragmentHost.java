/*
 * Keeps an activity's fragments in an active list and moves each one up or down through four
 * ordered states. At each crossing it calls the fragment's lifecycle methods and starts or stops
 * its loaders. Fragments arrive three ways: committed transactions wait in a pending list until
 * execPendingActions, layout fragment elements are made in onCreateView, and saved ones are
 * rebuilt by restoreAllState. The host's own state records the level the activity last asked for,
 * and fragments that join later are brought to it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * An activity's fragments: adds them, moves them through the activity's lifecycle, hands the
 * options menu on to them, and saves and restores them.
 */
public final class FragmentHost {

    /**
     * moveToState compares these with < and >=, so their numeric order must stay the lifecycle
     * order.
     */
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;

    /**
     * Namespace for reading android:name and android:tag from a layout's fragment element.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    final BaseActivity activity;
    final ArrayList<BaseFragment> active = new ArrayList<>();
    final ArrayList<BaseFragment> pending = new ArrayList<>();
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The level the activity last asked for; pending fragments catch up to it when they join.
     */
    int state = INITIALIZING;

    FragmentHost(BaseActivity activity) {
        this.activity = activity;
    }

    public Transaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /**
     * The fragments of a commit join when the posted FragmentRunnable runs, or when the activity
     * starts, whichever comes first.
     */
    void enqueue(ArrayList<BaseFragment> fragments) {
        pending.addAll(fragments);
        // The runnable goes through the main looper's queue, so a commit does not join inside this
        // call.
        handler.post(new FragmentRunnable(this));
    }

    void execPendingActions() {
        // Taking from the front keeps commit order, so earlier fragments get lower indexes.
        while (!pending.isEmpty()) {
            BaseFragment fragment = pending.remove(0);
            makeActive(fragment);
            moveToState(fragment, state, 0, 0, false);
        }
    }

    private void makeActive(BaseFragment fragment) {
        // The index is the list size before adding, e.g. 0 for the first fragment.
        fragment.index = active.size();
        active.add(fragment);
    }

    private BaseFragment instantiate(String className) {
        try {
            // The class needs a no-argument constructor the host can reach; any reflection
            // failure, including an unknown class, becomes an IllegalStateException.
            return (BaseFragment) activity.getClassLoader().loadClass(className)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to instantiate fragment " + className, e);
        }
    }

    /**
     * Makes the fragment that a layout's fragment element names, or takes the restored one, and
     * returns its view.
     */
    View onCreateView(View parent, AttributeSet attrs) {
        String className = attrs.getAttributeValue(ANDROID_NS, "name");
        String tag = attrs.getAttributeValue(ANDROID_NS, "tag");
        BaseFragment fragment = null;
        // A restored layout fragment matches on class name and tag only while it has no view yet,
        // so one already inflated is not handed out twice; two null tags count as equal.
        for (BaseFragment f : active) {
            if (f.fromLayout && f.view == null && f.getClass().getName().equals(className)
                    && (tag == null ? f.tag == null : tag.equals(f.tag))) {
                fragment = f;
                break;
            }
        }
        if (fragment == null) {
            fragment = instantiate(className);
            fragment.fromLayout = true;
            // The container id is the parent's id, or 0 with no parent.
            fragment.containerId = parent != null ? parent.getId() : 0;
            fragment.tag = tag;
            makeActive(fragment);
        }
        // Only CREATED is reached here, and the view is made just below; fromLayout keeps
        // moveToState from making a second view when ACTIVITY_CREATED is reached.
        moveToState(fragment, CREATED, 0, 0, false);
        fragment.view = fragment.onCreateView(activity.getLayoutInflater(), (ViewGroup) parent);
        return fragment.view;
    }

    void moveToState(int newState) {
        state = newState;
        // Iterates a copy because moving below CREATED removes fragments from active.
        for (BaseFragment fragment : new ArrayList<>(active)) {
            moveToState(fragment, newState, 0, 0, false);
        }
    }

    void moveToState(BaseFragment f, int newState, int transit, int transitionStyle,
            boolean keepActive) {
        // Each block runs when the move crosses its boundary, so a jump from INITIALIZING to
        // STARTED runs onCreate, the view step, onActivityCreated and onStart in that order, and a
        // jump down runs the stop and then the destroy steps.
        if (f.state < CREATED && newState >= CREATED) {
            f.activity = activity;
            f.context = activity;
            f.onCreate(null);
        }
        if (f.state < ACTIVITY_CREATED && newState >= ACTIVITY_CREATED) {
            if (!f.fromLayout) {
                // Without a container the view goes into the activity's content view.
                ViewGroup container = activity.findViewById(
                        f.containerId != 0 ? f.containerId : android.R.id.content);
                f.view = f.onCreateView(activity.getLayoutInflater(), container);
                if (f.view != null) container.addView(f.view);
            }
            f.onActivityCreated(null);
        }
        if (f.state < STARTED && newState >= STARTED) {
            f.onStart();
            f.loaderManager.start();
        }
        if (f.state >= STARTED && newState < STARTED) {
            f.loaderManager.stop();
            f.onStop();
        }
        if (f.state >= CREATED && newState < CREATED) {
            f.loaderManager.destroy();
            // keepActive lets a caller tear a fragment down yet keep its place; the host's own
            // calls pass false.
            if (!keepActive) {
                active.remove(f);
                f.index = -1;
            }
            f.activity = null;
            f.context = null;
        }
        f.state = newState;
    }

    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (BaseFragment fragment : active) {
            // Hidden fragments and those without hasMenu are skipped; show becomes true once any
            // fragment is asked.
            if (fragment.hasMenu && !fragment.hidden) {
                fragment.onCreateOptionsMenu(menu, inflater);
                show = true;
            }
        }
        return show;
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        // Fragments are asked in active order, and the first that returns true ends the search.
        for (BaseFragment fragment : active) {
            if (fragment.hasMenu && !fragment.hidden
                    && fragment.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    FragmentManagerState saveAllState() {
        // Null, not an empty state, when nothing is active; BaseActivity checks for this on
        // restore.
        if (active.isEmpty()) return null;
        FragmentManagerState saved = new FragmentManagerState();
        saved.activeStates = new FragmentState[active.size()];
        for (int i = 0; i < active.size(); i++) {
            saved.activeStates[i] = new FragmentState(active.get(i));
        }
        return saved;
    }

    /**
     * Makes the saved fragments again, with their arguments; they are created with the activity.
     */
    void restoreAllState(FragmentManagerState saved) {
        // Rebuilt fragments stay at INITIALIZING, with indexes in saved order; the activity's
        // moveToState in onCreate creates them, and layout ones get views when onCreateView
        // matches them.
        for (FragmentState fs : saved.activeStates) {
            BaseFragment fragment = instantiate(fs.className);
            fragment.arguments = fs.arguments;
            fragment.containerId = fs.containerId;
            fragment.fromLayout = fs.fromLayout;
            fragment.tag = fs.tag;
            makeActive(fragment);
        }
    }

}
