/*
 * Static helpers for screen, window, keyboard and unit measurements: conversions between dp, sp,
 * px and CSS px, bar heights and visible frames, tablet, navigation bar and split-window checks,
 * and showing or hiding the soft keyboard. Keyboard height lives in three static fields.
 * KeyboardHeightRunnable fills them from two portrait measurements and persists the result under
 * the key_board_height preference, which getKeyboardHeight also reads and writes. Most methods
 * read fresh values from resources or the decor view on every call.
 */
package com.welbefen.kit.internal.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.permission.rom.RomUtils;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.DeviceUtils2;

public class WindowUtils {
    /**
     * Last known soft keyboard height in pixels; it starts at 787, the same fallback that
     * getKeyboardHeight reads when nothing is stored, and KeyboardHeightRunnable replaces it.
     */
    private static int KEY_BOARD_HEIGHT = 787; // Keybord高度
    /**
     * Visible app height measured with the keyboard hidden; 0 means it has not been measured yet.
     */
    private static int APP_DEFAULT_HEIGHT = 0;
    /**
     * Visible app height measured with the keyboard shown; 0 means it has not been measured yet.
     */
    private static int KEY_BOARD_SHOW_APP_HEIGHT = 0;
    private static Executor singleExecutor = Executors.newSingleThreadExecutor();

    static int getAppDefaultHeight() {
        return APP_DEFAULT_HEIGHT;
    }

    static int getKeyBoardHeight() {
        return KEY_BOARD_HEIGHT;
    }

    static int getKeyBoardShowAppHeight() {
        return KEY_BOARD_SHOW_APP_HEIGHT;
    }

    static void setAppDefaultHeight(int height) {
        APP_DEFAULT_HEIGHT = height;
    }

    /**
     * 将dimens资源转换为CSS px
     * 
     * @param context Context
     * @param dimenResId R.dimen资源ID
     * @param isFontSize true表示字体大小(sp)，false表示尺寸(dp)
     * @return CSS px值
     */
    public static float dimenToCssPx(Context context, @DimenRes int dimenResId, boolean isFontSize) {
        // getValue fills this with reference resolution on, so an alias resource yields the type
        // of the value it points to; an unknown id throws Resources.NotFoundException.
        TypedValue value = new TypedValue();
        Resources resources = context.getResources();

        // 获取原始TypedValue
        resources.getValue(dimenResId, value, true);
        DisplayMetrics metrics = resources.getDisplayMetrics();

        // Every branch below assigns pixels, so the -1 start value is never returned.
        float pixels = -1f;
        switch (value.type) {
            // Dimension values pack the number and its unit into data, and complexToFloat extracts
            // only the number, so the DIP case returns dp unchanged, treating 1 dp as 1 CSS px.
            case TypedValue.TYPE_DIMENSION:
                // 类型5：带单位的标准尺寸
                int unit = (value.data) & TypedValue.COMPLEX_UNIT_MASK;
                switch (unit) {
                    case TypedValue.COMPLEX_UNIT_DIP:
                        // DIP: device-independent pixels
                        pixels = TypedValue.complexToFloat(value.data);
                        break;
                    case TypedValue.COMPLEX_UNIT_SP:
                        // SP: scaled pixels (考虑字体缩放)
                        pixels = TypedValue.complexToFloat(value.data);
                        // Example: 14sp with density 3.0 and scaledDensity 3.3 gives a scale of
                        // 1.1 and 15.4 CSS px; without isFontSize the sp number is returned as it
                        // is.
                        if (isFontSize) {
                            // 如果是字体，加上系统字体缩放
                            float scale = metrics.scaledDensity / metrics.density;
                            pixels *= scale;
                        }
                        break;
                    // Example: 90px at density 3.0 becomes 30.
                    case TypedValue.COMPLEX_UNIT_PX:
                        // PX: 注意！这是原始像素，不是CSS px！需要转换
                        float px = TypedValue.complexToFloat(value.data);
                        // 原始像素除以density得到CSS px
                        pixels = px / metrics.density;
                        break;
                    // Units such as pt, in or mm go through getDimension to device pixels and are
                    // then divided by density; 1mm at 420 dpi and density 2.625 is about 16.5 px,
                    // or about 6.3 CSS px.
                    default:
                        // 其他单位转换为dp
                        pixels = value.getDimension(metrics);
                        // 但我们需要用户期望的CSS px，所以转换一下
                        pixels = pixels / metrics.density;
                        break;
                }
                break;

            case TypedValue.TYPE_FLOAT:
                // 类型4：浮点数，可能是dp
                pixels = value.getFloat();
                break;

            case TypedValue.TYPE_INT_DEC:
            case TypedValue.TYPE_INT_HEX:
                // 类型16/17：纯数字
                pixels = value.data;
                // 但这里不要再转换，因为通常纯数字默认就是dp
                break;

            // Any other type falls back to getDimension in device pixels divided by density, which
            // throws if the resource is not a dimension.
            default:
                // 其他类型，使用默认转换
                pixels = resources.getDimension(dimenResId) / metrics.density;
                break;
        }

        // 生成调试信息，看清楚原始值
        String debug = String.format("资源 %s: 原始值=%s, CSS px=%.2f", context.getResources().getResourceEntryName(dimenResId), value.coerceToString(), pixels);

        return pixels;
    }

    /**
     * Rounds by adding 0.5 before truncating: 10dp at density 2.75 is 27.5, plus 0.5 gives 28.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    static void setKeyBoardHeight(int keyBoardHeight) {
        KEY_BOARD_HEIGHT = keyBoardHeight;
    }

    static void setKeyBoardShowAppHeight(int height) {
        KEY_BOARD_SHOW_APP_HEIGHT = height;
    }

    /**
     * Any exception, including the NullPointerException when the Activity has no action bar,
     * yields 0.
     */
    public static int getActionBarHeight(Activity context) {
        try {
            return context.getActionBar().getHeight();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Height of the decor view's visible frame, which getKeyboardHeight, isKeyBoardShow and
     * KeyboardHeightRunnable compare against to infer the keyboard height.
     */
    public static int getAppHeight(Activity context) {
        Rect r = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return r.height();
    }

    public static int getAppWidth(Activity context) {
        Rect r = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return r.width();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The gap is screen height minus status bar minus visible app height, e.g. 2400 - 80 - 1500 =
     * 820, and a non-zero gap is persisted. A gap of 0 instead returns the stored value, or 787 if
     * none is stored. Because context is an Activity, getScreenHeight resolves to the Activity
     * overload, which reads the default display's metrics.
     */
    public static int getKeyboardHeight(Activity context) {
        int f = getScreenHeight(context) - getStatusBarHeight(context) - getAppHeight(context);
        MXSharePreferenceUtils sharePreferenceUtils = new MXSharePreferenceUtils(context);
        if (f == 0) {
            f = sharePreferenceUtils.getInteger("key_board_height", 787);
        } else {
            sharePreferenceUtils.saveInteger("key_board_height", f);
        }
        return f;
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static int getNavBarHeight(Context context) {
        // Looks up the platform navigation_bar_height dimen by name and returns it rounded to
        // whole pixels; it gives the same result as getNavigationBarHeight.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    public static int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int height = context.getResources().getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * Moves the visible frame's top down by the action bar height, which is 0 when there is no
     * action bar.
     */
    public static Rect getRootViewVisibleDisplayFrame(Activity context) {
        Rect r = getWindowVisibleDisplayFrame(context);
        r.top = r.top + getActionBarHeight(context);
        return r;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * Returns 0 when the platform status_bar_height dimen is not found; otherwise returns its
     * pixel size truncated to int.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return (resourceId > 0) ? (int) resources.getDimension(resourceId) : 0;
    }

    /**
     * 获取状态栏高度（CSS px）
     * 
     * @param context Context
     * @return 状态栏高度，单位CSS px
     */
    public static float getStatusBarHeightCssPx(Context context) {
        // 使用MXStatusBarUtils获取物理像素
        int heightPx = MXStatusBarUtils.getStatusBarHeight(context);

        // 转换为CSS px
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 84 physical px at density 3.0 gives 28 CSS px.
        float heightCssPx = heightPx / density;

        // 调试信息
        String debugLog = String.format("状态栏高度: %d物理像素, DPR: %.2f, CSS px: %.2f", heightPx, density, heightCssPx);
        return heightCssPx;
    }

    public static Rect getWindowVisibleDisplayFrame(Activity context) {
        Rect r = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return r;
    }

    public static void hideKeyboard(final Context context, IBinder token) {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(token, 0);
        }
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        WBSysUtils.hideSoftInput(view.getContext(), view);
    }

    public static Boolean isChinseLanguage(Context context) {
        if (context.getResources().getConfiguration().locale.getLanguage().startsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same gap test as getKeyboardHeight: any non-zero gap between screen height, status
     * bar and visible app height counts as shown.
     */
    public static boolean isKeyBoardShow(Activity context) {
        int f = getScreenHeight(context) - getStatusBarHeight(context) - getAppHeight(context);
        return f != 0;
    }

    public static boolean isLandscape(Context context) {
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /*判断导航栏是否显示*/
    public static boolean isNavShow(Context context) {
        // Both the Settings.System key and the value that means shown depend on the ROM. On
        // devices matched by the RomUtils checks, enable_navbar equal to 1 counts as shown;
        // elsewhere, navigation_bar_can_hiden equal to 0 does. A missing setting reads as null and
        // yields false.
        String key;
        if (RomUtils.isHuaWei() || RomUtils.isHonor()) {
            key = "enable_navbar";
        } else {
            key = "navigation_bar_can_hiden";
        }
        String result = Settings.System.getString(context.getContentResolver(), key);
        String s = "0";

        if (RomUtils.isHuaWei() || RomUtils.isHonor()) {
            s = "1";
        } else {
            s = "0";
        }
        if (s.equals(result)) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isNavigationBarVisible(Context context) {
        boolean isVisible = false;
        // Reads the platform config_showNavigationBar boolean resource, not a Settings entry.
        int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");

        isVisible = context.getResources().getBoolean(resourceId);

        return isVisible;
    }

    /**
     * A special-model match decides on its own. Otherwise a device without telephony is a pad, and
     * a device with telephony needs at least two of the three screen signals. Example: isTablet
     * true, isLargeScreen true and hasLargeScreenLayout false give a count of 2, so the result is
     * true.
     */
    public static boolean isPad(Context context) {
        boolean isPad = false;
        boolean huaweiPad = DeviceUtils2.isHuaweiSpecialModel();
        MXLog.log("mxdebug", "windowUtils pad check isHuaweiTablet is " + huaweiPad);
        if (huaweiPad) {
            isPad = true;
        } else {
            int maybePadCount = 0;
            boolean maybePad_1 = DeviceUtils2.isTablet();
            boolean maybePad_2 = DeviceUtils2.isLargeScreen(context);
            boolean isTablet = DeviceUtils2.hasLargeScreenLayout(context);
            boolean hasTelephony = DeviceUtils2.hasTelephonyFeature(context);
            MXLog.log("mxdebug", "windowUtils pad check maybePad_1 is " + maybePad_1);
            MXLog.log("mxdebug", "windowUtils pad check maybePad_2 is " + maybePad_2);
            MXLog.log("mxdebug", "windowUtils pad check isTablet is " + isTablet);
            MXLog.log("mxdebug", "windowUtils pad check hasTelephony is " + hasTelephony);
            if (hasTelephony == false) {
                isPad = true;
            }
            else {
                maybePadCount = maybePad_1 ? maybePadCount + 1 : maybePadCount;
                maybePadCount = maybePad_2 ? maybePadCount + 1 : maybePadCount;
                maybePadCount = isTablet ? maybePadCount + 1 : maybePadCount;

                // 判断条件加到两个
                if (maybePadCount >= 2) {
                    isPad = true;
                }
            }
        }

        return isPad;
    }

    /**
     * 判断是否为分屏或画中画浮窗环境
     * @return true为小窗模式
     */
    public static boolean isPipWindowOverlay(Context context){
        if(context == null){
            return false;
        }
        if(!(context instanceof  Activity)){
            return false;
        }
        // Compares the visible frame width with getScreenWidth(Context) and returns true only when
        // the frame is more than 100 px wider; for example, 1300 against 1080 is 220, so true,
        // while equal widths give false.
        Rect visibleRect = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
        int windowWidth = visibleRect.width();
        int width = getScreenWidth(context);
        int diffWidth = windowWidth - width;
        return diffWidth > 100 ? true : false;
    }

    /**
     * Pins a LinearLayout child at its current height and sets its weight to 0 so it stops
     * absorbing space; unlockContentHeightDelayed later restores a weight of 1. The view's params
     * must be LinearLayout.LayoutParams, or the cast throws.
     */
    public static void lockContentHeight(View view) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = view.getHeight();
        params.weight = 0.0f;
    }

    /**
     * Example: 100 px at density 3.0 is 33.3, and adding 0.5 then truncating gives 33.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Divides by scaledDensity so the user's font scale is included: 42 px at 3.0 gives 14.
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static void setNavigationBarColor(Activity activity, @ColorRes int color) {
        Window window = activity.getWindow();
        // The window must draw system bar backgrounds for setNavigationBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ContextCompat.getColor(activity, color));
    }

    public static void setScreenOrientation(Activity activity) {
        // Without a current user and identity, the requested orientation is left untouched.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }

        int networkID = userAccount.getAccount_id();

        // 获取系统是否允许自动调整屏幕方向
        int isAutoRotationOn = Settings.System.getInt((activity).getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

        // 如果系统自动调整屏幕开关没有打开，锁定屏幕为竖屏
        if (isAutoRotationOn == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }

        // With auto-rotate on, the per-account setting from MXAPI picks sensor rotation when true
        // and portrait otherwise.
        boolean result = MXAPI.getInstance(activity).getScreenOrientation(activity, networkID);
        if (result) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void showAsDropDown(PopupWindow window, final View v, int xoff, int yoff, int gravity) {
        Rect visibleFrame = new Rect();
        v.getGlobalVisibleRect(visibleFrame);
        // Keep size of PopupWindow when soft-keys(navigation bar) showed.
        if (!RomUtils.isOnePlus() && !RomUtils.isHuaWei() && !RomUtils.isHonor() && WindowUtils.isNavShow(v.getContext())) {
            // Sizes the popup to span from the anchor's bottom to the screen bottom, e.g. 2340 -
            // 600 = 1740 px; this happens only off the three matched ROMs and when isNavShow
            // reports a navigation bar.
            int height = v.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            window.setHeight(height);
        }
        window.showAsDropDown(v, xoff, yoff, gravity);
    }

    public static void showKeyBoard(final View userInput) {
        if (userInput == null) {
            return;
        }
        // Focus is requested first and showSoftInput is posted to the view's queue, so the
        // keyboard opens after the focus change has been handled.
        userInput.requestFocus();
        userInput.post(new Runnable() {
            @Override
            public void run() {
                WBSysUtils.showSoftInput(userInput.getContext(), userInput);
            }
        });
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds positive values to nearest: 14sp at scale 3.0 is 42,
        // plus 0.5 is 42.5, giving 42.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Restores a weight of 1 after 200 ms, undoing the weight set by lockContentHeight.
     */
    public static void unlockContentHeightDelayed(final EditText editText, final View view) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.weight = 1.0f;
            }
        }, 200L);
    }

    /**
     * This overload is chosen whenever the argument's static type is Activity, as in
     * getKeyboardHeight and isKeyBoardShow; it reads the default display's metrics rather than
     * resources.
     */
    public static int getScreenHeight(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Measures the keyboard height from two runs, one with keyboardShown false and one with it
     * true, in either order, combining them through the static height fields. Each run blocks its
     * thread for 200 ms before measuring.
     */
    static class KeyboardHeightRunnable implements Runnable {

        private Activity activity;
        private boolean keyboardShown;

        KeyboardHeightRunnable(Activity activity, boolean keyboardShown) {
            this.activity = activity;
            this.keyboardShown = keyboardShown;
        }

        @Override
        public void run() {
            // 只在竖屏时记录高度
            if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                return;
            }
            // Sleeps 200 ms before reading the visible frame; an interrupt is printed and the
            // measurement goes ahead.
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (keyboardShown) {
                setKeyBoardShowAppHeight(getAppHeight((activity)));
            } else {
                setAppDefaultHeight(getAppHeight((activity)));
            }
            if (getAppDefaultHeight() == 0 || getKeyBoardShowAppHeight() == 0) {
                return;
            }
            // Example: 2200 hidden minus 1380 shown gives 820. Only a changed value is stored,
            // both in the static field and under the key_board_height preference that
            // getKeyboardHeight reads.
            int f = getAppDefaultHeight() - getKeyBoardShowAppHeight();
            if (f != getKeyBoardHeight()) {
                setKeyBoardHeight(f);
                MXSharePreferenceUtils sharePreferenceUtils = new MXSharePreferenceUtils(activity);
                sharePreferenceUtils.saveInteger("key_board_height", getKeyBoardHeight());
            }
        }
    }

}
