/*
 * Presents several package fragment providers as one, answering each query from the wrapped
 * providers in list order and merging their answers. Fragment queries append each provider's
 * results in turn. The emptiness check stops at the first provider that has fragments. Sub-package
 * queries union all results into a set.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentProvider;
import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentProviderKt;
import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentProviderOptimized;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;

public final class CompositePackageFragmentProvider implements PackageFragmentProviderOptimized {
   private final List<PackageFragmentProvider> providers;

   public CompositePackageFragmentProvider(@NotNull List<? extends PackageFragmentProvider> providers) {
      Intrinsics.checkNotNullParameter(providers, "providers");
      // Keeps the caller's list itself, not a copy, so later changes to that list change which
      // providers are consulted.
      this.providers = (List<PackageFragmentProvider>)providers;
      providers.size();
      kotlin.collections.CollectionsKt.toSet((Iterable)providers).size();
   }

   @Override
   public void collectPackageFragments(@NotNull FqName fqName, @NotNull Collection<PackageFragmentDescriptor> packageFragments) {
      Intrinsics.checkNotNullParameter(fqName, "fqName");
      Intrinsics.checkNotNullParameter(packageFragments, "packageFragments");
      Iterator<PackageFragmentProvider> iterator = this.providers.iterator();

      // Results are appended to the caller's collection without deduplication, so two providers
      // holding fragments for the same package both contribute.
      while (iterator.hasNext()) {
         PackageFragmentProviderKt.collectPackageFragmentsOptimizedIfPossible(iterator.next(), fqName, packageFragments);
      }

   }

   /**
    * Empty only when every provider is empty for the package.
    */
   @Override
   public boolean isEmpty(@NotNull FqName fqName) {
      Intrinsics.checkNotNullParameter(fqName, "fqName");
      // With an empty provider list the loop body never runs, so every package is reported as
      // empty.
      for (PackageFragmentProvider provider : this.providers) {
         if (!PackageFragmentProviderKt.isEmpty(provider, fqName)) {
            return false;
         }
      }
      return true;
   }

   @Override
   @NotNull
   public List<PackageFragmentDescriptor> getPackageFragments(@NotNull FqName fqName) {
      Intrinsics.checkNotNullParameter(fqName, "fqName");
      ArrayList<PackageFragmentDescriptor> result = new ArrayList<>();
      Iterator<PackageFragmentProvider> iterator = this.providers.iterator();

      while (iterator.hasNext()) {
         PackageFragmentProviderKt.collectPackageFragmentsOptimizedIfPossible(iterator.next(), fqName, result);
      }

      // Fragments are gathered into a fresh ArrayList, so provider order and duplicates are kept,
      // and the returned list is a new one for each call.
      return kotlin.collections.CollectionsKt.toList(result);
   }

   @Override
   @NotNull
   public Collection<FqName> getSubPackagesOf(@NotNull FqName fqName, @NotNull Function1<? super Name, Boolean> nameFilter) {
      Intrinsics.checkNotNullParameter(fqName, "fqName");
      Intrinsics.checkNotNullParameter(nameFilter, "nameFilter");
      // A HashSet drops sub-packages reported by more than one provider. If one gives a.b and
      // another gives a.b and a.c, the result is a.b and a.c, in no fixed order.
      AbstractCollection<FqName> result = new HashSet<>();
      Iterator<PackageFragmentProvider> iterator = this.providers.iterator();

      while (iterator.hasNext()) {
         PackageFragmentProvider it = iterator.next();
         result.addAll(it.getSubPackagesOf(fqName, nameFilter));
      }

      return result;
   }
}
