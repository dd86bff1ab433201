/*
 * Null-returning lookups for protobuf-lite message extensions. Each rejects null arguments, then
 * checks presence before reading, so an unset extension gives null instead of a default value.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProtoExtensionsKt {
    @Nullable
    public static final <M extends GeneratedMessageLite.ExtendableMessage<M>, T> T getExtensionOrNull(@NotNull GeneratedMessageLite.ExtendableMessage<M> $this$getExtensionOrNull, @NotNull GeneratedMessageLite.GeneratedExtension<M, T> extension) {
        Intrinsics.checkNotNullParameter($this$getExtensionOrNull, "$this$getExtensionOrNull");
        Intrinsics.checkNotNullParameter(extension, "extension");
        // hasExtension guards getExtension, which would otherwise return the extension's default.
        return $this$getExtensionOrNull.hasExtension(extension) ? $this$getExtensionOrNull.getExtension(extension) : null;
    }

    @Nullable
    public static final <M extends GeneratedMessageLite.ExtendableMessage<M>, T> T getExtensionAtOrNull(@NotNull GeneratedMessageLite.ExtendableMessage<M> $this$getExtensionOrNull, @NotNull GeneratedMessageLite.GeneratedExtension<M, List<T>> extension, int index) {
        Intrinsics.checkNotNullParameter($this$getExtensionOrNull, "$this$getExtensionOrNull");
        Intrinsics.checkNotNullParameter(extension, "extension");
        // An index equal to or above the repeated extension's element count yields null; for
        // example, index 3 with three elements.
        return index < $this$getExtensionOrNull.getExtensionCount(extension) ? $this$getExtensionOrNull.getExtension(extension, index) : null;
    }
}
