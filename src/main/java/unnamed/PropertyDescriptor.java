/*
 * Describes a property in the Kotlin reflection descriptor model as both a callable member and a
 * variable with accessors, narrowing getOriginal, substitute and getOverriddenDescriptors to
 * property descriptors; backing field, delegate field, getter and setter may each be null.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor;

import java.util.Collection;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.VariableDescriptorWithAccessors;
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PropertyDescriptor extends CallableMemberDescriptor, VariableDescriptorWithAccessors {
    @Nullable
    PropertyAnnotation getBackingField();

    @Nullable
    PropertyAnnotation getDelegateField();

    @NotNull
    PropertyDescriptor getOriginal();

    /**
     * Unlike getOriginal, the result of substitute carries no nullability annotation.
     */
    PropertyDescriptor substitute(@NotNull TypeSubstitutor typeSubstitutor);

    @Override // kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
    @NotNull
    Collection<? extends PropertyDescriptor> getOverriddenDescriptors();

    @Nullable
    DescriptorHolder getGetter();

    @Nullable
    DescriptorHolder2 getSetter();

    @NotNull
    List<ValueParameterDescriptor> getValueParameters();
}
