/*
 * Full-width popup menu offering share to chat, share to circle and cancel. The two share options
 * call a ShareListener set through setListener, and every option dismisses the window afterwards.
 * Tapping the menu view itself, touching outside the window, or pressing the menu key while it is
 * shown also dismisses it. The share-to-circle option is hidden whenever the circle manager
 * reports a non-null message type.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;

/**
 * 分享菜单
 */
public class SharePopupWindow extends PopupWindow{
    private View menuView = null;
    private ShareListener listener = null;

    private Context context;

    private TextView shareToChatView = null;
    private TextView shareToCircleView = null;
    private TextView cancelView = null;

    public SharePopupWindow(Context context){
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        menuView = inflater.inflate(R.layout.mx_share_menu_layout, null);
        shareToChatView = (TextView) menuView.findViewById(R.id.share_to_chat);
        shareToCircleView = (TextView) menuView.findViewById(R.id.share_to_circle);
        cancelView = (TextView) menuView.findViewById(R.id.cancel_btn);

        // 设置弹出窗体的View
        this.setContentView(menuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.mx_popup_animation);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Outside touches dismiss the window. This works together with the background drawable set
        // below; without a background, older platform versions do not dismiss on outside touch.
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // 设置空的BitmapDrawable背景
        this.setBackgroundDrawable(new BitmapDrawable());
        // 点击菜单视图时销毁弹出框
        menuView.setClickable(true);
        menuView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });

        // The view must be focusable in touch mode to receive the key events handled by the
        // listener below.
        menuView.setFocusableInTouchMode(true);
        menuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the menu key is consumed, and only while the window is showing. Other keys
                // return false so their default handling, such as back, still runs.
                if ((keyCode == KeyEvent.KEYCODE_MENU) && (isShowing())) {
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        shareToChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享到聊天，接口回调由外部进行操作，然后dismiss掉当前 popupWindow
                if(listener != null) {
                    listener.shareToChat();
                }
                dismiss();
            }
        });

        // 圈子消息类型不为空时隐藏分享到动态
        if(MXUIEngine.getInstance().getCircleManager().getMessageType() != null){
            // GONE removes the option from the layout; its click listener is still attached below
            // but cannot be reached.
            shareToCircleView.setVisibility(View.GONE);
        }

        shareToCircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享到动态，接口回调由外部进行操作，然后dismiss掉当前 popupWindow
                if(listener != null){
                    listener.shareToCircle();
                }
                dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消，dismiss掉当前 popupWindow
                dismiss();
            }
        });
    }

    /**
     * Replaces any earlier listener. With null, the share options only dismiss the window.
     */
    public void setListener(ShareListener listener){
        this.listener = listener;
    }

    public interface ShareListener{
        public void shareToChat();
        public void shareToCircle();
    }
}
