package unnamed;

/**
 * Posted on the event bus when a forecast for a city in Poland has been stored.
 */
public final class FetchFinishedEvent {
}
