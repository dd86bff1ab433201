package unnamed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import kotlin.jvm.internal.Intrinsics;

/**
 * Combines several package providers: each lookup asks every provider, in list order, and merges
 * their answers.
 */
public final class CompositePackageFragmentProvider implements ResultCollector {
   private final List<PackageProvider> providers;

   public CompositePackageFragmentProvider(@NotNull List<? extends PackageProvider> providers) {
      Intrinsics.checkNotNullParameter(providers, "providers");
      // Keeps the caller's list object itself, so later changes to that list change which
      // providers are asked.
      this.providers = (List<PackageProvider>)providers;
      providers.size();
      kotlin.collections.CollectionsKt.toSet((Iterable)providers).size();
   }

   /**
    * Each provider in turn is handed the caller's collection, so their results end up together in
    * it.
    */
   @Override
   public void onResults(@NotNull FqName fqName, @NotNull Collection<MemberDescriptor> packageFragments) {
      Intrinsics.checkNotNullParameter(fqName, "fqName");
      Intrinsics.checkNotNullParameter(packageFragments, "packageFragments");
      Iterator<PackageProvider> iterator = this.providers.iterator();

      while (iterator.hasNext()) {
         PackageProviders.collectPackageFragments(iterator.next(), fqName, packageFragments);
      }

   }

   @Override
   @NotNull
   public List<MemberDescriptor> getPackageFragments(@NotNull FqName fqName) {
      Intrinsics.checkNotNullParameter(fqName, "fqName");
      ArrayList<MemberDescriptor> result = new ArrayList<>();
      Iterator<PackageProvider> iterator = this.providers.iterator();

      while (iterator.hasNext()) {
         PackageProviders.collectPackageFragments(iterator.next(), fqName, result);
      }

      return kotlin.collections.CollectionsKt.toList(result);
   }

   @Override
   @NotNull
   public Collection<FqName> getSubPackageNames(@NotNull FqName fqName, @NotNull FqNamePredicate<? super ShortName, Boolean> nameFilter) {
      Intrinsics.checkNotNullParameter(fqName, "fqName");
      Intrinsics.checkNotNullParameter(nameFilter, "nameFilter");
      // A HashSet, so a sub-package reported by several providers appears only once; the order is
      // not kept.
      AbstractCollection<FqName> result = new HashSet<>();
      Iterator<PackageProvider> iterator = this.providers.iterator();

      while (iterator.hasNext()) {
         PackageProvider it = iterator.next();
         result.addAll(it.getSubPackageNames(fqName, nameFilter));
      }

      return result;
   }
}
