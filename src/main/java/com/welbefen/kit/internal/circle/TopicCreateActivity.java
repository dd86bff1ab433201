/*
 * Asks the user for a new topic name and returns it to the calling activity. onCreate builds the
 * title bar and input, then opens the keyboard after a short delay. The complete button returns a
 * non-empty name under "topic_name"; the back button finishes with no result set.
 */
package com.welbefen.kit.internal.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

public class TopicCreateActivity extends BaseActivity {
    /**
     * Its value 0 equals Activity.RESULT_CANCELED, so a caller tells a created topic apart by the
     * presence of the "topic_name" extra.
     */
    private static final int RESULT_CODE_TOPIC = 0;
    private EditText nameInput;
    private ImageButton leftButton;
    private MXThemeTitleBarButton rightButton;
    private TextView titleText;

    static EditText getNameInput(TopicCreateActivity topicCreateActivity) {
        return topicCreateActivity.nameInput;
    }

    /**
     * Posted to the main looper 200 ms later, after onCreate's layout and initView have assigned
     * nameInput; SHOW_FORCED opens the keyboard even though the window starts in always-hidden
     * mode.
     */
    private void showKeyboardDelayed() {
        // 延迟200ms弹出软件盘
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameInput, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    private void initView() {
        // ADJUST_NOTHING keeps the layout from resizing when the keyboard opens, and ALWAYS_HIDDEN
        // keeps it closed at window start until the delayed call opens it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleText = (TextView) findViewById(R.id.title_name);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameInput = (EditText) findViewById(R.id.searchName);
        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        titleText.setText(R.string.mx_work_circle_comment_new_topic);
        rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.mx_complete);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is not trimmed, so text of only spaces is not empty to
                // TextUtils.isEmpty and is returned as is; empty text shows a toast and keeps the
                // screen open.
                if (nameInput.getText().toString() != null && !TextUtils.isEmpty(nameInput.getText().toString())) {
                    Intent intent = new Intent();
                    intent.putExtra("topic_name", nameInput.getText().toString());
                    setResult(RESULT_CODE_TOPIC, intent);
                    finish();
                } else {
                    WBSysUtils.toast(TopicCreateActivity.this, "话题名称不能为空", Toast.LENGTH_SHORT);
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_create_topic);
        initView();
        showKeyboardDelayed();

    }
}
