/*
 * Declares one hook that may replace the Kotlin type computed for a class id. The nested singleton
 * is the no-op choice: after Kotlin's intrinsic checks reject null arguments, it returns
 * computedType unchanged, and its private constructor leaves INSTANCE as the instance to use.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import org.jetbrains.annotations.NotNull;

public interface TypeEnhancer {
    @NotNull
    KotlinType enhance(@NotNull ClassId classId, @NotNull KotlinType computedType);

    final class NoOpTypeEnhancer implements TypeEnhancer {
        @NotNull
        public static final TypeEnhancer.NoOpTypeEnhancer INSTANCE = new TypeEnhancer.NoOpTypeEnhancer();

        private NoOpTypeEnhancer() {}

        @Override
        @NotNull
        public KotlinType enhance(@NotNull ClassId classId, @NotNull KotlinType computedType) {
            Intrinsics.checkNotNullParameter(classId, "classId");
            Intrinsics.checkNotNullParameter(computedType, "computedType");
            return computedType;
        }
    }
}
