/*
 * Opens a classpath resource as a stream. It tries this class's own class loader first and falls
 * back to the system class loader, returning null when neither finds the resource.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResourceLoader {
    @Nullable
    public final InputStream openResource(@NotNull String path) {
        InputStream stream;
        // A null path throws here before any lookup, as the Kotlin not-null contract requires.
        Intrinsics.checkNotNullParameter(path, "path");
        ClassLoader classLoader = ResourceLoader.class.getClassLoader();
        if (classLoader != null) {
            stream = classLoader.getResourceAsStream(path);
            if (stream != null) {
                return stream;
            }
        }

        stream = ClassLoader.getSystemResourceAsStream(path);

        return stream;
    }
}
