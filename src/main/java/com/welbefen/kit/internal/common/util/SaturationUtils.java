package com.welbefen.kit.internal.common.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

/**
 * Applies the app's colour saturation (grey mode) to a view tree. At the full saturation of 1 views
 * are drawn unchanged.
 */
public class SaturationUtils {
    private static SaturationUtils instance;
    private float saturation = 1f;

    public static synchronized SaturationUtils getInstance() {
        if (instance == null) {
            instance = new SaturationUtils();
        }
        return instance;
    }

    public void saturationView(View view) {
        if (view == null || saturation >= 1f) {
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
}
