// Stand-in for cn.jarlen.photoedit (not served): shows an image with text objects on it; a text
// can be dragged, and a tap on it is reported to the listener for editing.
package cn.jarlen.photoedit.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class OperateView extends View {

    /** Told when a text object is tapped. */
    public interface a {
        void a(TextObject textObject);
    }

    private final Bitmap background;
    private final List<TextObject> objects = new ArrayList<>();
    private boolean multiAdd;
    private a listener;
    private TextObject dragged;
    private final Matrix imageToView = new Matrix();
    private final Matrix viewToImage = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;

    public OperateView(Context context, Bitmap background) {
        super(context);
        this.background = background;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xffffffff);
        framePaint.setStrokeWidth(2f);
    }

    /** Whether several text objects can stand at once; otherwise a new one replaces the others. */
    public void setMultiAdd(boolean multiAdd) {
        this.multiAdd = multiAdd;
    }

    public void setOnListener(a listener) {
        this.listener = listener;
    }

    /** Adds a text object and selects it. */
    public void d(TextObject textObject) {
        if (!multiAdd) {
            objects.clear();
        }
        for (TextObject o : objects) {
            o.selected = false;
        }
        textObject.selected = true;
        objects.add(textObject);
        invalidate();
    }

    /** Ends editing: no text stays selected, so no frame is drawn. */
    public void a() {
        for (TextObject o : objects) {
            o.selected = false;
        }
        invalidate();
    }

    private void updateMatrix() {
        imageToView.setRectToRect(new RectF(0, 0, background.getWidth(), background.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        imageToView.invert(viewToImage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateMatrix();
        canvas.save();
        canvas.concat(imageToView);
        canvas.drawBitmap(background, 0, 0, null);
        for (TextObject o : objects) {
            o.draw(canvas);
            if (o.selected) {
                canvas.drawRect(o.getBounds(), framePaint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] p = {event.getX(), event.getY()};
        updateMatrix();
        viewToImage.mapPoints(p);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                // The topmost text under the finger.
                for (int i = objects.size() - 1; i >= 0; i--) {
                    if (objects.get(i).contains(p[0], p[1])) {
                        dragged = objects.get(i);
                        break;
                    }
                }
                for (TextObject o : objects) {
                    o.selected = o == dragged;
                }
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    if (!moved && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        return true;
                    }
                    moved = true;
                    dragged.moveBy(p[0] - lastX, p[1] - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragged != null && !moved && listener != null) {
                    listener.a(dragged);
                }
                break;
            default:
                break;
        }
        lastX = p[0];
        lastY = p[1];
        invalidate();
        return true;
    }
}
