/*
 * Moves a view as the finger drags. ACTION_DOWN records the touch point and sets up a rotation
 * matrix from the target's rotation. ACTION_MOVE rotates the drag delta and sets the target's
 * translation relative to the stored view's translation. The matrix is static, so all helpers
 * share it, and each DOWN resets it.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

public class StickerMoveHelper {

    private static final String TAG = "IMGStickerMoveHelper";

    private static final Matrix tempMatrix = new Matrix();


    private float downX;
    private float downY;

    private View view;

    public StickerMoveHelper(View view) {
        this.view = view;
    }

    /**
     * Returns true for down and move events and false for all others, such as up and cancel, so
     * the caller can handle those itself.
     */
    public boolean handleTouch(View targetView, MotionEvent event) {
        int actionMasked = event.getActionMasked();
        boolean handled = true;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tempMatrix.reset();
                // Touch coordinates are in the view's own rotated frame, so the delta must be
                // turned by the same angle. With a rotation of 90 degrees, a delta of (10, 0) maps
                // to (0, 10).
                tempMatrix.setRotate(targetView.getRotation());
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                float[] dst = new float[]{x - downX, y - downY};
                // rotate the drag delta by the view's rotation before applying it
                tempMatrix.mapPoints(dst);
                // The new translation adds the rotated delta to the stored view's current
                // translation, not to the target's.
                targetView.setTranslationX(view.getTranslationX() + dst[0]);
                targetView.setTranslationY(view.getTranslationY() + dst[1]);
                break;
            default:
                handled = false;
                break;
        }
        return handled;

    }
}
