/*
 * Interface that adds no members to the Kotlin reflection PropertySetterDescriptor.
 */
package unnamed;

public interface DescriptorHolder2 extends kotlin.reflect.jvm.internal.impl.descriptors.PropertySetterDescriptor {
}
