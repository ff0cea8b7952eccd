package unnamed;

/**
 * Options of a location request.
 */
public final class LocationSource {

    /** Milliseconds to wait for a fix before the request fails. */
    public long timeout;
    public boolean useGps;
    public boolean useNetwork;
    /** Stop asking after the first fix. */
    public boolean oneShot;

}
