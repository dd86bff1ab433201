/*
 * Static helpers that read and write screen brightness, system-wide through Settings.System using
 * the application context and per window through its layout params. Both system writers first
 * check the write-settings permission; without it they open the system permission screen and
 * return false without writing. Brightness is on a 0–255 scale, and a window stores it as a 0–1
 * fraction.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.welbefen.android.core.common.utils.AppContextHolder;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * <pre>
 *屏幕亮度工具类
 *内容：
所有操作屏幕亮度的常用方法
 * </pre>
 */
final   public class ScreenBrightnessUtils {
    private ScreenBrightnessUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    //region 获得当前屏幕亮度值

    /**
     * 获得当前屏幕亮度值  0--255
     */
    public static int getSystemBrightness() {
        // Stays 0 when the setting is missing; the exception is logged, not rethrown.
        int screenBrightness = 0;
        try {
            screenBrightness = Settings.System.getInt(AppContextHolder.getAppContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            MXLog.e("mx_app_warning", e);
        }
        return screenBrightness;
    }
    //endregion

    //region 设置当前屏幕亮度值

    /**
     * 未获得写系统设置权限时跳转到授权页面并返回false
     */
    public static boolean setSystemBrightness(@IntRange(from = 0, to = 255) int value) {
        if (!Settings.System.canWrite(AppContextHolder.getAppContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package URI opens the permission screen at this app's own entry.
            intent.setData(Uri.parse("package:" + AppContextHolder.getAppContext().getPackageName()));
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getAppContext().startActivity(intent);
            return false;
        }

        final ContentResolver resolver = AppContextHolder.getAppContext().getContentResolver();
        boolean result = Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, value);
        // Notifies observers of the brightness setting URI; the returned value reflects only
        // putInt.
        resolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
        return result;
    }
    //endregion

    //region 获得当前页面屏幕亮度值
    public static int getWindowBrightness(Window window) {
        final WindowManager.LayoutParams attributes = window.getAttributes();
        float screenBrightness = attributes.screenBrightness;
        // A negative value means the window has no override of its own and follows the system, so
        // the system value is read instead.
        if (screenBrightness < 0) {//不是本APP亮度
            return getSystemBrightness();
        } else {
            // Scales the fraction back to 0–255 with truncation, e.g. 0.5 gives 127.
            return (int) (screenBrightness * 255);
        }
    }
    //endregion

    //region 设置当前页面屏幕亮度值--不影响其他APP和系统
    public static void setWindowBrightness(@NonNull Window window, @IntRange(from = 0, to = 255) int brightness) {
        WindowManager.LayoutParams attributes = window.getAttributes();
        // E.g. 128 gives about 0.502; setAttributes must be called again for the change to apply,
        // and only to this window.
        attributes.screenBrightness = brightness / 255f;
        window.setAttributes(attributes);
    }
    //endregion

    //region 判断当前是否自动调节亮度

    /**
     * 自动调节亮度
     */
    public static boolean isAutoBrightness() {
        boolean autoAdjust = false;
        try {
            // True only when the mode equals automatic; a missing setting leaves it false after
            // logging.
            autoAdjust = Settings.System.getInt(AppContextHolder.getAppContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            MXLog.e("mx_app_warning", e);
        }
        return autoAdjust;
    }
    //endregion

    //region 设置是否自动调节亮度
    public static boolean setAutoBrightness(boolean auto) {
        if (!Settings.System.canWrite(AppContextHolder.getAppContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + AppContextHolder.getAppContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getAppContext().startActivity(intent);
            return false;
        }
        // Returns putInt's result; unlike setSystemBrightness, no change notification is sent.
        return Settings.System.putInt(AppContextHolder.getAppContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                auto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC :
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }
    //endregion
}
