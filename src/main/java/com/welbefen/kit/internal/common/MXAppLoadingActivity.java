/*
 * Shows a full-screen progress page while a small app package downloads. launch packs the app
 * info, sizes and download URL into the intent. onCreate reads them back through handleIntent,
 * fills the name, size and icon views, and registers the activity as the app center's loading
 * listener. Progress callbacks then update the bar and a byte-count label, and onFinish closes the
 * page. The header's exit button cancels the download and drops the app id from the installing and
 * loading trackers before closing, and onDestroy withdraws the listener registration.
 */
package com.welbefen.kit.internal.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.avi.AVLoadingIndicatorView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.ui.widget.MXSmallProgramHeader;
import com.welbefen.kit.ui.widget.skin.MXThemeProgressBar;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.DownloadManager;
import unnamed.FileUtils2;
import unnamed.SmartWebUpgradeHelper;

public class MXAppLoadingActivity extends BaseActivity implements AppCenterManager.OnAppLoadingListener {

    private AppInfo appInfo;

    /**
     * Identifies which download to cancel when the user exits.
     */
    private String downloadUrl;

    /**
     * Total package size in bytes, combined with the percentage to compute bytes loaded; 0 if the
     * extra is absent.
     */
    private long fileSize;

    /**
     * Readable total size, shown in the size line and after the slash in the progress label.
     */
    private String packageSize;

    private long loadedBytes = 0l;

    private AVLoadingIndicatorView loadingIndicator;

    private MXThemeProgressBar progressBar;

    private TextView appNameView;
    private ImageView appIconView;
    private TextView sizeView;
    private TextView progressText;

    /**
     * 启动一个小应用
     *
     * @param context
     * @param appInfo
     */
    public static void launch(Context context, AppInfo appInfo, long fileSize, String packageSize, String downloadUrl) {
        // fileSize is in bytes and drives the progress label, while packageSize is ready-made
        // text; a null or empty packageSize hides the size line.
        Intent intent = new Intent(context, MXAppLoadingActivity.class);
        intent.putExtra("launch_app", appInfo);
        intent.putExtra("package_size", packageSize);
        intent.putExtra("down_load_url", downloadUrl);
        intent.putExtra("file_size", fileSize);
        intent.putExtra("activity_start_anim",
                MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
        context.startActivity(intent);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        // Without an intent the fields stay unset, and appInfo remains null.
        if (intent == null) {
            return;
        }
        appInfo = (AppInfo) intent.getSerializableExtra("launch_app");
        MXLog.log("apps", "[MXAppLoadingActivity] app info {} ", appInfo);
        packageSize = intent.getStringExtra("package_size");
        fileSize = intent.getLongExtra("file_size", 0l);
        MXLog.log("apps", "[MXAppLoadingActivity] packageSize {}, fileSize:{} ", packageSize, fileSize);
        downloadUrl = intent.getStringExtra("down_load_url");
        MXLog.log("apps", "[MXAppLoadingActivity] downloadUrl {} ", downloadUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_app_loading_layout);
        // 状态栏颜色
        ThemeUtils.handleStatusBarColor(this, ContextCompat.getColor(this, R.color.mx_white));
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.mx_app_loading_av);
        progressBar = (MXThemeProgressBar) findViewById(R.id.progressBar);
        appNameView = (TextView) findViewById(R.id.mx_launch_app_name);
        appIconView = (ImageView) findViewById(R.id.mx_launch_app_icon);
        sizeView = (TextView) findViewById(R.id.mx_launch_app_size);
        progressText = (TextView) findViewById(R.id.tvProgress);

        MXSmallProgramHeader header = (MXSmallProgramHeader) findViewById(R.id.mx_small_program_header);
        header.setShowFloatPopMenu(false);
        header.setOnExit(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the download and clears the app id from the installing and loading
                // trackers, so the app is not left marked as in progress after the user backs out.
                DownloadManager.getInstance(MXAppLoadingActivity.this).cancelDownload2(downloadUrl);
                SmartWebUpgradeHelper.installingApps.remove(appInfo.getApp_id());

                AppcenterLaunchHelper.getInstance().getInstallingApps().remove(appInfo.getApp_id());
                AppcenterLaunchHelper.getInstance().removeFromLoadingApps(appInfo.getApp_id());
                AppcenterLaunchHelper.getInstance().removeLoadingAppID(appInfo.getApp_id());
                finish();
            }
        });

        // Must run before the views below read appInfo and packageSize; the exit listener above
        // reads those fields only when clicked, by which time they are set.
        handleIntent();

        appNameView.setText(appInfo.getName());
        if (!TextUtils.isEmpty(packageSize)) {
            sizeView.setText(getString(R.string.mx_app_loading_size_text, packageSize));
        } else {
            sizeView.setVisibility(View.GONE);
        }
        ImageLoader imageLoader = ImageLoader.getInstance();

        // Falls back to a default brand image when the app has no avatar URL.
        if (appInfo.getAvatar_url() != null) {
            imageLoader.displayImage(Uri.parse(appInfo.getAvatar_url()), appIconView, MXKit.getInstance().getAppIconImageOptions(), false);
            imageLoader.displayImage(appInfo.getAvatar_url(), appIconView, MXKit.getInstance().getAppIconImageOptions());
        } else {
            appIconView.setImageResource(R.drawable.mx_brand_default_head);
        }

        // Registers this activity for onProgress and onFinish callbacks until onDestroy passes
        // null.
        MXUIEngine.getInstance().getAppCenterManager().setOnAppLoadingListener(this);
    }

    @Override
    public void onFinish() {
        MXLog.e("zxh3", "==onFinish==" + WindowUtils.dip2px(this, 3f));
        finish();
    }

    @Override
    public void onDestroy() {
        MXUIEngine.getInstance().getAppCenterManager().setOnAppLoadingListener(null);
        super.onDestroy();
    }

    @Override
    public void onProgress(String appId, int progressInPercentage) {
        if (progressBar != null) {
            progressBar.setProgress(progressInPercentage);
        }
        if (progressText != null) {
            // Multiplying by 1.0 forces floating-point division. With fileSize 2,000,000 at 25
            // percent, int math would give 25/100 = 0, while 0.25 gives 500,000 bytes, which is
            // formatted and shown as "<loaded>/<packageSize>".
            String loadText = FileUtils2.formatFileSize((long) (fileSize * (1.0 * progressInPercentage / 100)));
            progressText.setText(loadText + "/" + packageSize);
        }
    }
}
