/*
 * Provides static device checks: a Huawei model-prefix match, telephony support, a tablet build
 * property, and two large-screen tests. One large-screen test uses physical size and the other the
 * configuration's screen-layout bucket. The methods share no state besides the fixed prefix set.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.welbefen.kit.permission.rom.RomUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DeviceUtils2 {
    private static final String TAG = "CheckUtils";
    private static final Set<String> HUAWEI_MODEL_PREFIXES = new HashSet<>(
            Arrays.asList(
                    "BTK",
                    "GOT",
                    "WGR",
                    "TGR",
                    "BAH",
                    "DBY",
                    "MOR",
                    "DAN",
                    "AGS",
                    "C3",
                    "C5",
                    "C7",
                    "C8",
                    "AGSC",
                    "HEBE",
                    "ELF",
                    "PCL",
                    "HYM",
                    "MLR"
            )
    );

    public static boolean isHuaweiSpecialModel() {
        if (!RomUtils.isHuaWei()) {
            return false;
        }
        // Upper-casing with Locale.US keeps the match case-insensitive under any default locale.
        // For example, "bah3-w09" becomes "BAH3-W09" and matches "BAH". Set order doesn't matter,
        // because any matching prefix returns true.
        String model = Build.MODEL.toUpperCase(Locale.US);
        for (String modelPrefix : HUAWEI_MODEL_PREFIXES) {
            if (model.startsWith(modelPrefix)) {
                return true;
            }
        }
        return false;
    }


    public static boolean hasTelephonyFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isTablet() {
        // Only a property value equal to "tablet", ignoring case, counts. A missing property reads
        // as "default".
        String ScBuild = SystemPropertyUtils.get("ro.build.characteristics", "default");
        if (ScBuild == null) {
            return false;
        } else if (ScBuild.equalsIgnoreCase("tablet")) {
            return true;
        }
        return false;
    }

    public static boolean isLargeScreen(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Pixels divided by dpi give inches, so this is the diagonal in inches. For example,
        // 1080x2400 at 400 dpi gives sqrt(2.7² + 6²) ≈ 6.58, which is below 7 and returns false.
        double diagonalPixels = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math.pow(metrics.heightPixels / metrics.ydpi, 2));
        return diagonalPixels >= 7.0;
    }

    public static boolean hasLargeScreenLayout(Context context) {
        // Masks out the size bits. Size constants rise from small to xlarge, so the comparison
        // accepts both large and xlarge.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
