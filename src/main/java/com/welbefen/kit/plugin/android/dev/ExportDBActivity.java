/*
 * This developer screen lists the files in the app's databases folder and lets the user tick the
 * ones to export. Exported files are copied into a "db" folder under the log path, and an upload
 * is then started through the log uploader. onCreate wires the three buttons and builds the list.
 * The export button rebuilds the db folder from scratch: five fixed database names are copied
 * directly, and ticked per-account mail databases go with their attachments into subfolders. The
 * clear button deletes that folder. The upload button needs a logged-in user and an existing db
 * folder, and passes a zip path named from the package and user.
 */
package com.welbefen.kit.plugin.android.dev;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.mail.store.LockableDatabase;
import com.welbefen.kit.mail.k9.mail.store.StoreManager;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.utils.logutils.LogConfigurator;
import com.welbefen.kit.utils.logutils.LogUploader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils2;
import unnamed.FileUploader2;
import unnamed.UploadChunker;

public class ExportDBActivity extends BaseActivity {

    /**
     * Holds one row per listed database, with supported rows first and unsupported ones after;
     * export reads the checkbox and name of every child.
     */
    private LinearLayout mLlContainer;

    /**
     * Rows for unsupported names, collected during addView so they can be appended after all
     * supported rows; it is filled by the single addView call made from onCreate.
     */
    private List<View> unSupportViews = new ArrayList<>();

    /**
     * Inflates a row per name and builds no row for names ending in "-journal". Supported names
     * are added at once; other names get a disabled checkbox and gray text and are appended at the
     * end. For example, ["x.db", "welbefen.db", "welbefen.db-journal"] shows welbefen.db first,
     * then a grayed x.db.
     */
    private void addView(List<String> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_list_export_db, null);
            CheckBox cbMetaItem = (CheckBox) view.findViewById(R.id.cb_meta_item);
            TextView tvItemListName = (TextView) view.findViewById(R.id.tv_item_list_name);
            tvItemListName.setText(dataList.get(i));
            if (!dataList.get(i).endsWith("-journal")) {
                boolean result = includeDb(dataList.get(i));

                if (!result) {
                    cbMetaItem.setEnabled(false);
                    tvItemListName.setTextColor(getResources().getColor(R.color.gray_30));
                    unSupportViews.add(view);
                } else {
                    mLlContainer.addView(view);
                }
            }
        }
        if (unSupportViews.size() == 0) {
            return;
        }

        for (View v : unSupportViews) {
            mLlContainer.addView(v);
        }

    }

    private void assignViews() {
        mLlContainer = (LinearLayout) findViewById(R.id.ll_meta_config_container);
        MXButton exportButton = (MXButton) findViewById(R.id.btn_db_export);
        exportButton.setOnClickListener(v -> {
            export();
        });
        MXButton clearButton = (MXButton) findViewById(R.id.btn_db_clear);
        clearButton.setOnClickListener(v -> {
            clear();
        });
        MXButton uploadButton = (MXButton) findViewById(R.id.btn_db_upload);
        uploadButton.setOnClickListener(v -> {
            upload();
        });
    }

    /**
     * True when mailDB equals some account's UUID plus ".db", the name under which
     * copyLocalMailDataBase matches mail databases; false when there are no accounts.
     */
    private boolean checkMailDbExist(Context context, String mailDB) {
        Account[] accounts = AccountManager.getInstance(context).getAccounts();
        if (accounts == null || accounts.length == 0) {
            return false;
        }
        for (int i = 0; i < accounts.length; i++) {
            String finalMailDBFileName = accounts[i].getUuid() + ".db";
            if (mailDB.equals(finalMailDBFileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the whole export folder, then shows the success toast unconditionally.
     */
    private void clear() {
        String baseDirPath = LogConfigurator.getLogPath() + File.separator + "db";
        File baseFolder = new File(baseDirPath);
        FileUtils2.deleteDirectory(baseFolder);
        WBSysUtils.toast(this, getString(R.string.mx_dev_tools_clear_db_succeed), 2000);
    }

    /**
     * Copies the conversation database byte for byte from the app's databases folder into
     * baseFolder under the same name; the read loop ends when read returns -1 at end of stream.
     */
    private static void copyConversationDataBase(Context context, File baseFolder) throws IOException {
        File conversationDBFile = new File(MXKit.getInstance().getKitConfiguration()
                .getAppRomCache() + "/databases/CONVERSATION_CIPHERED.db");

        // 释放资源: the streams are closed also when the copy fails.
        try (InputStream ins = new FileInputStream(conversationDBFile);
             OutputStream outs = new FileOutputStream(new File(baseFolder, "CONVERSATION_CIPHERED.db"))) {

            byte[] buffer = new byte[1024];

            int length;

            // 将 ins 中的数据写入到 outs 中
            while ((length = ins.read(buffer)) > 0) {
                outs.write(buffer, 0, length);
            }

            outs.flush();
        }
    }

    /**
     * Same copy for welbefen.db; an IOException, such as a missing source file, propagates to
     * export, which catches it for this file alone.
     */
    private static void copyFileDataBase(Context context, File baseFolder) throws IOException {
        File conversationDBFile = new File(MXKit.getInstance().getKitConfiguration()
                .getAppRomCache() + "/databases/welbefen.db");

        // 释放资源: the streams are closed also when the copy fails.
        try (InputStream ins = new FileInputStream(conversationDBFile);
             OutputStream outs = new FileOutputStream(new File(baseFolder, "welbefen.db"))) {

            byte[] buffer = new byte[1024];

            int length;

            // 将 ins 中的数据写入到 outs 中
            while ((length = ins.read(buffer)) > 0) {
                outs.write(buffer, 0, length);
            }

            outs.flush();
        }
    }

    /**
     * Same copy for the local cache database; failures propagate to export.
     */
    private static void copyLocalCacheDataBase(Context context, File baseFolder) throws IOException {
        File localCacheDBFile = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache()
                + "/databases/LOCALCACHE_CIPHERED.db");

        // 释放资源: the streams are closed also when the copy fails.
        try (InputStream ins = new FileInputStream(localCacheDBFile);
             OutputStream outs = new FileOutputStream(new File(baseFolder, "LOCALCACHE_CIPHERED.db"))) {

            byte[] buffer = new byte[1024];

            int length;

            // 将 ins 中的数据写入到 outs 中
            while ((length = ins.read(buffer)) > 0) {
                outs.write(buffer, 0, length);
            }

            outs.flush();
        }
    }

    /**
     * Exports the mail database of each account whose name (UUID plus ".db") was ticked. The store
     * manager locates the database file and attachment folder for that UUID and the current
     * database version. Both are copied into a subfolder named after the account description, as
     * <description>/MX_MAIL.db and <description>/attach.
     */
    private static void copyLocalMailDataBase(Context context, List<String> needExportList, File baseFolder) {
        try {
            Account[] accounts = AccountManager.getInstance(context).getAccounts();

            for (int i = 0; i < accounts.length; i++) {
                String finalMailDBFileName = accounts[i].getUuid() + ".db";
                MXLog.log("mxdebug", "[ExportDBActivity][copyLocalMailDataBase] mail db file name {} ", finalMailDBFileName);
                // Unticked accounts are skipped before their local store is opened.
                if (!needExportList.contains(finalMailDBFileName)) {
                    continue;
                }

                LockableDatabase db = accounts[i].getLocalStore().getDatabase();
                StoreManager storeManager = StoreManager.getInstance(MXMail.app);
                File mailDBFile = storeManager.getDatabaseFile(accounts[i].getUuid(), db.getVersion());
                File srcMailAttachFolder = storeManager.getAttachmentDir(accounts[i].getUuid(), db.getVersion());
                File zipFolder = new File(baseFolder + File.separator + accounts[i].getDescription());
                // mkdir creates a single level, which works here because export has already
                // created baseFolder.
                if (!zipFolder.exists()) {
                    zipFolder.mkdir();
                }
                File zipMailAttachFolder = new File(zipFolder + File.separator + "attach");
                if (!zipMailAttachFolder.exists()) {
                    zipMailAttachFolder.mkdir();
                }

                // 释放资源: the streams are closed also when the copy fails.
                try (InputStream ins = new FileInputStream(mailDBFile);
                     OutputStream outs = new FileOutputStream(new File(zipFolder, "MX_MAIL.db"))) {
                    // This copy uses a 10 KiB buffer against 1 KiB in the other copies; the buffer
                    // size does not change the output.
                    byte[] buffer = new byte[10 * 1024];
                    int length;
                    // 将 ins 中的数据写入到 outs 中
                    while ((length = ins.read(buffer)) > 0) {
                        outs.write(buffer, 0, length);
                    }

                    outs.flush();
                }
                FileUtils2.copyDirectory(srcMailAttachFolder, new File(zipFolder
                        + File.separator + "attach"));
            }


        } catch (Exception e) {
            // A failure for any account ends the whole loop and is only printed, so later accounts
            // are not exported and export still shows its success toast.
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other fixed copies, this one catches its own errors and logs them under
     * "mx_app_warning", so the catch around its call in export never sees them.
     */
    private static void copyLocalMqttMsgDataBase(Context context, File baseFolder) {
        try {
            File conversationDBFile = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache()
                    + "/databases/MQTT_PUSH_MSG_CIPHERED.db");

            // 释放资源: the streams are closed also when the copy fails.
            try (InputStream ins = new FileInputStream(conversationDBFile);
                 OutputStream outs = new FileOutputStream(new File(baseFolder, "MQTT_PUSH_MSG_CIPHERED.db"))) {

                byte[] buffer = new byte[1024];

                int length;

                // 将 ins 中的数据写入到 outs 中
                while ((length = ins.read(buffer)) > 0) {
                    outs.write(buffer, 0, length);
                }

                outs.flush();
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * Same copy for the preference database; failures propagate to export.
     */
    private static void copyPreferenceDataBase(Context context, File baseFolder) throws IOException {
        File conversationDBFile = new File(MXKit.getInstance().getKitConfiguration()
                .getAppRomCache() + "/databases/PREFERENCE_CIPHERED.db");

        // 释放资源: the streams are closed also when the copy fails.
        try (InputStream ins = new FileInputStream(conversationDBFile);
             OutputStream outs = new FileOutputStream(new File(baseFolder, "PREFERENCE_CIPHERED.db"))) {

            byte[] buffer = new byte[1024];

            int length;

            // 将 ins 中的数据写入到 outs 中
            while ((length = ins.read(buffer)) > 0) {
                outs.write(buffer, 0, length);
            }

            outs.flush();
        }
    }

    /**
     * 选择列表中的文件进行导出
     */
    private void export() {
        // The folder is deleted and recreated on each export so files from an earlier export are
        // removed before copying.
        String baseDirPath = LogConfigurator.getLogPath() + File.separator + "db";
        File baseFolder = new File(baseDirPath);
        if (baseFolder.exists()) {
            FileUtils2.deleteDirectory(baseFolder);
        }
        baseFolder.mkdir();
        List<String> needExportList = new ArrayList<>();
        // Collects the displayed names of ticked rows; below, these are matched exactly against
        // the five fixed file names and against each account's mail database name.
        for (int i = 0; i < mLlContainer.getChildCount(); i++) {
            View itemView = mLlContainer.getChildAt(i);
            TextView tvItemListName = (TextView) itemView.findViewById(R.id.tv_item_list_name);
            CheckBox cbMetaItem = (CheckBox) itemView.findViewById(R.id.cb_meta_item);
            if (cbMetaItem.isChecked()) {
                needExportList.add(tvItemListName.getText().toString());
            }
        }

        // With nothing ticked, a warning is shown and the freshly emptied folder is left in place.
        if (needExportList.size() == 0) {
            WBSysUtils.toast(this, getString(R.string.mx_dev_tools_export_db_select_warning), 2000);
            return;
        }

        // Each fixed database is copied inside its own try, so one failing copy does not stop the
        // rest.
        if (needExportList.contains("CONVERSATION_CIPHERED.db")) {
            try {
                copyConversationDataBase(this, baseFolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (needExportList.contains("MQTT_PUSH_MSG_CIPHERED.db")) {
            try {
                copyLocalMqttMsgDataBase(this, baseFolder);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }

        if (needExportList.contains("LOCALCACHE_CIPHERED.db")) {
            try {
                copyLocalCacheDataBase(this, baseFolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (needExportList.contains("PREFERENCE_CIPHERED.db")) {
            try {
                copyPreferenceDataBase(this, baseFolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (needExportList.contains("welbefen.db")) {
            try {
                copyFileDataBase(this, baseFolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Mail databases are handled last, in one call that filters the list itself; the success
        // toast follows whatever the individual copies did.
        copyLocalMailDataBase(this, needExportList, baseFolder);
        WBSysUtils.toast(this, getString(R.string.mx_dev_tools_export_db_succeed), 2000);
    }

    /**
     * The five fixed names are always supported; any other name is supported only when it equals
     * "<uuid>.db" for a current mail account.
     */
    private boolean includeDb(String dbName) {
        boolean result = false;
        if ("CONVERSATION_CIPHERED.db".equals(dbName)) {
            result = true;
        } else if ("MQTT_PUSH_MSG_CIPHERED.db".equals(dbName)) {
            result = true;
        } else if ("LOCALCACHE_CIPHERED.db".equals(dbName)) {
            result = true;
        } else if ("PREFERENCE_CIPHERED.db".equals(dbName)) {
            result = true;
        } else if ("welbefen.db".equals(dbName)) {
            result = true;
        } else {
            result = checkMailDbExist(this, dbName);
        }
        return result;
    }

    /**
     * 加载导出数据库列表
     */
    private void initializeDb() {
        // Only regular files in the databases folder are listed, so subfolders are ignored; names
        // reach addView in the order listFiles returns them.
        List<String> dataList = new ArrayList<>();
        File dbFolder = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases");
        File[] dataBaseFiles = dbFolder.listFiles();
        for (File dataBaseFile : dataBaseFiles) {
            if (dataBaseFile.isFile()) {
                dataList.add(dataBaseFile.getName());
            }
        }
        addView(dataList);
    }

    /**
     * Returns silently when no user is logged in, and shows a warning when no export folder exists
     * yet.
     */
    private void upload() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if(currentUser==null){
            return;
        }
        String logPath = LogConfigurator.getLogPath();
        File baseFolder = new File(logPath + File.separator + "db");
        if (!baseFolder.exists()) {
            WBSysUtils.toast(this, getString(R.string.mx_dev_tools_upload_warning), 2000);
            return;
        }
        // If the package lookup fails, packageName stays null and string concatenation makes the
        // zip name start with "null_".
        String packageName = null;
        try {
            packageName = WBSysUtils.getCurrentPackageInfo(this).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // For package "com.example.app" and login "user1" the name is
        // "com.example.app_user1_db.zip", placed in the SD-card folder.
        String zipName = packageName + "_" + currentUser.getLogin_name() + "_db.zip";
        String filePath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + zipName;
        File zipFile = new File(filePath);
        // Any earlier zip at that path is removed before the upload is started.
        if (zipFile.exists()) {
            zipFile.delete();
        }
        String url = MXInterface.MOBILE_LOG_REPORT.getFormatFace();
        LogUploader.getInstance().uploadDBLog(this, url, filePath, zipName, new FileUploader2.UploadListener() {
            @Override
            public void onReupload(UploadChunker data) {

            }

            @Override
            public void onProgress(UploadChunker data) {

            }

            @Override
            public void onSingleComplete(UploadChunker data, String key) {

            }

            @Override
            public void onComplete(UploadChunker data) {
                // On success the zip at filePath is deleted, and then a toast is shown; a deletion
                // error is only printed and does not stop the toast.
                try {
                    File zipFile = new File(filePath);
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                WBSysUtils.toast(ExportDBActivity.this, ExportDBActivity.this.getString(R.string.mx_dev_tools_upload_db_succeed), 0);
            }

            @Override
            public void onFail(UploadChunker data, MXError mxError) {
                // A failed upload only shows a toast.
                WBSysUtils.toast(ExportDBActivity.this, ExportDBActivity.this.getString(R.string.mx_log_file_upload_fail), 0);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // assignViews must run before initializeDb, because addView adds rows to mLlContainer,
        // which assignViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_db);
        assignViews();
        initializeDb();
    }
}
