/*
 * Pairs an annotation set, passed to AnnotatedBase, with the property descriptor it belongs to;
 * both arguments are checked non-null after the super call, which Java requires to come first.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor;

import org.jetbrains.annotations.NotNull;

public final class AnnotatedProperty extends AnnotatedBase implements PropertyAnnotation {
    private final PropertyDescriptor property;

    public AnnotatedProperty(@NotNull AnnotationSet annotations, @NotNull PropertyDescriptor correspondingProperty) {
        super(annotations);
        Intrinsics.checkNotNullParameter(annotations, "annotations");
        Intrinsics.checkNotNullParameter(correspondingProperty, "correspondingProperty");
        this.property = correspondingProperty;
    }

}
