/*
 * Loads a native library either through the AmapSoManager held in loader or directly with
 * System.loadLibrary. initialize checks its arguments in a fixed order and, at the first failed
 * check, falls back to the direct load and returns false. Only when every check passes does it
 * hand the application context to the manager and return its result. The single instance is
 * created when SingletonHolder is first touched.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * 加载so的类
 */
public final class NativeLoader {
    /**
     * Only the application context is stored, and weakly, so the singleton does not keep it alive.
     */
    private WeakReference<Context> contextRef;
    private AmapSoManager loader = null;

    static final class SingletonHolder {
        /**
         * 饿汉单例
         */
        public static NativeLoader INSTANCE = new NativeLoader();
    }

    public static NativeLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private NativeLoader() {
        loader = new AmapSoManager();
    }

    private static boolean loadLibrary(String subsoname) {
        if (TextUtils.isEmpty(subsoname)) {
            return false;
        }
        try {
            System.loadLibrary(subsoname);
            return true;
        } catch (Throwable e) {
            // Any Throwable, including a missing-library error, becomes false.
            return false;
        }
    }

    public final boolean initialize(Context context, com.amap.api.col.n3.e1 loadingModule, LibraryConfig param, String fname) {
        // An empty name returns false without any load; each later failed check still tries the
        // direct load but returns false whatever its outcome.
        if (TextUtils.isEmpty(fname)) {
            return false;
        }
        if (loadingModule == null || param == null || context == null) {
            loadLibrary(fname);
            return false;
        }
        if (TextUtils.isEmpty(loadingModule.g()) || TextUtils.isEmpty(loadingModule.e()) || loadingModule.e().equals(loadingModule.g())) {
            loadLibrary(fname);
            return false;
        }
        if (!CheckUtil.isValid(loadingModule)) {
            loadLibrary(fname);
            return false;
        }
        if (!NameUtil.matches(loadingModule.e(), param.getKey())) {
            loadLibrary(fname);
            return false;
        }
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            contextRef = null;
            contextRef = new WeakReference<>(context.getApplicationContext());
        }
        return loader.loadLibrary(contextRef != null ? contextRef.get() : null, loadingModule, param, fname);
    }
}
