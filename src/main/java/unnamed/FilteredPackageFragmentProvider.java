/*
 * Wraps another annotation set and shows only the annotations whose class name passes a predicate.
 * Lookups by name test the predicate on the requested name before asking the delegate. Emptiness
 * and iteration walk the delegate and keep each descriptor whose annotation class name is non-null
 * and accepted. The predicate runs again on every call, so a predicate whose answers change takes
 * effect at once.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.name.FqName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FilteredPackageFragmentProvider implements AnnotationSet {
    private final AnnotationSet delegate;
    private final Function1<FqName, Boolean> fqNameFilter;

    public FilteredPackageFragmentProvider(@NotNull AnnotationSet delegate, boolean negated, @NotNull Function1<? super FqName, Boolean> fqNameFilter) {
        this.delegate = delegate;
        this.fqNameFilter = (Function1<FqName, Boolean>) fqNameFilter;
    }

    public FilteredPackageFragmentProvider(@NotNull AnnotationSet delegate, @NotNull Function1<? super FqName, Boolean> fqNameFilter) {
        this(delegate, false, fqNameFilter);
    }

    /**
     * A descriptor whose getAnnotationClass returns null never matches, so the predicate is never
     * called with null.
     */
    private boolean matchesFilter(AnnotationDescriptor annotationDescriptor) {
        FqName fqName = annotationDescriptor.getAnnotationClass();
        return fqName != null && fqNameFilter.invoke(fqName).booleanValue();
    }

    @Override
    @Nullable
    public AnnotationDescriptor findAnnotation(@NotNull FqName fqName) {
        // The delegate is asked only when the name passes, so a rejected name yields null even
        // when the delegate holds that annotation.
        return fqNameFilter.invoke(fqName).booleanValue() ? delegate.findAnnotation(fqName) : null;
    }

    @Override
    public boolean hasAnnotation(@NotNull FqName fqName) {
        // A rejected name reports false without calling the delegate.
        return fqNameFilter.invoke(fqName).booleanValue() ? delegate.hasAnnotation(fqName) : false;
    }

    @Override
    public boolean isEmpty() {
        boolean anyMatch = false;
        for (AnnotationDescriptor descriptor : delegate) {
            if (matchesFilter(descriptor)) {
                anyMatch = true;
                break;
            }
        }
        // Empty only when no entry passes the filter; the negated flag given to the constructor
        // doesn't change this.
        return !anyMatch;
    }

    @Override
    @NotNull
    public Iterator<AnnotationDescriptor> iterator() {
        // Builds a new list on each call. The returned iterator therefore ignores later changes to
        // the delegate, and removing through it leaves the delegate unchanged.
        List<AnnotationDescriptor> filtered = new ArrayList<>();
        for (AnnotationDescriptor descriptor : delegate) {
            if (matchesFilter(descriptor)) {
                filtered.add(descriptor);
            }
        }
        return filtered.iterator();
    }
}
