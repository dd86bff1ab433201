package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * An annotation argument whose value is itself an annotation.
 */
public interface NestedAnnotationArgument {
    @NotNull
    JavaAnnotationValue getValue();
}
