/*
 * Exposes abstract, final and static flags plus a non-null visibility.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface ModifierOwner extends ScopeToken {
    public boolean isAbstract();

    public boolean isFinal();

    public boolean isStatic();

    @NotNull
    MemberVisibility getVisibility();
}
