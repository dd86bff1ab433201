package unnamed;

import kotlin.reflect.jvm.internal.impl.name.FqName;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A fetcher by stream
 */
public interface StreamFetcher {

    /**
     * @return the stream, or null
     */
    @Nullable
    InputStream openStream(@NotNull FqName fqName);
}
