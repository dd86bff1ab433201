package unnamed;

import android.content.Context;
import android.text.Layout;
import android.widget.TextView;

/**
 * Helpers of the text selection popup: the text offset under a touch point, screen sizes.
 */
public final class SelectUtils {

    /**
     * How far, as a share of the line height, a touch may stray below or above the line of the
     * current offset and still stay on that line.
     */
    private static final float LINE_SLOP = 0.5f;

    private SelectUtils() {
    }

    /**
     * The offset of the character nearest to the touch point.
     */
    public static int getPreciseOffset(TextView textView, int x, int y) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return -1;
        }
        int line = layout.getLineForVertical(y);
        return offsetOnLine(layout, line, x);
    }

    /**
     * Like getPreciseOffset, but a touch that strays only a little off the line of previousOffset
     * stays on that line, so a dragged handle does not jump between lines.
     */
    public static int getHysteresisOffset(TextView textView, int x, int y, int previousOffset) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return -1;
        }
        int line = layout.getLineForVertical(y);
        int previousLine = layout.getLineForOffset(previousOffset);
        if (line != previousLine) {
            int top = layout.getLineTop(previousLine);
            int bottom = layout.getLineBottom(previousLine);
            int slop = (int) ((bottom - top) * LINE_SLOP);
            if (y >= top - slop && y <= bottom + slop) {
                line = previousLine;
            }
        }
        return offsetOnLine(layout, line, x);
    }

    private static int offsetOnLine(Layout layout, int line, int x) {
        return layout.getOffsetForHorizontal(line, x);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
