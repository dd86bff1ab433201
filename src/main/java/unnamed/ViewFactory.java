/*
 * Turns a non-null JavaClassInfo into a Kotlin ClassDescriptor, or returns null.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewFactory {
    
    @Nullable
    ClassDescriptor create(@NotNull JavaClassInfo javaClassInfo);
}
