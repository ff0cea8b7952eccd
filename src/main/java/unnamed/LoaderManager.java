package unnamed;

public abstract class LoaderManager {
    public abstract Loader initLoader(LoaderCallbacks callbacks);

    public abstract Loader restartLoader(LoaderCallbacks callbacks);

    /**
     * The base manager reports no support; subclasses that support transitions override this.
     */
    public boolean isTransitionSupported() {
        return false;
    }
}
