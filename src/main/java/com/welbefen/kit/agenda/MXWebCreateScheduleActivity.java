/*
 * Hosts MXEditScheduleView as an input overlay whose initial day comes from the
 * DATE_PARAM_KEY_NAME long extra. Its results go back as a JSON string under SCHEDULE_RESULT_KEY.
 * Every way out goes through dismissOrFinish. While the keyboard is showing, that method only
 * hides it and marks finishPending, and the keyboard watcher's callback finishes the activity once
 * the keyboard reports hidden. The watcher is built after the views are bound and released in
 * onDestroy.
 */
package com.welbefen.kit.agenda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.R;
import com.welbefen.kit.databinding.ActivityWebCreateScheduleLayoutBinding;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.EditScheduleData;

import unnamed.KeyboardHelper;
import unnamed.KeyboardStateDetector;
import unnamed.LoadingDialog;
import unnamed.RxObservable;
import unnamed.ScheduleCreateListener;
import unnamed.ValueConsumer;

/**
 * 用于H5应用的输入弹层Activity
 */
public class MXWebCreateScheduleActivity extends BaseActivity {
    public static final String SCHEDULE_RESULT_KEY = "SCHEDULE_RESULT_DATA";
    public static final String DATE_PARAM_KEY_NAME = "DATE_PARAM_KEY";

    private ActivityWebCreateScheduleLayoutBinding binding;
    private LoadingDialog keyboardWatcher;

    /**
     * Updated only by the keyboard watcher callback.
     */
    private boolean keyboardVisible = false;
    /**
     * Set when a close waits for the keyboard to hide; the watcher finishes the activity when it
     * sees that.
     */
    private boolean finishPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_create_schedule_layout);
        bindListeners();
        initData();
        setupKeyboardWatcher();
    }

    private void dismissOrFinish(View focusView){
        // With the keyboard showing, finish is deferred until the watcher reports it hidden.
        if (keyboardVisible){
            finishPending = true;
            KeyboardHelper.hideKeyboard(focusView);
        } else {
            finish();
        }
    }

    @SuppressLint({"CheckResult", "ClickableViewAccessibility"})
    private void bindListeners(){
        binding.translucentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views from intercepting the rest of this touch sequence.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                v.performClick();
                // Only the finger lift closes the activity. Returning false leaves the event
                // unconsumed.
                if (event.getAction() == MotionEvent.ACTION_UP){
                    dismissOrFinish(v);
                }
                return false;
            }
        });

        RxObservable.clicks(binding.ibClose).subscribe(new ValueConsumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                dismissOrFinish(binding.ibClose);
            }
        });

        RxObservable.clicks(binding.ibEdit).subscribe(new ValueConsumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Returns an empty EditScheduleData as JSON under the same key as a created
                // schedule.
                EditScheduleData data = new EditScheduleData();
                Intent resultIntent = new Intent();
                resultIntent.putExtra(SCHEDULE_RESULT_KEY, JSON.toJSONString(data));
                setResult(RESULT_CANCELED, resultIntent);
                dismissOrFinish(binding.ibEdit);
            }
        });

        binding.editScheduleContent.setOnCreateScheduleListener(new ScheduleCreateListener() {
            @Override
            public void onCreateSchedule(String dataString) {
                Intent resultIntent = new Intent();
                // Passes on the JSON built by the view's confirm handler unchanged.
                resultIntent.putExtra(SCHEDULE_RESULT_KEY, dataString);

                setResult(RESULT_CANCELED, resultIntent);
                dismissOrFinish(binding.editScheduleContent);
            }
        });
    }

    private void setupKeyboardWatcher(){
        LoadingDialog.KeyboardPopupBuilder builder = new LoadingDialog.KeyboardPopupBuilder(this);

        builder = builder.withDefaults();
        builder = builder.setKeyboardListener(new KeyboardStateDetector.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean visible) {
                // Keeps keyboardVisible in step so dismissOrFinish can choose between hiding and
                // finishing.
                keyboardVisible = visible;

                // Completes a close that was waiting for the keyboard to go away.
                if (!visible&&finishPending){
                    finish();
                }
            }
        });

        keyboardWatcher = builder.build();
    }

    private long getDateExtra(){
        long dateValue = 0L;
        final Intent i = getIntent();
        if (i!=null){
            // A missing extra yields 0, which setScheduleDate treats as no date.
            dateValue = i.getLongExtra(DATE_PARAM_KEY_NAME, 0);
        }

        return dateValue;
    }

    private void initData(){
        // 设置初始日程日期
        final long date = getDateExtra();
        binding.editScheduleContent.setScheduleDate(date);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a fresh layout pass of the overlay each time the activity resumes.
        binding.translucentLayout.requestLayout();
    }

    @Override
    protected void onDestroy() {
        // Releases the keyboard watcher before the superclass tears the activity down.
        final LoadingDialog dialog = keyboardWatcher;
        if (dialog!=null){
            dialog.release();
        }
        super.onDestroy();
    }
}
