/*
 * Marker interface that only extends ProtoMessageOrBuilder and adds no members.
 */
package unnamed;

public interface ScopedPlugin extends ProtoMessageOrBuilder {
}
