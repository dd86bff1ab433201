// Stand-in for cn.jarlen.photoedit (not served): a board that shows an image and draws the
// finger's strokes on it with the current pen; a tap without moving is reported to its listener.
package cn.jarlen.photoedit.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DrawingBoardView extends View {

    /** Told when the board is tapped. */
    public interface c_2 {
        void a();
    }

    private Bitmap board;
    private Canvas boardCanvas;
    private Paint pen;
    private final Path path = new Path();
    private final Matrix imageToView = new Matrix();
    private final Matrix viewToImage = new Matrix();
    private c_2 clickListener;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;

    public DrawingBoardView(Context context) {
        this(context, null);
    }

    public DrawingBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawingBordViewClickListener(c_2 listener) {
        clickListener = listener;
    }

    void setBoardBitmap(Bitmap bitmap) {
        board = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        boardCanvas = new Canvas(board);
        invalidate();
    }

    void setPen(Paint paint) {
        pen = paint;
    }

    Bitmap getBoardBitmap() {
        return board;
    }

    private void updateMatrix() {
        imageToView.setRectToRect(new RectF(0, 0, board.getWidth(), board.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        imageToView.invert(viewToImage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (board == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(board, imageToView, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (board == null) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        updateMatrix();
        viewToImage.mapPoints(p);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                path.reset();
                path.moveTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!moved && Math.hypot(event.getX() - downX, event.getY() - downY) < slop) {
                    return true;
                }
                moved = true;
                path.quadTo(lastX, lastY, (p[0] + lastX) / 2, (p[1] + lastY) / 2);
                if (pen != null) {
                    boardCanvas.drawPath(path, pen);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    if (clickListener != null) {
                        clickListener.a();
                    }
                } else if (pen != null) {
                    path.lineTo(p[0], p[1]);
                    boardCanvas.drawPath(path, pen);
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
