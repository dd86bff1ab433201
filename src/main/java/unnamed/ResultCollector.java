/*
 * Callback handed a package's fully qualified name with its member descriptors; it also extends
 * PackageProvider.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.descriptors.MemberDescriptor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface ResultCollector extends PackageProvider {

    void onResults(@NotNull FqName packageFQN, @NotNull Collection<MemberDescriptor> memberDescriptors);
}
