/*
 * A scoped object that can report its ScopeToken, which is declared never null.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface ScopedProvider extends ScopedBase {
    @NotNull
    ScopeToken getScope();
}
