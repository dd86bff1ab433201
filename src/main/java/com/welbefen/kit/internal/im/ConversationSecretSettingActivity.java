/*
 * Settings screen with one switch for secret-chat password protection, stored per login name. The
 * switch is usable only when getPwdEntryType reports an unlock method (non-zero). Turning
 * protection on stores it at once. Turning it off first requires passing the auth prompt, and a
 * failed prompt flips the switch back on. When no unlock method exists, the tip text carries a
 * link that opens the gesture-password screen. onResume re-reads the stored flag and the unlock
 * method, so returning from that screen updates both the switch and the tip.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

public class ConversationSecretSettingActivity extends BaseActivity {

    /**
     * Stays null if there is no current user. It is the key passed to every preference and
     * password-helper call here.
     */
    private String loginName = null;
    private MXThemeSwitch switchBtn;
    private TextView tipTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_secret_setting);
        ActivityManager.getActivityManager().pushActivity2Stack(this);

        ImageButton backButton = (ImageButton) findViewById(R.id.title_left_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationSecretSettingActivity.this.finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_conversation_secret_setting_title);

        MXCurrentUser mxCurrentUser = MXAPI.getInstance(this).currentUser();
        if (mxCurrentUser != null)
            loginName = mxCurrentUser.getLoginName();

        switchBtn = findViewById(R.id.switch_conversation_secret_setting);

        // Every check change routes through applyProtection, which may revert the switch itself.
        switchBtn.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MXThemeSwitch mxSwitch, boolean isOn) {
                applyProtection(isOn);
            }
        });

        tipTV = findViewById(R.id.mx_open_password_protection_tip);
        refreshTip();
    }

    @Override
    protected void onResume() {
        super.onResume();
        switchBtn.setChecked(MXSharePreferenceEngine.isOpenSecretPasswordProtection(ConversationSecretSettingActivity.this, loginName));
        // Disabled whenever no unlock method is configured, so protection cannot be turned on
        // without one.
        switchBtn.setEnabled(PasswordEntryHelper.getInstance().getPwdEntryType(this, loginName) != 0);
        refreshTip();
    }

    private void applyProtection(boolean apply) {
        if (apply) {
            //判断是否有解锁方式,若没有
            if (PasswordEntryHelper.getInstance().getPwdEntryType(ConversationSecretSettingActivity.this, loginName) == 0) {
                switchBtn.setChecked(false);
                switchBtn.setEnabled(false);
                return;
            }
            switchBtn.setEnabled(true);
            switchBtn.setChecked(true);
            MXSharePreferenceEngine.turnOnSecretPasswordProtection(ConversationSecretSettingActivity.this, loginName, true);
            tipTV.setText(R.string.mx_conversation_secret_setting_open_tips);
        } else {
            //先验证.
            PasswordEntryHelper.getInstance().showCommonAuthPasswordEntry(
                    ConversationSecretSettingActivity.this, loginName, MXConstants.MXScreenlock.PWD_SCREEN_MODE_FREE,
                    -1, FingerIdentifyDialog.DialogType.CLOSE_SECRET_CHAT_PROTECTION, new AppCenterManager.AppAuthRequestListener() {
                        @Override
                        public void onSuccess() {
                            //关闭密码保护
                            switchBtn.setChecked(false);
                            MXSharePreferenceEngine.turnOnSecretPasswordProtection(ConversationSecretSettingActivity.this, loginName, false);
                            //判断是否有解锁方式
                            if (PasswordEntryHelper.getInstance().getPwdEntryType(ConversationSecretSettingActivity.this, loginName) != 0)
                                tipTV.setText(R.string.mx_conversation_secret_setting_open_tips);
                            else {
                                // Same tip-building logic as refreshTip, run after protection is
                                // turned off.
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.mx_conversation_secret_setting_close_tips));
                                int startIndex;
                                int endIndex;
                                if (WindowUtils.isChinseLanguage(ConversationSecretSettingActivity.this)) {
                                    startIndex = spannableStringBuilder.toString().indexOf("，") + 1;
                                    endIndex = spannableStringBuilder.length();
                                } else {
                                    startIndex = spannableStringBuilder.toString().indexOf("\"") + 1;
                                    endIndex = spannableStringBuilder.toString().lastIndexOf("\"");
                                }
                                spannableStringBuilder.setSpan(new GesturePasswordSpan(), startIndex,
                                        endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                tipTV.setMovementMethod(LinkMovementMethod.getInstance());
                                tipTV.setText(spannableStringBuilder);
                                tipTV.setHighlightColor(getResources().getColor(android.R.color.transparent));
                            }
                        }

                        @Override
                        public void onFailure() {
                            // A failed or cancelled check restores the switch to on; the stored
                            // flag was never changed.
                            switchBtn.setChecked(true);
                        }
                    }, true);
        }
    }

    /**
     * Sets the plain open-tips text when an unlock method exists. Otherwise it builds the
     * close-tips text with a clickable span.
     */
    private void refreshTip() {
        //判断是否有解锁方式
        if (PasswordEntryHelper.getInstance().getPwdEntryType(ConversationSecretSettingActivity.this, loginName) != 0)
            tipTV.setText(R.string.mx_conversation_secret_setting_open_tips);
        else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.mx_conversation_secret_setting_close_tips));
            int startIndex;
            int endIndex;
            if (WindowUtils.isChinseLanguage(ConversationSecretSettingActivity.this)) {
                // In Chinese, the span runs from just after the first full-width comma to the end.
                // Otherwise it covers the text between the first and last double quotes. indexOf
                // returns -1 when the marker is absent, so the start then falls back to 0.
                startIndex = spannableStringBuilder.toString().indexOf("，") + 1;
                endIndex = spannableStringBuilder.length();
            } else {
                startIndex = spannableStringBuilder.toString().indexOf("\"") + 1;
                endIndex = spannableStringBuilder.toString().lastIndexOf("\"");
            }
            spannableStringBuilder.setSpan(new GesturePasswordSpan(), startIndex,
                    endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what makes the ClickableSpan respond to taps. The transparent
            // highlight color hides the tap background.
            tipTV.setMovementMethod(LinkMovementMethod.getInstance());
            tipTV.setText(spannableStringBuilder);
            tipTV.setHighlightColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Opens the gesture-password settings screen, and draws the link in the theme color without an
     * underline.
     */
    class GesturePasswordSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            ConversationSecretSettingActivity.this.startActivity(new Intent(ConversationSecretSettingActivity.this, SystemSettingGesturePasswordActivity.class));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(MXThemeSkinPreferenceUtil.getThemeColor(ConversationSecretSettingActivity.this));
            ds.setUnderlineText(false);
        }
    }
}
