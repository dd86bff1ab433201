/*
 * Gives three views of a module's dependencies as ModuleDescriptorImpl instances, each annotated
 * @NotNull: all of them and the expected-by ones as ordered lists, and the friends as a set.
 */
package unnamed;

import java.util.List;
import java.util.Set;

import kotlin.reflect.jvm.internal.impl.descriptors.impl.ModuleDescriptorImpl;

import org.jetbrains.annotations.NotNull;

public interface ModuleDependencies {

    @NotNull
    public abstract List<ModuleDescriptorImpl> getAllDependencies();

    @NotNull
    public abstract Set<ModuleDescriptorImpl> getFriendDependencies();

    @NotNull
    public abstract List<ModuleDescriptorImpl> getExpectedByDependencies();
}
