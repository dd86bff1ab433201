/*
 * An annotation descriptor that also reports whether it is enabled.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor;

public interface Enableable extends AnnotationDescriptor {
   boolean isEnabled();
}
