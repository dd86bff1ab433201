/*
 * About screen that shows the app version, an optional ICP record line and a row for checking for
 * updates. onCreate starts an upgrade check when online, and its callback stores upgradeInfo and
 * makes newFlag visible only when an upgrade is needed and the upgrade URL is non-empty.
 * checkForUpdate treats a GONE newFlag as "no new version", so a tap made offline or before the
 * callback has shown the flag reports no update.
 */
package com.welbefen.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.upgrade.AppUpgradeInfo;
import com.welbefen.kit.plugin.web.MXWebActivity;

import unnamed.ActivityCallbackBase;
import unnamed.AppUpdateChecker;
import unnamed.AppUtils;
import unnamed.PreferenceUtils;

public class SystemAboutActivity extends RootActivity implements View.OnClickListener {

    /**
     * Its visibility doubles as state: only the upgrade callback makes it visible, and
     * checkForUpdate reads it back.
     */
    private TextView newFlag = null;

    private AppUpgradeInfo upgradeInfo = null;

    private String upgradeUrl = null;

    private TextView icpView;

    private void initView() {

        ((TextView) findViewById(R.id.title_name)).setText(R.string.setting_about);
        ImageButton backButton = (ImageButton) findViewById(R.id.title_left_button);
        TextView version = (TextView) findViewById(R.id.version_code);
        newFlag = (TextView) findViewById(R.id.newflag);
        LinearLayout functionIntroduction = (LinearLayout) findViewById(R.id.function_introdution);
        View functionIntroductionLine = findViewById(R.id.function_introdution_divide);
        LinearLayout checkNewVersion = (LinearLayout) findViewById(R.id.check_new_version);
        icpView = (TextView) findViewById(R.id.mx_icp_view);
        String current_version_str = getResources().getString(R.string.current_version);
        // The label is the current_version string followed directly by the stored version name.
        version.setText(current_version_str.concat(PreferenceUtils.getVersionName(SystemAboutActivity.this)));
        backButton.setOnClickListener(this);
        checkNewVersion.setOnClickListener(this);
        // A missing or empty ICP record hides the view; otherwise the record is shown, and tapping
        // it opens the record-query page in MXWebActivity.
        String icpRecord = PreferenceUtils.getConfigString(this, "app_client_icp_record");
        if(TextUtils.isEmpty(icpRecord)){
            icpView.setVisibility(View.GONE);
        }else {
            icpView.setVisibility(View.VISIBLE);
            icpView.setText(icpRecord);
            icpView.setOnClickListener((v)-> MXWebActivity.loadUrl(this, "https://beian.miit.gov.cn/#/recordQuery"));
        }
    }

    /**
     * Checks in order: network first, then the new-version flag, and only then the upgrade dialog
     * built from the stored upgradeInfo.
     */
    public void checkForUpdate() {
        if (!AppUtils.isNetworkConnected(SystemAboutActivity.this)) {
            AppUtils.showToastResource(SystemAboutActivity.this,
                    R.string.upgrade_network_disable, Toast.LENGTH_SHORT);
            return;
        }

        if (newFlag.getVisibility() == View.GONE) {
            AppUtils.showToastMessage(this, getString(R.string.upgrade_no_new_version), Toast.LENGTH_SHORT);
            return;
        }

        AppUtils.scheduleUpgradeDialog(SystemAboutActivity.this, upgradeInfo);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.check_new_version) {
            checkForUpdate();
        } else if (id == R.id.title_left_button) {
            finishWithTransition();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_about);
        initView();
        // Offline, no check is started and newFlag keeps whatever visibility the layout gives it.
        if (AppUtils.isNetworkConnected(SystemAboutActivity.this)) {
            String appClientId = PreferenceUtils.getConfigString(SystemAboutActivity.this, "client_app_client_id");
            new AppUpdateChecker().checkUpgrade(SystemAboutActivity.this, appClientId,
                    PreferenceUtils.getVersionCode(SystemAboutActivity.this), false, new ActivityCallbackBase(SystemAboutActivity.this) {
                        @Override
                        public void onSuccess(Object data) {
                            upgradeInfo = (AppUpgradeInfo) data;
                            // No upgrade needed: upgradeInfo is still stored, but the flag is left
                            // alone.
                            if (!upgradeInfo.isNeedUpgrade()) {
                                return;
                            }
                            upgradeUrl = upgradeInfo.getUpgrade_url();
                            // A null or empty URL also leaves the flag hidden, so checkForUpdate
                            // then reports no new version.
                            if (upgradeUrl != null && !"".equals(upgradeUrl)) {
                                newFlag.setVisibility(View.VISIBLE);
                            }

                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back uses the same finishWithTransition as the title button; false is returned for
            // every key.
            finishWithTransition();
        }
        return false;
    }

}
