// Stand-in for cn.jarlen.photoedit (not served): shows an image and, where the finger moves,
// paints the pixelated copy over it with a round brush; getMosaicBitmap returns the result.
package cn.jarlen.photoedit.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawMosaicView extends View {
    private Bitmap result;
    private Canvas resultCanvas;
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Matrix viewToImage = new Matrix();
    private final Matrix imageToView = new Matrix();
    private float lastX;
    private float lastY;

    public DrawMosaicView(Context context) {
        this(context, null);
    }

    public DrawMosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeWidth(30);
    }

    /** The image to edit, decoded from a file path. */
    public void setMosaicBackgroundResource(String path) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return;
        }
        result = source.copy(Bitmap.Config.ARGB_8888, true);
        resultCanvas = new Canvas(result);
        requestLayout();
        invalidate();
    }

    /** The pixelated image the brush paints from; it has the size of the background. */
    public void setMosaicResource(Bitmap mosaic) {
        brushPaint.setShader(new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public void setMosaicBrushWidth(int width) {
        brushPaint.setStrokeWidth(width);
    }

    public Bitmap getMosaicBitmap() {
        return result;
    }

    private void updateMatrix() {
        imageToView.setRectToRect(new RectF(0, 0, result.getWidth(), result.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        imageToView.invert(viewToImage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (result == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(result, imageToView, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (result == null || brushPaint.getShader() == null) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        updateMatrix();
        viewToImage.mapPoints(p);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(p[0], p[1]);
                // A tap without moving still paints one dot.
                path.lineTo(p[0] + 0.1f, p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (p[0] + lastX) / 2, (p[1] + lastY) / 2);
                break;
            default:
                path.lineTo(p[0], p[1]);
                break;
        }
        lastX = p[0];
        lastY = p[1];
        resultCanvas.drawPath(path, brushPaint);
        invalidate();
        return true;
    }
}
