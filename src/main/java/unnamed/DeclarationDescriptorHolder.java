/*
 * Marker interface that adds nothing to Kotlin's internal DeclarationDescriptor type.
 */
package unnamed;

public interface DeclarationDescriptorHolder extends kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor {
}
