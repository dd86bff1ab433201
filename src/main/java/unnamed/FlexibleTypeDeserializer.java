/*
 * Contract for building a KotlinType from a protobuf type entry, an id string, and lower and upper
 * SimpleType bounds. Default is a singleton whose deserialize first checks that each argument is
 * non-null and then always throws IllegalArgumentException.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;

import org.jetbrains.annotations.NotNull;

public interface FlexibleTypeDeserializer {
    @NotNull
    public abstract KotlinType deserialize(@NotNull ProtoBuf.Type proto, @NotNull String flexibleId, @NotNull SimpleType lowerBound, @NotNull SimpleType upperBound);

    final class Default implements FlexibleTypeDeserializer {
        @NotNull
        public static final Default instance = new Default();

        private Default() {
        }

        @Override
        @NotNull
        public KotlinType deserialize(@NotNull ProtoBuf.Type proto, @NotNull String flexibleId, @NotNull SimpleType lowerBound, @NotNull SimpleType upperBound) {
            Intrinsics.checkNotNullParameter(proto, "proto");
            Intrinsics.checkNotNullParameter(flexibleId, "flexibleId");
            Intrinsics.checkNotNullParameter(lowerBound, "lowerBound");
            Intrinsics.checkNotNullParameter(upperBound, "upperBound");
            // This line is reached only when all four arguments are non-null. A null argument
            // fails the check above first, with a different exception.
            throw new IllegalArgumentException("This method should not be used.");
        }
    }
}
