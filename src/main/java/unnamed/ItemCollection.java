/*
 * Combines several component contracts and adds an active flag and a non-null item list.
 */
package unnamed;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ItemCollection extends ScopedComponent, Displayable, Timestamped, kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptorNonRoot, Substitutable<ItemCollection> {

    boolean isActive();

    @NotNull
    List<Item> getItems();

}
