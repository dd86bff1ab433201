/*
 * Shows the per-user message notification settings (new message, new mail, sound, vibration) and a
 * row that opens SystemSettingDisturbActivity. Each switch reads its initial state from LoginPrefs
 * under loginName and writes it back on change. The new-message switch gates the other rows: while
 * it is off, the tip, disturb, mail, sound and shake rows are hidden. If the chat manager reports
 * new-message notification as off, a disabled copy of the switch replaces the real one and all the
 * dependent rows are hidden. onResume refreshes the dot that flags an unsynced disturb setting.
 */
package com.welbefen.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.view.dialog.CloseMessageRemindDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

import unnamed.PreferenceUtils;
import unnamed.LoginPrefs;

public class SystemSettingMessageNotificationActivity extends RootActivity {

    private RelativeLayout disturbLayout = null;
    private RelativeLayout mailNotificationLayout;
    private RelativeLayout soundLayout;
    private RelativeLayout shakeLayout;
    private MXThemeSwitch newMessageSwitch;
    private MXThemeSwitch newMailSwitch;
    private MXThemeSwitch soundSwitch;
    private MXThemeSwitch shakeSwitch;
    private ImageButton backButton = null;
    private MXThemeSwitch disabledMessageSwitch;
    private TextView notifyTip;
    /**
     * Obtained in onCreate and used only to play a sample vibration when shaking is switched on.
     */
    private Vibrator vibrator = null;

    private String loginName = "";

    /**
     * Visible while LoginPrefs says the disturb setting still has to be synced.
     * SystemSettingDisturbActivity clears that flag after a successful upload.
     */
    private ImageView disturbReminderFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting_message_notification);
        MXCurrentUser mxCurrentUser = MXAPI.getInstance(this).currentUser();
        if (mxCurrentUser != null) {
            loginName = mxCurrentUser.getLoginName();
        }

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        TextView title = (TextView) findViewById(R.id.title_name);
        title.setText(R.string.setting_message_notification);

        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithTransition();
            }
        });

        // view init
        notifyTip = (TextView) findViewById(R.id.mx_system_setting_notify_tip);

        disturbLayout = (RelativeLayout) findViewById(R.id.message_disturb);
        disturbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemSettingMessageNotificationActivity.this,
                                           SystemSettingDisturbActivity.class);
                startActivity(intent);
            }
        });

        disturbReminderFlag = (ImageView) findViewById(R.id.message_disturb_reminder_flag);
        disturbReminderFlag.setVisibility(LoginPrefs.isDisturbSyncNeeded(this, loginName) ? View.VISIBLE : View.GONE);

        mailNotificationLayout = (RelativeLayout) findViewById(R.id.new_message_mail_notification);
        // The mail row also needs the "client_show_mail" preference. The checked-change listener
        // repeats this check, so turning new-message notify back on still respects it.
        if (PreferenceUtils.getBoolean(this, "client_show_mail")) {
            mailNotificationLayout.setVisibility(View.VISIBLE);
        } else {
            mailNotificationLayout.setVisibility(View.GONE);
        }
        soundLayout = (RelativeLayout) findViewById(R.id.notification_sound);
        shakeLayout = (RelativeLayout) findViewById(R.id.notification_shake);

        newMessageSwitch = (MXThemeSwitch) findViewById(R.id.mx_system_setting_new_message_notify);
        newMailSwitch = (MXThemeSwitch) findViewById(R.id.mx_system_setting_new_mail_notify);
        soundSwitch = (MXThemeSwitch) findViewById(R.id.mx_system_setting_sound_notify);
        shakeSwitch = (MXThemeSwitch) findViewById(R.id.mx_system_setting_shake_notify);
        disabledMessageSwitch = (MXThemeSwitch) findViewById(R.id.mx_system_setting_new_message_notify_disabled);

        // Initial states are set before any listener is attached, so these setChecked calls do not
        // write LoginPrefs back.
        if (LoginPrefs.isNewMessageNotifyEnabled(this, loginName)) {
            newMessageSwitch.setChecked(true);
        } else {
            newMessageSwitch.setChecked(false);
            notifyTip.setVisibility(View.GONE);
            disturbLayout.setVisibility(View.GONE);
            mailNotificationLayout.setVisibility(View.GONE);
            soundLayout.setVisibility(View.GONE);
            shakeLayout.setVisibility(View.GONE);
        }

        // Switching off keeps the switch on and asks for confirmation; it is unchecked once the user confirms.
        newMessageSwitch
                .setOnClickListener(view -> {
                                        // isChecked already reflects this click, so false means
                                        // the user tried to switch off. Switching on is not
                                        // intercepted here and goes straight to the checked-change
                                        // listener.
                                        if (!newMessageSwitch.isChecked()) {
                                            newMessageSwitch.setChecked(true);
                                            CloseMessageRemindDialog dialog = new CloseMessageRemindDialog(this);
                                            // uncheckNewMessageSwitch runs only from the dialog's
                                            // close callback. Its setChecked(false) is what
                                            // reaches the disabling branch of the listener below.
                                            dialog.setOnCloseNotificationListener(() -> uncheckNewMessageSwitch());
                                            dialog.show();
                                        }
                                    }

                                   );

        // Keeps LoginPrefs and row visibility in step with the switch. Enabling shows the rows
        // again but leaves the mail row hidden unless "client_show_mail" is true.
        newMessageSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MXThemeSwitch view, boolean isChecked) {
                if (isChecked) {
                    LoginPrefs.enableNewMessageNotify(SystemSettingMessageNotificationActivity.this, loginName);
                    notifyTip.setVisibility(View.VISIBLE);
                    disturbLayout.setVisibility(View.VISIBLE);
                    soundLayout.setVisibility(View.VISIBLE);
                    shakeLayout.setVisibility(View.VISIBLE);
                    if (PreferenceUtils.getBoolean(SystemSettingMessageNotificationActivity.this, "client_show_mail")) {
                        mailNotificationLayout.setVisibility(View.VISIBLE);
                    } else {
                        mailNotificationLayout.setVisibility(View.GONE);
                    }
                } else {
                    LoginPrefs.disableNewMessageNotify(SystemSettingMessageNotificationActivity.this, loginName);
                    notifyTip.setVisibility(View.GONE);
                    disturbLayout.setVisibility(View.GONE);
                    mailNotificationLayout.setVisibility(View.GONE);
                    soundLayout.setVisibility(View.GONE);
                    shakeLayout.setVisibility(View.GONE);
                }
            }
        });
        // Called after the initial check state and the listeners are set, so the disabled copy
        // mirrors the stored state of the real switch.
        updateNotifySettingsVisibility();

        if (LoginPrefs.isNewMailNotifyEnabled(this, loginName)) {
            newMailSwitch.setChecked(true);
        } else {
            newMailSwitch.setChecked(false);
        }
        newMailSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MXThemeSwitch view, boolean isChecked) {
                if (isChecked) {
                    LoginPrefs.enableNewMailNotify(SystemSettingMessageNotificationActivity.this, loginName);
                } else {
                    LoginPrefs.disableNewMailNotify(SystemSettingMessageNotificationActivity.this, loginName);
                }
            }
        });

        if (LoginPrefs.isSoundNotifyEnabled(this, loginName)) {
            soundSwitch.setChecked(true);
        } else {
            soundSwitch.setChecked(false);
        }
        soundSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MXThemeSwitch view, boolean isChecked) {
                if (isChecked) {
                    LoginPrefs.enableSoundNotify(SystemSettingMessageNotificationActivity.this, loginName);
                } else {
                    LoginPrefs.disableSoundNotify(SystemSettingMessageNotificationActivity.this, loginName);
                }
            }
        });

        if (LoginPrefs.isShakeNotifyEnabled(this, loginName)) {
            shakeSwitch.setChecked(true);
        } else {
            shakeSwitch.setChecked(false);
        }
        shakeSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MXThemeSwitch view, boolean isChecked) {
                if (isChecked) {
                    // Vibrator pattern: wait 300 ms, vibrate 300 ms, pause 300 ms, vibrate 300 ms.
                    // Repeat index -1 plays it once. The sample plays before the preference is
                    // written.
                    long[] pattern = new long[] { 300L, 300L, 300L, 300L };
                    vibrator.vibrate(pattern, -1);
                    LoginPrefs.enableShakeNotify(SystemSettingMessageNotificationActivity.this, loginName);
                } else {
                    LoginPrefs.disableShakeNotify(SystemSettingMessageNotificationActivity.this, loginName);
                }
            }
        });
    }

    private void updateNotifySettingsVisibility() {
        // Reads the chat manager's own notify flag, which is separate from the per-user LoginPrefs
        // value read in onCreate.
        boolean notifyState = MXUIEngine.getInstance().getChatManager().isNotifyNewMessage(this);
        if (!notifyState) {
            // The copy is disabled, so it only displays the state. With the real switch hidden,
            // the user cannot change new-message notify here while this flag is off. This method
            // has no branch that shows the rows again, and it is called only from onCreate.
            disabledMessageSwitch.setEnabled(false);
            disabledMessageSwitch.setChecked(newMessageSwitch.isChecked());
            disabledMessageSwitch.setVisibility(View.VISIBLE);

            newMessageSwitch.setVisibility(View.GONE);
            notifyTip.setVisibility(View.GONE);
            disturbLayout.setVisibility(View.GONE);
            mailNotificationLayout.setVisibility(View.GONE);
            soundLayout.setVisibility(View.GONE);
            shakeLayout.setVisibility(View.GONE);
        }
    }

    private void uncheckNewMessageSwitch() {
        newMessageSwitch.setChecked(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves with the activity's transition, the same as the title back button. false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithTransition();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every return, so coming back from SystemSettingDisturbActivity after a
        // successful sync hides the dot.
        disturbReminderFlag.setVisibility(LoginPrefs.isDisturbSyncNeeded(this, loginName) ? View.VISIBLE : View.GONE);
    }
}
