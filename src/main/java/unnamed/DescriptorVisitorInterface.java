package unnamed;

public interface DescriptorVisitorInterface<R, D> {
    R visitPackageFragmentDescriptor(DescriptorHolder2 descriptor, D data);

    R visitModuleDescriptor(MemberDescriptor descriptor, D data);

    R visitClassDescriptor(kotlin.reflect.jvm.internal.impl.descriptors.c_2 descriptor, D data);

    R visitConstructorDescriptor(ModuleDescriptor descriptor, D data);

    R visitFunctionDescriptor(FunctionDescriptor descriptor, D data);

    R visitPropertyDescriptor(SubstitutableType descriptor, D data);

    R visitTypeParameterDescriptor(DescriptorHolder descriptor, D data);

    R visitValueParameterDescriptor(CardView2 descriptor, D data);

    R visitTypeAliasDescriptor(PropertyDescriptor descriptor, D data);

    R visitPackageViewDescriptor(ClassDescriptorCore descriptor, D data);

    R visitScriptDescriptor(ScriptDescriptor descriptor, D data);

    R visitPropertyGetterDescriptor(kotlin.reflect.jvm.internal.impl.descriptors.d descriptor, D data);

    R visitPropertySetterDescriptor(Item descriptor, D data);
}
