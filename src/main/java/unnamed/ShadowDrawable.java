/*
 * Paints a rounded rectangle or a circle over a blurred drop shadow, filled with one color or a
 * horizontal gradient. ShadowBuilder collects the shape, colors, corner and shadow settings and
 * builds the drawable. The static apply helpers build one, switch the view to a software layer and
 * set the drawable as its background. setBounds shrinks the drawn shape inward by the shadow
 * radius and against the offset so the shadow fits inside the view, and draw paints the shadow
 * pass first and the fill second.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

/**
 * Drawable that draws a filled rectangle or oval with a shadow.
 */
public class ShadowDrawable extends Drawable {

    public static final int SHAPE_RECTANGLE = 1;
    /**
     * Any shape value other than SHAPE_RECTANGLE is drawn as a circle.
     */
    public static final int SHAPE_OVAL = 1 << 1;

    public static class ShadowBuilder {
        private int shape = SHAPE_RECTANGLE;
        /**
         * Each builder gets its own one-element array, so the fill is transparent unless a color
         * is set.
         */
        private int[] colors = {Color.TRANSPARENT};
        private int cornerRadius = 12;
        private int shadowColor = Color.parseColor("#4d000000");
        private int shadowRadius = 18;
        private int offsetX = 0;
        private int offsetY = 0;

        public ShadowBuilder setColor(int color) {
            // This writes slot 0 of whatever array is currently held; after setColors, that is the
            // caller's own array, which setColors stores directly.
            this.colors[0] = color;
            return this;
        }

        public ShadowBuilder setColors(int[] colors) {
            this.colors = colors;
            return this;
        }

        public ShadowDrawable build() {
            return new ShadowDrawable(this.shape, this.colors, this.cornerRadius, this.shadowColor, this.shadowRadius, this.offsetX, this.offsetY);
        }

        public ShadowBuilder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public ShadowBuilder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public ShadowBuilder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public ShadowBuilder setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public ShadowBuilder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        public ShadowBuilder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }
    }

    /**
     * Created only in setBounds, so draw needs setBounds to have run first.
     */
    private RectF bounds;
    private Paint shadowPaint, fillPaint;
    private int[] colors;
    private int cornerRadius, shadowRadius, offsetX, offsetY;
    private int shape;

    private ShadowDrawable(int shape, int[] colors, int cornerRadius, int shadowColor,
                           int shadowRadius, int offsetX, int offsetY) {
        this.shape = shape;
        this.colors = colors;
        this.cornerRadius = cornerRadius;
        this.shadowRadius = shadowRadius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        // The shadow paint's own color is transparent, so only its shadow layer shows, drawn with
        // DST_ATOP.
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setAntiAlias(true);
        // The blur radius and offsets set here also drive the inset that setBounds computes.
        shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
    }

    public static void applyShadow(View view, int cornerRadius, int shadowColor,
                                   int shadowRadius, int offsetX, int offsetY) {
        // Keeps the builder's transparent default fill and rectangle shape.
        ShadowDrawable shadowDrawable = new ShadowBuilder().setCornerRadius(cornerRadius)
                .setShadowColor(shadowColor).setShadowRadius(shadowRadius)
                .setOffsetX(offsetX).setOffsetY(offsetY).build();

        // shadow layers need software rendering
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, shadowDrawable);
    }

    /**
     * Apply shadow with the given fill color.
     */
    public static void applyShadowWithAlpha(View view, int fillColor, int cornerRadius, int shadowColor,
                                            int shadowRadius, int offsetX, int offsetY) {
        // setColor replaces only slot 0 of this builder's own default array.
        ShadowDrawable shadowDrawable = new ShadowBuilder()
                .setColor(fillColor)
                .setCornerRadius(cornerRadius)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowRadius)
                .setOffsetX(offsetX)
                .setOffsetY(offsetY)
                .build();

        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, shadowDrawable);
    }

    /**
     * @param view     target view
     * @param shape    SHAPE_RECTANGLE or SHAPE_OVAL
     * @param colors   fill color
     * @param cornerRadius  corner radius of the rectangle
     * @param shadowColor color of shadow
     * @param shadowRadius radius of shadow
     * @param offsetX x-offset of shadow
     * @param offsetY y-offset of shadow
     * @see ShadowBuilder
     */
    public static void applyShadowWithShape(View view, int shape, int colors, int cornerRadius, int shadowColor,
                                            int shadowRadius, int offsetX, int offsetY) {
        // This is the only helper that sets a shape; every other helper draws a rectangle.
        ShadowDrawable shadowDrawable = new ShadowBuilder().setShape(shape).setColor(colors).setCornerRadius(cornerRadius)
                .setShadowColor(shadowColor).setShadowRadius(shadowRadius)
                .setOffsetX(offsetX).setOffsetY(offsetY).build();

        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, shadowDrawable);
    }



    /**
     * Switches the view to a software layer too, even though the drawable passed in need not be a
     * ShadowDrawable.
     */
    public static void applyBackground(View view, final Drawable  backgroundColor) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, backgroundColor);
    }


    /**
     * apply gradient and shadow with radius offset shadow color
     */
    public static void applyGradientShadow(View view, int[] colors, int cornerRadius, int shadowColor,
                                                   int shadowRadius, int offsetX, int offsetY) {
        // Two or more colors give a left-to-right gradient in draw, while a single color acts as a
        // solid fill.
        ShadowDrawable shadowDrawable = new ShadowBuilder().setColors(colors)
                .setCornerRadius(cornerRadius).setShadowColor(shadowColor).setShadowRadius(shadowRadius)
                .setOffsetX(offsetX).setOffsetY(offsetY).build();

        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, shadowDrawable);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // A one-color array gives a solid fill. Longer arrays build a LinearGradient from the left
        // edge to the right edge at mid-height, so the gradient is horizontal and is rebuilt on
        // every draw.
        if (colors != null) {
            if (colors.length == 1) {
                fillPaint.setColor(colors[0]);
            } else {
                Shader shader = new LinearGradient(
                        bounds.left, //float start x
                        bounds.height() / 2.0f,//float start y
                        bounds.right,//float end x
                        bounds.height() / 2.0f,//float end y
                        colors,
                        null, //float[] positions
                        Shader.TileMode.CLAMP
                );
                fillPaint.setShader(shader);
            }
        }


        // The shadow pass comes first, so the fill is painted over it with the same geometry.
        if (shape == SHAPE_RECTANGLE) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, shadowPaint);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        } else {
            // The circle radius is half the shorter side, centered in the inset bounds; for
            // example, 164 by 64 gives a radius of 32.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, shadowPaint);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, fillPaint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter reach only the shadow paint; the fill is unaffected.
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Insets by shadowRadius on each side and shifts against the offset. Bounds 0,0,200,100
        // with radius 18, offsetX 0 and offsetY 4 give 18,14,182,78, so the shadow, moved down by
        // 4 and blurred by 18, reaches exactly 100 at the bottom and 0 at the top.
        bounds = new RectF(
                left + shadowRadius - offsetX, top + shadowRadius - offsetY,
                right - shadowRadius - offsetX, bottom - shadowRadius - offsetY);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        shadowPaint.setColorFilter(colorFilter);
    }
}
