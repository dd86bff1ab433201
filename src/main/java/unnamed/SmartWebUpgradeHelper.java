/*
 * Downloads and installs one web app upgrade described by an AppUpgradeInfo. The constructor picks
 * the source: the smart URL with a PatchHelper when the info allows a smart upgrade and the
 * package at localPackagePath exists, and the full upgrade zip otherwise. downloadPackage stores
 * the listener and starts the download into a per-app temp directory. When the download completes,
 * the work moves to the install thread pool, which patches or copies the file into <version>.zip,
 * checks its MD5 against the server fingerprint and installs it. A mismatch after patching points
 * downloadUrl, patching and retried at the full zip and downloads once more; every other failure
 * reaches the listener as onUpdateFail.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.logutils.MXLog;
import com.special.AndroidSmartUpdates.helper.PatchHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 智能更新下载
 */
public class SmartWebUpgradeHelper {

    public static Map<String, Boolean> installingApps = new HashMap<>();

    private final Context context;

    private AppUpgradeInfo upgradeInfo = null;

    private String downloadUrl = null;

    /**
     * Path of the currently installed package; its existence allows the smart path, and it is
     * passed to the patch step.
     */
    private String localPackagePath;

    private PatchHelper patchHelper;

    /**
     * True while the downloaded file is a patch; retryDownload clears it so the next completion
     * copies the full zip instead.
     */
    private boolean patching = false;

    /**
     * Limits the fallback to one full download, so a second retry request reports failure.
     */
    private boolean retried = false; // 是否重试

    private String webAppRoot;

    private AppCenterManager.OnAPPUpgradeListener listener;

    private String tempDir;

    /**
     * Passed to FileUtils.installWebApp together with the app id and version code.
     */
    private boolean preserveData;

    public SmartWebUpgradeHelper(Context context, AppUpgradeInfo upgradeInfo, String localPackagePath,
                                 boolean preserveData) {
        this.localPackagePath = localPackagePath;
        this.context = context;
        this.upgradeInfo = upgradeInfo;
        this.preserveData = preserveData;

        initInstance();
    }

    public interface NotificationCallback {
        void showNotification(Context context, ChatMessage chatMessage);

        void dismissNotification(Context context, int id);
    }


    private void initInstance() {
        webAppRoot = AppcenterUtils.getWebAppInstallRoot();
        // Temp files live under the install root's tmp folder, one directory per app: root R and
        // app id A give R + "tmp" + separator + A. The download and the assembled package are both
        // placed here.
        tempDir = webAppRoot + "tmp" + File.separator + upgradeInfo.getApp_id();

        File localPackageFile = new File(localPackagePath); // 下载包

        File pathFile = new File(tempDir);
        if (!pathFile.exists())
            pathFile.mkdirs();

        // Smart mode needs both the server flag and an existing local package; if the local file
        // is missing, the full zip is used.
        if (upgradeInfo.isSmartUpgrade() && localPackageFile.exists()) { // 热更新增量差分包
            downloadUrl = upgradeInfo.getSmart_url();
            MXLog.log("mxdebug","[SmartWebUpgradeHelper][initInstance] smart url {} ",downloadUrl);
            patching = true;
            patchHelper = new PatchHelper(context);
        } else { // 完整zip
            downloadUrl = upgradeInfo.getUpgrade_url();
            MXLog.log("mxdebug","[SmartWebUpgradeHelper][initInstance] upgrade url {} ",downloadUrl);
            patching = false;
        }
    }

    private void retryDownload() {
        if (retried) {
            MXLog.log("mxdebug","[SmartWebUpgradeHelper][retryDownload] update failed!");
            // retried is already set, so the listener gets onUpdateFail instead of another
            // attempt.
            listener.onUpdateFail(upgradeInfo.getApp_id(), new MXError());
            return;
        }
        // The next download is pointed at the full zip and patching is switched off first, so the
        // same completion path now copies instead of patching.
        downloadUrl = upgradeInfo.getUpgrade_url();
        retried = true;
        patching = false;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restarted through startDownload on the UI thread because retryDownload is
                // reached from the install thread pool; the cast above requires context to be an
                // Activity.
                MXLog.log("mxdebug","[SmartWebUpgradeHelper][retryDownload] start download again!");
                startDownload(listener);
            }
        });
    }

    public void startDownload(AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener) {
        // Always starts with isSenseUpgrade false; the listener passed here is also the one the
        // retry reuses.
        downloadPackage(false, onAPPUpgradeListener);
    }

    /**
     * 下载安装包
     */
    public void downloadPackage(boolean isSenseUpgrade,
                                final AppCenterManager.OnAPPUpgradeListener onAPPUpgradeLister) {
        // Stored in a field because retryDownload and the download callbacks use it later, so it
        // must be set before the download starts.
        this.listener = onAPPUpgradeLister;

        // The download lands in <version>_temp.zip, so version 7 gives 7_temp.zip, and the
        // assembled package later becomes 7.zip in the same temp directory.
        final String file_name = upgradeInfo.getVersion_code() + "_temp.zip"; // 临时文件
        final FilePO filePO = new FilePO();
        filePO.setDownload_url(downloadUrl);
        filePO.setName(file_name);
        filePO.setListener(new DownloadListener2() {
            @Override
            public void completed() {
                MXLog.log("mxdebug","[SmartWebUpgradeHelper][completed] onAPPUpgradeListener onDownloadComplete");
                listener.onDownloadComplete(null);

                filePO.setStatus(FileStatus.DOWNLOADED);

                // Patching, hashing and installing run on the install thread pool rather than
                // inside this callback.
                MXUIEngine.getInstance().getAppCenterManager().getInstallAppThreadPool()
                        .execute(()->{
                            installDownloadedPackage(file_name);
                        });

            }

            private void installDownloadedPackage(String downloadFileName) {
                try {
                    String newUpgradePackageName = upgradeInfo.getVersion_code() + ".zip";
                    MXLog.log("mxdebug","[SmartWebUpgradeHelper][completed] newUpgradePackageName {} ",newUpgradePackageName);

                    String newUpgradePackagePath = tempDir + File.separator + newUpgradePackageName;
                    MXLog.log("mxdebug","[SmartWebUpgradeHelper][completed] newUpgradePackagePath {} ",newUpgradePackagePath);

                    //开启
                    listener.onStartInstall(null);
                    MXLog.log("mxdebug","[SmartWebUpgradeHelper][completed] onAPPUpgradeListener onStartInstall");

                    // Hash of the raw downloaded file, used only for the log; the value compared
                    // with the server is recomputed below on the final package.
                    String fingerprint = Md5Utils.getFileMd5(new File(tempDir + File.separator + downloadFileName));
                    MXLog.log("mxdebug","[SmartWebUpgradeHelper][completed] download file fingerprint is " + fingerprint);

                    if (patching) {
                        // The returned path replaces newUpgradePackagePath, so the hash and the
                        // install below use whatever file this call reports.
                        newUpgradePackagePath = patchHelper.a(tempDir + File.separator + downloadFileName, newUpgradePackagePath,
                                localPackagePath);
                        MXLog.log("mxdebug","[SmartWebUpgradeHelper][completed] need patch and newUpgradePackagePath {}" , newUpgradePackagePath);
                    } else {
                        File downloadFile = new File(tempDir + File.separator + downloadFileName);
                        MXLog.log("mxdebug","[SmartWebUpgradeHelper][completed] do not patch and downloadFile {}" , downloadFile);

                        // A full zip is copied to <version>.zip and the temp file is deleted, so
                        // no _temp.zip is left behind.
                        FileUtils.copyFile(downloadFile,
                                new File(newUpgradePackagePath));//拷贝
                        FileUtils.deleteFile(downloadFile);//删除临时下载文件
                    }

                    fingerprint = Md5Utils.getFileMd5(new File(newUpgradePackagePath));
                    MXLog.log("mxdebug","[SmartWebUpgradeHelper][completed] new upgrade package md5 {} " , fingerprint);

                    // The comparison ignores case, so upper- and lower-case hex digests both
                    // match.
                    if (fingerprint.equalsIgnoreCase(upgradeInfo.getFingerprint())) {
                        MXLog.log("mxdebug","[SmartWebUpgradeHelper][completed] md5 is same and start install");
                        FileUtils.installWebApp(newUpgradePackagePath, tempDir,
                                upgradeInfo.getApp_id(), upgradeInfo.getVersion_code(), preserveData);
                    } else {
                        // Only a patched result gets a second chance; a full zip with a wrong hash
                        // fails at once.
                        if (patching) {
                            MXLog.log("mxdebug","[SmartWebUpgradeHelper] Patch Apk error , local file fingerprint is "
                                    + fingerprint + ", server file fingerprint is "
                                    + upgradeInfo.getFingerprint() + ", AppId is " + upgradeInfo.getApp_id());
                            //放弃此次patch,重新下载完整包
                            retryDownload();
                            return;
                        }
                        listener.onUpdateFail(upgradeInfo.getApp_id(), new MXError());
                        return;
                    }

                    MXLog.log("mxdebug","[SmartWebUpgradeHelper][completed] onAPPUpgradeListener onInstallComplete");
                    String appId = null;
                    if (upgradeInfo != null) {
                        appId = upgradeInfo.getApp_id();
                    }
                    listener.onInstallComplete(appId);
                } catch (Exception e) {
                    // Any exception from hashing, patching, copying or installing ends in
                    // onUpdateFail.
                    MXLog.e("mx_app_warning", e);
                    listener.onUpdateFail(upgradeInfo.getApp_id(), new MXError());
                    MXLog.log("mxdebug","[SmartWebUpgradeHelper][completed] onAPPUpgradeListener onUpdateFail with appID {} ",upgradeInfo.getApp_id());
                }
            }

            @Override
            public void start() {
                MXLog.log("mxdebug","[SmartWebUpgradeHelper][start] onAPPUpgradeListener onStart");
                listener.onStart(null);
                filePO.setStatus(FileStatus.DOWNLOADING);
            }

            @Override
            public void progress(long currentBytes, long totalBytes) {
                filePO.setStatus(FileStatus.DOWNLOADING);

                int percent;
                // Zero bytes gives 0 directly; otherwise the product is taken as a long before
                // dividing, so 512 of 2048 bytes gives 51200 / 2048 = 25.
                if (currentBytes == 0) {
                    percent = 0;
                } else {
                    percent = (int) (currentBytes * 100 / totalBytes);
                }
                MXLog.log("mxdebug","[SmartWebUpgradeHelper][progress] onAPPUpgradeListener onProgressUpdate percent {} and total {} " , percent,currentBytes);
                listener.onProgressUpdate(percent, null);
            }

            @Override
            public void error(String errorMessage) {
                // A failed download resets the status and reports onUpdateFail directly, with no
                // fallback to the full zip.
                filePO.setStatus(FileStatus.UNDOWNLOAD);
                MXLog.log("mxdebug","[SmartWebUpgradeHelper][progress] onAPPUpgradeListener onUpdateFail appID {} " , upgradeInfo.getApp_id());
                listener.onUpdateFail(upgradeInfo.getApp_id(), new MXError());
            }
        });
        File downUrlPath = new File(tempDir + File.separator);
        if (!downUrlPath.isDirectory()) {
            downUrlPath.mkdirs();
        }
        File destFile = new File(tempDir + File.separator + filePO.getName());
        // A file of the same name left by an earlier attempt is removed before the new download is
        // written.
        if(destFile.exists()){//如果临时下载的文件存在则删除
            destFile.delete();
        }
        MXLog.log("mxdebug","[SmartWebUpgradeHelper][startDownload] start download path {} ",tempDir);
        // isSenseUpgrade is passed to the download manager along with the temp directory.
        DownloadManager.getInstance(context).startDownloadInternal(filePO, tempDir, true,
                false, isSenseUpgrade);
    }

}
