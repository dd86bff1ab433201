/*
 * Dialog that shows either a running state (spinner and text) or a finished state (icon and text),
 * with built-in cleaning and clean-done texts used when no text is given. It starts
 * non-cancelable; setCancelableOptions can relax that. Its views are bound in onCreate, so
 * setStatus works only after the dialog has been created, usually by show.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;

public class ProgressDialog2 extends Dialog {
    Context context;
    TextView messageView;
    private ProgressBar progressBar;
    private ImageView doneIcon;
    private TextView contentText;

    /**
     * Defaults to not cancelable by back press or outside touch.
     */
    public ProgressDialog2(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * true shows the spinner and hides the icon using content; false does the opposite using
     * doneContent. For example setStatus(false, "x", null) shows the icon with the clean-done
     * string because doneContent is empty.
     */
    public void setStatus(boolean isProgress, String content, String doneContent) {
        if (isProgress) {
            progressBar.setVisibility(View.VISIBLE);
            doneIcon.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(content)) {
                contentText.setText(content);
            } else {
                contentText.setText(getContext().getString(R.string.mx_cleaning));
            }

        } else {
            progressBar.setVisibility(View.GONE);
            doneIcon.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(doneContent)) {
                contentText.setText(doneContent);
            } else {
                contentText.setText(getContext().getString(R.string.mx_clean_done));
            }

        }

    }

    public void setCancelableOptions(boolean cancelable, boolean cancelableAtTouchOutSide) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelableAtTouchOutSide);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_progress_dialog);
        // Sizes the window to wrap its content in both directions.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        // These fields stay null until onCreate runs; setStatus dereferences them.
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        doneIcon = (ImageView) this.findViewById(R.id.iv_down);
        contentText = (TextView) this.findViewById(R.id.tv_content);
    }

    @Override
    public void show() {
        super.show();
    }
}
