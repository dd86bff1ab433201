/*
 * Lets the current user pick one of three do-not-disturb modes (all day, night, none), stores the
 * choice per login name in LoginPrefs and sends it to the server through MXAPI.disturbSet.
 * onCreate wires three row listeners, and each one moves the check drawable, writes the local code
 * and sends the server code. It then restores the check mark from the stored code. If LoginPrefs
 * marks the setting as not yet synced, it asks the user to upload it. The local and server codes
 * differ: locally all day, night and none are 2, 1 and 0, while the server gets 1, 2 and 0.
 * readDisturbMode converts between the two for the sync dialog.
 */
package com.welbefen.client.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.LoginPrefs;

public class SystemSettingDisturbActivity extends RootActivity {

    private LinearLayout allDayLayout = null;
    private LinearLayout nightLayout = null;
    private LinearLayout noneLayout = null;

    private TextView allDayCheck = null;
    private TextView nightCheck = null;
    private TextView noneCheck = null;

    private ImageButton backButton = null;

    /**
     * Stays at its initial value when no current user is available; every LoginPrefs call on this
     * screen uses it as the per-user key.
     */
    private String loginName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting_message_disturb);
        MXCurrentUser mxCurrentUser = MXAPI.getInstance(this).currentUser();
        if (mxCurrentUser != null) {
            loginName = mxCurrentUser.getLoginName();
        }

        TextView title = (TextView) findViewById(R.id.title_name);
        title.setText(R.string.setting_message_disturb);

        allDayLayout = (LinearLayout) findViewById(R.id.disturb_all_day);
        nightLayout = (LinearLayout) findViewById(R.id.disturb_night);
        noneLayout = (LinearLayout) findViewById(R.id.disturb_none);

        allDayCheck = (TextView) findViewById(R.id.disturb_all_day_check);
        nightCheck = (TextView) findViewById(R.id.disturb_night_check);
        noneCheck = (TextView) findViewById(R.id.disturb_none_check);

        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All-day row: only this check shows the select drawable. The local code 2 is written
        // before the request, so the screen keeps the choice even if the server call fails. The
        // server receives 1.
        allDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.client_common_select, 0);
                nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                LoginPrefs.setDisturbMode(SystemSettingDisturbActivity.this, loginName, 2);

                // onSuccess is empty and onFailure defers to the base callback, so neither outcome
                // changes the stored code or the sync flag.
                MXAPI.getInstance(SystemSettingDisturbActivity.this).disturbSet(1, new MXRequestCallBack(
                        SystemSettingDisturbActivity.this) {
                    @Override
                    public void onFailure(MXError error) {
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String result) {
                    }
                });
            }
        });

        // Night row: stored locally as 1 but sent to the server as 2, the reverse of the all-day
        // codes.
        nightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.client_common_select, 0);
                noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                LoginPrefs.setDisturbMode(SystemSettingDisturbActivity.this, loginName, 1);

                MXAPI.getInstance(SystemSettingDisturbActivity.this).disturbSet(2, new MXRequestCallBack(
                        SystemSettingDisturbActivity.this) {
                    @Override
                    public void onFailure(MXError error) {
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String result) {
                    }
                });

            }
        });

        // None row: the code is 0 both locally and on the server.
        noneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.client_common_select, 0);

                LoginPrefs.setDisturbMode(SystemSettingDisturbActivity.this, loginName, 0);

                MXAPI.getInstance(SystemSettingDisturbActivity.this).disturbSet(0, new MXRequestCallBack(
                        SystemSettingDisturbActivity.this) {
                    @Override
                    public void onFailure(MXError error) {
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String result) {
                    }
                });
            }
        });

        // Restores the check mark from the stored local code. Any value other than 0 or 1,
        // including 2, falls to the default branch and marks all day.
        int disturb = LoginPrefs.getDisturbMode(this, loginName);
        switch (disturb) {
        case 0:
            allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.client_common_select, 0);
            break;
        case 1:
            allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.client_common_select, 0);
            noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            break;
        default:
            allDayCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.client_common_select, 0);
            nightCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            noneCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            break;
        }

        // Runs after the listeners and check marks are set, so the stored mode is already shown
        // behind the dialog.
        showSyncDisturbStateDialog();

    }

    // Maps the locally stored mode to the value sent to the server.
    private int readDisturbMode() {
        // Example: stored 2 (all day) gives 1, stored 1 (night) gives 2 and stored 0 gives 0. Any
        // other stored value also takes the else branch and gives 2.
        int mode = 0;
        int disturb = LoginPrefs.getDisturbMode(this, loginName);
        if (disturb == 0) {
            mode = 0;
        } else if (disturb == 2) {
            mode = 1;
        } else {
            mode = 2;
        }

        return mode;
    }

    /**
     * Offers to upload the stored mode only when LoginPrefs says the server copy still needs
     * syncing. Otherwise it logs and returns without a dialog.
     */
    private void showSyncDisturbStateDialog() {
        boolean needSync = LoginPrefs.isDisturbSyncNeeded(this, loginName);
        if (!needSync) {
            MXLog.log("mxdebug", "[SystemSettingDisturbActivity] [showSyncDisturbStateDialog] disturb setting already snyc and return!");
            return;
        }

        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.mx_settting_notification_disturb_new_message));
        builder.setPositiveButton(getResources().getString(R.string.mx_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MXAPI mxapi = MXAPI.getInstance(SystemSettingDisturbActivity.this);
                        // Sends the converted local code. Only success clears the sync flag and
                        // shows the toast. On failure only a log line is written, so the flag
                        // stays set and the dialog appears again the next time this screen is
                        // created.
                        mxapi.disturbSet(readDisturbMode(), new MXRequestCallBack(SystemSettingDisturbActivity.this) {
                            @Override
                            public void onSuccess(String result) {
                                MXLog.log("mxdebug", "[SystemSettingDisturbActivity] [showSyncDisturbStateDialog] sync local disturb settting to server succeed!");
                                LoginPrefs.setDisturbSyncNeeded(SystemSettingDisturbActivity.this, loginName, false);
                                Toast.makeText(SystemSettingDisturbActivity.this, SystemSettingDisturbActivity.this.getResources().getString(R.string.mx_settting_notification_disturb_sync_result), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(MXError error) {
                                MXLog.log("mxdebug", "[SystemSettingDisturbActivity] [showSyncDisturbStateDialog] sync local disturb settting succeed to server failed!");
                            }
                        });
                        // Dismisses right after the request is issued, without waiting for either
                        // callback.
                        dialog.dismiss();
                    }
                });

        builder.create();
        // Not cancelable, so back and outside touches do not close it; the positive button is the
        // only way shown to dismiss it.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen. false is returned for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
