/*
 * Marker interface adding nothing to the Kotlin reflection property getter descriptor type it
 * extends.
 */
package unnamed;

public interface DescriptorHolder extends kotlin.reflect.jvm.internal.impl.descriptors.PropertyGetterDescriptor {
}
