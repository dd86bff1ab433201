package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.builtins.jvm.JvmBuiltIns;
import kotlin.reflect.jvm.internal.impl.descriptors.NotFoundClasses;
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaPackageFragmentProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Builds one DeserializerComponents in the constructor and exposes it unchanged through
 * getComponents.
 */
public final class DeserializationContext {

    private final DeserializerComponents components;

    public DeserializationContext(@NotNull CacheFactory storageManager, @NotNull ModuleDescriptor moduleDescriptor, @NotNull ComponentConfiguration configuration, @NotNull ClassDataSource classDataFinder, @NotNull AnnotationLoader annotationAndConstantLoader, @NotNull LazyJavaPackageFragmentProvider packageFragmentProvider, @NotNull NotFoundClasses notFoundClasses, @NotNull ProblemReporter errorReporter, @NotNull LookupRecorder lookupTracker, @NotNull ContractReader contractDeserializer, @NotNull TypeComparator kotlinTypeChecker) {
        Iterable typeAttributeTranslators;
        ClassPartsProvider classPartsProvider;
        DeclarationFilter declarationFilter;
        kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite extensionRegistry;
        Intrinsics.checkNotNullParameter(storageManager, "storageManager");
        Intrinsics.checkNotNullParameter(moduleDescriptor, "moduleDescriptor");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        Intrinsics.checkNotNullParameter(classDataFinder, "classDataFinder");
        Intrinsics.checkNotNullParameter(annotationAndConstantLoader, "annotationAndConstantLoader");
        Intrinsics.checkNotNullParameter(packageFragmentProvider, "packageFragmentProvider");
        Intrinsics.checkNotNullParameter(notFoundClasses, "notFoundClasses");
        Intrinsics.checkNotNullParameter(errorReporter, "errorReporter");
        Intrinsics.checkNotNullParameter(lookupTracker, "lookupTracker");
        Intrinsics.checkNotNullParameter(contractDeserializer, "contractDeserializer");
        Intrinsics.checkNotNullParameter(kotlinTypeChecker, "kotlinTypeChecker");
        kotlin.reflect.jvm.internal.impl.builtins.b builtIns = moduleDescriptor.s();
        // Built-ins that are not JvmBuiltIns count as absent, so both lookups below fall back to
        // their Default instances.
        if (!(builtIns instanceof JvmBuiltIns)) {
            builtIns = null;
        }
        JvmBuiltIns jvmBuiltIns = (JvmBuiltIns) builtIns;
        TypeSettings.Default settings = TypeSettings.Default.INSTANCE;
        TypeFactory typeFactory = TypeFactory.INSTANCE;
        Iterable extensions = (Iterable) kotlin.collections.j.H();
        // The Default provider is used when there are no JVM built-ins or the lookup returns null.
        if (jvmBuiltIns == null || (classPartsProvider = jvmBuiltIns.J0()) == null) {
            classPartsProvider = ClassPartsProvider.Default.INSTANCE;
        }
        // Same fallback rule for the declaration filter, using the same JVM built-ins lookup.
        if (jvmBuiltIns == null || (declarationFilter = jvmBuiltIns.J0()) == null) {
            declarationFilter = DeclarationFilter.Default.INSTANCE;
        }
        extensionRegistry = ProtoExtensions.INSTANCE.getRegistry();
        typeAttributeTranslators = (Iterable) kotlin.collections.j.H();
        // The conversion resolver shares the storage manager passed in, so caching goes through
        // the caller's factory.
        this.components = new DeserializerComponents(storageManager, moduleDescriptor, configuration, classDataFinder, annotationAndConstantLoader, packageFragmentProvider, settings, errorReporter, lookupTracker, typeFactory, extensions, notFoundClasses, contractDeserializer, classPartsProvider, declarationFilter, extensionRegistry, kotlinTypeChecker, new ConversionResolver(storageManager, typeAttributeTranslators), null, 262144, null);
    }

    @NotNull
    public final DeserializerComponents getComponents() {
        return this.components;
    }
}
