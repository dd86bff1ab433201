package unnamed;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;

/**
 * Adds no members; implementing it equals implementing ClassDescriptor.
 */
public interface SubscriberMarker extends ClassDescriptor {
}
