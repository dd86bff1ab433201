/*
 * Contract for rewriting a KotlinType, with a flag reporting whether refinement is active.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import org.jetbrains.annotations.NotNull;

public interface TypeRefiner {
    boolean isEnabled();

    @NotNull KotlinType refineType(@NotNull KotlinType type);
}
