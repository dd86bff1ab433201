/*
 * Reads the device's screen size, pixel dimensions and a device identifier through a single lazily
 * created instance. The diagonal size is computed once from the real panel size and the per-axis
 * dpi, then cached in a static field that later calls return directly. The screen height and width
 * come from the display metrics rather than the real size, so they may differ from the values used
 * for the diagonal.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.math.BigDecimal;

public class DeviceInfo {
    /**
     * Cached diagonal in inches, where 0.0 means not yet computed; if the computation throws, it
     * stays 0.0, so the next call tries again.
     */
    private static double diagonalInches = 0.0D;

    private static double roundTo(double value, int decimalPlace) {
        BigDecimal bd = new BigDecimal(value);
        // Rounding mode 4 is ROUND_HALF_UP, so 5.25 at one decimal place becomes 5.3.
        return bd.setScale(decimalPlace, 4).doubleValue();
    }

    public static final DeviceInfo getInstance() {
        return InstanceHolder.getInstance();
    }

    public double getDiagonalInches(Activity act) {
        if(diagonalInches != 0.0D) {
            return diagonalInches;
        } else {
            try {
                Display display = act.getWindowManager().getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                Point size = new Point();
                // getRealSize gives the full panel size, including areas that getMetrics may leave
                // out, so the diagonal covers the whole screen.
                display.getRealSize(size);
                int screenWidth = size.x;
                int screenHeight = size.y;

                // physical width and height in inches
                float x = (float)screenWidth / dm.xdpi;
                float y = (float)screenHeight / dm.ydpi;
                // For 1080x1920 pixels at 420 dpi on both axes: x≈2.571, y≈4.571, and
                // sqrt(6.612+20.898)≈5.245, which rounds to 5.2.
                diagonalInches = roundTo(Math.sqrt((double)(x * x + y * y)), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return diagonalInches;
        }
    }

    public String getDeviceId2(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
        String deviceId = tm.getDeviceId();
        if(deviceId == null) {
            // Falls back to the ANDROID_ID setting only when telephony returns no id.
            deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }

        return deviceId;
    }

    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService("window");
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // getMetrics reports the display area available to the app, which may be smaller than the
        // real size used in getDiagonalInches.
        return metric.heightPixels;
    }

    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService("window");
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    private DeviceInfo() {
    }

    /**
     * The holder class is initialised, and INSTANCE created, on the first getInstance call; JVM
     * class initialisation makes that happen once.
     */
    private static class InstanceHolder {
        private static final DeviceInfo INSTANCE = new DeviceInfo();

        static final DeviceInfo getInstance() {
            return INSTANCE;
        }
    }
}
