package unnamed;

public interface ProtoMessageOrBuilder {
  kotlin.reflect.jvm.internal.impl.protobuf.k getDefaultInstanceForType();
  
  boolean isInitialized();
}
