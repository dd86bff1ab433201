// Stand-in for cn.jarlen.photoedit (not served): shows a bitmap with a crop window whose corners
// and edges can be dragged, rotates the bitmap, and returns the part of the bitmap inside the window.
package cn.jarlen.photoedit.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private static final float MIN_CROP_SIZE = 40f;
    private static final float HANDLE_RADIUS = 48f;

    private Bitmap bitmap;
    private Bitmap cornerBitmap;
    /** The crop window in bitmap pixels. */
    private final RectF cropRect = new RectF();
    /** 0: no guidelines, 1: while touching, 2: always. */
    private int guidelines = 1;
    private Handle pressedHandle;
    private float lastX;
    private float lastY;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3f);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(1f);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        if (bm != null) {
            cropRect.set(0, 0, bm.getWidth(), bm.getHeight());
        }
        super.setImageBitmap(bm);
    }

    public void setCropOverlayCornerBitmap(Bitmap corner) {
        cornerBitmap = corner;
        invalidate();
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        CropOverlayView.setFixedAspectRatio(fixed);
    }

    /** Rotates the image clockwise by the given degrees; the crop window resets to the whole image. */
    public void b(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(cropRect.left));
        int top = Math.max(0, Math.round(cropRect.top));
        int right = Math.min(bitmap.getWidth(), Math.round(cropRect.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(cropRect.bottom));
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /** The crop window on screen, mapped through the image matrix and padding. */
    private RectF screenRect() {
        RectF r = new RectF(cropRect);
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF r = screenRect();
        canvas.drawRect(r, borderPaint);
        if (guidelines == 2 || (guidelines == 1 && pressedHandle != null)) {
            float w = r.width() / 3f;
            float h = r.height() / 3f;
            canvas.drawLine(r.left + w, r.top, r.left + w, r.bottom, guidePaint);
            canvas.drawLine(r.left + 2 * w, r.top, r.left + 2 * w, r.bottom, guidePaint);
            canvas.drawLine(r.left, r.top + h, r.right, r.top + h, guidePaint);
            canvas.drawLine(r.left, r.top + 2 * h, r.right, r.top + 2 * h, guidePaint);
        }
        if (cornerBitmap != null) {
            float cw = cornerBitmap.getWidth() / 2f;
            float ch = cornerBitmap.getHeight() / 2f;
            canvas.drawBitmap(cornerBitmap, r.left - cw, r.top - ch, null);
            canvas.drawBitmap(cornerBitmap, r.right - cw, r.top - ch, null);
            canvas.drawBitmap(cornerBitmap, r.left - cw, r.bottom - ch, null);
            canvas.drawBitmap(cornerBitmap, r.right - cw, r.bottom - ch, null);
        }
    }

    private Handle findHandle(float x, float y) {
        RectF r = screenRect();
        boolean nearLeft = Math.abs(x - r.left) <= HANDLE_RADIUS;
        boolean nearRight = Math.abs(x - r.right) <= HANDLE_RADIUS;
        boolean nearTop = Math.abs(y - r.top) <= HANDLE_RADIUS;
        boolean nearBottom = Math.abs(y - r.bottom) <= HANDLE_RADIUS;
        if (nearLeft && nearTop) return Handle.TOP_LEFT;
        if (nearRight && nearTop) return Handle.TOP_RIGHT;
        if (nearLeft && nearBottom) return Handle.BOTTOM_LEFT;
        if (nearRight && nearBottom) return Handle.BOTTOM_RIGHT;
        boolean insideX = x > r.left && x < r.right;
        boolean insideY = y > r.top && y < r.bottom;
        if (nearTop && insideX) return Handle.TOP;
        if (nearBottom && insideX) return Handle.BOTTOM;
        if (nearLeft && insideY) return Handle.LEFT;
        if (nearRight && insideY) return Handle.RIGHT;
        if (insideX && insideY) return Handle.CENTER;
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedHandle = findHandle(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return pressedHandle != null;
            case MotionEvent.ACTION_MOVE:
                if (pressedHandle != null) {
                    // Screen movement converted to bitmap pixels.
                    float[] scale = new float[9];
                    getImageMatrix().getValues(scale);
                    float dx = (event.getX() - lastX) / scale[Matrix.MSCALE_X];
                    float dy = (event.getY() - lastY) / scale[Matrix.MSCALE_Y];
                    lastX = event.getX();
                    lastY = event.getY();
                    moveHandle(dx, dy);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedHandle = null;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void moveHandle(float dx, float dy) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        RectF r = cropRect;
        if (pressedHandle == Handle.CENTER) {
            dx = Math.max(-r.left, Math.min(dx, w - r.right));
            dy = Math.max(-r.top, Math.min(dy, h - r.bottom));
            r.offset(dx, dy);
            return;
        }
        if (CropOverlayView.k()) {
            // A fixed ratio moves corners along the diagonal only.
            float d = Math.abs(dx) > Math.abs(dy) ? dx : dy;
            float ratio = r.height() / r.width();
            switch (pressedHandle) {
                case TOP_LEFT: dx = d; dy = d * ratio; break;
                case BOTTOM_RIGHT: dx = d; dy = d * ratio; break;
                case TOP_RIGHT: dx = d; dy = -d * ratio; break;
                case BOTTOM_LEFT: dx = d; dy = -d * ratio; break;
                default: return;
            }
        }
        switch (pressedHandle) {
            case TOP_LEFT: r.left += dx; r.top += dy; break;
            case TOP_RIGHT: r.right += dx; r.top += dy; break;
            case BOTTOM_LEFT: r.left += dx; r.bottom += dy; break;
            case BOTTOM_RIGHT: r.right += dx; r.bottom += dy; break;
            case LEFT: r.left += dx; break;
            case RIGHT: r.right += dx; break;
            case TOP: r.top += dy; break;
            case BOTTOM: r.bottom += dy; break;
            default: break;
        }
        r.left = Math.max(0, Math.min(r.left, r.right - MIN_CROP_SIZE));
        r.top = Math.max(0, Math.min(r.top, r.bottom - MIN_CROP_SIZE));
        r.right = Math.min(w, Math.max(r.right, r.left + MIN_CROP_SIZE));
        r.bottom = Math.min(h, Math.max(r.bottom, r.top + MIN_CROP_SIZE));
    }
}
