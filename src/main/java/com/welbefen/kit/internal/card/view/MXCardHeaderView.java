/*
 * Builds a card header row made of an optional icon followed by a title, over a lightly tinted
 * background with rounded top corners. setCardHeaderJson reads the header JSON, adds the children,
 * and passes the resolved title colour to setHeaderBackground, which derives the tint from it.
 * BorderDrawable paints that background and then strokes only the top, left and right edges.
 */
package com.welbefen.kit.internal.card.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import unnamed.EmojiUtils;
import unnamed.ImageUtil;

public class MXCardHeaderView extends LinearLayout {
    /**
     * The icon size is in dp and the title size in sp. The title colour is the fallback when the
     * JSON gives no colour or one that does not parse.
     */
    private final float iconSize = 22;
    private final float titleSize = 16;
    private final String titleColor = "#333333";

    public MXCardHeaderView(Context context) {
        this(context, null);
    }

    public MXCardHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXCardHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        // Puts 10 dp of padding on every side of the row.
        int padding = WindowUtils.dip2px(context, 10);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * This formula keeps every channel between 242 and 255, so the tint is always near white.
     * Title colour #333333 has channels of 51, giving 51 * 0.05 + 242.25 = 244.8, which truncates
     * to 244.
     */
    private void setHeaderBackground(int headerColor) {
        double ratio = 0.05; // 标题颜色所占比例，其余为白色：255 * (1 - ratio) = 242.25
        int bgR = (int) (Color.red(headerColor) * ratio + 242.25);
        int bgG = (int) (Color.green(headerColor) * ratio + 242.25);
        int bgB = (int) (Color.blue(headerColor) * ratio + 242.25);
        int bgColor = Color.rgb(bgR, bgG, bgB);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        float radius = WindowUtils.dip2px(getContext(), 8);
        // Radii are given as x/y pairs clockwise from the top-left, so only the top-left and
        // top-right corners are rounded, by 8 dp.
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});

        int borderColor = Color.parseColor("#E8E8E8");
        int borderWidth = WindowUtils.dip2px(getContext(), 1);

        // The GradientDrawable has no stroke of its own; BorderDrawable draws the 1 dp line on
        // three sides over it.
        Drawable border = new BorderDrawable(gradientDrawable, borderColor, borderWidth, radius);
        setBackground(border);
    }

    /**
     * Expects a "title" object, while the optional "icon" string and the title's "bold", "color"
     * and "text" keys adjust the result. Children are appended, so calling it again adds another
     * icon and another title.
     */
    public void setCardHeaderJson(JSONObject header) {
        JSONObject title = header.getJSONObject("title");
        String icon = header.getString("icon");
        if (!TextUtils.isEmpty(icon)) {
            ImageView iconView = new ImageView(getContext());
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int iconSize = WindowUtils.dip2px(getContext(), this.iconSize);
            LayoutParams layoutParams = new LayoutParams(iconSize, iconSize);
            layoutParams.rightMargin = WindowUtils.dip2px(getContext(), 4);
            // An embedded icon is added only when it decodes to a bitmap, whereas a URL icon view
            // is added at once and ImageLoader fills it.
            if (EmojiUtils.isEmbeddedIcon(icon)) {
                Bitmap bitmap = EmojiUtils.decodeIconBitmap(getContext(), icon, iconSize);
                if (bitmap != null) {
                    iconView.setImageBitmap(bitmap);
                    addView(iconView, layoutParams);
                }
            } else {
                String absUrl = ImageUtil.toAbsoluteUrl(icon);
                ImageLoader.getInstance().displayImage(absUrl, iconView);
                addView(iconView, layoutParams);
            }

        }

        TextView titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        // Bold is the default; the title is plain only when "bold" is present and false.
        if (!title.containsKey("bold") || title.getBooleanValue("bold")) {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        titleView.setMaxLines(4);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Adds 8 dp between lines on top of the normal spacing, for up to four lines before the
        // ellipsis.
        titleView.setLineSpacing(WindowUtils.dip2px(getContext(), 8), 1.0f);
        String color = title.getString("color");
        int colorInt = Color.parseColor(titleColor);
        try {
            colorInt = Color.parseColor(color);
        } catch (Exception e) {
        }
        titleView.setTextColor(colorInt);
        titleView.setText(title.getString("text"));
        LayoutParams titleLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLayout.gravity = Gravity.CENTER_VERTICAL;
        // The background is tinted from the final title colour, so a custom colour also changes
        // the header tint.
        setHeaderBackground(colorInt);
        addView(titleView, titleLayout);
    }

    /**
     * Wraps a background drawable and strokes an open outline over it. Alpha and colour filter are
     * forwarded to both parts so they fade and tint together.
     */
    private static class BorderDrawable extends Drawable {
        private final GradientDrawable backgroundDrawable;
        private final Paint strokePaint;
        private final int strokeColor;
        private final int strokeWidth;
        private final float cornerRadius;

        public BorderDrawable(GradientDrawable backgroundDrawable, int strokeColor, int strokeWidth, float cornerRadius) {
            this.backgroundDrawable = backgroundDrawable;;
            this.strokeColor = strokeColor;
            this.strokeWidth = strokeWidth;
            this.cornerRadius = cornerRadius;

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        }

        @Override
        public void draw(Canvas canvas) {
            // 绘制背景
            backgroundDrawable.setBounds(getBounds());
            backgroundDrawable.draw(canvas);

            // 计算路径偏移量（补偿笔画宽度）
            RectF rect = new RectF(getBounds());
            // A stroke is centred on its path, so insetting by half its width keeps the whole line
            // inside the bounds: a 2 px stroke is inset 1 px on each side.
            float insetSize = strokeWidth / 2f;
            rect.inset(insetSize, insetSize);

            // 创建绘图路径
            Path path = new Path();

            // Draws two subpaths. One runs across the top, through the top-right arc and down the
            // right side; the other runs up the left side through the top-left arc. The bottom
            // edge is left unstroked.
            if (cornerRadius > 0) {
                // 从左上角开始绘制（带圆角）
                path.moveTo(rect.left + cornerRadius, rect.top);

                // 上边
                path.lineTo(rect.right - cornerRadius, rect.top);
                // Start angle 270 is the top of the corner oval, and a 90 degree sweep ends at its
                // right side, so the arc joins the top edge to the right edge.
                path.arcTo(new RectF(rect.right - cornerRadius * 2, rect.top, rect.right, rect.top + cornerRadius * 2), 270, 90, false);

                // 右边
                path.lineTo(rect.right, rect.bottom);

                // 移动到左下角（不连接右下角）
                path.moveTo(rect.left, rect.bottom);

                // 左边（绘制到左上角）
                path.lineTo(rect.left, rect.top + cornerRadius);
                // Sweeping 90 degrees from 180 runs from the left side of the oval to its top,
                // meeting the point where the top subpath began.
                path.arcTo(new RectF(rect.left, rect.top, rect.left + cornerRadius * 2, rect.top + cornerRadius * 2), 180, 90, false);
            } else {
                // 无圆角的路径绘制
                path.moveTo(rect.left, rect.top);  // 左上角开始
                path.lineTo(rect.right, rect.top); // 上边
                path.lineTo(rect.right, rect.bottom); // 右边

                // Restarting at the top-left corner leaves the bottom edge undrawn, matching the
                // rounded branch.
                path.moveTo(rect.left, rect.top); // 从左上角重新开始

                // 左边（向下到左下角，不闭合）
                path.lineTo(rect.left, rect.bottom);
            }

            // 绘制边界线
            canvas.drawPath(path, strokePaint);
        }

        @Override
        public void setAlpha(int alpha) {
            backgroundDrawable.setAlpha(alpha);
            strokePaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            backgroundDrawable.setColorFilter(colorFilter);
            strokePaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the rounded top corners leave pixels uncovered and
            // setAlpha can lower the alpha.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
