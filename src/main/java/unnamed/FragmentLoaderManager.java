package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * A fragment's loaders, one for each LoaderCallbacks: they run while the fragment is started.
 */
final class FragmentLoaderManager extends LoaderManager {

    final Handler handler = new Handler(Looper.getMainLooper());
    final HashMap<LoaderCallbacks, Loader> loaders = new HashMap<>();
    boolean started;

    /**
     * Makes the callbacks' loader unless it has one already.
     */
    @Override
    public Loader initLoader(LoaderCallbacks callbacks) {
        Loader loader = loaders.get(callbacks);
        if (loader == null) {
            loader = callbacks.onCreateLoader();
            if (loader == null) return null;
            loader.callbacks = callbacks;
            loaders.put(callbacks, loader);
            if (started) loader.start();
        }
        return loader;
    }

    /**
     * Replaces the callbacks' loader with a new one. It may be asked from any thread: the loaders
     * change on the main thread.
     */
    @Override
    public Loader restartLoader(final LoaderCallbacks callbacks) {
        final Loader loader = callbacks.onCreateLoader();
        if (loader == null) return null;
        loader.callbacks = callbacks;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Loader old = loaders.put(callbacks, loader);
                if (old != null) old.reset();
                if (started) loader.start();
            }
        });
        return loader;
    }

    void start() {
        started = true;
        for (Loader loader : loaders.values()) loader.start();
    }

    void stop() {
        started = false;
        for (Loader loader : loaders.values()) loader.stop();
    }

    void destroy() {
        stop();
        for (Loader loader : loaders.values()) loader.reset();
        loaders.clear();
    }

}
