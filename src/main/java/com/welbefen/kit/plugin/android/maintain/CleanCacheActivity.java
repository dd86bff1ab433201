/*
 * Screen that shows how much space downloaded files and cached data take, and deletes them on
 * request. A delayed CalculateFileSizeTask fills two byte counters off the main thread, and
 * validateView is posted to the main thread so the labels and button state follow the growing
 * totals. Confirming "clean all" shows a progress dialog and runs DeleteDownLoadFileTask, whose
 * completion starts DeleteCacheFileTask; confirming the other-cache row runs only the second task.
 * mCleaning stays true from the first deletion start until DeleteCacheFileTask finishes, and only
 * then may validateView close the progress dialog. Returning from DownloadFileCacheActivity with a
 * change flag triggers a recount.
 */
package com.welbefen.kit.plugin.android.maintain;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.CleanCacheBottomDialog;
import com.welbefen.kit.internal.core.imageloader.cache.ImageCacheUtils;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.utils.MmkvUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.List;

import unnamed.FileUtils2;
import unnamed.ProgressDialog2;
import unnamed.StoragePaths;
import unnamed.FileDbService;

public class CleanCacheActivity extends RootActivity implements View.OnClickListener {

    private TextView tvAllFileSize;
    private TextView tvDownloadFileSize;
    private TextView tvCacheFileSize;
    private TextView tvDownloadFile;
    private TextView tvOtherCacheFile;
    /**
     * 全部清除缓存btn
     */
    private Button btnCleanAllCache;
    /**
     * 下载文件夹 LinearLayout
     */
    private View llDownloadCache;
    /**
     * 缓存文件夹 LinearLayout
     */
    private View llOtherCache;

    /**
     * Created on the first confirmed clean and reused by both clean paths; only validateView
     * dismisses it.
     */
    private ProgressDialog2 progressDialog;
    /**
     * Set by both start methods and cleared only when DeleteCacheFileTask finishes. While it is
     * true, validateView refreshes labels but leaves the progress dialog open, so the dialog spans
     * the whole download-then-cache chain.
     */
    private boolean mCleaning = false;

    /**
     * Bytes of the files listed by FileDbService, not of the download directory tree. It is reset
     * at the start of each count and zeroed after download deletion.
     */
    private long mDownLoadFileSize = 0;
    /**
     * Bytes under cacheRootFile plus FileUtils2.getAppCacheSize. It is reset at the start of each
     * count and zeroed after cache deletion.
     */
    private long mCacheFileSize = 0;
    private PermissionRequest permissionRequest;
    private File downloadRootFile;
    private File cacheRootFile;
    private File mailDownloadRootFile;
    private File audioCacheFile;
    /**
     * Request code for DownloadFileCacheActivity; onActivityResult recounts only for this code.
     */
    final private int REQUEST_CLEAN_DOWNLOAD_CACHE = 301;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_clean_cache_layout);
        handleTitleLayout();
        initRootFile();
        initView();

        // The size count starts 500 ms after creation, on the main looper, so AsyncTask.execute is
        // called from the main thread.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareFileData();
            }
        }, 500);
    }

    private void prepareFileData() {
        new CalculateFileSizeTask().execute();
    }

    private void handleTitleLayout() {
        TextView textView = (TextView) findViewById(R.id.title_name);
        textView.setText(R.string.mx_setting_clean_cache);
        ImageButton backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(this);
    }

    private void initRootFile() {
        // Each root directory is created when missing, so the later deletion tasks have absolute
        // paths to pass in. The mkdirs results are not checked.
        downloadRootFile = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        if (!downloadRootFile.exists()) {
            downloadRootFile.mkdirs();
        }
        cacheRootFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot());
        if (!cacheRootFile.exists()) {
            cacheRootFile.mkdirs();
        }
        mailDownloadRootFile = new File(MXKit.getInstance().getKitConfiguration().getMailDownloadRoot());
        if (!mailDownloadRootFile.exists()) {
            mailDownloadRootFile.mkdirs();
        }
        audioCacheFile = new File(StoragePaths.getAudioCachePath());
        if (!audioCacheFile.exists()) {
            audioCacheFile.mkdirs();
        }
    }

    private void initView() {
        tvAllFileSize = (TextView) findViewById(R.id.allfile_size);
        tvDownloadFileSize = (TextView) findViewById(R.id.downloadfile_size);
        tvCacheFileSize = (TextView) findViewById(R.id.cachefile_size);

        tvDownloadFile = (TextView) findViewById(R.id.tv_download_file);
        tvOtherCacheFile = (TextView) findViewById(R.id.tv_othercache_file);

        btnCleanAllCache = (Button) findViewById(R.id.btn_clean_all_cache);
        llDownloadCache = findViewById(R.id.ll_download_cache);
        llOtherCache = findViewById(R.id.ll_other_cache);
        // The other-cache row stays disabled until validateView first runs and enables it.
        llOtherCache.setEnabled(false);
        btnCleanAllCache.setOnClickListener(this);
        llDownloadCache.setOnClickListener(this);
        llOtherCache.setOnClickListener(this);
        permissionRequest = new PermissionRequest(this);
    }

    private String fileSizeForShow(long fileSize) {
        return FileUtils2.formatFileSize(fileSize);
    }

    /**
     * 递归统计目录大小，同时累加到 mCacheFileSize 并刷新界面
     */
    public double getCacheFileFloderSize(File cacheFileFloder) {
        double tempF;
        tempF = 0.0;

        // listFiles returns null for an unreadable path or a non-directory, and the loop is
        // skipped for an empty folder; both cases contribute 0.
        File[] fileList = cacheFileFloder.listFiles();
        if (fileList == null || fileList.length <= 0) {
            return tempF;
        }
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                tempF += getCacheFileFloderSize(fileList[i]);
            } else {
                tempF += fileList[i].length();
                // Only plain files are added to the counter. Files in subfolders are added inside
                // the recursive call, so nothing is counted twice. Example: a folder holding a.txt
                // of 100 bytes and sub/b of 50 bytes returns 150 and adds 150 to mCacheFileSize.
                mCacheFileSize += fileList[i].length();
            }
            // One refresh is posted per entry, including subfolders, so the labels grow while the
            // count runs on the background thread.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    validateView();
                }
            });
        }
        return tempF;
    }

    private synchronized double getCacheFileSize() {
        double tempF = 0.0;

        tempF = FileUtils2.getDirSize(cacheRootFile);
        tempF += FileUtils2.getAppCacheSize(this);
        return tempF;
    }

    private synchronized double getDownLoadFileSize() {
        double tempF = 0.0;
        tempF = FileUtils2.getDirSize(downloadRootFile);
        tempF += FileUtils2.getDirSize(mailDownloadRootFile);
        return tempF;
    }

    private void getDownLoadFileFloderSize() {
        FileDbService dbSql = FileDbService.getInstance(this);
        List<FilePO> files = dbSql.getAllFiles();
        if (files == null || files.isEmpty()) {
            return;
        }
        File file = null;
        for (int i = 0; i < files.size(); i++) {
            FilePO filePO = files.get(i);
            if (filePO == null) {
                continue;
            }
            // File.length returns 0 for a path that no longer exists, so stale database rows add
            // nothing.
            file = new File(filePO.getLocal_file_path());
            mDownLoadFileSize += file.length();
        }
        // A single refresh is posted after the whole list is summed. An empty or null list returns
        // before posting.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                validateView();
            }
        });
    }

    /**
     * 刷新界面
     */
    private void validateView() {
        // validateView's private callers all run it on the main thread, either by posting it or
        // from onPostExecute.
        tvAllFileSize.setText(fileSizeForShow(mDownLoadFileSize + mCacheFileSize));
        tvDownloadFileSize.setText(fileSizeForShow(mDownLoadFileSize));
        tvCacheFileSize.setText(fileSizeForShow(mCacheFileSize));
        llOtherCache.setEnabled(true);
        // The empty state is detected by text, not by number. The button is disabled only when the
        // formatted total starts with the mx_clean_cache_empty_result string, so this depends on
        // how FileUtils2.formatFileSize renders an empty total.
        if (tvAllFileSize.getText().toString().startsWith(getString(R.string.mx_clean_cache_empty_result))) {
            btnCleanAllCache.setEnabled(false);
            btnCleanAllCache.setText(getString(R.string.mx_cache_no_cache));
        } else {
            btnCleanAllCache.setEnabled(true);
            btnCleanAllCache.setText(getString(R.string.mx_one_key_to_clean_all_cache));
        }
        // The dialog is closed only once no clean is running. Its status is switched first, then
        // 800 ms later it is dismissed and its status set back to true, so the reused dialog
        // starts in that state the next time it is shown.
        if (!mCleaning && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setStatus(false, "", "");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    progressDialog.setStatus(true, "", "");
                }
            }, 800);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a back press, keeps the current totals.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CLEAN_DOWNLOAD_CACHE:
                // The recount happens only when the child screen reports isCacheChange as true,
                // again after a 500 ms delay.
                if (data != null && data.getBooleanExtra("isCacheChange", false)) {
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            prepareFileData();
                        }
                    }, 500);
                }
        }

    }

    class CalculateFileSizeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both counters are reset first because the helpers only add to them. Without the
            // reset, a recount after onActivityResult would add to the old totals.
            mDownLoadFileSize = 0;
            mCacheFileSize = 0;
            getDownLoadFileFloderSize();
            // The recursive walk fills mCacheFileSize as a side effect; its return value is not
            // needed here.
            getCacheFileFloderSize(cacheRootFile);
            // The app cache size is added on top of the walked cache directory tree.
            mCacheFileSize += FileUtils2.getAppCacheSize(CleanCacheActivity.this);
            // This final post, followed by onPostExecute, makes sure the labels show the finished
            // totals even when the cache folder was empty and nothing was posted during the walk.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    validateView();
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            validateView();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            validateView();
        }
    }

    class DeleteDownLoadFileTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // The sleep comes before both deletions, so an interruption skips the deletion
                // entirely and only logs it.
                Thread.sleep(2000);
                // params[0] and params[1] are the download and mail-download roots, in the order
                // startDownloadFileDelete passes them.
                File mFile = new File(params[0]);
                FileUtils2.deleteDir(mFile);
                mFile = new File(params[1]);
                FileUtils2.deleteDir(mFile);
            } catch (InterruptedException e) {
                MXLog.e("mx_app_warning", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The download total is zeroed without a recount, and the chain then moves on to cache
            // deletion. mCleaning stays true in between, so the progress dialog stays open.
            mDownLoadFileSize = 0;
            startCacheFileDelete();
        }
    }

    /**
     * Deletes params[0] and params[1] (the audio cache), then clears the app cache and the image
     * cache.
     */
    class DeleteCacheFileTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // As in the download task, an interruption during the sleep skips every deletion
                // and cache clear.
                Thread.sleep(2000);
                File mFile = new File(params[0]);
                FileUtils2.deleteDir(mFile);
                mFile = new File(params[1]);
                FileUtils2.deleteDir(mFile);

                FileUtils2.clearAppCache(CleanCacheActivity.this);
                ImageCacheUtils.clearAll(CleanCacheActivity.this);
            } catch (InterruptedException e) {
                MXLog.e("mx_app_warning", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Clearing mCleaning before validateView lets that refresh dismiss the progress
            // dialog.
            mCacheFileSize = 0;
            mCleaning = false;
            validateView();
        }
    }

    private void startDownloadFileDelete() {
        mCleaning = true;
        // Passes the two download roots in the order that DeleteDownLoadFileTask reads them.
        new DeleteDownLoadFileTask().execute(new String[]{downloadRootFile.getAbsolutePath(), mailDownloadRootFile.getAbsolutePath()});
    }

    private void startCacheFileDelete() {
        // Increments the persisted "watermarkcount" value before each cache deletion. The default
        // is 0, so the first clean stores 1.
        int watermarkcount = MmkvUtils.decodeInt("watermarkcount", 0);
        watermarkcount = watermarkcount + 1;
        MmkvUtils.encode("watermarkcount", watermarkcount);
        mCleaning = true;
        new DeleteCacheFileTask().execute(cacheRootFile.getAbsolutePath(), audioCacheFile.getAbsolutePath());
    }

    private void updateButtonStatus() {
        String textLabel = fileSizeForShow(mDownLoadFileSize);
        String textLabel2 = fileSizeForShow(mCacheFileSize);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_button) {
            finish();
        } else if (id == R.id.ll_download_cache) {
            Intent intent = new Intent(this, DownloadFileCacheActivity.class);
            startActivityForResult(intent, REQUEST_CLEAN_DOWNLOAD_CACHE);
        } else if (id == R.id.btn_clean_all_cache) {
            // The clean-all confirmation deletes both groups. Its confirm handler lazily builds
            // the shared progress dialog, shows it and starts the download deletion that chains
            // into cache deletion.
            final CleanCacheBottomDialog cleanBottomDialog = new CleanCacheBottomDialog(this, true, true);
            cleanBottomDialog.setOnClickListener(new CleanCacheBottomDialog.OnClickListener() {
                @Override
                public void onConfirmClick() {
                    if (cleanBottomDialog != null && cleanBottomDialog.isShowing()) {
                        cleanBottomDialog.dismiss();
                    }
                    // Built once and kept in the field; validateView dismisses it rather than
                    // discarding it.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog2(CleanCacheActivity.this, R.style.MXCustomDialog);
                        progressDialog.setCancelableOptions(false, false);
                    }
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    startDownloadFileDelete();
                }

                @Override
                public void onCancelClick() {
                    cleanBottomDialog.dismiss();
                }

                @Override
                public void setName(TextView textView) {
                    textView.setText(getString(R.string.mx_all_cache));
                }
            });
            if (!cleanBottomDialog.isShowing()) {
                cleanBottomDialog.show();
            }
        } else if (id == R.id.ll_other_cache) {
            // The same text-prefix test as in validateView: if the cache label reads as empty, a
            // toast is shown instead of a dialog.
            if (tvCacheFileSize.getText().toString().startsWith(getString(R.string.mx_clean_cache_empty_result))) {
                WBSysUtils.toast(this, this.getString(R.string.mx_no_need_for_clean_cache), 0);
            } else {
                final CleanCacheBottomDialog cleanBottomDialog = new CleanCacheBottomDialog(this, true, true);
                cleanBottomDialog.setOnClickListener(new CleanCacheBottomDialog.OnClickListener() {
                    @Override
                    public void onConfirmClick() {
                        if (cleanBottomDialog != null && cleanBottomDialog.isShowing()) {
                            cleanBottomDialog.dismiss();
                        }
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog2(CleanCacheActivity.this, R.style.MXCustomDialog);
                            progressDialog.setCancelableOptions(false, false);
                        }
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        // Only the cache task runs here, so the download total is left unchanged.
                        startCacheFileDelete();
                    }

                    @Override
                    public void onCancelClick() {
                        cleanBottomDialog.dismiss();
                    }

                    @Override
                    public void setName(TextView textView) {
                        textView.setText(getString(R.string.mx_othercachefile_clean_cache));
                    }
                });
                if (!cleanBottomDialog.isShowing()) {
                    cleanBottomDialog.show();
                }

            }
        }
    }
}
