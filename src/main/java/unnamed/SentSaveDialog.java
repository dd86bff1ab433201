/*
 * Shows a bottom action sheet with three stacked text rows: save locally, do not save, and cancel.
 * The constructor pins the window to the bottom edge at full width, and onCreate builds the rows
 * in code rather than from a layout. The two choice rows call the listener but leave the dialog
 * open, so closing it after a choice is up to the listener; only the cancel row dismisses it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

/**
 * Bottom action sheet for where a mail account keeps sent mail: save locally, do not save, or
 * cancel.
 */
public class SentSaveDialog extends Dialog {

    private OnChoiceListener listener;

    public SentSaveDialog(@NonNull Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        super(context, R.style.ActionSheetDialogStyle);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = getWindow();
        if (null != window) {
            // Clears the decor view's padding so that the MATCH_PARENT width reaches both screen
            // edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // A y of 0 combined with bottom gravity puts the sheet flush against the bottom edge.
            lp.y = 0;
            window.setAttributes(lp);
        }
    }

    /**
     * Read at tap time; with no listener the two choices do nothing.
     */
    public void setOnChoiceListener(OnChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        addOption(content, R.string.mx_mail_account_settings_sent_save_by_local).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSaveLocally();
            }
        });
        addOption(content, R.string.mx_mail_no_save_draft_action).setOnClickListener(v -> {
            if (listener != null) {
                listener.onNoSave();
            }
        });
        // Uses dismiss rather than cancel, so an OnCancelListener on this dialog is not called
        // from this row.
        addOption(content, android.R.string.cancel).setOnClickListener(v -> dismiss());
        setContentView(content);
    }

    private TextView addOption(LinearLayout parent, int textRes) {
        TextView option = new TextView(getContext());
        // 16 dp converted to pixels by screen density and truncated; at density 3.0 this is 48 px
        // on every side, and at 1.5 it is 24 px.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        option.setPadding(padding, padding, padding, padding);
        option.setGravity(Gravity.CENTER);
        option.setText(textRes);
        parent.addView(option, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return option;
    }

    /**
     * Receives the two non-cancel choices on the main thread, each once per tap.
     */
    public interface OnChoiceListener {
        void onSaveLocally();

        void onNoSave();
    }
}
