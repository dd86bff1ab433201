/*
 * Shows a bitmap snapshot of a view in its own application window over the view's screen position,
 * then lets callers drag it with global touch coordinates. show removes any earlier snapshot and
 * captures the view's drawing cache into an ImageView. It then adds that ImageView through the
 * WindowManager and records where the touch fell relative to the view's top-left corner. moveTo
 * reuses those layout params and that offset, and hide removes the window; moveTo does nothing
 * until show has run.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 该类是一个悬浮窗口，显示视图的截图，并可在全局坐标系中随触摸位置移动。
 */
public class FloatingViewWindow {
    private WindowManager windowManager;
    private View floatingView;
    private WindowManager.LayoutParams layoutParams;
    private int touchOffsetX, touchOffsetY;

    /**
     * The window borrows the source view's window token, so the view must be attached. TOP|LEFT
     * gravity makes x and y absolute offsets from the screen's top-left, and NOT_TOUCH_MODAL lets
     * touches outside the snapshot reach windows behind it.
     */
    private WindowManager.LayoutParams createLayoutParams(final View optionalView) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();


        params.token = optionalView.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    public View getFloatingView() {
        return floatingView;
    }

    protected View createSnapshot(View view) {



        ImageView mCacheImageView = new ImageView(view.getContext());

        // Destroying the old cache first forces a fresh bitmap of the view's current state. If no
        // bitmap is produced, the ImageView is still returned, only empty.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap drawingCache = view.getDrawingCache();
        if (drawingCache != null && !drawingCache.isRecycled()) {

            mCacheImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mCacheImageView.setImageBitmap(drawingCache);
        }
        return mCacheImageView;
    }

    public void moveTo(int gX, int gY) {
        if (floatingView == null) {
            return;
        }
        // Subtracting the offset keeps the touched point under the finger: a view at (100,200)
        // touched at (130,260) gives offset (30,60), so moveTo(500,500) puts the window at
        // (470,440).
        layoutParams.x = gX - touchOffsetX;
        layoutParams.y = gY - touchOffsetY;
        windowManager.updateViewLayout(floatingView, layoutParams);

    }

    /**
     * 悬浮窗口显示在全局坐标系中
     */
    public void show(View view, float gX, float gY, float scale) {
        hide();
        floatingView = createSnapshot(view);


        windowManager = (WindowManager) floatingView.getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = createLayoutParams(view);

        // Only the size is scaled; the window's top-left still starts at the view's unscaled
        // screen position.
        layoutParams.width = (int) (view.getWidth() * scale);
        layoutParams.height = (int) (view.getHeight() * scale);

        int[] position = getScreenLocation(view);
        layoutParams.x = position[0];
        layoutParams.y = position[1];

        windowManager.addView(floatingView, layoutParams);
        touchOffsetX = (int) (gX - position[0]);
        touchOffsetY = (int) (gY - position[1]);

    }


    public void hide() {
        if (floatingView == null || windowManager == null) {
            return;
        }

        windowManager.removeView(floatingView);
        floatingView = null;

    }

    protected int[] getScreenLocation(View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }
}
