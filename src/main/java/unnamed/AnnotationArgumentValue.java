/*
 * Wraps a reflected Java annotation so it can stand as the value of another annotation's argument;
 * the wrapper only holds it and returns it.
 */
package unnamed;

import java.lang.annotation.Annotation;

import org.jetbrains.annotations.NotNull;

/**
 * A reflected annotation used as an annotation value.
 */
public final class AnnotationArgumentValue implements JavaAnnotationValue {
    @NotNull
    private final Annotation annotation;

    public AnnotationArgumentValue(@NotNull Annotation annotation) {
        this.annotation = annotation;
    }

    @NotNull
    public Annotation getAnnotation() {
        return annotation;
    }
}
