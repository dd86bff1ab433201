package unnamed;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public interface TypeEnhancer {
    @NotNull
    ComputedType enhance(@NotNull ClassIdentifier classId, @NotNull ComputedType computedType);

    /**
     * Identity enhancer: it hands back the given type unchanged after checking both arguments.
     */
    final class NoOpTypeEnhancer implements TypeEnhancer {
        @NotNull
        public static final TypeEnhancer.NoOpTypeEnhancer INSTANCE = new TypeEnhancer.NoOpTypeEnhancer();

        /**
         * Instances come only through INSTANCE.
         */
        private NoOpTypeEnhancer() {}

        @Override
        @NotNull
        public ComputedType enhance(@NotNull ClassIdentifier classId, @NotNull ComputedType computedType) {
            Intrinsics.checkNotNullParameter(classId, "classId");
            Intrinsics.checkNotNullParameter(computedType, "computedType");
            return computedType;
        }
    }
}
