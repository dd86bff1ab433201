/*
 * Builds its layout in code in onCreate and keeps the title, message and button text in fields.
 * The setters therefore work both before and after the dialog is shown: early values are applied
 * when onCreate runs, and later ones go straight to the views.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The modal a web page shows: a title, a message and one confirm button.
 */
public class MXWebUiDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private Button yesButton;
    /**
     * Hold the setters' values until the views exist, because onCreate runs only when the dialog
     * is first shown.
     */
    private CharSequence title;
    private String message;
    private String yesText;
    private onYesOnclickListener yesOnclickListener;

    public MXWebUiDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, since the platform rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // 16dp in pixels, for example 48 at density 3.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setPadding(0, padding, 0, padding);
        yesButton = new Button(context);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(yesButton);
        setContentView(root);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a listener set after show still works; with none set the
                // click does nothing, and the dialog is not dismissed here.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
        titleView.setText(title);
        messageView.setText(message);
        // A null text leaves the button label empty.
        if (yesText != null) {
            yesButton.setText(yesText);
        }
    }

    /**
     * The text goes to the in-layout view instead of the window title, which is removed.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setYesOnclickListener(String text, onYesOnclickListener listener) {
        this.yesText = text;
        this.yesOnclickListener = listener;
        if (yesButton != null && text != null) {
            yesButton.setText(text);
        }
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }
}
