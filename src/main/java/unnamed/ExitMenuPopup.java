/*
 * Shows an exit menu as a full-width popup inflated from a layout, with a slide animation style.
 * It closes on an outside touch, on the MENU key while showing, or when its exit item is tapped.
 * Within this class, tapping the exit item only dismisses the popup.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welbefen.kit.R;

/**
 * 退出菜单弹窗
 */

public class ExitMenuPopup extends PopupWindow {
    private View exitButton = null;
    private Context context;

    public ExitMenuPopup(Context context) {
        super(context);

        this.context = context;

        // 初始化菜单
        LayoutInflater inflater = LayoutInflater.from(context);

        // 引入窗口配置文件
        View view = inflater.inflate(R.layout.mx_system_exit_menu_layout, null);

        // 设置视图
        this.setContentView(view);
        // 设置弹窗的宽度
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置弹窗的高度
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹窗弹出和淡出的动画
        setAnimationStyle(R.style.mx_popup_animation);
        // Focus lets the popup receive key events, so the MENU listener below can fire.
        this.setFocusable(true);

        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // A non-null background is what lets outside touches dismiss the popup on older platform
        // versions.
        this.setBackgroundDrawable(new BitmapDrawable());

        // 监听菜单键
        view.setFocusableInTouchMode(true);
        // Needs the focusable-in-touch-mode call above; it consumes MENU only while showing.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (ExitMenuPopup.this.isShowing()) {
                        // 如果菜单正在显示，则按MENU键后会关闭菜单
                        ExitMenuPopup.this.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        // 获取按钮
        exitButton = view.findViewById(R.id.menu_exit);
        exitButton.setClickable(true);
        // The tap only dismisses; no other exit action runs here.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitMenuPopup.this.dismiss();
            }
        });
    }
}
