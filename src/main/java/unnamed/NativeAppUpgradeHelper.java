/*
 * Builds a FilePO for the upgrade package, whose listener maps download states to the
 * OnAPPUpgradeListener callbacks. It then clears the destination path and starts the download
 * through DownloadManager. The completed callback installs the file from the same temp path the
 * download was told to write to, so tempDir and the file name must not change between the start of
 * the download and its completion.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;

/**
 * Downloads a native app's install package from its upgrade URL into the app's temp folder and
 * hands it to the system installer, reporting each step to the listener.
 */
public class NativeAppUpgradeHelper {

    private final Context context;

    private final AppUpgradeInfo upgradeInfo;

    private final AppInfo appInfo;

    private final String tempDir;

    public NativeAppUpgradeHelper(Context context, AppUpgradeInfo upgradeInfo, AppInfo appInfo) {
        this.context = context;
        this.upgradeInfo = upgradeInfo;
        this.appInfo = appInfo;
        // The temp folder is the web-app install root followed by "tmp", a separator and the app
        // id; for app id "42" it is the install root plus "tmp", a separator and "42".
        this.tempDir = AppcenterUtils.getWebAppInstallRoot() + "tmp" + File.separator + upgradeInfo.getApp_id();
    }

    public void downloadPackage(boolean isSenseUpgrade, final AppCenterManager.OnAPPUpgradeListener listener) {
        final String appId = upgradeInfo.getApp_id();
        final FilePO filePO = new FilePO();
        filePO.setDownload_url(upgradeInfo.getUpgrade_url());
        // The package is named after the version code; for example, 105 gives "105.apk", and
        // completed() rebuilds the same path from this name.
        filePO.setName(upgradeInfo.getVersion_code() + ".apk");
        filePO.setListener(new DownloadListener2() {
            @Override
            public void start() {
                filePO.setStatus(FileStatus.DOWNLOADING);
                listener.onStart(appId);
            }

            @Override
            public void progress(long currentBytes, long totalBytes) {
                filePO.setStatus(FileStatus.DOWNLOADING);
                // Guards against division by zero before the size is known; for example, 512 of
                // 2048 bytes gives 512*100/2048 = 25. The product is formed in long, so large
                // files do not overflow.
                int percent = (currentBytes == 0 || totalBytes == 0) ? 0 : (int) (currentBytes * 100 / totalBytes);
                listener.onProgressUpdate(percent, appId);
            }

            @Override
            public void completed() {
                filePO.setStatus(FileStatus.DOWNLOADED);
                listener.onDownloadComplete(appId);
                listener.onStartInstall(appId);
                String apkPath = tempDir + File.separator + filePO.getName();
                MXLog.log("mxdebug", "[NativeAppUpgradeHelper][completed] install {}", apkPath);
                AppUtils.installApk(context, apkPath);
                // Reported as soon as installApk returns, which hands the file to the system
                // installer.
                listener.onInstallComplete(appId);
            }

            @Override
            public void error(String errorMessage) {
                filePO.setStatus(FileStatus.UNDOWNLOAD);
                MXLog.log("mxdebug", "[NativeAppUpgradeHelper][error] appId {} : {}", appId, errorMessage);
                // Every download error is reported with a bare MXError; the message text only goes
                // to the log.
                listener.onUpdateFail(appId, new MXError());
            }
        });
        File dir = new File(tempDir);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        File destFile = new File(dir, filePO.getName());
        // A file left at the same path is deleted first, so an older package with this name cannot
        // be installed in place of the new one.
        if (destFile.exists()) {
            destFile.delete();
        }
        DownloadManager.getInstance(context).startDownloadInternal(filePO, tempDir, true, false, isSenseUpgrade);
    }
}
