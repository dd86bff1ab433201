/*
 * Interface that adds, to the listener contract it extends, a module descriptor, a member list, a
 * data source, a member scope and an emptiness flag.
 */
package unnamed;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor;
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope;

import org.jetbrains.annotations.NotNull;

public interface ClassDescriptorCore extends BaseListener {

    @NotNull
    ModuleDescriptor getTypeConstructor();


    @NotNull
    List<ModelItem> getMemberDescriptors();

    @NotNull
    DataSource2 getSource();

    boolean isEmpty();

    @NotNull
    MemberScope getMemberScope();

    final class Helpers {

        /**
         * Tests only the member list, so it may differ from isEmpty, whose meaning each
         * implementation decides.
         */
        public static boolean hasNoMembers(@NotNull ClassDescriptorCore Descriptor) {
            return Descriptor.getMemberDescriptors().isEmpty();
        }
    }
}
