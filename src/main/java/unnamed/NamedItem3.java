/*
 * Declares one accessor for anything that exposes a non-null ClassifierName.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface NamedItem3 {
    @NotNull
    ClassifierName getName();
}
