/*
 * Builds a dialog in code with one text field and an OK button. Tapping OK passes non-empty text
 * to the listener as a white ImageText and closes the dialog either way. The field is cleared each
 * time the dialog is shown, so a dialog reused after dismissal starts empty.
 */
package com.welbefen.kit.internal.core.image.edit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import unnamed.ImageText;

/**
 * Asks for the text to put on the image; the listener gets it (in white) when confirmed.
 */
public class TextInputDialog extends Dialog {

    public interface Listener {
        void onTextConfirmed(ImageText text);
    }

    private final Listener listener;
    private EditText editText;

    public TextInputDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sixteen dp converted to pixels for the current screen density, used as padding on all
        // four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getContext().getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        editText = new EditText(getContext());
        layout.addView(editText);
        Button done = new Button(getContext());
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            String text = editText.getText().toString();
            // Empty text or a missing listener only closes the dialog; nothing is added.
            if (!TextUtils.isEmpty(text) && listener != null) {
                listener.onTextConfirmed(new ImageText(text, Color.WHITE));
            }
            dismiss();
        });
        layout.addView(done);
        setContentView(layout);
    }

    @Override
    public void show() {
        super.show();
        // super.show runs onCreate on first display, so editText is normally set by now. Clearing
        // it after show also wipes text left from an earlier use.
        if (editText != null) {
            editText.setText("");
        }
    }
}
