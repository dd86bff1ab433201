package com.welbefen.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welbefen.kit.R;

/**
 * A View which displays a color picker controller.
 * Displays a circle of colors.
 */
public class ColorPicker extends View {
    /**
     * Seven evenly spaced stops that start and end on red so the wheel closes; colorAtAngle and
     * angleOfColor both depend on this order and count.
     */
    private final static int GRADIENT_COLORS[] = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
            0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
    private static final String PARENT_KEY = "parent";
    private static final String ANGLE_KEY = "angle";
    private Paint wheelPaint;
    private Paint pointerPaint;
    private Paint pointerShadowPaint;
    private int wheelSize;
    private int pointerSize;
    /**
     * The center position of this controller.
     */
    private float center;
    private RectF wheelBounds = new RectF();
    /**
     * The radius of the wheel paint.
     */
    private float wheelRadius;
    /**
     * The angle, in radians, of the needle to be drawn.
     */
    private float angle;
    private boolean dragging = false;

    public ColorPicker(Context context) {
        super(context);
        init(null, 0);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Calculates which angle produces the provided color.  
     * Snaps to the closest shade of the color,
     * does not attempt to perfectly match lightening or darkening
     * of the color shade.
     *
     * @param color The color to match.
     * @return The angle which produces the best match.
     */
    private float angleOfColor(int color) {

        //Extract rgba values
        int temps[] = decomposeColor(color);
        int tempColorA = temps[0];
        int tempColorB = temps[1];
        int tempColorC = temps[2];

        for (int i = 0; i < GRADIENT_COLORS.length - 1; i++) {
            int gradColor = GRADIENT_COLORS[i];
            // decomposeColor's mask has alpha 0, so clearing it leaves a bare primary with alpha
            // 0xFF that can equal a stop exactly: red at 0, blue at 2, green at 4.
            if (gradColor == (tempColorA & ~tempColorB)) {

                int nextColor = GRADIENT_COLORS[i + 1];
                // Fraction of the varying channel, read at decomposeColor's shift; the weakest
                // channel plays no part, so lighter and darker shades snap to the pure hue.
                double lightFactor = (double) (tempColorA >> tempColorC & 0xff) / (double) (0xff);
                double colorEval;
                // If the next stop gains the varying channel, the color lies in the segment after
                // stop i; otherwise it lies in the one before.
                if ((nextColor & tempColorB) != (gradColor & tempColorB)) {
                    if (nextColor < gradColor) {
                        colorEval = i + 1 - lightFactor;
                    } else {
                        colorEval = i + lightFactor;
                    }
                } else {
                    // Red at index 0 has no earlier stop, so the closing red at the end stands in;
                    // the method returns right after, so the loop is not disturbed.
                    if (i == 0) {
                        i = GRADIENT_COLORS.length - 1;
                    }
                    if (GRADIENT_COLORS[i - 1] < gradColor) {
                        colorEval = i - 1 + lightFactor;
                    } else {
                        colorEval = i - lightFactor;
                    }
                }
                // Each of the six segments spans π/3. Example: 0xFF0080FF is blue with green 128,
                // so colorEval is about 2.502 and the angle about 2.62.
                float angle = (float) (2 * Math.PI * colorEval / (GRADIENT_COLORS.length - 1));
                // Keeps the result in (-π, π], the range atan2 gives in onTouchEvent.
                if (angle > Math.PI)
                    return (float) (angle - 2.0 * Math.PI);

                return angle;
            }
        }
        // Angle 0 is the red end of the wheel.
        return 0f;
    }

    /**
     * Calculates which color produces the provided angle.
     *
     * @param angle The angle to match.
     * @return The color which is at that angle.  
     * Is an exact value, the angle is always 
     * converted to a color.
     */
    private static int colorAtAngle(float angle) {
        // Negative angles wrap by one turn. Example: -π/2 gives 0.75, value 4.5, halfway from
        // green to yellow, which is 0xFF80FF00.
        float percentage = (float) (angle / (Math.PI * 2));
        if (percentage < 0) {
            percentage = 1 + percentage;
        }
        // Angles beyond one turn clamp to red instead of wrapping; the upper guard also keeps
        // index + 1 inside the array.
        if (percentage <= 0) {
            return GRADIENT_COLORS[0];
        } else if (percentage >= 1) {
            return GRADIENT_COLORS[GRADIENT_COLORS.length - 1];
        }
        float value = percentage * (GRADIENT_COLORS.length - 1);
        int index = (int) value;
        percentage = value - index;
        int c0 = GRADIENT_COLORS[index];
        int c1 = GRADIENT_COLORS[index + 1];
        int a = AlphaMap(Color.alpha(c0), Color.alpha(c1), percentage);
        int r = AlphaMap(Color.red(c0), Color.red(c1), percentage);
        int g = AlphaMap(Color.green(c0), Color.green(c1), percentage);
        int b = AlphaMap(Color.blue(c0), Color.blue(c1), percentage);

        return Color.argb(a, r, g, b);
    }

    /**
     * Linear interpolation for each color value.
     *
     * @param percentage The percentage of B to evaluate over A.
     */
    private static int AlphaMap(int aa, int ab, float percentage) {
        int i = aa;
        // Rounds to nearest: 0 to 255 at 0.5 gives 128.
        return i + Math.round(percentage * (ab - i));
    }

    /***
	 * Splits the color into a pure hue with one channel at full and one
	 * cleared, a mask of the channel that varies along the wheel, and the
	 * bit shift of that channel.
	 ***/
    private int[] decomposeColor(int color) {
        // Bit position of the varying channel in an ARGB int: 16 red, 8 green, 0 blue.
        int shift = 8;
        int maskRed, maskGreen, maskBlue;

        int tempColX = Color.red(color);
        int tempColY = Color.green(color);
        int tempColZ = Color.blue(color);

        if (tempColX < tempColY && tempColX < tempColZ) {
            if (tempColY <= tempColZ) {
                //Strongest color is blue, green varies
                tempColZ = 255;
                tempColX = 0;
                maskRed = 0;
                maskGreen = 255;
                maskBlue = 0;
            } else {
                //Strongest color is green, blue varies
                tempColY = 255;
                tempColX = 0;
                maskRed = 0;
                maskGreen = 0;
                maskBlue = 255;
                shift = 0;
            }
        } else if (tempColY >= tempColZ && tempColX >= tempColZ) {
            if (tempColX > tempColY) {
                //Strongest color is red, green varies
                tempColX = 255;
                tempColZ = 0;
                maskRed = 0;
                maskGreen = 255;
                maskBlue = 0;
            } else {
                //Strongest color is green, red varies
                tempColY = 255;
                tempColZ = 0;
                maskRed = 255;
                maskGreen = 0;
                maskBlue = 0;
                shift = 16;
            }
        } else if (tempColX <= tempColZ) {
            //Strongest color is blue, red varies
            tempColZ = 255;
            tempColY = 0;
            maskRed = 255;
            maskGreen = 0;
            maskBlue = 0;
            shift = 16;
        } else {
            //Strongest color is red, blue varies
            tempColX = 255;
            tempColY = 0;
            maskRed = 0;
            maskGreen = 0;
            maskBlue = 255;
            shift = 0;
        }
        // The strongest channel becomes 255 and the weakest 0, while the varying one keeps its
        // value; the mask's alpha 0 lets its complement keep alpha in angleOfColor.
        return new int[]{Color.argb(255, tempColX, tempColY, tempColZ),
                Color.argb(0, maskRed, maskGreen, maskBlue), shift};
    }

    public static int getRandomColor() {
        // Math.random is in [0, 1), so the angle is uniform over one turn.
        float p = (float) (Math.random() * 2 * Math.PI);
        return colorAtAngle(p);
    }

    /**
     * Returns the colour represented by the position of the pointer on the circle.
     *
     * @return The colour represented by the pointers position on the wheel.
     */
    public int getColor() {
        return colorAtAngle(angle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.mx_ColorPicker, defStyle, 0);

        // Raw values used as pixel sizes; attrs is null for the one-argument constructor, so these
        // defaults apply.
        wheelSize = a.getInteger(R.styleable.mx_ColorPicker_mx_wheel_size, 16);
        pointerSize = a.getInteger(R.styleable.mx_ColorPicker_mx_pointer_size, 48);

        a.recycle();

        // Centered at 0,0 because onDraw moves the origin to the view's center; null positions
        // space the stops evenly.
        SweepGradient shader = new SweepGradient(0, 0, GRADIENT_COLORS, null);
        wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelPaint.setShader(shader);
        wheelPaint.setStyle(Paint.Style.STROKE);
        wheelPaint.setStrokeWidth(wheelSize);

        pointerShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerShadowPaint.setColor(0xFF000000);
        pointerShadowPaint.setStrokeWidth(5f);
        // setColor resets alpha, so the alpha must be set after it.
        pointerShadowPaint.setAlpha(0x60);

        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setStrokeWidth(5f);
        //Place the pointer at the top
        angle = (float) (-Math.PI / 2);
        // Otherwise the pointer color changes only on drag, setColor and restore.
        pointerPaint.setColor(colorAtAngle(angle));
    }

    /***
	 * Calculates the position of the pointer on the circle relative to the
	 * center of the circle regardless of the translation and scaling applied to
	 * the canvas.
	 ***/
    private float[] pointerPosition(float angle) {
        float x = (float) (wheelRadius * Math.cos(angle));
        float y = (float) (wheelRadius * Math.sin(angle));
        return new float[]{x, y};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //Move the origin to the center
        canvas.translate(center, center);

        //Draw the wheel
        canvas.drawOval(wheelBounds, wheelPaint);

        // The pointer is drawn at pointerSize / 1.2, 40 for the default 48, so a ring of shadow
        // shows around it.
        float[] locs = pointerPosition(angle);

        //Draw the pointer shadow
        canvas.drawCircle(locs[0], locs[1], pointerSize, pointerShadowPaint);

        //Draw the pointer
        canvas.drawCircle(locs[0], locs[1], (float) (pointerSize / 1.2), pointerPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Calculate the size of this view
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);

        center = size * 0.5f;
        // Insets the wheel by pointerSize so the pointer stays inside the view. Example: size 400
        // gives center 200 and radius 152.
        wheelRadius = center - pointerSize;
        wheelBounds.set(-wheelRadius, -wheelRadius, wheelRadius, wheelRadius);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState.
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable(PARENT_KEY);
        super.onRestoreInstanceState(superState);
        angle = bundle.getFloat(ANGLE_KEY);
        // Only the angle is saved, so the pointer color is derived again.
        pointerPaint.setColor(colorAtAngle(angle));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable(PARENT_KEY, superState);
        state.putFloat(ANGLE_KEY, angle);
        return state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - center;
        float y = event.getY() - center;

        float cx, cy;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_DOWN:
                float[] locs = pointerPosition(angle);
                cx = locs[0];
                cy = locs[1];

                // Hit box is a fixed 48 px each way around the pointer, independent of
                // pointerSize.
                if (x >= cx - 48 && x <= cx + 48 && y >= cy - 48 && y <= cy + 48) {
                    dragging = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Only direction from the center counts, not distance; with y pointing down
                    // this matches the gradient's sweep.
                    angle = (float) Math.atan2(y, x);

                    //Update the needle color
                    pointerPaint.setColor(colorAtAngle(angle));

                    invalidate();
                }
                break;
            default:
                break;
        }
        // Always consumes the event, so MOVE and UP keep arriving even when DOWN misses the
        // pointer.
        return true;
    }

    /**
     * Sets the position of the pointer so as to mimic the provided color.
     *
     * @param color The color to match, transparency is ignored.
     */
    public void setColor(int color) {
        // Snaps to a wheel hue, so getColor may then differ from the color passed in.
        angle = angleOfColor(color);
        pointerPaint.setColor(colorAtAngle(angle));
        invalidate();
    }
}
