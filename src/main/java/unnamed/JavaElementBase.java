package unnamed;

import org.jetbrains.annotations.Nullable;

/**
 * An element of a reflected Java declaration that may carry a name.
 */
public abstract class JavaElementBase {
    @Nullable
    private final ClassifierName name;

    public JavaElementBase(@Nullable ClassifierName name) {
        this.name = name;
    }

    @Nullable
    public ClassifierName getName() {
        return name;
    }
}
