/*
 * Marker interface that adds no members to BaseMarker, only a distinct type.
 */
package unnamed;

public interface CallbackMarker extends BaseMarker {
}
