/*
 * Declares no members; it only extends ProtoMessageOrBuilder.
 */
package unnamed;

public interface PlainSubscriber extends ProtoMessageOrBuilder {
}
