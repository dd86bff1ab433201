/*
 * Popup window that takes focus and closes when the user touches outside it.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class ContentPopupWindow extends PopupWindow {
    public ContentPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);

        setContentView(contentView);
        setFocusable(true);
        // 设置点击窗口外部消失
        setOutsideTouchable(true);
        // Outside-touch dismissal on a PopupWindow relies on a background drawable being set, so
        // an empty bitmap drawable is used.
        setBackgroundDrawable(new BitmapDrawable());
    }
}
