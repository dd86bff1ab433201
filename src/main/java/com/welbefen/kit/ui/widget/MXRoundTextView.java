/*
 * Draws a circular outline behind the normal text and forces the view to be square. init sets up
 * the paint once. onMeasure fixes one square size. onDraw strokes the circle first, so the text
 * drawn by super.onDraw lands on top of it.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;

public class MXRoundTextView extends AppCompatTextView {

    private Rect rect;

    private Paint paint;

    private Context mContext;

    public MXRoundTextView(Context context) {
        this(context, null);
    }

    public MXRoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MXRoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        rect = new Rect();
        paint = new Paint();
        // The paint strokes a 2 px outline in a resource color and does not fill the inside of the
        // circle.
        paint.setColor(context.getResources().getColor(R.color.mx_mail_from_avatar_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paint.setDither(true);
        mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The circle is centred with a radius of half the larger side. Since onMeasure makes the
        // view square, this is half the side: 90 px gives a radius of 45, with integer division.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.max(getWidth(), getHeight()) / 2, paint);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int defaultMaxWidth = WindowUtils.dip2px(mContext, 45);
        int defaultMaxHeight = WindowUtils.dip2px(mContext, 45);
        int size = defaultMaxWidth;

        // Without an EXACTLY spec the size stays 45 dp. With one, the larger of the two spec sizes
        // wins even if the other spec is AT_MOST or UNSPECIFIED, so width EXACTLY 120 and height
        // AT_MOST 200 give 200 x 200. super.onMeasure is never called, so the text length never
        // changes the size.
        if (modeWidth == MeasureSpec.EXACTLY || modeHeight == MeasureSpec.EXACTLY) {
            size = Math.max(sizeWidth, sizeHeight);
        }
        setMeasuredDimension(size, size);
    }
}
