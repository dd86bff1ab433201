/*
 * Declares a visitor over Kotlin reflection descriptors, with one method for each descriptor kind:
 * package fragments, modules, classes, constructors, functions, properties and their getters and
 * setters, type and value parameters, type aliases, package views and receiver parameters. Each
 * method gets the descriptor and a caller-chosen data value and returns a caller-chosen result.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ConstructorDescriptor;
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

/**
 * R is what each visit returns and D is extra data passed unchanged to every method, so one
 * implementation can carry state through a traversal without fields.
 */
public interface DescriptorVisitorInterface<R, D> {
    R visitPackageFragmentDescriptor(PackageFragmentDescriptor descriptor, D data);

    /**
     * Module descriptors arrive at this method, whose name does not follow the visit...Descriptor
     * pattern of the others, so an implementation must use this exact name.
     */
    R visitModuleDeclaration(ModuleDescriptor descriptor, D data);

    R visitClassDescriptor(ClassDescriptor descriptor, D data);

    R visitConstructorDescriptor(ConstructorDescriptor descriptor, D data);

    R visitFunctionDescriptor(FunctionDescriptor descriptor, D data);

    R visitPropertyDescriptor(PropertyDescriptor descriptor, D data);

    R visitTypeParameterDescriptor(TypeParameterDescriptor descriptor, D data);

    R visitValueParameterDescriptor(ValueParameterDescriptor descriptor, D data);

    R visitTypeAliasDescriptor(TypeAliasDescriptor descriptor, D data);

    R visitPackageViewDescriptor(PackageViewDescriptor descriptor, D data);

    R visitReceiverParameterDescriptor(ReceiverParameterDescriptor descriptor, D data);

    R visitPropertyGetterDescriptor(PropertyGetterDescriptor descriptor, D data);

    R visitPropertySetterDescriptor(PropertySetterDescriptor descriptor, D data);
}
