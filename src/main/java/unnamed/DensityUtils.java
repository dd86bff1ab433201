/*
 * All three methods give the same result, since dp2px and dip2px delegate to dpToPx.
 */
package unnamed;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels of the context's screen.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
