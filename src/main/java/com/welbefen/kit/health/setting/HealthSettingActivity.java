/*
 * Shows the settings screen for a health mini-app, opened with the app's MXAppInfo and a
 * conversation id. onCreate reads the extras, creates a HealthApi, and fills the header
 * asynchronously from the app's metadata. onResume fetches the user's health settings each time
 * and sets settingLoaded only when that succeeds. Clicks close the screen, launch the mini-app's
 * main page, open HealthSettingPrivacyRemind with the loaded settings, or start a chat with the
 * app.
 */
package com.welbefen.kit.health.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.health.BaseActivity;
import com.welbefen.kit.health.bean.HealthSettingPO;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import unnamed.FileMeta;
import unnamed.HealthApi;
import unnamed.ImageUtil;

public class HealthSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys for the extras that startHealthSetting writes and handleIntent reads back with
     * getSerializableExtra.
     */
    public static final String EXTRA_SETTING_PARAM  = "health_setting_param";
    public static final String EXTRA_CONVERSATION_ID = "health_setting_conversation_id";

    private ImageButton backButton;
    private TextView titleView;

    private ImageView avatarView;
    private TextView nameView;
    private TextView functionView;

    private RelativeLayout comeInLayout;

    private RelativeLayout privacySettingLayout;

    private Button operationButton;

    private HealthApi healthPresenter;
    private MXAppInfo appInfo;
    private HealthSettingPO settingPo;
    private String conversationId;
    private boolean settingLoaded = false;

    public static void startHealthSetting(Context fromActivity, MXAppInfo param,String conversationId) {
        Intent intent = new Intent(fromActivity, HealthSettingActivity.class);
        intent.putExtra(EXTRA_SETTING_PARAM, param);
        intent.putExtra(EXTRA_CONVERSATION_ID,conversationId);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_health_setting_layout);
        // handleIntent must run before loadHealthInfo because that method needs appInfo, and
        // bindViews must also run first so the callback finds its views.
        handleIntent();
        healthPresenter = new HealthApi();
        bindViews();
        bindClickListeners();
        loadHealthInfo();
    }

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.mx_health_header_left);
        titleView = (TextView) findViewById(R.id.mx_health_header_title);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        functionView = (TextView) findViewById(R.id.function);

        comeInLayout = (RelativeLayout) findViewById(R.id.mx_health_come_in_main_layout);

        privacySettingLayout = (RelativeLayout) findViewById(R.id.mx_health_privacy_setting_layout);
        operationButton = (Button) findViewById(R.id.operation_btn);
        titleView.setText(R.string.mx_health_setting_title);

    }


    private void loadHealthInfo() {
        // Without app info no request is made and the header keeps its layout defaults.
        if (appInfo == null) {
            return;
        }

        healthPresenter.getAppInfo(appInfo.getAppID(), new WBViewCallBack(HealthSettingActivity.this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object object) {
                super.success(object);
                // The metadata result supplies the name, the function text and the avatar path;
                // the avatar path is made absolute before loading, and the name is also formatted
                // into the operation button's label.
                FileMeta appMetaModel = ((FileMeta) object);
                operationButton.setText(String.format(getString(R.string.mx_health_come_in_health),appMetaModel.getUrl()));
                nameView.setText(appMetaModel.getUrl());
                functionView.setText(appMetaModel.getType());
                ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(appMetaModel.getAuthor()), avatarView);
            }
        });
    }

    private void loadSettingPo() {
        // settingPo is replaced only on success, and a failure leaves settingLoaded false, so the
        // privacy row does nothing until a later resume succeeds.
        healthPresenter.getHealthSetting(new WBViewCallBack(HealthSettingActivity.this){
            @Override
            public void failure(MXError error) {
                super.failure(error);
                settingLoaded = false;
            }

            @Override
            public void success(Object object) {
                super.success(object);
                settingPo = (HealthSettingPO) object;
                settingLoaded = true;
            }
        });
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        comeInLayout.setOnClickListener(this);

        privacySettingLayout.setOnClickListener(this);

        operationButton.setOnClickListener(this);
    }

    private void handleIntent() {
        // The enter and chat click actions read appInfo, so they expect this extra to have been
        // passed.
        appInfo = (MXAppInfo) getIntent().getSerializableExtra(EXTRA_SETTING_PARAM);
        conversationId = (String) getIntent().getSerializableExtra(EXTRA_CONVERSATION_ID);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mx_health_header_left) {
            finish();

        } else if (v.getId() == R.id.mx_health_come_in_main_layout) {
            int currentUserID= MXAPI.getInstance(this).currentUser().getId();
            NativeOperation operation = new NativeOperation();
            operation.construct("launchApp://" + appInfo.getAppID());

            operation.getExtParamMap().put("health_open_path", "health_main_page");
            operation.getExtParamMap().put("main_page_param", String.valueOf(currentUserID));
            operation.setScenarioId(1401);
            UrlAppLaunchHelper.getInstance().launchAnyUrl(this, operation, "launchApp://" + appInfo.getAppID(), null, false);

        } else if (v.getId() == R.id.mx_health_privacy_setting_layout) {
            // Ignores the click until this resume's settings have loaded, so the privacy screen
            // always receives a fetched HealthSettingPO.
            if (settingLoaded) {
                HealthSettingPrivacyRemind.startPrivacyRemind(this, settingPo);
            }
        } else if (v.getId() == R.id.operation_btn) {
            MXAPI.getInstance(this).startOcuChat(appInfo.getAppID());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the reload so a click during the request cannot pass settings from an
        // earlier resume; coming back from the privacy screen therefore refetches any changes made
        // there.
        settingLoaded = false;
        loadSettingPo();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Records use and end events for the running_man mini-app when the screen is destroyed.
		EventRecordHelper.getInstance().addMiniAppUsedEvent(this, "running_man");
		EventRecordHelper.getInstance().addMiniAppEndEvent(this, "running_man");
	}
}
