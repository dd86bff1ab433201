/*
 * Loads a library by path through a CacheFiles object that this instance creates on its first
 * call. That object is reused for every later call. A null config or any Throwable is turned into
 * false, and a Throwable is logged rather than rethrown.
 */
package unnamed;

import android.content.Context;

public final class AmapSoManager {
    private volatile static com.amap.api.col.n3.e1 soConfig;
    private volatile static boolean initialized;
    private CacheFiles soManagerCore = null;

    private boolean loadLibraryInternal(Context context, com.amap.api.col.n3.e1 config, ProductInfo info, String path) {

        if (config == null) {
            return false;
        }

        try {
            if (soManagerCore == null) {
                // Built once per instance, so later calls keep it even if they pass another
                // context, config or info.
                soManagerCore = new CacheFiles(context, config, info);
            }
            if (soManagerCore == null) {
                return false;
            }
            return soManagerCore.load(path);
        } catch (Throwable e) {
            CacheFiles.log("SoManagerCore ex " + e);
        }
        return false;
    }

    public final boolean loadLibrary(Context context, com.amap.api.col.n3.e1 config, ProductInfo info, String path) {
        return loadLibraryInternal(context, config, info, path);
    }
}
