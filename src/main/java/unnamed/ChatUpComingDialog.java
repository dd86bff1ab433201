/*
 * Builds a bottom sheet dialog that shows one pending item of a conversation through
 * MXChatUpComingView, with its cancel behaviour chosen by the caller.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import com.welbefen.kit.internal.im.view.MXChatUpComingView;

/**
 * Shows one pending item of a conversation as a card in a sheet along the bottom of the screen.
 */
public class ChatUpComingDialog extends Dialog {

    public ChatUpComingDialog(@NonNull Context context, boolean isCancelable, boolean isCancelOnTouchOutside, ChatUpComing upComing) {
        // The action-sheet style gives the sheet its look; the window attributes set below decide
        // where it sits and how wide it is.
        super(context, R.style.ActionSheetDialogStyle);
        setCancelable(isCancelable);
        setCanceledOnTouchOutside(isCancelOnTouchOutside);
        setContentView(new MXChatUpComingView(context, upComing));
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // Clearing the decor view's padding lets the content reach the screen edges instead of
            // sitting inside the window background's insets.
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
    }
}
