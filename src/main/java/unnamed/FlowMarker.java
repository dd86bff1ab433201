/*
 * Marker subtype of ResourceMarker that adds no members of its own.
 */
package unnamed;

public interface FlowMarker extends ResourceMarker {
}
