package unnamed;

import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors.DeserializedMemberScope;

import org.jetbrains.annotations.NotNull;

public abstract class PackageFragmentBase extends AbstractPackageFragment {
    private final StorageProvider storageManager;

    public PackageFragmentBase(@NotNull QualifiedName fqName, @NotNull StorageProvider storageManager, @NotNull OwnerModule module) {
        super(module, fqName);
        Intrinsics.checkNotNullParameter(fqName, "fqName");
        Intrinsics.checkNotNullParameter(storageManager, "storageManager");
        Intrinsics.checkNotNullParameter(module, "module");
        this.storageManager = storageManager;
    }

    public abstract void initialize(@NotNull InitializationContext context);

    @NotNull
    public abstract DeserializationSupport getDeserializationComponents();

    /**
     * True only when the member scope is a DeserializedMemberScope and the name is in its s() set;
     * any other scope gives false.
     */
    public boolean hasClassifierName(@NotNull SimpleName name) {
        Intrinsics.checkNotNullParameter(name, "name");
        // The scope comes from the subclass through getMemberScope, so the answer follows whatever
        // scope it returns.
        MemberScope scope = this.getMemberScope();
        return scope instanceof DeserializedMemberScope ? ((DeserializedMemberScope)scope).s().contains(name) : false;
    }
}
