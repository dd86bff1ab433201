/*
 * Marker interface that adds no members to ResourceMarker.
 */
package unnamed;

public interface ConfigMarker extends ResourceMarker {}
