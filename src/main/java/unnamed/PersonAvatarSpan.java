/*
 * Text span that replaces its characters with a cached person avatar followed by the characters
 * themselves, drawn in the span's own size, color and style. The layout calls getSize before draw:
 * getSize reshapes the line's font metrics so the line is one avatar tall and records in
 * wideLayout whether the font was taller than the avatar. draw reads that flag to choose how the
 * avatar is placed. A span whose text is a single space draws only the avatar.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WindowUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PersonAvatarSpan extends ReplacementSpan {
    public static final int MODE_NONE = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    private final AtMentionData person;
    private final String personId;
    private final int textSizeDp;
    private final int avatarSize;
    private int textColor;
    private boolean bold;
    private boolean italic;
    private final boolean withAvatar;
    private boolean wideLayout;

    public PersonAvatarSpan(@NonNull AtMentionData person, String personId, int textSizeDp, int textColor, boolean bold, boolean italic, boolean withAvatar) {
        this.person = person;
        this.personId = personId;
        this.textSizeDp = textSizeDp;
        this.textColor = textColor;
        this.bold = bold;
        this.italic = italic;
        // Grows by 10 per unit of text size from 80 at size 15, so 16 gives 90 and 12 gives 50;
        // draw and getSize use it directly as pixels.
        this.avatarSize = (textSizeDp - 15) * 10 + 80;
        this.withAvatar = withAvatar;
    }

    /**
     * Baseline that centers the text's glyph box between top and bot. Example: top 0, bot 80,
     * ascent -30, descent 8 gives 40 - (-11 + 0.5) = 50.5, truncated to 50.
     */
    private static float centerTextY(int top, int bot, @NonNull Paint paint) {
        int textHeight = bot - top;
        int textYCenter = (int) (top + textHeight / 2 - ((paint.descent() + paint.ascent()) / 2f + 0.5f));
        return textYCenter;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        int marginTop;
        Bitmap avatar;
        // The save count is restored in each finally block, so the canvas returns to this state
        // even if a draw call throws.
        int cache = canvas.save();
        String displayText = text.toString().substring(start, end);
        // Text size is converted from sp with the system display metrics; the same paint setup is
        // repeated in getSize so measured and drawn widths match.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) this.textSizeDp, Resources.getSystem().getDisplayMetrics()));
        paint.setColor(this.textColor);
        if (this.bold && this.italic) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        } else if (this.bold) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        } else if (this.italic) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        } else {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        }

        if (wideLayout) {
            try {
                if (top != 0) {
                    // Centers the avatar in the line box, e.g. top 100, bottom 200, avatar 80
                    // gives 110; a line at top 0 keeps the avatar at 0.
                    marginTop = top + (bottom - top) / 2 - avatarSize / 2;
                } else {
                    marginTop = 0;
                }

                avatar = MXPersonCacheHolder.getInstance().getCachePersonAvatar(personId);
                if (avatar != null) {
                    // The bitmap is scaled into an avatarSize square at x; with no cached bitmap
                    // the space is left blank, but the text still starts after it.
                    canvas.drawBitmap(AvatarBitmapUtils.process(avatar, WindowUtils.dip2px(ContextProvider.getContext(), 4.0F), 15), null,
                            new Rect((int) x, marginTop, (int) (x + avatarSize), marginTop + avatarSize), paint);
                }

                if (!TextUtils.equals(displayText, " ")) {
                    canvas.drawText(displayText, x + avatarSize, centerTextY(marginTop, marginTop + avatarSize, paint), paint);
                }
            } finally {
                canvas.restoreToCount(cache);
            }
        } else {
            try {
                // In the narrow case the avatar's top edge is aligned with the line's top.
                avatar = MXPersonCacheHolder.getInstance().getCachePersonAvatar(personId);
                if (avatar != null) {
                    canvas.drawBitmap(AvatarBitmapUtils.process(avatar, WindowUtils.dip2px(ContextProvider.getContext(), 4.0F), 15), null,
                            new Rect((int) x, top, (int) (x + avatarSize), top + avatarSize), paint);
                }

                if (!TextUtils.equals(displayText, " ")) {
                    canvas.drawText(displayText, x + avatarSize, centerTextY(top, top + avatarSize, paint), paint);
                }
            } finally {
                canvas.restoreToCount(cache);
            }
        }

    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, @Nullable Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Offset of the text's center from its baseline; e.g. ascent -30 and descent 8 give 30
            // - 19 = 11.
            int textYCenter = Math.abs(fm.ascent) - (Math.abs(fm.ascent) + Math.abs(fm.descent)) / 2;
            // Compares twice the ascent's magnitude with the avatar size; in the example 60 is not
            // above 80, so wideLayout is false.
            this.wideLayout = Math.abs(fm.ascent) + Math.abs(fm.ascent) > this.avatarSize;
            // Makes the line exactly avatarSize tall around the text center: the example gives
            // ascent -51 and descent 29, 80 in all.
            fm.ascent = -(avatarSize / 2 + textYCenter);
            fm.descent = avatarSize / 2 - textYCenter;
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }

        String displayText = text.toString().substring(start, end);
        if (TextUtils.equals(displayText, " ")) {
            return avatarSize;
        } else {
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) this.textSizeDp, Resources.getSystem().getDisplayMetrics()));
            paint.setColor(this.textColor);
            if (this.bold && this.italic) {
                paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
            } else if (this.bold) {
                paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            } else if (this.italic) {
                paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
            } else {
                paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            }

            // Rounds the text width to the nearest pixel. The avatar width is always added, since
            // draw offsets the text by avatarSize whether or not an avatar is cached.
            int bounds = (int) (paint.measureText(text, start, end) + 0.5f);
            return bounds + avatarSize;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface Mode {}
}
