package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * A fragment's loaders, one for each TransitionHolder: they run while the fragment is started.
 */
final class FragmentLoaderManager extends TransitionFactory {

    final Handler handler = new Handler(Looper.getMainLooper());
    final HashMap<TransitionHolder, Loader> loaders = new HashMap<>();
    boolean started;

    /**
     * Makes the holder's loader unless it has one already.
     */
    @Override
    public Loader createTransition(TransitionHolder transitionHolder) {
        Loader loader = loaders.get(transitionHolder);
        if (loader == null) {
            loader = transitionHolder.getTransition();
            if (loader == null) return null;
            loader.holder = transitionHolder;
            loaders.put(transitionHolder, loader);
            if (started) loader.start();
        }
        return loader;
    }

    /**
     * Replaces the holder's loader with a new one. It may be asked from any thread: the loaders
     * change on the main thread.
     */
    @Override
    public Loader createSharedElementTransition(final TransitionHolder transitionHolder) {
        final Loader loader = transitionHolder.getTransition();
        if (loader == null) return null;
        loader.holder = transitionHolder;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Loader old = loaders.put(transitionHolder, loader);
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
