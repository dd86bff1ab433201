/*
 * Marker interface that adds no members to the protobuf lite ExtendableMessageOrBuilder bundled
 * with Kotlin reflection.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;

public interface ProtoMessageExtension extends GeneratedMessageLite.ExtendableMessageOrBuilder {

}
