package unnamed;

/**
 * Posted on the event bus when the preferred city or the location changes, so the forecast is
 * loaded anew.
 */
public final class CityChangedEvent {
}
