/*
 * Abstract base for a Kotlin package fragment descriptor that stores a storage manager alongside
 * the module and package name passed to the superclass. Subclasses provide initialize, which takes
 * the deserialization components, and getDeserializationComponents, which returns a
 * ClassDataFinder. hasClassifierName checks the fragment's member scope for a class name.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.impl.PackageFragmentDescriptorImpl;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.ClassDataFinder;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.DeserializationComponents;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors.DeserializedMemberScope;
import kotlin.reflect.jvm.internal.impl.storage.StorageManager;

import org.jetbrains.annotations.NotNull;

public abstract class PackageFragmentBase extends PackageFragmentDescriptorImpl {
    private final StorageManager storageManager;

    public PackageFragmentBase(@NotNull FqName fqName, @NotNull StorageManager storageManager, @NotNull ModuleDescriptor module) {
        super(module, fqName);
        // Java requires the super call first, so these null checks run only after the superclass
        // has received the arguments.
        Intrinsics.checkNotNullParameter(fqName, "fqName");
        Intrinsics.checkNotNullParameter(storageManager, "storageManager");
        Intrinsics.checkNotNullParameter(module, "module");
        this.storageManager = storageManager;
    }

    public abstract void initialize(@NotNull DeserializationComponents context);

    @NotNull
    public abstract ClassDataFinder getDeserializationComponents();

    /**
     * True only when the member scope is a DeserializedMemberScope and the name is in its class names;
     * any other scope gives false.
     */
    public boolean hasClassifierName(@NotNull Name name) {
        Intrinsics.checkNotNullParameter(name, "name");
        MemberScope scope = this.getMemberScope();
        // The accessor name is Kotlin's mangled form for a module-internal member.
        return scope instanceof DeserializedMemberScope ? ((DeserializedMemberScope)scope).getClassNames$org_jetbrains_kotlin_deserialization().contains(name) : false;
    }
}
