/*
 * A node that exposes its parent, declared as never null.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface ParentProvider extends Node {
    @NotNull
    Node getParent();
}
