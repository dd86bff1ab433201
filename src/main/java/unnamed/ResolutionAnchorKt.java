/*
 * Static form of an extension on ModuleDescriptor that finds a module's resolution anchor through
 * a capability lookup. All lookups share one capability key instance, and the anchor is computed
 * by the provider the module holds under that key.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleCapability;
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor;
import kotlin.reflect.jvm.internal.impl.resolve.ResolutionAnchorProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResolutionAnchorKt {
    /**
     * Created once per class load; every call passes this same instance to getCapability.
     */
    private static final ModuleCapability<ResolutionAnchorProvider> ResolutionAnchorProviderKey = new ModuleCapability<>("ResolutionAnchorProvider");

    /**
     * Returns the resolution anchor given by the module's ResolutionAnchorProvider capability, or null
     * when the module has no such capability.
     */
    @Nullable
    public static final ModuleDescriptor getResolutionAnchorIfAny(@NotNull ModuleDescriptor $this$getResolutionAnchorIfAny) {
        // A null receiver throws at once, with the parameter name in the message.
        Intrinsics.checkNotNullParameter($this$getResolutionAnchorIfAny, "$this$getResolutionAnchorIfAny");
        ResolutionAnchorProvider provider = $this$getResolutionAnchorIfAny.getCapability(ResolutionAnchorProviderKey);
        // The module itself is passed to the provider, so the anchor may depend on which module is
        // asked.
        return provider != null ? provider.getResolutionAnchor($this$getResolutionAnchorIfAny) : null;
    }
}
