/*
 * Maps a Java type parameter to an Item, or to null when it cannot be resolved; Empty is a single
 * shared resolver that returns null for every parameter.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaTypeParameter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeParameterResolver {
    @Nullable
    public Item resolve(@NotNull JavaTypeParameter javaTypeParameter);

    public final class Empty
    implements TypeParameterResolver {
        @NotNull
        public static final Empty INSTANCE = new Empty();

        private Empty() {
        }

        @Override
        @Nullable
        public Item resolve(@NotNull JavaTypeParameter javaTypeParameter) {
            return null;
        }
    }

}
