/*
 * Shows the About screen: it fills in the title and current version, wires the back button, the
 * agreement and policy links and the check-new-version row, and, when the preference flag allows
 * and the network is up, starts an upgrade check while the screen is created. The check's callback
 * stores the result in upgradeInfo and sets upgradeReady only when an upgrade is needed and a
 * non-empty download URL came back. A later tap on the check row reads only that flag, so it
 * reports no new version until the callback has marked an upgrade ready.
 */
package com.welbefen.client.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.upgrade.AppUpgradeInfo;

import unnamed.AppUpdateChecker;
import unnamed.ActivityCallbackBase;
import unnamed.AppUtils;
import unnamed.LoginHelper2;
import unnamed.PreferenceUtils;

public class SystemAboutPrivacyActivity extends RootActivity implements View.OnClickListener {
    /**
     * Fields start empty and false, so the check row reports no new version until the asynchronous
     * check fills them.
     */
    public SystemAboutPrivacyActivity() {
        super();
        this.upgradeInfo = null;
        this.upgradeUrl = null;// 升级后下载地址
        this.upgradeReady = false;
    }
    
    /**
     * Last result of the upgrade check; checkNewVersion hands it to the upgrade dialog once
     * upgradeReady is set.
     */
    private AppUpgradeInfo upgradeInfo;
    
    private String upgradeUrl; 
    
    /**
     * Set only by the check callback and never reset here; it alone decides whether
     * checkNewVersion shows the dialog.
     */
    private boolean upgradeReady;

    /**
     * The same flag decides both whether the check row is visible and whether onCreate starts a
     * check.
     */
    private boolean isUpgradeCheckEnabled() {
        return PreferenceUtils.getBoolean(this, "client_yodao_check_upgrade");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithTransition();
        }
        return false;
    }

    private void initView() {
        TextView titleNameTV = (TextView) findViewById(R.id.title_name);
        titleNameTV.setText(R.string.setting_about);
        ImageButton leftImageBtn = (ImageButton) findViewById(R.id.title_left_button);
        TextView versionCode = (TextView) findViewById(R.id.version_code);
        View checkNewVersion = findViewById(R.id.check_new_version);
        // With checking disabled the row is hidden, so checkNewVersion is only reached by tapping
        // when the flag is on.
        checkNewVersion.setVisibility(isUpgradeCheckEnabled() ? View.VISIBLE : View.GONE);

        versionCode.setText(getResources().getString(R.string.current_version).concat(PreferenceUtils.getVersionName(this)));

        leftImageBtn.setOnClickListener(this);
        checkNewVersion.setOnClickListener(this);
        findViewById(R.id.tvUserAgreement).setOnClickListener(this);
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(this);
    }

    public void checkNewVersion() {
        // Network state is read again at tap time because it may have changed since onCreate.
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showToastResource(this, R.string.upgrade_network_disable, Toast.LENGTH_SHORT);
            return;
        }

        // Not ready covers a finished check with no upgrade as well as a check still running or
        // never started.
        if (!upgradeReady) {
            AppUtils.showToastMessage(this, getString(R.string.upgrade_no_new_version), Toast.LENGTH_SHORT);
            return;
        } 
        
        AppUtils.scheduleUpgradeDialog(this, upgradeInfo);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.title_left_button:
                finishWithTransition();
                break;
            case R.id.tvUserAgreement:
                LoginHelper2.getInstance().showUserAgreement(this);
                break;
            case R.id.tvPrivacyPolicy:
                LoginHelper2.getInstance().showPrivacyPolicy(this);
                break;
            case R.id.check_new_version:
                checkNewVersion();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_about_privacy);
        initView();
        // Both conditions must hold; otherwise no check runs and upgradeReady stays false.
        if (AppUtils.isNetworkConnected(this) && isUpgradeCheckEnabled()) {
            String clientId = PreferenceUtils.getString(this, "client_app_client_id");
    
                         new AppUpdateChecker().check(this, clientId, PreferenceUtils.getStringValue(this),false,
            new ActivityCallbackBase(this) {
                @Override
                public void onResult(Object obj) {
                    upgradeInfo = (AppUpgradeInfo) obj;
                    // No upgrade needed: upgradeUrl and upgradeReady are left as they were.
                    if (!upgradeInfo.isNeedUpgrade()) return;
                    
                    // 检测到需要升级的版本
                    upgradeUrl = upgradeInfo.getUpgrade_url();
                    // A null or empty URL leaves upgradeReady false, so a tap still reports no new
                    // version.
                    if (upgradeUrl != null && !"".equals(upgradeUrl)) {
                        upgradeReady = true;

                    }
                }
            });
    
        }

    }

}
