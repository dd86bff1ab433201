package unnamed;

import java.io.IOException;

/**
 * A field which holds a message either as serialized bytes or as a parsed
 * value. The bytes are parsed lazily on first access.
 */
public class LazyField {

    protected volatile kotlin.reflect.jvm.internal.impl.protobuf.MessageLite value;
    private volatile boolean valueSet;
    private kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite extensionRegistry;

    /**
     * Parses the delayed bytes into the value if that has not happened yet.
     *
     * @param defaultInstance instance whose parser reads the bytes; used as the value when there are no bytes
     */
    protected void parseDelayed(kotlin.reflect.jvm.internal.impl.protobuf.MessageLite defaultInstance) {
        if (this.value != null) {
            return;
        }

        synchronized (this) {
            if (this.value != null) {
                return;
            }

            try {
                if (this.delayedBytes != null) {
                    this.value = (kotlin.reflect.jvm.internal.impl.protobuf.MessageLite) defaultInstance.getParserForType()
                            .parseFrom(delayedBytes, extensionRegistry);
                } else {
                    this.value = defaultInstance;
                }
            } catch (IOException e) {
                // a parse failure leaves the value unset
            }
        }
    }

    private kotlin.reflect.jvm.internal.impl.protobuf.ByteString delayedBytes;

    public int getSerializedSize() {
        if (valueSet) {
            return this.value.getSerializedSize();
        }
        if (delayedBytes != null) {
            return delayedBytes.size();
        }
        return this.value != null ? this.value.getSerializedSize() : 0;
    }

    public kotlin.reflect.jvm.internal.impl.protobuf.MessageLite getValue(kotlin.reflect.jvm.internal.impl.protobuf.MessageLite defaultInstance) {
        parseDelayed(defaultInstance);
        return this.value;
    }

    public kotlin.reflect.jvm.internal.impl.protobuf.MessageLite setValue(kotlin.reflect.jvm.internal.impl.protobuf.MessageLite value) {
        kotlin.reflect.jvm.internal.impl.protobuf.MessageLite originalValue = this.value;
        this.value = value;
        this.delayedBytes = null;
        this.valueSet = true;
        return originalValue;
    }

}
