/*
 * Process-wide singleton holding the active skin: Resources built from a skin apk, plus its
 * package name and path. load builds those Resources on a background thread. Then, on the main
 * thread, it saves the path, notifies the attached ISkinUpdate observers and reports to the
 * listener. restoreDefaultTheme switches back to the app's resources. Lookups map an app resource
 * id to the same type and name in the skin, falling back to the app's value. init must run first,
 * since loading, restoring and every lookup use the stored context.
 */
package cn.seldato.skin.manager.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cn.seldato.skin.manager.listener.ILoaderListener;
import cn.seldato.skin.manager.listener.ISkinUpdate;
import cn.seldato.skin.manager.util.L;

/**
 * Loads a skin package (an apk holding resources under the app's resource names), remembers its
 * path, and hands out the skin's drawable or colour for an app resource id, falling back to the
 * app's own resource when the skin lacks it or no skin is loaded.
 */
public class SkinManager {

    private static final String PREF_NAME = "skin_manager";
    private static final String KEY_SKIN_PATH = "skin_path";

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile SkinManager instance;

    /**
     * Holds no duplicates; notifySkinUpdate iterates a copy, so observers may attach or detach
     * from inside their callback.
     */
    private final List<ISkinUpdate> skinObservers = new ArrayList<ISkinUpdate>();
    /**
     * Load results are posted through this handler, so preference writes, observer calls and
     * onSuccess/onFailed run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private Resources mResources;
    private String skinPackageName;
    private String skinPath;
    /**
     * True until a load succeeds, and true again after restoreDefaultTheme.
     */
    private boolean isDefaultSkin = true;

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }

    public void init(Context ctx) {
        // Only the application context is kept, so the singleton holds no activity.
        context = ctx.getApplicationContext();
    }

    /**
     * Loads the skin saved by the last successful load, if any.
     */
    public void load() {
        String path = getPrefs().getString(KEY_SKIN_PATH, null);
        // A missing or deleted saved file means no skin is loaded; the saved path is left as it
        // is.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        load(path, null);
    }

    public void load(final String path, final ILoaderListener callback) {
        if (callback != null) {
            // onStart runs on the calling thread before the load begins; onSuccess or onFailed
            // follow later on the main thread.
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean loaded = loadSkinResources(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            // The path is saved only after a successful load, so the no-argument
                            // load brings back the last skin that worked.
                            getPrefs().edit().putString(KEY_SKIN_PATH, path).apply();
                            notifySkinUpdate();
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else if (callback != null) {
                            callback.onFailed();
                        }
                    }
                });
            }
        }, "skin-loader").start();
    }

    private boolean loadSkinResources(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            // A null result means the file is not a readable package, and the load fails.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (info == null) {
                return false;
            }
            // AssetManager has no public constructor or public addAssetPath, so both are reached
            // by reflection to add the apk to a fresh instance.
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, path);
            Resources superRes = context.getResources();
            // Uses the app's display metrics and configuration, so skin values resolve for the
            // same screen and locale.
            Resources skinResources = new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
            // The four fields change together under this object's lock.
            synchronized (this) {
                mResources = skinResources;
                skinPackageName = info.packageName;
                skinPath = path;
                isDefaultSkin = false;
            }
            return true;
        } catch (Exception e) {
            L.e("load skin failed: " + e);
            return false;
        }
    }

    public void restoreDefaultTheme() {
        getPrefs().edit().remove(KEY_SKIN_PATH).apply();
        synchronized (this) {
            isDefaultSkin = true;
            // The app's own resources take the skin's place; isExternalSkin still reports false
            // because isDefaultSkin is set.
            mResources = context.getResources();
            skinPackageName = context.getPackageName();
            skinPath = null;
        }
        notifySkinUpdate();
    }

    public boolean isExternalSkin() {
        // False before any successful load and after restoreDefaultTheme.
        return !isDefaultSkin && mResources != null;
    }

    public String getSkinPath() {
        return skinPath;
    }

    public Resources getResources() {
        return mResources;
    }

    public Drawable getDrawable(int resId) {
        // The app's value is resolved first, so an id the app does not know throws
        // Resources.NotFoundException even with a skin loaded.
        Drawable original = context.getResources().getDrawable(resId);
        int skinId = getSkinId(resId);
        // 0 means no external skin or no same-named resource, so the app's value is used.
        if (skinId == 0) {
            return original;
        }
        try {
            // A resource the skin names but cannot load also falls back to the app's value.
            return mResources.getDrawable(skinId);
        } catch (Resources.NotFoundException e) {
            return original;
        }
    }

    public int getColor(int resId) {
        int original = context.getResources().getColor(resId);
        int skinId = getSkinId(resId);
        if (skinId == 0) {
            return original;
        }
        try {
            return mResources.getColor(skinId);
        } catch (Resources.NotFoundException e) {
            return original;
        }
    }

    public ColorStateList getColorStateList(int resId) {
        ColorStateList original = context.getResources().getColorStateList(resId);
        int skinId = getSkinId(resId);
        if (skinId == 0) {
            return original;
        }
        try {
            return mResources.getColorStateList(skinId);
        } catch (Resources.NotFoundException e) {
            return original;
        }
    }

    /**
     * The id in the skin package of the resource with the same type and name as the app's resId,
     * or 0 when no skin is loaded or the skin lacks it.
     */
    private int getSkinId(int resId) {
        // Without an external skin no name lookup is done.
        if (!isExternalSkin()) {
            return 0;
        }
        Resources appResources = context.getResources();
        String name = appResources.getResourceEntryName(resId);
        String type = appResources.getResourceTypeName(resId);
        // Example: the app id of drawable/bg gives name "bg" and type "drawable", and
        // getIdentifier finds drawable/bg in the skin package, or returns 0 if it is absent.
        return mResources.getIdentifier(name, type, skinPackageName);
    }

    public void attach(ISkinUpdate observer) {
        // Attaching twice, as repeated resumes do, keeps one entry.
        if (!skinObservers.contains(observer)) {
            skinObservers.add(observer);
        }
    }

    public void detach(ISkinUpdate observer) {
        skinObservers.remove(observer);
    }

    public void notifySkinUpdate() {
        // Iterates a copy, so an observer may attach or detach while being notified.
        for (ISkinUpdate observer : new ArrayList<ISkinUpdate>(skinObservers)) {
            observer.onThemeUpdate();
        }
    }

    private SharedPreferences getPrefs() {
        // All saved state lives in one private preferences file.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
