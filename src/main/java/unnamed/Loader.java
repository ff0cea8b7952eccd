package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads data for its LoaderCallbacks. A started loader hands each result to their onLoadFinished
 * on the main thread, after the call that started it has returned.
 */
public abstract class Loader implements Runnable {

    final Handler handler = new Handler(Looper.getMainLooper());
    LoaderCallbacks callbacks;
    boolean started;
    Object data;

    /** Makes the data, on the main thread. */
    abstract Object load();

    /** Frees data that a newer result or a reset replaced. */
    void release(Object data) {
    }

    void start() {
        started = true;
        forceLoad();
    }

    void forceLoad() {
        handler.removeCallbacks(this);
        handler.post(this);
    }

    @Override
    public void run() {
        if (!started) return;
        Object old = data;
        data = load();
        callbacks.onLoadFinished(data);
        if (old != data) release(old);
    }

    void stop() {
        started = false;
        handler.removeCallbacks(this);
    }

    /** The loader goes: the callbacks drop its data. */
    void reset() {
        stop();
        callbacks.onLoaderReset();
        release(data);
        data = null;
    }

}
