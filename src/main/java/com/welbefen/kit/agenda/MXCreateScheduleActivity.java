/*
 * Lets the user turn optional conversation text into a schedule entry. The edit view hands back
 * JSON, which is parsed into AddScheduleData, mapped to MXAddScheduleParams and sent with
 * BacklogRequester.addBacklog. Closing is keyboard-aware: when the keyboard is up, the exit paths
 * set exitPending and hide it, and the keyboard listener installed by initPopup finishes the
 * activity once the keyboard reports hidden. keyboardVisible and exitPending are the state shared
 * between the touch, back, success and keyboard callbacks.
 */
package com.welbefen.kit.agenda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.R;
import com.welbefen.kit.databinding.ActivityCreateScheduleLayoutBinding;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.AddScheduleData;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.BacklogRequester;
import unnamed.KeyboardHelper;
import unnamed.KeyboardStateDetector;
import unnamed.LoadingDialog;
import unnamed.MXAddScheduleParams;
import unnamed.ScheduleCreateListener;

public class MXCreateScheduleActivity extends BaseActivity {
    private static final String conversationTextKey = "CONVERSATION_TEXT_MESSAGE_KEY";

    /**
     * Set when a close is requested while the keyboard is open; the keyboard listener acts on it.
     */
    private boolean exitPending = false;
    private LoadingDialog popup;
    private boolean keyboardVisible = false;
    private ActivityCreateScheduleLayoutBinding binding;
    /**
     * Time of the last accepted submission in epoch milliseconds; the starting value of 0 lets the
     * first submission through.
     */
    private long lastSubmitTime = 0L;

    public static void start(Activity activity, String text) {
        Intent intent = new Intent(activity, MXCreateScheduleActivity.class);
        // The extra is left out for null or empty text, so getStringExtra returns null in
        // onCreate.
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(conversationTextKey, text);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_create_schedule_layout);
        binding.editScheduleContent.setScheduleTextMessage(getIntent().getStringExtra(conversationTextKey));
        bindListeners();
        // The popup's listener is the only writer of keyboardVisible, so until the popup is built
        // the exit paths treat the keyboard as hidden.
        initPopup();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super so the popup window does not outlive the activity.
        if (popup != null) {
            popup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.translucentLayout.requestLayout();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        binding.translucentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from intercepting the rest of this gesture.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                v.performClick();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Hide the keyboard first; the activity finishes once it is hidden
                    if (keyboardVisible) {
                        exitPending = true;
                        KeyboardHelper.hideKeyboard(v);
                    } else {
                        finish();
                    }
                }
                // Returning false leaves the event to the view's own touch handling.
                return false;
            }
        });

        binding.ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardVisible) {
                    exitPending = true;
                    KeyboardHelper.hideKeyboard(v);
                } else {
                    finish();
                }
            }
        });

        binding.editScheduleContent.setOnCreateScheduleListener(new ScheduleCreateListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onCreateSchedule(String json) {
                // Submissions within 1000 ms of the last accepted one are dropped: with the last
                // at 5000, a tap at 5800 gives 800 and is ignored, while one at 6001 goes through.
                if (System.currentTimeMillis() - lastSubmitTime <= 1000) {
                    return;
                }
                lastSubmitTime = System.currentTimeMillis();
                AddScheduleData addScheduleData = JSON.parseObject(json, AddScheduleData.class);
                AddScheduleData.ScheduleContent value = addScheduleData.getValue();
                MXAddScheduleParams params = new MXAddScheduleParams();
                // Integer division turns milliseconds into whole seconds: 12,345 ms becomes 12.
                params.setCreateAt(System.currentTimeMillis() / 1000);
                params.setTitle(value.getText());
                // A date of 0 means no date was picked, so taskDate stays unset; otherwise the
                // value is read as epoch milliseconds and formatted as yyyy-MM-dd in the default
                // time zone.
                if (value.getDate() != 0) {
                    params.setTaskDate(formatDate(value.getDate(), new SimpleDateFormat("yyyy-MM-dd")));
                }
                params.toString();
                BacklogRequester.addBacklog(params, new WBViewCallBack(MXCreateScheduleActivity.this, false, null, null) {

                    @Override
                    public void success(Object obj) {
                        // Uses the same keyboard-aware close as the back button, then shows a
                        // success toast.
                        if (keyboardVisible) {
                            exitPending = true;
                            KeyboardHelper.hideKeyboard(binding.editScheduleContent);
                        } else {
                            finish();
                        }
                        String scheduleSuccess = context.getResources().getString(R.string.mx_create_schedule_success);
                        WBSysUtils.toast(context, scheduleSuccess, Toast.LENGTH_SHORT);
                    }
                });
            }
        });

    }

    private void initPopup() {
        popup = new LoadingDialog.KeyboardPopupBuilder(this).withDefaults().setKeyboardVisibilityListener(new KeyboardStateDetector.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean visible) {
                keyboardVisible = visible;
                // Finishes only for a hide that follows a close request, so an ordinary keyboard
                // dismissal keeps the screen open.
                if (!visible && exitPending) {
                    finish();
                }
            }
        }).build();
    }

    /**
     * Formats epoch milliseconds with the format instance the caller supplies.
     */
    public String formatDate(long time, @NonNull DateFormat pattern) {
        return pattern.format(new Date(time));
    }

}
