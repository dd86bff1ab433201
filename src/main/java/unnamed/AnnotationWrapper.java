/*
 * Wraps a reflective java.lang.annotation.Annotation, with an optional name passed to the base
 * class, as a nested annotation argument whose value reads that same annotation.
 */
package unnamed;

import java.lang.annotation.Annotation;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AnnotationWrapper extends JavaElementBase implements NestedAnnotationArgument {
    private final Annotation annotation;

    public AnnotationWrapper(@Nullable ClassifierName name, @NotNull Annotation annotation) {
        super(name);
        Intrinsics.checkNotNullParameter(annotation, "annotation");
        this.annotation = annotation;
    }

    @Override
    @NotNull
    public JavaAnnotationValue getValue() {
        // Each call builds a new value object.
        return new AnnotationArgumentValue(this.annotation);
    }
}
