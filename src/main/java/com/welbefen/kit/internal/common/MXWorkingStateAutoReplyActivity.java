/*
 * Edits the auto-reply setting of one working state passed in through EXTRA_EDIT_BEAN: a switch
 * turns auto-reply on or off, and a text field holds the reply. The switch listener and the text
 * watcher write straight into workingStateBean. autoApply and savedContent keep the values the
 * bean arrived with, so isChanged can tell whether anything was edited. Saving submits the bean to
 * the server and returns it to the caller as the activity result. Leaving by the title or back key
 * with unsaved edits asks for confirmation first.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;
import com.welbefen.kit.utils.ThemeUtils;

import java.io.Serializable;

import unnamed.UserService;

public class MXWorkingStateAutoReplyActivity extends BaseActivity {
    public static final String EXTRA_EDIT_BEAN = "mx_working_state_edit_bean";
    private Button saveButton;//保存
    private View contentView;//输入内容区域
    private View hintView;
    private MXThemeSwitch replySwitch;
    private EditText replyEdit;
    private MXWorkingStateBean workingStateBean;
    private boolean autoApply;
    private String savedContent;

    /**
     * Starts the editor for a result; the caller reads the edited bean from EXTRA_EDIT_BEAN when
     * RESULT_OK comes back.
     */
    public static void start(Activity activity, int requestCode, MXWorkingStateBean bean) {
        Intent intent = new Intent(activity, MXWorkingStateAutoReplyActivity.class);
        intent.putExtra(MXWorkingStateAutoReplyActivity.EXTRA_EDIT_BEAN, bean);
        activity.startActivityForResult(intent, requestCode);
    }

    private void submit(MXWorkingStateBean bean) {
        UserService userService = new UserService();
        // The first argument is true when the edited state is not the active one.
        userService.modifyWorkingState(!bean.isActived(), bean, new WBViewCallBack(this, true,
                getResources().getString(R.string.mx_warning_dialog_title),
                getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object response) {
                WBSysUtils.toast(MXWorkingStateAutoReplyActivity.this, getString(R.string.mx_working_state_save_success), Toast.LENGTH_SHORT);
                Intent intent = new Intent();
                // The bean goes back to the caller only after the server accepts it; on failure
                // the base callback handles the error and the editor stays open.
                intent.putExtra(EXTRA_EDIT_BEAN, bean);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * A non-clickable save button is shown in gray, and a clickable one in the theme's group-1
     * color.
     */
    private void updateSaveButton(boolean clickAble) {
        int normalColor = ThemeUtils.getThemeGroupColorInteger(this, "group-1");
        saveButton.setClickable(clickAble);
        if (clickAble) {
            saveButton.setTextColor(normalColor);
        } else {
            saveButton.setTextColor(getResources().getColor(R.color.gray_999999));
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (null == intent) return;
        Serializable serializable = intent.getSerializableExtra(MXWorkingStateAutoReplyActivity.EXTRA_EDIT_BEAN);
        // Keeps the incoming auto-reply values as the baseline for isChanged; without a bean the
        // baseline stays false and null.
        if (serializable != null && serializable instanceof MXWorkingStateBean) {
            workingStateBean = (MXWorkingStateBean) serializable;
            autoApply = workingStateBean.isAutoApply();
            savedContent = workingStateBean.getAutoApplyContent();
        }
    }

    /**
     * Flipping the switch always counts as a change, and the text is compared only while the
     * switch is on. Example: with saved "busy" and the field holding " busy ", the trimmed text
     * matches, so nothing has changed.
     */
    private boolean isChanged() {
        if (autoApply != replySwitch.isChecked()) return true;
        if (replySwitch.isChecked()) {
            return !TextUtils.equals(savedContent, replyEdit.getText().toString().trim());
        }
        return false;
    }

    private void showExitDialog() {
        // The positive button closes the editor and discards edits; the negative one only
        // dismisses the dialog.
        WBSysUtils.showSystemDialog(MXWorkingStateAutoReplyActivity.this, "提示", "当前编辑内容未保存，是否退出？",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false);
    }

    private void initData() {
        // Without an incoming bean, a fresh one is edited so the listeners have an object to write
        // to.
        if (workingStateBean == null) {
            workingStateBean = new MXWorkingStateBean();
        }
        // Also called from the switch listener, so it re-syncs the content and hint visibility
        // with the bean's auto-reply flag.
        if (!workingStateBean.isAutoApply()) {
            replySwitch.setChecked(false);
            contentView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        } else {
            replySwitch.setChecked(true);
            contentView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            if (workingStateBean != null && !TextUtils.isEmpty(workingStateBean.getAutoApplyContent())) {
                replyEdit.setText(workingStateBean.getAutoApplyContent());
                // Puts the cursor after the restored text.
                replyEdit.setSelection(workingStateBean.getAutoApplyContent().length());
            }
        }
    }

    private void initView() {
        saveButton = findViewById(R.id.title_right_save_button);
        saveButton.setVisibility(View.VISIBLE);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        ImageButton title_left_button = (ImageButton) findViewById(R.id.title_left_button);
        title_name.setText(R.string.mx_working_state_auto_reply_setting);
        title_left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isChanged()) {
                    finish();
                    return;
                }
                showExitDialog();
            }
        });
        replyEdit = (EditText) findViewById(R.id.etContent);
        contentView = findViewById(R.id.contentView);
        hintView = findViewById(R.id.tvHint);
        replySwitch = findViewById(R.id.switchReply);
        replySwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MXThemeSwitch view, boolean checkStatus) {
                // Save is disabled while auto-reply is on with empty text, so an empty reply can't
                // be submitted.
                if (TextUtils.isEmpty(replyEdit.getText().toString()) && checkStatus) {
                    updateSaveButton(false);
                } else {
                    updateSaveButton(true);
                }
                workingStateBean.setAutoApply(checkStatus);
                // Refreshes visibility; when the switch is on this also rewrites the field, which
                // triggers the text watcher again.
                initData();
            }
        });
        replyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The bean always holds the trimmed text, so leading and trailing spaces never
                // reach the server.
                final String trim = s.toString().trim();
                workingStateBean.setAutoApplyContent(trim);
                if (TextUtils.isEmpty(trim) && replySwitch.isChecked()) {
                    updateSaveButton(false);
                } else {
                    updateSaveButton(true);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unchanged setting just closes the editor without a request.
                if (!isChanged()) {
                    //没有变化
                    finish();
                    return;
                }
                submit(workingStateBean);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_auto_reply);
        // The bean must be read before initData, which falls back to an empty bean only when none
        // arrived; initView must come first so initData has views to fill.
        readIntent();
        initView();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when there are unsaved edits, and the confirmation dialog
        // is shown instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && isChanged()) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
