package unnamed;

import kotlin.reflect.jvm.internal.impl.descriptors.SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Where a declaration comes from: the source file that holds it.
 */
public interface ScopedBase {
    @NotNull
    SourceFile getSourceFile();
}
