/*
 * Contract shared by a lite protobuf message and its builder: expose the type's default instance
 * and report whether it is initialized.
 */
package unnamed;

public interface ProtoMessageOrBuilder {
  kotlin.reflect.jvm.internal.impl.protobuf.MessageLite getDefaultInstanceForType();
  
  boolean isInitialized();
}
