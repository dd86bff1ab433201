/*
 * Static Android helpers for the client: storage, network and foreground checks, toast and dialog
 * builders, input validation and masking, size and date formatting, process detection, and the app
 * upgrade flow. The upgrade path starts in scheduleUpgradeDialog, which stores the context and
 * AppUpgradeInfo in static fields and posts a debounced runnable to the main looper.
 * runPendingUpgrade then clears that state and calls showUpgradeDialog, which connects an
 * UpgradeDialog to an ApkDownloader and either installs a matching cached APK or starts a
 * download. The toast helpers consult isAppInForeground, and maskCellphone depends on isValidPhone
 * and the kit configuration.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welbefen.client.R;
import com.welbefen.client.activity.LaunchShareCircleActivity;
import com.welbefen.client.upgrade.AppUpgradeInfo;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.exception.MXException;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.plugin.android.MXBadgeUpdater;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Bound to the main looper, so the upgrade runnable, and with it the dialog, runs on the UI
     * thread whichever thread scheduled it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so a pending upgrade never keeps an Activity alive; if the context is collected
     * before the delay ends, nothing is shown.
     */
    private static WeakReference<Context> contextRef;
    /**
     * The latest upgrade waiting to be shown; each schedule call overwrites it and the runnable
     * clears it when it fires.
     */
    private static AppUpgradeInfo pendingUpgrade;
    /**
     * A single shared instance, so removeCallbacks in scheduleUpgradeDialog can find and cancel
     * the one already posted.
     */
    private static final Runnable upgradeRunnable = () -> runPendingUpgrade();
    /**
     * Debounce window: calls that arrive within 300 ms of each other collapse into one dialog for
     * the last info.
     */
    private static final int UPGRADE_DELAY_MS = 300;

    public static boolean isExternalStorageMounted() {
        try {
            // Any state other than MEDIA_MOUNTED, including read-only, counts as not mounted; an
            // exception is logged and also gives false.
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception exception) {
            MXLog.e("mx_app_warning", exception);
            return false;
        }
    }

    /**
     * Enables or disables the LaunchShareCircleActivity component in the package manager;
     * DONT_KILL_APP keeps the running process alive through the change.
     */
    public static void setShareCircleEnabled(Context context, boolean enable) {
        PackageManager pm = context.getPackageManager();
        if (enable) {
            pm.setComponentEnabledSetting(new ComponentName(context, LaunchShareCircleActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            pm.setComponentEnabledSetting(new ComponentName(context, LaunchShareCircleActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Shows a two-button dialog whose positive button carries the R.string.logout label.
     * positiveListener must be non-null because it is called directly; negativeListener may be
     * null. Each button dismisses the dialog after its listener runs.
     */
    public static void showConfirmDialog(Context context, String title, String message, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        MXDialog.Builder builder = new MXDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                positiveListener.onClick(dialogInterface, which);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, which);
                }
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        // cancelable only decides whether back presses or outside taps can cancel the dialog; the
        // buttons dismiss it regardless.
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /**
     * Works like showConfirmDialog but takes the button labels from the caller; a null or empty
     * label falls back to R.string.ok or R.string.cancel.
     */
    public static void showCustomConfirmDialog(Context context, String title, String message, String labelConfirmButton, String labelCancelButton, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        final MXDialog.Builder builder = new MXDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        if (TextUtils.isEmpty(labelConfirmButton)) {
            labelConfirmButton = context.getString(R.string.ok);
        }
        if (TextUtils.isEmpty(labelCancelButton)) {
            labelCancelButton = context.getString(R.string.cancel);
        }

        builder.setPositiveButton(labelConfirmButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                positiveListener.onClick(dialogInterface, which);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(labelCancelButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, which);
                }
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /**
     * Queues the upgrade dialog instead of showing it at once. A null argument is ignored, and
     * each valid call cancels any earlier post and restarts the 300 ms timer, so only the last
     * info reaches showUpgradeDialog.
     */
    public static void scheduleUpgradeDialog(Context context, AppUpgradeInfo upgradeInfo) {
        if (context == null || upgradeInfo == null) {
            return;
        }
        contextRef = new WeakReference<>(context);
        pendingUpgrade = upgradeInfo;
        mainHandler.removeCallbacks(upgradeRunnable);
        mainHandler.postDelayed(upgradeRunnable, UPGRADE_DELAY_MS);
    }

    /**
     * Reads and clears both static fields before showing anything, so a schedule call made while
     * the dialog opens starts from clean state.
     */
    private static void runPendingUpgrade() {
        Context context = contextRef != null ? contextRef.get() : null;
        AppUpgradeInfo info = pendingUpgrade;
        contextRef = null;
        pendingUpgrade = null;
        // Returns quietly if the weakly held context was collected during the delay.
        if (context == null || info == null) {
            return;
        }
        showUpgradeDialog(context, info);
    }

    /**
     * Shows a dialog with the alert title and a loading text, using R.string.login_loading when
     * tip is null or empty; outside taps never close it. The dialog is returned because the caller
     * must dismiss it when the work ends.
     */
    public static Dialog showLoadingDialog(Context context, boolean isCancelable, String tip) {
        MXDialog.Builder builder = new MXDialog.Builder(context);
        builder.setTitle(context.getString(R.string.alert));
        builder.setMessage(null);

        View view = View.inflate(context, R.layout.mx_mail_action_dialog_loading, null);
        TextView tv_loading = (TextView) view.findViewById(R.id.tv_mx_mail_dialog_loading);
        if (!TextUtils.isEmpty(tip)) {
            tv_loading.setText(tip);
        } else {
            tv_loading.setText(context.getString(R.string.login_loading));
        }
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Builds the dialog and its ApkDownloader for the same info; nothing is downloaded until the
     * dialog calls startDownload.
     */
    private static void showUpgradeDialog(Context context, final AppUpgradeInfo upgradeInfo) {
        final UpgradeDialog upgradeDialog = new UpgradeDialog(context, upgradeInfo);
        final ApkDownloader smartUpgradeHelper = new ApkDownloader(context, upgradeInfo);

        // The dialog calls back here for user actions; retry and toast requests are handed
        // straight to the downloader.
        upgradeDialog.setListener(new UpgradeDialog.UpgradeDialogListener() {
            @Override
            public void startDownload() {
                // currentUser may be null when nobody is logged in, and then no login name is
                // saved.
                MXCurrentUser login_user = MXAPI.getInstance(context).currentUser();
                // 更新前必须先保留当下Login Name
                if (login_user != null) {
                    String loginName = login_user.getLoginName();
                    LoginPrefs.saveLoginName(context, loginName);
                }
                // The listener is attached before any install or download call below, so early
                // progress and errors reach the dialog.
                smartUpgradeHelper.setListener(new ApkDownloader.UpgradeListener() {

                    @Override
                    public void onVerified() {
                        // 如果非强制更新检查之后关闭更新界面
                        if (!upgradeInfo.isMandatoryUpgrade()) {
                            upgradeDialog.dismiss();
                        }
                    }

                    @Override
                    public void onStart() {
                        upgradeDialog.showDownloadingStatus();
                    }

                    @Override
                    public void onProgress(int progress, String result) {
                        upgradeDialog.setProgress(progress, result);
                    }

                    @Override
                    public void onError(int errorCode) {
                        upgradeDialog.setStatus(errorCode);
                        upgradeDialog.showErrorStatus();
                    }

                });
                // For example, app name Client and version code 42 give Client_version_42.apk; the
                // same info always maps to the same file, which lets an earlier finished download
                // be reused.
                String fileName = upgradeInfo.getApp_name() + "_version_" + upgradeInfo.getVersion_code() + ".apk";

                String downloadDir = MXKit.getInstance().getKitConfiguration().getDownloadApkRoot();
                // Plain concatenation: the configured root must end with a separator, or the file
                // lands beside the folder instead of inside it.
                String filePath = downloadDir + fileName;
                File destFile = new File(filePath);
                if (destFile.exists()) {
                    try {
                        String localMd5 = Md5Utils.getFileMd5(destFile);
                        String serverMd5 = upgradeInfo.getFingerprint();
                        // The fingerprint is compared ignoring case, so upper- and lower-case hex
                        // digests match; a null on either side forces a fresh download.
                        if (localMd5 != null && serverMd5 != null && localMd5.equalsIgnoreCase(serverMd5)) {
                            // Local file is valid, skip download and install directly
                            smartUpgradeHelper.startInstall(filePath);
                        } else {
                            // Local file is invalid or corrupted, delete and re-download
                            MXLog.log("mxdebug", "[Utils][appUpgrade] Local MD5 {} not match server MD5 {}, delete and re-download", localMd5, serverMd5);
                            destFile.delete();
                            smartUpgradeHelper.showDownloadNotification(context);
                        }
                    } catch (IOException e) {
                        // MD5 computation failed, delete and re-download
                        MXLog.log("mxdebug", "[Utils][appUpgrade] Calculate MD5 failed, delete and re-download", e);
                        destFile.delete();
                        smartUpgradeHelper.showDownloadNotification(context);
                    }
                } else {
                    // File not exist, start download
                    smartUpgradeHelper.showDownloadNotification(context);
                }

            }

            @Override
            public void retryDownload() {
                smartUpgradeHelper.showRetryDownloadDialog();
            }

            @Override
            public void showToast(int pSource) {
                smartUpgradeHelper.showToast(pSource);
            }

            @Override
            public void retrySmartUpgrade() {
                smartUpgradeHelper.retryDownload();
            }
        });
        upgradeDialog.show();
    }

    /**
     * No active network gives false; otherwise the network's own connected state decides, so a
     * network that is still connecting counts as not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            return activeNetInfo.isConnected();
        }
        return false;
    }

    /**
     * The string is resolved only while the app is in the foreground; showToastMessage then checks
     * again.
     */
    public static void showToastResource(Context context, int resources, int duration) {
        if (isAppInForeground(context)) {
            String msg = context.getResources().getString(resources);
            showToastMessage(context, msg, duration);
        }
    }

    public static void showToastMessage(Context context, String message, int duration) {

        if (context.getString(R.string.error_no_network).equals(message)) {
            message = getNoNetworkText(context);
        }
        // No toast appears in the background, and none for null, the literal text null in any
        // case, or whitespace-only text.
        if (isAppInForeground(context) && message != null && !"null".equalsIgnoreCase(message) && !"".equals(message) && message.trim().length() != 0) {
            Toast.makeText(context, message, duration).show();
        }
    }

    /**
     * Starts the system installer for an APK through a FileProvider content URI.
     * FLAG_GRANT_READ_URI_PERMISSION lets the installer read the file, NEW_TASK allows a
     * non-Activity context, and any failure, such as a path outside the provider's roots, is
     * logged and swallowed.
     */
    public static void installApk(Context context, String filePath) {
        try {
            Uri uri = FileProvider.getUriForFile(context, WBSysUtils.getFileProviderAuthority(context), new File(filePath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            MXLog.log("mxdebug", "[Utils][installApk]Exceptionis {}", e);
            e.printStackTrace();
        }
    }

    public static boolean isValidEmail(String email) {
        String regex = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Accepts an optional 86 or +86 prefix, then an 11-digit number that starts with 1. The next
     * two digits must be 3x, 45, 47, 5x other than 54, 7x with x in 0, 1, 3 or 5 to 8, or 8x,
     * followed by eight more digits. 13800000000 and +8613800000000 match; 12800000000 does not.
     */
    public static boolean isValidPhone(String phone) {
        String regex = "^((\\+{0,1}86){0,1})1(3[0-9]|4[57]|5[0-35-9]|7[0135678]|8[0-9])[0-9]{8}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * Scanning left to right, masks the middle four digits of each run of eleven digits, so
     * 13800001234 becomes 138****1234; shorter runs stay unchanged.
     */
    public static String maskMobileDigits(String mobile) {
        String regExp = "(\\d{3})\\d{4}(\\d{4})";
        return mobile.replaceAll(regExp, "$1****$2");
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static String getAppLabel(Context context) {
        String appName = null;
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            appName = info.loadLabel(pm).toString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return appName;
    }

    /**
     * Looks up this app's own PackageInfo with no extra flags and leaves the lookup exception to
     * the caller.
     */
    public static PackageInfo getPackageInfo2(Context context) throws NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * Finds this process's name by matching its pid in the running-process list; an empty string
     * comes back when no entry matches.
     */
    public static String getCurrentProcessName(Application application) {
        String currentProcessName = "";

        int currentPid = android.os.Process.myPid();

        Context context = application.getApplicationContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == currentPid) {
                currentProcessName = processInfo.processName;
            }
        }

        return currentProcessName;
    }

    /**
     * Returns null unless the use-sdcard-folder preference is set. The folder name comes from a
     * preference, then from the package name if that is empty, then from the sdcard-root
     * preference if the package lookup throws. The path is the public Downloads directory plus
     * that name, with no trailing separator.
     */
    public static String getDownloadDir(Application application) {

        boolean downLoadInRootDir = PreferenceUtils.getBoolean(application.getApplicationContext(), "client_conf_download_use_sdcard_folder");
        if (downLoadInRootDir) {
            String packageName = PreferenceUtils.getString(application.getApplicationContext(), "client_conf_download_use_sdcard_folder_name");
            if (TextUtils.isEmpty(packageName)) {
                try {
                    packageName = getPackageInfo2(application.getApplicationContext()).packageName;
                } catch (Exception pe) {
                    packageName = PreferenceUtils.getString(application.getApplicationContext(), "client_conf_sdcard_root");
                    pe.printStackTrace();
                }
            }
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + packageName;
        }
        return null;
    }

    /**
     * Always true; no condition is checked.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Masks characters start up to end, exclusive, using a start,end pair from the kit
     * configuration; with 3,7, 138-0000-1234 becomes 138****1234. Missing or malformed config,
     * start not below end, either bound above 10, or a number failing isValidPhone returns the
     * input unchanged.
     */
    public static String maskCellphone(String cellphone) {
        String encryptCellphone = MXKit.getInstance().getKitConfiguration().getEncryptCellphone();
        if (encryptCellphone == null || "".equals(encryptCellphone)) {
            return cellphone;
        }

        String[] array = encryptCellphone.split(",");
        if (array.length != 2) {
            return cellphone;
        }

        try {
            int start = Integer.parseInt(array[0]);
            int end = Integer.parseInt(array[1]);
            // Only the cleaned number is masked and returned; every failure path returns the
            // original text, hyphens included.
            String newPhone = cellphone.replaceAll("-", "");
            if (newPhone.length() > 11) {
                // Keeping the last eleven characters strips a leading 86 or +86 prefix.
                newPhone = newPhone.substring(newPhone.length() - 11);
            }

            // Bounds of at most 10 keep the masked range inside the 11-digit number.
            if (start >= end || start > 10 || end > 10 || !isValidPhone(newPhone)) {
                return cellphone;
            }

            StringBuilder maskCellphone = new StringBuilder(newPhone);
            String replaceStr = "";
            for (int i = 0; i < end - start; i++) {
                replaceStr = replaceStr + "*";
            }
            maskCellphone.replace(start, end, replaceStr);
            return maskCellphone.toString();
        } catch (NumberFormatException nfe) {
            MXLog.e("mx_app_warning", nfe);
        }
        return cellphone;
    }

    // format as "#0.00" e.g. "2.85M" "2.85G"
    public static String formatFileSize(double byteSize) {
        // The thresholds are strict: exactly 1048576 bytes gives mbSize 1.0 and prints 1024.00KB,
        // while 2988442 bytes prints 2.85M. Sizes above 1024 MiB print in G, and anything under 1
        // KiB still prints as KB, so 512 bytes gives 0.50KB.
        double unit = 1024d;
        double kbSize = byteSize / unit;
        double mbSize = kbSize / unit;
        if (mbSize > unit) return new DecimalFormat("#0.00").format(mbSize / unit) + "G";
        if (mbSize > 1d) return new DecimalFormat("#0.00").format(mbSize) + "M";
        else return new DecimalFormat("#0.00").format(kbSize) + "KB";
    }

    public static String getNoNetworkText(Context context) {
        return context.getString(R.string.error_no_network);
    }

    public static boolean isChineseChar(char c) {
        // Tests a single UTF-16 code unit against an inclusive numeric range; characters outside
        // the BMP arrive as surrogate halves, which lie above this range, so they always give
        // false.
        return c >= 19968 && c <= 40869;
    }

    /**
     * Measures the navigation bar as the gap between the real display height and the height left
     * to apps. Only heights are compared, so a bar on the side, or no gap at all, yields 0.
     */
    public static int getNavigationBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) return realHeight - usableHeight;
        else return 0;
    }

    /**
     * Replaces characters 2 to 4 with three asterisks and keeps the length, so abcdefg becomes
     * ab***fg and abcde becomes ab***. Null or empty input gives null, and text shorter than five
     * characters is returned unmasked.
     */
    public static String maskString(String strNeedMask) {
        if (android.text.TextUtils.isEmpty(strNeedMask)) {
            return null;
        }
        if (strNeedMask.length() < 5) {
            return strNeedMask;
        } else {
            return strNeedMask.substring(0, 2) + "***" + strNeedMask.substring(5, strNeedMask.length());
        }
    }

    /**
     * Wraps installApk with log lines for the path and the SDK level; it adds no checks of its
     * own.
     */
    public static void installApkChecked(Context context, String filePath) {
        MXLog.log("mxdebug", "[Utils][installApk]filePath is {}", filePath);
        installApk(context, filePath);
        MXLog.log("mxdebug", "[Utils][installApk]Build.VERSION.SDK_INT is {}", Build.VERSION.SDK_INT);
    }

    /**
     * 使用给定的完整类名创建一个类
     */
    public static MXBadgeUpdater createBadgeUpdater(String pluginClsName) throws MXException {
        // A missing class, a class that does not implement MXBadgeUpdater, or a failing
        // no-argument constructor is logged and ends in the MXException below, so the method never
        // returns null.
        MXBadgeUpdater plugin = null;
        try {
            Class<?> pluginCls = null;
            if (pluginClsName != null && !"".equals(pluginClsName)) {
                pluginCls = Class.forName(pluginClsName);
            }

            if (pluginCls != null & MXBadgeUpdater.class.isAssignableFrom(pluginCls)) {
                plugin = (MXBadgeUpdater) pluginCls.newInstance();
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            MXLog.d("Utils", "Error adding plugin " + pluginClsName + ".");
        }

        if (plugin != null) {
            return plugin;
        }

        throw new MXException("Plugin not found");
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones
        // startActivity could launch for an implicit intent.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    /**
     * True only when the top activity of the most recent task belongs to this package and the
     * keyguard is not restricting input; an empty task list gives false.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        boolean isKeyguardLocked = km.inKeyguardRestrictedInputMode();
        // get the info from the currently running task
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

        if (!taskInfo.isEmpty()) {
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName()) && !isKeyguardLocked) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMainProcess(Application application) {
        // The main process is named after the package, while other processes of the app carry a
        // suffix, so for them this returns false.
        return application.getApplicationContext().getPackageName().equals(AppUtils.getCurrentProcessName(application));
    }

    /**
     * Parses time with Joda-Time's DateTime constructor, which reads ISO-style text. Blank or
     * unparseable input gives an empty string, and an empty format returns epoch milliseconds as a
     * string instead of a formatted date.
     */
    public static String formatDateTime(String time, String format) {
        if (time == null || "".equals(time.trim())) {
            return "";
        }
        org.joda.time.DateTime dateTime = null;

        try {
            dateTime = new org.joda.time.DateTime(time);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        if (dateTime == null) {
            return "";
        }

        if (format == null || "".equals(format)) {
            return String.valueOf(dateTime.getMillis());
        }

        return dateTime.toString(format);
    }

    /**
     * True exactly when y <= x <= rangeStart, because max(x, y) and min(x, rangeStart) then both
     * equal x. (5, 3, 7) is true; (3, 5, 7) is false because the max is 5 and the min is 3.
     */
    public static boolean isRangeOverlap(int x, int y, int rangeStart) {
        int maxStart = Math.max(x, y);
        int minEnd = Math.min(x, rangeStart);
        if (maxStart == minEnd) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins elements with commas and no trailing comma, so [1, 2, 3] gives 1,2,3. A null or empty
     * list gives an empty string, and null elements print as null.
     */
    public static String joinList(List list) {
        StringBuilder ids = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i < list.size() - 1) {
                    ids.append(list.get(i) + ",");
                } else {
                    ids.append(list.get(i));
                }
            }
        }
        return ids.toString();
    }
}
