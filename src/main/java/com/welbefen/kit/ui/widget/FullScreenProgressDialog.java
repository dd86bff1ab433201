/*
 * Swaps the stock progress dialog layout for a custom view that holds a progress bar, a text
 * indicator and a cancel button. The view is inflated and wired once in the constructor, and
 * show() installs it as the content after the base class has shown itself. setProgress and
 * setIndicator write straight to the custom widgets. A cancel press is passed to whichever
 * listener is registered at that moment.
 */
package com.welbefen.kit.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.utils.ThemeUtils;

public class FullScreenProgressDialog extends ProgressDialog {

    private ProgressBar progressBar;

    private TextView progressIndicator;

    private View dialogRoot;

    private OnUploadCancelListener onUploadCancelListener;

    private Context context;

    public FullScreenProgressDialog(Context context) {
        super(context);
        this.context = context;
        initDialog();
    }

    public FullScreenProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initDialog();
    }

    private void initDialog() {
        // The cast means the Context passed to either constructor must be an Activity; any other
        // Context makes construction fail with ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        dialogRoot = inflater.inflate(R.layout.mx_progressdialog, null);
        progressBar = (ProgressBar) dialogRoot.findViewById(R.id.progressBar);
        progressIndicator = (TextView) dialogRoot.findViewById(R.id.progressIndicator);
        Button cancelBtn = (Button) dialogRoot.findViewById(R.id.cancelBtn);
        cancelBtn.setTextColor(ThemeUtils.currentColor(context));
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener registered, pressing cancel does nothing, because the button
                // never dismisses the dialog itself.
                if (onUploadCancelListener != null) {
                    onUploadCancelListener.onCancel();
                }
            }
        });
    }

    public void setIndicator(String indicator) {
        progressIndicator.setText(indicator);
    }

    public void setOnUploadCancelListener(OnUploadCancelListener onUploadCancelListener) {
        this.onUploadCancelListener = onUploadCancelListener;
    }

    @Override
    public void setProgress(int i) {
        // Only the custom bar is updated; super is not called, so the base class's own progress
        // value stays unchanged.
        progressBar.setProgress(i);
    }

    @Override
    public void show() {
        super.show();
        // Setting the content after super.show() means the custom layout replaces the view
        // ProgressDialog builds as it is first shown.
        setContentView(dialogRoot);
    }

    public interface OnUploadCancelListener {

        public void onCancel();
    }
}
