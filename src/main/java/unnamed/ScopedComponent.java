/*
 * Component that exposes a scope, a config and a copy of itself, none of them null.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface ScopedComponent extends BaseComponent {

    @NotNull ComparableItem getScope();

    @NotNull ComputedType getConfig();

    @NotNull ScopedComponent copy();
}
