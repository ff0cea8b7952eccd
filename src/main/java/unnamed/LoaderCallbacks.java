package unnamed;

/**
 * Passed to LoaderManager's loader methods: it makes its loader, takes each result and drops it
 * in onLoaderReset.
 */
public interface LoaderCallbacks {
    Loader onCreateLoader();

    void onLoadFinished(Object data);

    void onLoaderReset();
}
