package unnamed;

/**
 * Base visitor in which every visit method ends in visitDefault, which returns null. Override only
 * the cases that need a result.
 */
public class DescriptorVisitor<R, D> implements DescriptorVisitorInterface<R, D> {
    @Override
    public R visitDescriptorHolder2(DescriptorHolder2 descriptor, D data) {
        // Holder and derived types route through visitDescriptor, so overriding visitDescriptor
        // also changes what visitDescriptorHolder, visitDescriptorHolder2 and
        // visitDerivedDescriptor return.
        return visitDescriptor(descriptor, data);
    }

    @Override
    public R visitMemberDescriptor(MemberDescriptor descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    @Override
    public R visitDerivedDescriptor(kotlin.reflect.jvm.internal.impl.descriptors.c_2 descriptor, D data) {
        return visitDescriptor(descriptor, data);
    }

    @Override
    public R visitModuleDescriptor(ModuleDescriptor descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    @Override
    public R visitFunctionDescriptor(FunctionDescriptor descriptor, D data) {
        return visitChildDefault(descriptor, data);
    }

    @Override
    public R visitSubstitutableType(SubstitutableType descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    @Override
    public R visitDescriptorHolder(DescriptorHolder descriptor, D data) {
        return visitDescriptor(descriptor, data);
    }

    @Override
    public R visitCardView2(CardView2 descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    @Override
    public R visitPropertyDescriptor(PropertyDescriptor descriptor, D data) {
        return visitChildDefault(descriptor, data);
    }

    @Override
    public R visitClassDescriptorCore(ClassDescriptorCore descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    @Override
    public R visitVisitableDescriptor(VisitableDescriptor descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    @Override
    public R visitDescriptor(kotlin.reflect.jvm.internal.impl.descriptors.d descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    @Override
    public R visitItem(Item descriptor, D data) {
        return visitDefault(descriptor, data);
    }

    public R visitDefault(BaseListener descriptor, D data) {
        return null;
    }

    /**
     * Function and property descriptors pass through here before visitDefault, so one override
     * covers both.
     */
    public R visitChildDefault(ConstantValueDescriptor parentDescriptor, D data) {
        return visitDefault(parentDescriptor, data);
    }
}
