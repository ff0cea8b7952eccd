package unnamed;

/**
 * Posted on the event bus when the downloaded forecast is for a place outside Poland.
 */
public final class InvalidLocationEvent {
}
