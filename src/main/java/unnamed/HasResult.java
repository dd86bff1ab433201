package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * Type value whose result is the declaration it belongs to, declared never null.
 */
public interface HasResult extends TypeValue {
    @NotNull
    kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor getResult();
}
