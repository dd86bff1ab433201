/*
 * Maps a touch point to one of nine crop-frame handles and then measures the offset from the touch
 * to that handle's anchor point. findTouchedHandle tests corners first, then either the interior
 * or the edges, depending on CropOverlayView.k(). getHandleDelta takes the handle it returns along
 * with the same frame bounds. dpToPx converts the fixed handle size to pixels for the current
 * display.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

import cn.jarlen.photoedit.crop.CropOverlayView;
import cn.jarlen.photoedit.crop.Handle;

/**
 * 裁剪框与触摸工具类
 *
 */
public class CropHandleHelper {
    private static final int HANDLE_SIZE_DP = 24;

    /**
     * Always converts HANDLE_SIZE_DP, so at a display density of 2.0 it returns 48 px.
     */
    public static float dpToPx(Context context) {

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HANDLE_SIZE_DP, context.getResources().getDisplayMetrics());
    }
    //判断触摸点落在哪个热点部位（四个角、四条边或中间区域）
    public static Handle findTouchedHandle(float x, float y, float fLeft, float fTop, float fRight, float fBottom, float targetRadius) {
        // Corners win because they are tested first: with a radius of 10 and a frame of
        // (0,0,100,100), the touch (5,3) is near both the top-left corner and the top edge, and it
        // returns TOP_LEFT.
        if (isNearCorner(x, y, fLeft, fTop, targetRadius)) {
            return Handle.TOP_LEFT;
        } else if (isNearCorner(x, y, fRight, fTop, targetRadius)) {
            return Handle.TOP_RIGHT;
        } else if (isNearCorner(x, y, fLeft, fBottom, targetRadius)) {
            return Handle.BOTTOM_LEFT;
        } else if (isNearCorner(x, y, fRight, fBottom, targetRadius)) {
            return Handle.BOTTOM_RIGHT;
        } else if (isInsideCropArea(x, y, fLeft, fTop, fRight, fBottom) && isFreeCrop()) {
            return Handle.CENTER;
        } else if (isNearHorizontalEdge(x, y, fLeft, fRight, fTop, targetRadius)) {
            return Handle.TOP;
        } else if (isNearHorizontalEdge(x, y, fLeft, fRight, fBottom, targetRadius)) {
            return Handle.BOTTOM;
        } else if (isNearVerticalEdge(x, y, fLeft, fTop, fBottom, targetRadius)) {
            return Handle.LEFT;
        } else if (isNearVerticalEdge(x, y, fRight, fTop, fBottom, targetRadius)) {
            return Handle.RIGHT;
        } else if (isInsideCropArea(x, y, fLeft, fTop, fRight, fBottom) && !isFreeCrop()) {
            return Handle.CENTER;
        }
        // Null means no handle was hit; getHandleDelta passes a null handle straight back.
        return null;
    }

    private static boolean isFreeCrop() {
        return !CropOverlayView.k();
    }

    private static boolean isNearCorner(float x, float y, float cornerX, float cornerY, float targetRadius) {
        return Math.abs(x - cornerX) <= targetRadius && Math.abs(y - cornerY) <= targetRadius;
    }

    private static boolean isInsideCropArea(float x, float y, float fLeft, float fTop, float fRight, float fBottom) {
        return x > fLeft && x < fRight && y > fTop && y < fBottom;
    }

    private static boolean isNearHorizontalEdge(float x, float y, float fLeft, float fRight, float edgeY, float targetRadius) {
        return x > fLeft && x < fRight && Math.abs(y - edgeY) <= targetRadius;
    }

    private static boolean isNearVerticalEdge(float x, float y, float edgeX, float fTop, float fBottom, float targetRadius) {
        return Math.abs(x - edgeX) <= targetRadius && y > fTop && y < fBottom;
    }
    //计算触摸点到被触摸热点位置的偏移量
    public static Pair<Float, Float> getHandleDelta(Handle handle, float touchX, float touchY, float fLeft, float fTop, float fRight, float fBottom) {

        if (handle == null) {

            return null;
        }

        // Any axis a handle does not constrain stays at zero; for example, LEFT yields (fLeft -
        // touchX, 0).
        float targetX = 0;
        float targetY = 0;
        float diffX = 0;
        float diffY = 0;

        switch (handle) {

            case TOP_LEFT:
                targetX = fLeft;
                targetY = fTop;
                diffX = targetX - touchX;
                diffY = targetY - touchY;
                break;

            case TOP_RIGHT:
                targetX = fRight;
                targetY = fTop;
                diffX = targetX - touchX;
                diffY = targetY - touchY;
                break;

            case BOTTOM_LEFT:
                targetX = fLeft;
                targetY = fBottom;
                diffX = targetX - touchX;
                diffY = targetY - touchY;
                break;

            case BOTTOM_RIGHT:
                targetX = fRight;
                targetY = fBottom;
                diffX = targetX - touchX;
                diffY = targetY - touchY;
                break;

            case LEFT:
                targetX = fLeft;
                diffX = targetX - touchX;
                break;

            case TOP:
                targetY = fTop;
                diffY = targetY - touchY;
                break;

            case RIGHT:
                targetX = fRight;
                diffX = targetX - touchX;
                break;

            case BOTTOM:
                targetY = fBottom;
                diffY = targetY - touchY;
                break;

            case CENTER:
                // CENTER measures from the frame's midpoint: a frame of (0,0,100,80) and a touch
                // at (40,30) give (10, 10).
                targetX = (fRight + fLeft) / 2;
                targetY = (fBottom + fTop) / 2;
                diffX = targetX - touchX;
                diffY = targetY - touchY;
                break;
        }

        // Each offset is anchor minus touch, so adding the pair to the touch point gives back the
        // anchor.
        return new Pair<>(diffX, diffY);
    }
}
