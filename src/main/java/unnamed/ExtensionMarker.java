/*
 * Interface that adds no members to ProtoMessageOrBuilder.
 */
package unnamed;

public interface ExtensionMarker extends ProtoMessageOrBuilder {
}
