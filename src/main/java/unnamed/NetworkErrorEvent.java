package unnamed;

/**
 * Posted on the event bus when the forecast could not be downloaded.
 */
public final class NetworkErrorEvent {
}
