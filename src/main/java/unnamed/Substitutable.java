/*
 * Declaration descriptors that can give a descriptor of the same type with types replaced through
 * a TypeSubstitutor.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptorNonRoot;
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutor;

import org.jetbrains.annotations.NotNull;

public interface Substitutable<T extends DeclarationDescriptorNonRoot> {
   @NotNull
   T substitute(@NotNull TypeSubstitutor typeSubstitutor);
}
