/*
 * Caption editor: it reads an optional starting text and colour from "edit_text_str" and
 * "edit_text_color", shows them in an EditText and asks for the soft keyboard after 500 ms. The
 * colour seek bar updates both the field's text colour and the colour that is returned. OK with
 * non-empty text returns both values under the same keys with RESULT_OK, empty text only shows a
 * toast, and cancel returns RESULT_CANCELED. Both exits hide the keyboard before finishing.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.view.CustomSeekBar;

public class ConversationDrawTextItemActivity extends BaseActivity implements android.view.View.OnClickListener {

    private EditText textEdit;
    private TextView cancelButton;
    private TextView okButton;
    /**
     * Seeded from the intent, overwritten by each seek bar pick, and returned on OK.
     */
    private int color;
    private CustomSeekBar colorSeekBar;

    /**
     * Null when the caller sends no text, as the add-text launches do.
     */
    private String text;

    private void hideKeyboard() {
        // The null check covers calls made before initView has found the field.
        if (textEdit != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(textEdit.getWindowToken(), 0);
        }
    }

    private void initView() {
        cancelButton = (TextView) findViewById(R.id.edit_item_cancel);
        cancelButton.setOnClickListener(this);
        okButton = (TextView) findViewById(R.id.edit_item_ok);
        okButton.setOnClickListener(this);
        textEdit = (EditText) findViewById(R.id.edt_text);
        textEdit.setText(text);
        textEdit.setTextColor(color);
        textEdit.requestFocus();

        // The keyboard request is posted to the main looper 500 ms later instead of being made
        // directly after requestFocus.
        Handler hand = new Handler(getMainLooper());
        hand.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textEdit, InputMethodManager.SHOW_FORCED);
            }
        }, 500);

        colorSeekBar = (CustomSeekBar) findViewById(R.id.color_seekbar);
        colorSeekBar.setOnColorSeekListener(new CustomSeekBar.OnColorSeekListener() {
            @Override
            public void onColorSelected(int colorValue) {
                color = colorValue;
                textEdit.setTextColor(color);
            }
        });

    }

    /**
     * 处理传过来的参数
     */
    private void handleIntentData() {
        // A missing colour falls back to colorpicker_red, the same default the drawing screen uses
        // for its pen.
        color = getIntent().getIntExtra("edit_text_color", getResources().getColor(R.color.colorpicker_red));
        text = getIntent().getStringExtra("edit_text_str");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_drawtext_item);
        // Must precede initView, which copies text and color into the field.
        handleIntentData();
        initView();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Keeps the display on while this window is showing.
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_item_cancel) {
            setResult(RESULT_CANCELED, new Intent());
            hideKeyboard();
            finish();
        } else if (id == R.id.edit_item_ok) {

            // Only an empty string is rejected; whitespace-only text passes TextUtils.isEmpty and
            // is returned.
            if (TextUtils.isEmpty(textEdit.getText().toString())) {
                WBSysUtils.toast(ConversationDrawTextItemActivity.this, "请输入文字", Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent();
                intent.putExtra("edit_text_str", textEdit.getText().toString());
                // The colour is the last seek bar pick, or the incoming colour if none was made.
                intent.putExtra("edit_text_color", color);
                setResult(RESULT_OK, intent);
                hideKeyboard();
                finish();
            }
        }

    }
}
