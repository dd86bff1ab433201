package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * A declaration that carries a set of annotations.
 */
public class AnnotatedBase {
    private final AnnotationSet annotations;

    public AnnotatedBase(@NotNull AnnotationSet annotations) {
        this.annotations = annotations;
    }

    @NotNull
    public AnnotationSet getAnnotations() {
        return annotations;
    }
}
