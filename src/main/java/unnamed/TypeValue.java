package unnamed;

import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import org.jetbrains.annotations.NotNull;

/**
 * A value whose type is known.
 */
public interface TypeValue {
    @NotNull
    KotlinType getType();
}
