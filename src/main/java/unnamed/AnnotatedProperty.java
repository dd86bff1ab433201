package unnamed;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Holds an annotation set together with the property it belongs to. Both constructor arguments are
 * annotated not-null.
 */
public final class AnnotatedProperty extends AnnotatedBase implements PropertyAnnotation {
    private final lt2 property;

    public AnnotatedProperty(@NotNull AnnotationSet annotations, @NotNull lt2 correspondingProperty) {
        super(annotations);
        Intrinsics.checkNotNullParameter(annotations, "annotations");
        Intrinsics.checkNotNullParameter(correspondingProperty, "correspondingProperty");
        this.property = correspondingProperty;
    }

}
