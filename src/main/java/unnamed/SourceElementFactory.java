package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the source element of a declaration read from a Java source element.
 */
public interface SourceElementFactory {
    @NotNull
    ScopedProvider createSourceElement(@NotNull ScopeToken javaElement);
}
