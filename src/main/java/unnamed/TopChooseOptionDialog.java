/*
 * Bottom dialog offering to close a pinned item for oneself only, for everyone, or to cancel,
 * reporting the choice through an optional Listener. closeAllEnabled is read in onCreate, so it
 * must be set before the dialog is first created; later changes do not show or hide the option.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.dialog.MXBaseBottomDialog;

import java.util.Objects;

public class TopChooseOptionDialog extends MXBaseBottomDialog {
    private Listener listener;
    private boolean closeAllEnabled;

    public TopChooseOptionDialog(Context context) {
        super(context);
        //去掉dialog矩形留白部分问题
        Window window = getWindow();
        // getWindow must not return null here; the color value 0 is fully transparent, which
        // removes the default window background around the layout.
        Objects.requireNonNull(window);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    private void onSelfOnlyClicked(View v) {
        notifyChoice(true);
        dismiss();
    }

    private void onCloseAllClicked(View v) {
        notifyChoice(false);
        dismiss();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void notifyChoice(boolean self) {
        if (listener != null) {
            listener.onChoice(self);
        }
    }

    public boolean isCloseAllEnabled() {
        return closeAllEnabled;
    }

    public void setCloseAllEnabled(boolean closeAllEnabled) {
        this.closeAllEnabled = closeAllEnabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_im_message_top_choose_option);
        LinearLayout llCloseAll = findViewById(R.id.ll_im_top_close_all);
        findViewById(R.id.ll_im_top_close_self_only).setOnClickListener(this::onSelfOnlyClicked);
        // When disabled, the close-all row is hidden and gets no click handler. Every row except
        // cancel notifies the listener before dismissing.
        if (closeAllEnabled) {
            llCloseAll.setVisibility(View.VISIBLE);
            llCloseAll.setOnClickListener(this::onCloseAllClicked);
        } else {
            llCloseAll.setVisibility(View.GONE);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClicked);
    }

    public interface Listener {
        /**
         * @param self true: 只关闭自己的置顶，false: 关闭所有人的置顶
         */
        void onChoice(boolean self);
    }
}
