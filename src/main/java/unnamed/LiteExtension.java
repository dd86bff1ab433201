/*
 * Gives GeneratedMessageLite.ExtendableMessageOrBuilder a name in this package, adding nothing.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;

public interface LiteExtension extends GeneratedMessageLite.ExtendableMessageOrBuilder {
}
