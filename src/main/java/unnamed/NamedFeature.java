/*
 * Interface that adds no members of its own to ProtoMessageOrBuilder.
 */
package unnamed;

public interface NamedFeature extends ProtoMessageOrBuilder {}
