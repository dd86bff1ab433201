/*
 * Static helpers for the status bar. applyStatusBarColor tints the bar with a color whose alpha is
 * scaled by applyAlpha and lets content draw behind it. The icon helpers switch to dark icons in
 * one of three ways: Flyme's meizuFlags field, MIUI's setExtraFlags (both through reflection), or
 * the light status bar flag. Vendor checks are cached in flagCache. The padding and height helpers
 * grow views by getStatusBarHeight so their content clears the bar drawn over them. The default*
 * methods read defaultStatusBarColor and defaultAlpha, which stay 0 until a caller sets them and
 * so give a fully transparent bar.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.FloatRange;
import androidx.annotation.RequiresApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class StatusBarUtils {
    /**
     * Used by the default* methods, and both are 0 until assigned.
     */
    public static int defaultStatusBarColor;
    public static float defaultAlpha;
    /**
     * Android API level 19.
     */
    public static final int KITKAT = 19;
    /**
     * Keyed by fixed strings. isFlymeOs4 caches both outcomes, while isMiui6Later caches only a
     * successful parse.
     */
    private static Map<String, Boolean> flagCache = new ConcurrentHashMap<String, Boolean>();

    /**
     * Unlike setDefaultStatusBarColor, this also switches the icons to dark before applying the
     * default color.
     */
    public static void setDefaultStatusBarDark(Activity activity) {
        applyStatusBarColorWithAlpha(activity.getWindow(), defaultStatusBarColor, defaultAlpha);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        applyStatusBarColor(activity.getWindow(), color, 1.0f);
    }

    public static void setStatusBarColorWithAlpha(Activity activity, int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        applyStatusBarColorWithAlpha(activity.getWindow(), color, alpha);
    }

    /**
     * core true asks for dark icons and false for light ones. Flyme is checked first, then MIUI 6
     * or later, and every other device uses the light status bar flag.
     */
    public static void setStatusBarLightMode(Activity activity, boolean core) {
        if (StatusBarUtils.isFlymeOs4()) {
            StatusBarUtils.setMeizuStatusBarDarkIcon(activity.getWindow(), core);
        } else if (StatusBarUtils.isMiui6Later()) {
            StatusBarUtils.setMiuiDarkMode(activity.getWindow(), core);
        } else {
            StatusBarUtils.setMarshmallowDarkMode(activity.getWindow(), core);
        }
    }

    /**
     * Reads and grows the layout params with no null or height check. A 48px bar with a 24px
     * status bar becomes 72px and gets 24px more top padding, so its content still sits below the
     * status bar.
     */
    public static void addStatusBarPadding(Context context, View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int StatusBarHeight = getStatusBarHeight(context);
        lp.height += StatusBarHeight;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + StatusBarHeight, view.getPaddingRight(),
                view.getPaddingBottom());
    }

    public static void addStatusBarPaddingAndHeight(Context context, View view) {

        if(view==null) {
            return;
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int StatusBarHeight = getStatusBarHeight(context);
        // Only a positive pixel height is grown. MATCH_PARENT and WRAP_CONTENT are negative
        // constants and are left as they are.
        if(lp!=null&&lp.height>0) {
            lp.height += StatusBarHeight;
        }

        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + StatusBarHeight, view.getPaddingRight(),
                view.getPaddingBottom());
    }

    /**
     * Replaces a positive fixed height with the given one and clears all padding, so the view
     * keeps no room for the status bar.
     */
    public static void setFixedHeightWithStatusBar(Context context, View view, int height){


        if(view==null) {
            return;
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int StatusBarHeight = getStatusBarHeight(context);

        if(lp!=null&&lp.height>0) {
            lp.height = height;
        }

        view.setPadding(0, 0, 0, 0);


    }

    public static void setTopMarginWithStatusBar(Context context, View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only views whose params carry margins are moved. setLayoutParams then re-applies the
        // params so the new margin takes effect.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin += getStatusBarHeight(context);
        }
        view.setLayoutParams(lp);
    }

    /**
     * Grows a fixed height by the bar height but clears the padding, so the extra space becomes
     * part of the view drawn behind the bar.
     */
    public static void setFullScreenWithStatusBar(Context context, View view) {


        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int StatusBarHeight = getStatusBarHeight(context);

        if(lp!=null&&lp.height>0) {
            lp.height += StatusBarHeight;
        }

        view.setPadding(0, 0, 0, 0);
    }

    public static void setFullScreenLayout(Context context,View view){



        if(view==null) {
            return;
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int StatusBarHeight = getStatusBarHeight(context);

        if(lp!=null&&lp.height>0) {
            // A positive fixed height becomes MATCH_PARENT, and negative sizes are kept.
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        view.setPadding(0, 0, 0, 0);
    }

    public static void setViewWidth(Context context,View view,int width){

        if(view!=null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if(lp!=null) {
                // A width of 0 means MATCH_PARENT, so 0 gives -1 while 300 stays 300.
                lp.width = width==0?ViewGroup.LayoutParams.MATCH_PARENT:width;
            }
        }

    }

    public static void addStatusBarPaddingTop(Context context, View view) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(context), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void addStatusBarColorView(ViewGroup container, int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        color = applyAlpha(color, alpha);
        // The bar view is found by the android.R.id.custom id, so repeated calls recolor the same
        // view instead of adding another.
        View statusBarView = container.findViewById(android.R.id.custom);
        // A color equal to Color.TRANSPARENT creates no view, but an existing view is still
        // recolored.
        if (statusBarView == null && color != Color.TRANSPARENT) {
            statusBarView = new View(container.getContext());
            statusBarView.setId(android.R.id.custom);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(container.getContext()));
            container.addView(statusBarView, layoutParams);
        }
        if (statusBarView != null)
            statusBarView.setBackgroundColor(color);
    }

    /**
     * Applies the defaults without changing the icon mode.
     */
    public static void setDefaultStatusBarColor(Window window) {
        applyStatusBarColor(window, defaultStatusBarColor, defaultAlpha);
    }

    public static void setWindowStatusBarColor(Window window, int color) {
        applyStatusBarColor(window, color, 1.0f);
    }

    /**
     * Always asks for dark icons first, using the same vendor order as setStatusBarLightMode, and
     * then applies the color.
     */
    public static void applyStatusBarColorWithAlpha(Window window, int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        if (StatusBarUtils.isFlymeOs4()) {
            StatusBarUtils.setMeizuStatusBarDarkIcon(window, true);
            applyStatusBarColor(window, color, alpha);
        } else if (StatusBarUtils.isMiui6Later()) {
            StatusBarUtils.setMiuiDarkMode(window, true);
            applyStatusBarColor(window, color, alpha);
        } else {
            StatusBarUtils.setMarshmallowDarkMode(window, true);
            applyStatusBarColor(window, color, alpha);
        }
    }

    public static void applyStatusBarColor(Window window, int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        // setStatusBarColor takes effect only when the translucent status flag is cleared and the
        // window draws the system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(applyAlpha(color, alpha));

        // The flags are OR-ed into the current ones so the icon mode and other bits survive.
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw behind the bar, which is why
        // views need the padding helpers.
        int flag = window.getDecorView().getSystemUiVisibility();
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(flag);
    }


    public static void setActivityStatusBarDefault(Activity activity) {
        setActivityStatusBarColor(activity, defaultStatusBarColor, defaultAlpha);
    }

    public static void setActivityStatusBarColor(Activity activity, int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        applyStatusBarColor(activity.getWindow(), color, alpha);
    }

    /**
     * Switches the status bar icons to dark or light through the light status bar flag.
     *
     * @param dark
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static void setMarshmallowDarkMode(Window window, boolean dark) {
        // Read-modify-write, so only the light status bar bit changes. Setting that bit gives dark
        // icons.
        int flag = window.getDecorView().getSystemUiVisibility();
        if (dark) {
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flag);
    }

    /**
     * Switches the status bar icons to dark or light on Flyme through Meizu's private layout flags.
     *
     * @param dark
     */
    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields exist only on Flyme builds. Elsewhere the lookup throws, the error
                // is logged and false is returned.
                Field darkIconField = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlagsField = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkIconField.setAccessible(true);
                meizuFlagsField.setAccessible(true);
                // The flag constant is a static field, so it is read with a null target. The flag
                // word itself belongs to these window attributes.
                int bit = darkIconField.getInt(null);
                int value = meizuFlagsField.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlagsField.setInt(lp, value);
                // The modified attributes must be set back on the window to take effect.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                Log.e("StatusBar", "darkIcon: failed");
            }
        }
        return result;
    }

    /**
     * Switches the MIUI status bar dark mode through the window's setExtraFlags.
     *
     * @param dark
     * @return whether the flag could be set
     */
    public static boolean setMiuiDarkMode(Window window, boolean dark) {
        // window must be non-null, because getClass runs outside the try.
        Class clazz = window.getClass();
        try {
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The flag is static, so the object passed to getInt is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The same flag is passed as the second argument both times. The first argument is
            // that flag to turn dark mode on, or 0 to turn it off. Any reflection failure returns
            // false.
            extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int applyAlpha(int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        // a color without alpha bits is treated as fully opaque
        int originAlpha;
        // For example, 0x336699 has no alpha bits, so alpha 0.5 gives 255 × 0.5 = 127.5, which is
        // cut to 127 and returns 0x7F336699.
        if ((color & 0xFF000000) == 0) {
            originAlpha = 255;
        } else {
            // The unsigned shift keeps an alpha of 0x80 or more positive. For 0x80FF0000 it gives
            // 128, and alpha 0.5 then returns 0x40FF0000.
            originAlpha = color >>> 24;
        }
        int newAlpha = (int) (originAlpha * alpha);
        return (color & 0xFFFFFF) | (newAlpha << 24);
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;


        Resources resources = context.getResources();
        // getIdentifier returns 0 when no such resource exists. In that case 24dp is converted
        // with the system display metrics, giving 72px at density 3.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        } else {
            statusBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, Resources.getSystem().getDisplayMetrics());

        }

        return statusBarHeight;
    }

    /**
     * Whether the device runs MIUI 6 or later; a successful check is cached.
     *
     * @return
     */
    public static boolean isMiui6Later() {
        // A failed lookup or a non-numeric version name returns false without caching, so the
        // check is retried on the next call.
        Boolean val = flagCache.get("is_mi_ui_6_later");
        if (val == null) {
            try {
                final Class<?> clsSystemProperties = Class.forName("android.os.SystemProperties");
                final Method mthGet = clsSystemProperties.getMethod("get", String.class);
                final String version = (String) mthGet.invoke(null, "ro.miui.ui.version.name");
                // Every v or V is removed before parsing, so "V12" parses to 12, which is at least
                // 6.
                int v = Integer.parseInt(version.replaceAll("[vV]", ""));
                val = (Boolean) (v >= 6);
                flagCache.put("is_mi_ui_6_later", val);
            } catch (Exception e) {
                val = false;
            }
        }
        return val;
    }

    /**
     * Whether the device runs Flyme OS 4; the result is cached.
     *
     * @return
     */
    public static boolean isFlymeOs4() {
        Boolean val = flagCache.get("is_fly_me_os_4");
        if (val == null) {
            // True if the fingerprint or incremental version contains "Flyme_OS_4", or if the
            // display string matches "Flyme OS " followed by 4 or 5, ignoring case.
            val = Build.FINGERPRINT.contains("Flyme_OS_4") ||
                    Build.VERSION.INCREMENTAL.contains("Flyme_OS_4") ||
                    Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find();
            // Both outcomes are cached, so later calls skip the Build checks.
            flagCache.put("is_fly_me_os_4", val);
            return val;
        } else {
            return val;
        }
    }
}
