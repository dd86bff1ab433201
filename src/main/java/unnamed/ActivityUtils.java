/*
 * Gets the Activity or Window behind whatever UI object a caller holds, and starts activities with
 * an optional parameter bundle. getActivity2 walks from views and context wrappers to the
 * Activity. getActivityName builds on it, and getWindow2 uses it only for views and fragments.
 * Each lookup returns null rather than throwing when no Activity can be reached.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 处理 activity 的工具类
 */
public final class ActivityUtils {
    /**
     * Key under which startActivityWithParams puts the bundle; the started activity has to read
     * the bundle with this same key.
     */
    public static final String EXTRA_START_PARAMS = "start_params";

    /**
     * Throws even when called through reflection, so the class stays a holder of static methods
     * only.
     */
    private ActivityUtils() {
        throw new AssertionError("no instance");
    }

    /**
     * 将 Activity、View、Context 或 Fragment 转为 Activity
     *
     * @param obj 对应的 Activity、View、Context 或 Fragment
     * @return 转为的 Activity，无法转换时为 null
     */
    @Nullable
    public static Activity getActivity2(@NonNull Object obj) {
        // Activity is itself a ContextWrapper, so this check must come before the wrapper branch.
        if (obj instanceof Activity) {
            return (Activity) obj;
        } else if (obj instanceof View) {
            return getActivity2(((View) obj).getContext());
        } else if (obj instanceof ContextWrapper) {
            // Unwraps one layer per call until an Activity appears; a base context that is neither
            // Activity nor wrapper, such as an Application's, ends the walk with null.
            return getActivity2(((ContextWrapper) obj).getBaseContext());
        } else if (obj instanceof Fragment) {
            // A fragment that is not attached gives null here.
            return ((Fragment) obj).getActivity();
        } else if (obj instanceof androidx.fragment.app.Fragment) {
            return ((androidx.fragment.app.Fragment) obj).getActivity();
        }
        return null;
    }

    public static void startActivity(Context context, Class<?> cls) {
        startActivityWithParams(context, cls, null);
    }

    public static void startActivityWithParams(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        // A null bundle is still stored under the key, so startActivity(context, cls) sends the
        // extra with no value.
        intent.putExtra(EXTRA_START_PARAMS, bundle);
        context.startActivity(intent);
    }

    /**
     * 获取传入的 Activity、View、Context 或 Fragment 所属 Activity 的 name
     *
     * @param obj 对应的 Activity、View、Context 或 Fragment
     * @return Activity 的名称
     */
    @Nullable
    public static String getActivityName(@NonNull Object obj) {
        Activity activity = getActivity2(obj);
        if (null != activity) {
            // Only the simple name is returned, e.g. a.b.MainActivity gives MainActivity, so
            // same-named activities in different packages look alike.
            return activity.getClass().getSimpleName();
        } else {
            return null;
        }
    }

    /**
     * 将 Activity、View、Fragment、Window 或 Dialog 转为 Window
     *
     * @param obj 对应的 Activity、View、Fragment、Window 或 Dialog
     * @return Window 转为的 Window
     */
    @Nullable
    public static Window getWindow2(@NonNull Object obj) {
        if (obj instanceof Window) {
            return (Window) obj;
        } else if (obj instanceof Activity) {
            return ((Activity) obj).getWindow();
        } else if (obj instanceof Dialog) {
            return ((Dialog) obj).getWindow();
        } else if (obj instanceof View || obj instanceof Fragment || obj instanceof androidx.fragment.app.Fragment) {
            Activity activity = getActivity2(obj);
            if (activity != null) {
                return getWindow2(activity);
            }
        }
        // Also returned for other types and for views or fragments whose Activity cannot be
        // reached.
        return null;
    }
}
