/*
 * Holds a module's three dependency collections, after rejecting null for each at construction.
 * The collections are stored by reference as passed, so changes the caller makes later are visible
 * through the getters. getFriendDependencies returns the set of modules whose internals are
 * visible, and the other two getters return the fields of the same name.
 */
package unnamed;

import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.impl.ModuleDescriptorImpl;

import org.jetbrains.annotations.NotNull;

public final class ModuleDependenciesImpl implements ModuleDependencies {
   @NotNull
   private final List<ModuleDescriptorImpl> allDependencies;
   @NotNull
   private final Set<ModuleDescriptorImpl> modulesWhoseInternalsAreVisible;
   @NotNull
   private final List<ModuleDescriptorImpl> expectedByDependencies;

   public ModuleDependenciesImpl(
      @NotNull List<ModuleDescriptorImpl> allDependencies,
      @NotNull Set<ModuleDescriptorImpl> modulesWhoseInternalsAreVisible,
      @NotNull List<ModuleDescriptorImpl> expectedByDependencies
   ) {

      super();
      // Each checkNotNullParameter call throws an exception naming the parameter when it is null,
      // before any field is assigned.
      Intrinsics.checkNotNullParameter(allDependencies, "allDependencies");
      Intrinsics.checkNotNullParameter(modulesWhoseInternalsAreVisible, "modulesWhoseInternalsAreVisible");
      Intrinsics.checkNotNullParameter(expectedByDependencies, "expectedByDependencies");
      this.allDependencies = allDependencies;
      this.modulesWhoseInternalsAreVisible = modulesWhoseInternalsAreVisible;
      this.expectedByDependencies = expectedByDependencies;
   }

   @Override
   @NotNull
   public List<ModuleDescriptorImpl> getExpectedByDependencies() {
      return this.expectedByDependencies;
   }

   /**
    * Friend dependencies are exactly the modules whose internals are visible, returned as the same
    * set instance.
    */
   @Override
   @NotNull
   public Set<ModuleDescriptorImpl> getFriendDependencies() {
      return this.modulesWhoseInternalsAreVisible;
   }

   @Override
   @NotNull
   public List<ModuleDescriptorImpl> getAllDependencies() {
      return this.allDependencies;
   }
}
