/*
 * Wires Kotlin reflection's binary-metadata deserialization for one module, combining the caller's
 * storage, lookup and class-data services with fixed JVM defaults. The constructor does all the
 * work once; afterwards the object only hands the assembled components out. Whether platform
 * customizations apply depends on the module's built-ins being JVM built-ins.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns;
import kotlin.reflect.jvm.internal.impl.builtins.jvm.JvmBuiltIns;
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.NotFoundClasses;
import kotlin.reflect.jvm.internal.impl.descriptors.deserialization.AdditionalClassPartsProvider;
import kotlin.reflect.jvm.internal.impl.descriptors.deserialization.PlatformDependentDeclarationFilter;
import kotlin.reflect.jvm.internal.impl.incremental.components.LookupTracker;
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaPackageFragmentProvider;
import kotlin.reflect.jvm.internal.impl.load.kotlin.BinaryClassAnnotationAndConstantLoaderImpl;
import kotlin.reflect.jvm.internal.impl.load.kotlin.JavaClassDataFinder;
import kotlin.reflect.jvm.internal.impl.load.kotlin.JavaFlexibleTypeDeserializer;
import kotlin.reflect.jvm.internal.impl.metadata.jvm.deserialization.JvmProtoBufUtil;
import kotlin.reflect.jvm.internal.impl.resolve.sam.SamConversionResolverImpl;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.ContractDeserializer;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.DeserializationComponents;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.DeserializationConfiguration;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.EnumEntriesDeserializationSupport;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.ErrorReporter;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.LocalClassifierTypeSettings;
import kotlin.reflect.jvm.internal.impl.storage.StorageManager;
import kotlin.reflect.jvm.internal.impl.types.DefaultTypeAttributeTranslator;
import kotlin.reflect.jvm.internal.impl.types.checker.NewKotlinTypeChecker;

import org.jetbrains.annotations.NotNull;

/**
 * Builds one DeserializationComponents in the constructor and exposes it unchanged through
 * getComponents.
 */
public final class DeserializationContext {

    /**
     * Never reassigned after construction; every caller of getComponents shares this instance.
     */
    private final DeserializationComponents components;

    public DeserializationContext(@NotNull StorageManager storageManager, @NotNull ModuleDescriptor moduleDescriptor, @NotNull DeserializationConfiguration configuration, @NotNull JavaClassDataFinder classDataFinder, @NotNull BinaryClassAnnotationAndConstantLoaderImpl annotationAndConstantLoader, @NotNull LazyJavaPackageFragmentProvider packageFragmentProvider, @NotNull NotFoundClasses notFoundClasses, @NotNull ErrorReporter errorReporter, @NotNull LookupTracker lookupTracker, @NotNull ContractDeserializer contractDeserializer, @NotNull NewKotlinTypeChecker kotlinTypeChecker) {
        Iterable typeAttributeTranslators;
        AdditionalClassPartsProvider classPartsProvider;
        PlatformDependentDeclarationFilter declarationFilter;
        kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite extensionRegistry;
        // Every parameter is checked before any is used, so a null argument fails with an
        // exception naming that parameter and nothing is built.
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
        // Only JVM built-ins offer a customizer; any other built-ins are treated as absent so the
        // defaults below apply.
        KotlinBuiltIns builtIns = moduleDescriptor.getBuiltIns();
        if (!(builtIns instanceof JvmBuiltIns)) {
            builtIns = null;
        }
        JvmBuiltIns jvmBuiltIns = (JvmBuiltIns) builtIns;
        LocalClassifierTypeSettings.Default settings = LocalClassifierTypeSettings.Default.INSTANCE;
        JavaFlexibleTypeDeserializer typeFactory = JavaFlexibleTypeDeserializer.INSTANCE;
        Iterable extensions = (Iterable) CollectionsKt.emptyList();
        // The customizer serves as the additional class parts provider; without JVM built-ins or a
        // customizer, the None provider is used.
        if (jvmBuiltIns == null || (classPartsProvider = jvmBuiltIns.getCustomizer()) == null) {
            classPartsProvider = AdditionalClassPartsProvider.None.INSTANCE;
        }
        // The same customizer also supplies the platform declaration filter, falling back to the
        // NoPlatformDependent filter.
        if (jvmBuiltIns == null || (declarationFilter = jvmBuiltIns.getCustomizer()) == null) {
            declarationFilter = PlatformDependentDeclarationFilter.NoPlatformDependent.INSTANCE;
        }
        // Metadata is read with the JVM protobuf extension registry.
        extensionRegistry = JvmProtoBufUtil.INSTANCE.getEXTENSION_REGISTRY();
        // The SAM conversion resolver gets an empty translator list, while the components
        // themselves receive only the default type attribute translator.
        typeAttributeTranslators = (Iterable) CollectionsKt.emptyList();
        // Extensions are empty, and the local classifier settings and enum entries support use
        // their default instances alongside the Java flexible type deserializer.
        this.components = new DeserializationComponents(storageManager, moduleDescriptor, configuration, classDataFinder, annotationAndConstantLoader, packageFragmentProvider, settings, errorReporter, lookupTracker, typeFactory, extensions, notFoundClasses, contractDeserializer, classPartsProvider, declarationFilter, extensionRegistry, kotlinTypeChecker, new SamConversionResolverImpl(storageManager, typeAttributeTranslators), CollectionsKt.listOf(DefaultTypeAttributeTranslator.INSTANCE), EnumEntriesDeserializationSupport.Default.INSTANCE);
    }

    /**
     * Returns the instance built in the constructor, never null.
     */
    @NotNull
    public final DeserializationComponents getComponents() {
        return this.components;
    }
}
