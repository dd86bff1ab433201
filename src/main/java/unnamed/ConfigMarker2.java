/*
 * Marker interface that adds no members to BaseMarker.
 */
package unnamed;

public interface ConfigMarker2 extends BaseMarker {

}
