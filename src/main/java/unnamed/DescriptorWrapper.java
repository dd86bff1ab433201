/*
 * Adds a non-null getDescriptor accessor to the c_2 interface it extends.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface DescriptorWrapper extends kotlin.reflect.jvm.internal.impl.descriptors.c_2 {
    @NotNull
    Descriptor getDescriptor();
}
