package unnamed;

/**
 * An object whose fields are recorded as a tracking event.
 */
public interface TrackingEvent {
}
