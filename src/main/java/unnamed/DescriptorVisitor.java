/*
 * Provides a base visitor over Kotlin reflection descriptors in which every visit method returns
 * visitDefault's result, null unless a subclass overrides it. Calls reach visitDefault by three
 * routes: through visitDescriptor, through visitChildDefault for function and property visits, or
 * straight to visitDefault. A subclass picks the widest or narrowest hook to override accordingly.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ConstructorDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.PackageViewDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyGetterDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.PropertySetterDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ReceiverParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.TypeAliasDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor;

public class DescriptorVisitor<R, D> implements DescriptorVisitorInterface<R, D> {
    @Override
    public R visitPackageFragmentDescriptor(PackageFragmentDescriptor descriptor, D data) {
        // Holder and derived types route through visitDescriptor, so overriding visitDescriptor
        // also changes what visitTypeParameterDescriptor,
        // visitPackageFragmentDescriptor and visitClassDescriptor return.
        return visitDescriptor(descriptor, data);
    }

    /**
     * Module, constructor, value-parameter, type-alias, package-view, receiver and accessor visits
     * skip both intermediate hooks, so only a visitDefault override changes them.
     */
    @Override
    public R visitModuleDeclaration(ModuleDescriptor descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    @Override
    public R visitClassDescriptor(ClassDescriptor descriptor, D data) {
        return visitDescriptor(descriptor, data);
    }

    @Override
    public R visitConstructorDescriptor(ConstructorDescriptor descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    /**
     * Function and property visits route through visitChildDefault, so overriding it affects just
     * these two.
     */
    @Override
    public R visitFunctionDescriptor(FunctionDescriptor descriptor, D data) {
        return visitChildDefault(descriptor, data);
    }

    @Override
    public R visitValueParameterDescriptor(ValueParameterDescriptor descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    @Override
    public R visitTypeParameterDescriptor(TypeParameterDescriptor descriptor, D data) {
        return visitDescriptor(descriptor, data);
    }

    @Override
    public R visitTypeAliasDescriptor(TypeAliasDescriptor descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    @Override
    public R visitPropertyDescriptor(PropertyDescriptor descriptor, D data) {
        return visitChildDefault(descriptor, data);
    }

    @Override
    public R visitPackageViewDescriptor(PackageViewDescriptor descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    @Override
    public R visitReceiverParameterDescriptor(ReceiverParameterDescriptor descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    /**
     * Shared hook for the visits routed here; without an override it adds nothing and returns
     * visitDefault's result.
     */
    public R visitDescriptor(DeclarationDescriptor descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    @Override
    public R visitPropertySetterDescriptor(PropertySetterDescriptor descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    @Override
    public R visitPropertyGetterDescriptor(PropertyGetterDescriptor descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    /**
     * Terminal hook for every path; returning null here means an unoverridden visitor yields null
     * for all descriptor kinds, so callers must accept a null R.
     */
    public R visitDefault(DeclarationDescriptor descriptor, D data) {
        return null;
    }

    /**
     * Accepts any CallableDescriptor, though only function and property visits call it here; it
     * forwards the same descriptor and data unchanged.
     */
    public R visitChildDefault(CallableDescriptor parentDescriptor, D data) {
        return visitDefault(parentDescriptor, data);
    }
}
