/*
 * Draws a short label as a tinted, padded badge inside styled text by painting an offscreen
 * TextView in place of the spanned characters. The constructor styles that TextView and measures
 * it once at its natural size. getSize reserves that width, and draw renders the view to a bitmap
 * on each call and paints it at the span's left edge and the line top. view2Bitmap works through
 * the view's drawing cache and restores the cache flags it changes.
 */
package com.welbefen.kit.ui.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;

public class NewsTopSpan extends ReplacementSpan {

    private final TextView view;

    private final int mWidth;
    private final int mHeight;

    public NewsTopSpan(Context ctx, String text) {
        view = new TextView(ctx);
        view.setText(text);
        view.setTextColor(MXThemeSkinPreferenceUtil.getThemeColor(ctx));
        view.setTextSize(12);
        view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        int xPadding = WindowUtils.dip2px(ctx, 9);
        int yPadding = WindowUtils.dip2px(ctx, 2);
        view.setPadding(xPadding, yPadding, xPadding, yPadding);
        // The current theme color at 0.1 alpha gives a faint background behind text drawn in the
        // full theme color.
        String bgColor =ThemeUtils.changeColorAlpha(MXThemeSkinPreferenceUtil.getCurrentThemeColor(ctx),0.1f);
        // mutate gives this span its own drawable state, so the color filter does not tint other
        // uses of the same drawable resource.
        Drawable background =ctx.getResources().getDrawable(R.drawable.mx_news_top_bg).mutate();
        background.setColorFilter(Color.parseColor(bgColor), PorterDuff.Mode.SRC_IN);
        view.setBackground(background);
        // UNSPECIFIED in both directions lets the view take its natural size: the text plus 9dp
        // padding on each side and 2dp above and below.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mWidth = view.getMeasuredWidth();
        mHeight = view.getMeasuredHeight();
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        paint.setAntiAlias(true);
        // A new bitmap is produced from the view on every draw call.
        canvas.drawBitmap(view2Bitmap(view), x, top, paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // Only the width is reported and fm is left unchanged, so the line height comes from the
        // surrounding text.
        return mWidth;
    }

    public Bitmap view2Bitmap(View view) {
        if (view == null) {
            return null;
        }
        // The current cache flags are saved here so they can be put back before returning.
        boolean drawingCacheEnabled = view.isDrawingCacheEnabled();
        boolean willNotCacheDrawing = view.willNotCacheDrawing();
        view.setDrawingCacheEnabled(true);
        view.setWillNotCacheDrawing(false);
        Bitmap bmp = view.getDrawingCache();
        if (bmp == null || bmp.isRecycled()) {
            // The view is never attached to a window, so it has no size until it is laid out here
            // at its measured width and height.
            view.layout(0, 0, mWidth, mHeight);
            view.buildDrawingCache();
            bmp = view.getDrawingCache();
            if (bmp == null || bmp.isRecycled()) {
                // ARGB_8888 keeps alpha, so transparent areas stay transparent.
                bmp = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                android.graphics.Canvas c = new android.graphics.Canvas(bmp);
                view.draw(c);
            } else {
                bmp = Bitmap.createBitmap(bmp);
            }
        } else {
            bmp = Bitmap.createBitmap(bmp);
        }
        view.setWillNotCacheDrawing(willNotCacheDrawing);
        view.setDrawingCacheEnabled(drawingCacheEnabled);
        return bmp;
    }

}
