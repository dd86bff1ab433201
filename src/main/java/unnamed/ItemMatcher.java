/*
 * Predicate deciding whether two non-null ComparableItem instances match.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface ItemMatcher {
    boolean matches(@NotNull ComparableItem comparableItem, @NotNull ComparableItem otherItem);
}
