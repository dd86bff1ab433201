/*
 * Keeps a list of edits in bitmap pixel coordinates and draws them over the image through a
 * fit-centre matrix. Touches are mapped back through the inverse matrix and clamped to the image
 * before they become path points or the clip rectangle. Stroke and text sizes are divided by the
 * current scale, so they have the same on-screen size whatever the fit. Rotate and clip first
 * flatten the image and its edits with saveBitmap, then replace the image, which clears the edit
 * list and marks the view as changed. The mosaic source is built on first use and dropped whenever
 * the image changes.
 */
package com.welbefen.kit.internal.core.image.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welbefen.kit.internal.core.image.edit.core.IMGMode;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageText;

/**
 * The editing canvas: shows the image fitted in the view and takes the edits made on it. In
 * DOODLE mode a finger draws lines in the pen colour, in MOSAIC mode it pixelates what it covers,
 * and in CLIP mode it drags out the part to keep. Texts sit in the middle of the image. Edits are
 * kept in image coordinates, so saveBitmap draws them at full resolution.
 */
public class IMGView extends View {

    /**
     * Side, in image pixels, of one mosaic square: the image is shrunk by this factor and scaled
     * back up without filtering.
     */
    private static final int MOSAIC_BLOCK = 24;
    private static final float STROKE_DP = 6f;
    private static final float MOSAIC_STROKE_DP = 24f;
    private static final float TEXT_DP = 24f;

    /**
     * Edit kinds: strokes use path, strokeWidth and color, while texts use text, color and
     * textSize.
     */
    private static final int KIND_DOODLE = 0;
    private static final int KIND_MOSAIC = 1;
    private static final int KIND_TEXT = 2;

    /**
     * One undoable step in image coordinates; strokes follow their path and texts are drawn at the
     * image centre.
     */
    private static final class Edit {
        int kind;
        Path path;
        float strokeWidth;
        int color;
        String text;
        float textSize;
    }

    private final List<Edit> edits = new ArrayList<>();
    private final Matrix matrix = new Matrix();
    /**
     * Maps view touches back to image pixels; updateMatrix keeps it in step with matrix.
     */
    private final Matrix inverse = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF clipRect = new RectF();
    private final float density;

    private Bitmap image;
    private Bitmap mosaicImage;
    private IMGMode mode = IMGMode.NONE;
    /**
     * The mode to return to when a clip is cancelled or confirmed.
     */
    private IMGMode modeBeforeClip = IMGMode.NONE;
    private int penColor = Color.RED;
    private Edit current;
    private float downX;
    private float downY;
    /**
     * Set once the image has been rotated or clipped; edits alone are counted through the edit
     * list.
     */
    private boolean changed;

    public IMGView(Context context) {
        this(context, null);
    }

    public IMGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        // A new image drops the cached mosaic and all edits, and the clip rectangle becomes the
        // whole image.
        mosaicImage = null;
        edits.clear();
        resetClipRect();
        updateMatrix();
        invalidate();
    }

    public IMGMode getMode() {
        return mode;
    }

    public void setMode(IMGMode mode) {
        // The previous mode and a full-image clip rectangle are recorded only on entering CLIP, so
        // repeated CLIP calls keep the mode to return to.
        if (mode == IMGMode.CLIP && this.mode != IMGMode.CLIP) {
            modeBeforeClip = this.mode;
            resetClipRect();
        }
        this.mode = mode;
        invalidate();
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public void addText(ImageText text) {
        if (image == null || text == null) {
            return;
        }
        Edit edit = new Edit();
        edit.kind = KIND_TEXT;
        edit.text = text.getText();
        edit.color = text.getColor();
        // Text size in image pixels is 24 dp divided by the view scale. At density 2 with the
        // image shown at half size, the text is 96 image pixels, which is 48 on screen.
        edit.textSize = TEXT_DP * density / currentScale();
        edits.add(edit);
        invalidate();
    }

    public void undo() {
        if (!edits.isEmpty()) {
            // Removes only the newest edit; rotations and clips are baked in and cannot be undone
            // here.
            edits.remove(edits.size() - 1);
            invalidate();
        }
    }

    public boolean hasChanges() {
        // True after any rotate or clip, even once the edit list is empty again, and whenever any
        // edit is pending.
        return changed || !edits.isEmpty();
    }

    public void resetClip() {
        resetClipRect();
        invalidate();
    }

    public void cancelClip() {
        resetClipRect();
        // Falls back to NONE if the stored mode was CLIP itself.
        mode = modeBeforeClip == IMGMode.CLIP ? IMGMode.NONE : modeBeforeClip;
        invalidate();
    }

    /** Turns the image (with its edits) a quarter turn clockwise. */
    public void rotateClip() {
        if (image == null) {
            return;
        }
        // Edits are baked in first because replacing the image clears the edit list.
        Bitmap flat = saveBitmap();
        Matrix rotate = new Matrix();
        rotate.postRotate(90);
        // createBitmap with the rotation matrix swaps width and height, and the true flag filters
        // the resampling.
        replaceImage(Bitmap.createBitmap(flat, 0, 0, flat.getWidth(), flat.getHeight(), rotate, true));
    }

    /** Keeps only the dragged-out part of the image. */
    public void doClip() {
        if (image == null) {
            return;
        }
        Bitmap flat = saveBitmap();
        // Rounds the clip rectangle to whole pixels and trims it to the flattened bitmap. For
        // example, a 1000 pixel wide image with left 950.4 and width 80 gives left 950 and width
        // 50.
        int left = Math.max(0, Math.round(clipRect.left));
        int top = Math.max(0, Math.round(clipRect.top));
        int width = Math.min(flat.getWidth() - left, Math.round(clipRect.width()));
        int height = Math.min(flat.getHeight() - top, Math.round(clipRect.height()));
        // A rectangle with no area leaves the image unchanged, though the mode is still restored.
        if (width > 0 && height > 0) {
            replaceImage(Bitmap.createBitmap(flat, left, top, width, height));
        }
        mode = modeBeforeClip == IMGMode.CLIP ? IMGMode.NONE : modeBeforeClip;
        invalidate();
    }

    /** The image with all edits drawn in, at the image's own size. */
    public Bitmap saveBitmap() {
        // Requires an image, and works on a mutable ARGB_8888 copy so the displayed bitmap itself
        // is not drawn on.
        Bitmap out = image.copy(Bitmap.Config.ARGB_8888, true);
        drawEdits(new Canvas(out));
        return out;
    }

    private void replaceImage(Bitmap bitmap) {
        image = bitmap;
        mosaicImage = null;
        edits.clear();
        // Marks the view as changed so hasChanges stays true after the edit list is cleared.
        changed = true;
        resetClipRect();
        updateMatrix();
        invalidate();
    }

    private void resetClipRect() {
        if (image != null) {
            clipRect.set(0, 0, image.getWidth(), image.getHeight());
        }
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reads the uniform fit scale from the matrix. Until the matrix is set, which happens once
        // the view has a size and an image, the scale is taken as 1.
        return values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1f;
    }

    private void updateMatrix() {
        matrix.reset();
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fit-centre: the smaller ratio makes the whole image fit. For example, a 2000 by 1000
        // image in a 1000 by 1000 view gets scale 0.5 and is moved 250 down to sit in the middle.
        float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - image.getWidth() * scale) / 2f,
                (getHeight() - image.getHeight() * scale) / 2f);
        matrix.invert(inverse);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private Bitmap mosaic() {
        if (mosaicImage == null && image != null) {
            // Shrinks to one pixel per 24-pixel square, at least 1 by 1, then scales back up
            // without filtering so each pixel becomes a flat block.
            int w = Math.max(1, image.getWidth() / MOSAIC_BLOCK);
            int h = Math.max(1, image.getHeight() / MOSAIC_BLOCK);
            Bitmap small = Bitmap.createScaledBitmap(image, w, h, false);
            mosaicImage = Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), false);
        }
        return mosaicImage;
    }

    private void drawEdits(Canvas canvas) {
        for (Edit edit : edits) {
            // The shader is cleared before each edit so a mosaic shader cannot carry over to a
            // later doodle or text, and again at the end for the clip overlay.
            paint.setShader(null);
            if (edit.kind == KIND_TEXT) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(edit.color);
                paint.setTextSize(edit.textSize);
                paint.setTextAlign(Paint.Align.CENTER);
                // Every text is centred on the image, so several texts overlap at the same spot.
                canvas.drawText(edit.text, image.getWidth() / 2f, image.getHeight() / 2f, paint);
                continue;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(edit.strokeWidth);
            if (edit.kind == KIND_MOSAIC) {
                // With a bitmap shader the colour comes from the mosaic image; black only gives
                // the paint full alpha.
                paint.setColor(Color.BLACK);
                paint.setShader(new BitmapShader(mosaic(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            } else {
                paint.setColor(edit.color);
            }
            canvas.drawPath(edit.path, paint);
        }
        paint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        canvas.save();
        // Drawing in image coordinates through the matrix lets drawEdits serve both the screen and
        // saveBitmap.
        canvas.concat(matrix);
        canvas.drawBitmap(image, 0, 0, null);
        drawEdits(canvas);
        if (mode == IMGMode.CLIP) {
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL);
            // Darkens the four bands outside the clip rectangle with translucent black, leaving
            // the kept part clear.
            paint.setColor(0x99000000);
            canvas.drawRect(0, 0, image.getWidth(), clipRect.top, paint);
            canvas.drawRect(0, clipRect.bottom, image.getWidth(), image.getHeight(), paint);
            canvas.drawRect(0, clipRect.top, clipRect.left, clipRect.bottom, paint);
            canvas.drawRect(clipRect.right, clipRect.top, image.getWidth(), clipRect.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            // A border two dp wide on screen, whatever the scale.
            paint.setStrokeWidth(2 * density / currentScale());
            paint.setColor(Color.WHITE);
            canvas.drawRect(clipRect, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image or no active mode, touches fall through to the default View handling.
        if (image == null || mode == IMGMode.NONE) {
            return super.onTouchEvent(event);
        }
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        // Clamping to the image bounds keeps strokes and the clip rectangle inside the bitmap even
        // when the finger leaves it.
        float x = Math.max(0, Math.min(image.getWidth(), point[0]));
        float y = Math.max(0, Math.min(image.getHeight(), point[1]));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                if (mode == IMGMode.DOODLE || mode == IMGMode.MOSAIC) {
                    current = new Edit();
                    current.kind = mode == IMGMode.DOODLE ? KIND_DOODLE : KIND_MOSAIC;
                    current.color = penColor;
                    // Stroke width is in image pixels and scaled like text, so it shows as 6 dp on
                    // screen, or 24 dp for mosaic.
                    current.strokeWidth = (mode == IMGMode.DOODLE ? STROKE_DP : MOSAIC_STROKE_DP) * density / currentScale();
                    current.path = new Path();
                    current.path.moveTo(x, y);
                    // The stroke joins the edit list at touch down, so it is drawn while it grows.
                    edits.add(current);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == IMGMode.CLIP) {
                    // The clip rectangle spans from the touch-down point to the current point, in
                    // whichever direction the finger moves.
                    clipRect.set(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
                } else if (current != null) {
                    current.path.lineTo(x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap, or a drag less than one pixel wide or tall, resets the clip to the whole
                // image instead of keeping a crop with no area.
                if (mode == IMGMode.CLIP && (clipRect.width() < 1 || clipRect.height() < 1)) {
                    resetClipRect();
                }
                current = null;
                invalidate();
                break;
            default:
                break;
        }
        // Consuming every event from touch down onward keeps the move and up events coming to this
        // view.
        return true;
    }
}
