/*
 * The frame is computed again from the view size on every draw. Each draw moves the sweep line and
 * schedules the next redraw of the frame area 16 ms later, so the animation keeps going while the
 * view is drawn.
 */
package com.welbefen.kit.internal.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the scanning frame over the camera preview: the outside is darkened and a line sweeps
 * the frame. QR mode uses a square frame, bar code mode a wide, low one.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 16L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFFFFFFFF;
    private static final int LASER_COLOR = 0xFF1E90FF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private boolean barCode;
    private int laserOffset;

    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarCode(boolean barCode) {
        this.barCode = barCode;
        // The line goes back to the top because the frame height changes with the mode.
        laserOffset = 0;
        invalidate();
    }

    public void drawViewfinder() {
        invalidate();
    }

    private void computeFrame(int width, int height) {
        // The frame is 3/4 of the width and centred. In a 1080 x 1920 view it is 810 wide and 810
        // high for QR or 405 for bar codes; the QR top is (1920 - 810) / 2 = 555.
        int frameWidth = width * 3 / 4;
        int frameHeight = barCode ? frameWidth / 2 : frameWidth;
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        frame.set(left, top, left + frameWidth, top + frameHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is zero, so nothing is drawn and no redraw is scheduled.
        if (width == 0 || height == 0) {
            return;
        }
        computeFrame(width, height);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(LASER_COLOR);
        int y = frame.top + laserOffset;
        canvas.drawRect(frame.left + 4, y, frame.right - 4, y + 4, paint);
        // The line moves 6 px per draw and wraps within the frame height minus its own 4 px;
        // Math.max keeps the modulus at least 1.
        laserOffset = (laserOffset + 6) % Math.max(frame.height() - 4, 1);

        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
