package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;

import com.welbefen.kit.internal.common.util.WindowUtils;

/**
 * Drawing settings shared by the markdown spans: the block (quote, list) leading margin, the quote
 * bar width, and how text, quote bars and bullets are painted.
 */
public class AtMentionData {
    private final int blockMargin;
    private final int barWidth;
    private final int bulletMargin;

    public AtMentionData(Context context) {
        this(WindowUtils.dip2px(context, 24), WindowUtils.dip2px(context, 4), WindowUtils.dip2px(context, 4));
    }

    public AtMentionData(int blockMargin, int barWidth, int bulletMargin) {
        this.blockMargin = blockMargin;
        this.barWidth = barWidth;
        this.bulletMargin = bulletMargin;
    }

    public int getLeadingMargin() {
        return blockMargin;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public int getMargin() {
        return bulletMargin;
    }

    /**
     * Text of a styled item: textSize in px when positive, bold and italic as given.
     */
    public void apply(TextPaint paint, int margin, int textSize, boolean bold, boolean italic) {
        if (textSize > 0) {
            paint.setTextSize(textSize);
        }
        paint.setFakeBoldText(bold);
        paint.setTextSkewX(italic ? -0.25f : 0f);
    }

    /**
     * Quote bar: the text colour at a quarter alpha.
     */
    public void applyStyle(Paint paint) {
        int color = paint.getColor();
        paint.setColor((color & 0x00FFFFFF) | (0x40 << 24));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Bullet: the text colour, filled.
     */
    public void applyToPaint(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
    }
}
