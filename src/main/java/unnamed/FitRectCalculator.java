package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class FitRectCalculator {
    public static Rect fitRect(int i, int i2, int i3, int i4) {
        return computeFitRect(i, i2, i3, i4);
    }

    public static Rect fitBitmapToView(Bitmap bitmap, View view) {
        return computeFitRect(bitmap.getWidth(), bitmap.getHeight(), view.getWidth(), view.getHeight());
    }

    /**
     * Scales the source size (i, i2) down to fit inside the target (i3, i4), keeping the aspect
     * ratio, and centres it. A source that already fits is never enlarged. Example: 200x100 into
     * 100x100 gives scale 0.5 and Rect(0, 25, 100, 75).
     */
    private static Rect computeFitRect(int i, int i2, int i3, int i4) {
        int round;
        int round2;
        int round3;
        int round4;
        double d = i;
        double d2 = i2;
        double d3 = i3;
        double d4 = i4;
        // A ratio is infinite when that side already fits, so only sides that overflow can set the
        // scale.
        double d5 = d3 < d ? d3 / d : Double.POSITIVE_INFINITY;
        double d6 = d4 < d2 ? d4 / d2 : Double.POSITIVE_INFINITY;
        if (d5 != Double.POSITIVE_INFINITY || d6 != Double.POSITIVE_INFINITY) {
            // The smaller ratio is the limiting one. Equal ratios scale by width.
            if (d5 <= d6) {
                d2 = (d3 * d2) / d;
                d = d3;
            } else {
                d = (d * d4) / d2;
                d2 = d4;
            }
        }
        int i5 = 0;
        if (d == d3) {
            round3 = (int) Math.round((d4 - d2) / 2.0d);
            round4 = 0;
        } else if (d2 != d4) {
            round4 = (int) Math.round((d3 - d) / 2.0d);
            round3 = (int) Math.round((d4 - d2) / 2.0d);
            round2 = (int) Math.ceil(d) + round4;
            round = (int) Math.ceil(d2);
            i5 = round3 + round;
            return new Rect(round4, round3, round2, i5);
        } else {
            round4 = (int) Math.round((d3 - d) / 2.0d);
            round3 = 0;
        }
        round = (int) Math.ceil(d2);
        i5 = round3 + round;
        round2 = (int) Math.ceil(d) + round4;
        return new Rect(round4, round3, round2, i5);
    }
}
