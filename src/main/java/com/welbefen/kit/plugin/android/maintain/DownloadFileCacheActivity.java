/*
 * Lets the user see and clear downloaded files stored on the device, grouped by where each file
 * came from. On creation it reads every file record from the file database, keeps those whose
 * local path is an existing, non-empty regular file, and sorts each into one of four buckets
 * (conversation, mail, circle, app), adding up a byte total per bucket. validateView writes the
 * four totals to the screen and hides the loading bar. Tapping a non-empty row opens a
 * confirmation dialog; confirming shows a progress dialog and runs a background task that deletes
 * that bucket's files, zeroes its total and refreshes the screen. After any clean has finished,
 * leaving by the title back button or the back key returns RESULT_OK with an "isCacheChange"
 * extra.
 */
package com.welbefen.kit.plugin.android.maintain;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.CleanCacheBottomDialog;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.RootActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileDbService;
import unnamed.FileRepository;
import unnamed.FileUtils2;
import unnamed.ProgressDialog2;

public class DownloadFileCacheActivity extends RootActivity implements
    View.OnClickListener {

  private View llFromConversation, llFromMail, llFromCircle, llFromApp,
      btnLeftBack;
  private TextView tvFromConversation, tvFromMail, tvFromCircle, tvFromApp,
      tvName;

  /**
   * Byte totals per bucket, shown by validateView; the delete task resets the total of the bucket
   * it cleared to zero.
   */
  private long mFileSizeFromConversation, mFileSizeFromMail,
      mFileSizeFromCircle;
  private long mFileSizeFromApp = 0;
  /**
   * Files in each bucket, filled once by initAllDownloadFiles; the delete task copies one of these
   * lists before deleting.
   */
  private List<File> listFromConversation = new ArrayList<File>();
  private List<File> listFromMail = new ArrayList<File>();
  private List<File> listFromCircle = new ArrayList<File>();
  private List<File> listFromApp = new ArrayList<File>();

  private FileRepository fileService;
  private PermissionRequest permissionRequest;
  private ProgressDialog2 progressDialog;
  private ProgressBar progressBar;
  /**
   * Set when any delete task finishes, and decides whether leaving the screen reports RESULT_OK.
   */
  private boolean isCacheChange = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_download_file_cache);
    permissionRequest = new PermissionRequest(this);
    fileService = new FileRepository();
    initView();
    initAllDownloadFiles();
  }

  /**
   * Origin codes 1 and 2 go to conversation, 6 to mail, 4 to circle, and 3 and 5 to app. For
   * example, code "6" with 2048 bytes adds 2048 to the mail total and the file to listFromMail.
   * Any other code, including text parsed to 0, goes to the default branch.
   */
  private void addFileToCategory(FilePO filePO, File file, long fileSize) {
    switch (parseOriginType(filePO.getOriginal_type())) {
      case 1:
      case 2:
        mFileSizeFromConversation += fileSize;
        listFromConversation.add(file);
        break;
      case 6:
        mFileSizeFromMail += fileSize;
        listFromMail.add(file);
        break;
      case 4:
        mFileSizeFromCircle += fileSize;
        listFromCircle.add(file);
        break;
      case 3:
      case 5:
        mFileSizeFromApp += fileSize;
        listFromApp.add(file);
        break;
      default: {
        // unknown origin: files from a cached person count as conversation files
        if (MXPersonCacheHolder.getInstance().getCachePersonByID(this,
            filePO.getCreator_id()) != null) {
          mFileSizeFromConversation += fileSize;
          listFromConversation.add(file);
          break;
        }
        // A creator not found in the person cache sends the file to the app bucket.
        mFileSizeFromApp += fileSize;
        listFromApp.add(file);
        break;
      }
    }
  }

  /**
   * Returns 0 for any text Integer.parseInt rejects, such as "5a" or null, so those records take
   * the default branch of addFileToCategory.
   */
  private int parseOriginType(String type) {
    try {
      return Integer.parseInt(type);
    } catch (Exception e) {
      return 0;
    }
  }

  private void initView() {
    btnLeftBack = findViewById(R.id.title_left_button);
    tvName = (TextView) findViewById(R.id.title_name);
    tvFromConversation = (TextView) findViewById(R.id.tv_form_conversation);
    tvFromMail = (TextView) findViewById(R.id.tv_form_mail);
    tvFromCircle = (TextView) findViewById(R.id.tv_form_circle);
    tvFromApp = (TextView) findViewById(R.id.tv_form_app);

    llFromConversation = findViewById(R.id.ll_form_conversation);
    llFromMail = findViewById(R.id.ll_form_mail);
    llFromCircle = findViewById(R.id.ll_form_circle);
    llFromApp = findViewById(R.id.ll_form_app);

    progressBar = (ProgressBar) findViewById(R.id.mx_loading);
    // The bar stays visible until validateView hides it at the end of the scan.
    progressBar.setVisibility(View.VISIBLE);

    tvName.setText(getString(R.string.mx_downloadfile_clean_cache));

    btnLeftBack.setOnClickListener(this);
    llFromConversation.setOnClickListener(this);
    llFromMail.setOnClickListener(this);
    llFromCircle.setOnClickListener(this);
    llFromApp.setOnClickListener(this);
  }

  /**
   * Runs on the calling thread during onCreate. validateView is called on both exits, so the
   * loading bar is hidden even when the database has no records.
   */
  private void initAllDownloadFiles() {
    FileDbService fileDbService = FileDbService.getInstance(this);
    List<FilePO> filePOList = fileDbService.getAllFiles();
    if (filePOList == null || filePOList.isEmpty()) {
      validateView();
      return;
    }

    for (int i = 0; i < filePOList.size(); i++) {
      FilePO filePO = filePOList.get(i);
      if (filePO == null) {
        continue;
      }

      File file = new File(filePO.getLocal_file_path());
      //不存在或非文件不逻辑
      if (!file.exists() || !file.isFile()) {
        continue;
      }

      //文件大小大于0
      long fileSize = file.length();
      // Zero-length files are skipped, so they never appear in a list or a total.
      if (fileSize <= 0) {
        continue;
      }
      addFileToCategory(filePO, file, fileSize);
    }
    validateView();
  }

  /**
   * The flag 0 to 3 selects conversation, mail, circle or app. The same value sets the dialog
   * label and is passed to DeleteCacheFileTask, so the three switches must stay in step.
   */
  private void cleanCacheByItem(final int flag) {
    final CleanCacheBottomDialog cleanBottomDialog = new CleanCacheBottomDialog(
        this, true, true);
    cleanBottomDialog
        .setOnClickListener(new CleanCacheBottomDialog.OnClickListener() {
          @Override
          public void setName(TextView tv) {
            switch (flag) {
              case 0:
                tv.setText(getString(R.string.mx_cache_form_conversaiton));
                break;
              case 1:
                tv.setText(getString(R.string.mx_cache_form_mail));
                break;
              case 2:
                tv.setText(getString(R.string.mx_cache_form_circle));
                break;
              case 3:
                tv.setText(getString(R.string.mx_cache_form_app));
            }

          }

          @Override
          public void onConfirmClick() {
            // The confirmation dialog is dismissed before the progress dialog is shown.
            if (cleanBottomDialog != null && cleanBottomDialog.isShowing()) {
              cleanBottomDialog.dismiss();
            }
            // The progress dialog is created on first use and reused for later cleans.
            if (progressDialog == null) {
              progressDialog = new ProgressDialog2(
                  DownloadFileCacheActivity.this, R.style.MXCustomDialog);
              progressDialog.setCancelableOptions(false, false);
            }
            if (!progressDialog.isShowing()) {
              progressDialog.show();
            }
            startCacheFileDelete(flag);
          }

          @Override
          public void onCancelClick() {
            cleanBottomDialog.dismiss();
          }
        });
    if (!cleanBottomDialog.isShowing()) {
      cleanBottomDialog.show();
    }
  }

  private void startCacheFileDelete(int flag) {
    // A new task instance is created for each clean because an AsyncTask instance can be executed
    // only once.
    new DeleteCacheFileTask().execute(flag);
  }

  /**
   * Called after the initial scan and again after each deletion. When the progress dialog is
   * showing, which only happens after a clean, its status is set with setStatus(false, "", "").
   * After 800 ms the dialog is dismissed and setStatus(true, "", "") is applied, so the next show
   * starts from that state.
   */
  private void validateView() {
    progressBar.setVisibility(View.GONE);
    tvFromConversation.setText(fileSizeForShow(mFileSizeFromConversation));
    tvFromMail.setText(fileSizeForShow(mFileSizeFromMail));
    tvFromCircle.setText(fileSizeForShow(mFileSizeFromCircle));
    tvFromApp.setText(fileSizeForShow(mFileSizeFromApp));

    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.setStatus(false, "", "");
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          progressDialog.dismiss();
          progressDialog.setStatus(true, "", "");
        }
      }, 800);
    }
  }

  private String fileSizeForShow(long size) {
    // Display formatting is left to FileUtils2.formatFileSize.
    return FileUtils2.formatFileSize(size);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.title_left_button) {
      if (isCacheChange) {
        Intent intent = new Intent();
        intent.putExtra("isCacheChange", true);
        // RESULT_OK tells the caller to reload its cache figures.
        setResult(Activity.RESULT_OK, intent);
      }
      this.finish();
    } else if (id == R.id.ll_form_conversation) {
      // The empty check uses the label text, not the byte total. A row whose text starts with the
      // empty-result string shows a toast instead of the confirmation dialog.
      if (tvFromConversation.getText().toString()
          .startsWith(getString(R.string.mx_clean_cache_empty_result))) {
        WBSysUtils.toast(this, getString(R.string.mx_no_need_for_clean_cache), Toast.LENGTH_SHORT);
        return;
      }
      cleanCacheByItem(0);
    } else if (id == R.id.ll_form_mail) {
      if (tvFromMail.getText().toString()
          .startsWith(getString(R.string.mx_clean_cache_empty_result))) {
        WBSysUtils.toast(this, getString(R.string.mx_no_need_for_clean_cache), Toast.LENGTH_SHORT);
        return;
      }
      cleanCacheByItem(1);
    } else if (id == R.id.ll_form_circle) {
      if (tvFromCircle.getText().toString()
          .startsWith(getString(R.string.mx_clean_cache_empty_result))) {
        WBSysUtils.toast(this, getString(R.string.mx_no_need_for_clean_cache), Toast.LENGTH_SHORT);
        return;
      }
      cleanCacheByItem(2);
    } else if (id == R.id.ll_form_app) {
      if (tvFromApp.getText().toString()
          .startsWith(getString(R.string.mx_clean_cache_empty_result))) {
        WBSysUtils.toast(this, getString(R.string.mx_no_need_for_clean_cache), Toast.LENGTH_SHORT);
        return;
      }
      cleanCacheByItem(3);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // When something was cleaned, the result is set before the screen finishes.
      if (isCacheChange) {
        Intent intent = new Intent();
        intent.putExtra("isCacheChange", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
      } else {
        return super.onKeyDown(keyCode, event);
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * The Integer parameter is the bucket flag. It is returned unchanged, so onPostExecute knows
   * which total to zero.
   */
  class DeleteCacheFileTask extends AsyncTask<Integer, Void, Integer> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Integer... params) {
      // The bucket's files are copied into a separate list, and deletion iterates over that copy.
      List<File> dltList = new ArrayList<File>();
      switch (params[0]) {
        case 0:
          dltList.addAll(listFromConversation);
          break;
        case 1:
          dltList.addAll(listFromMail);
          break;
        case 2:
          dltList.addAll(listFromCircle);
          break;
        case 3:
          dltList.addAll(listFromApp);
          break;
      }
      // An empty bucket returns at once without the pause. onPostExecute still runs and sets
      // isCacheChange.
      if (dltList.isEmpty()) {
        return params[0];
      }
      try {
        // A two-second pause comes before any file is deleted, so the progress dialog stays
        // visible at least that long. If the pause is interrupted, the catch skips every deletion
        // but the flag is still returned.
        Thread.sleep(2000);
        for (int i = 0; i < dltList.size(); i++) {
          if (dltList.get(i) != null) {
            FileUtils2.deleteFile(dltList.get(i));
          }
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      return params[0];
    }

    @Override
    protected void onPostExecute(Integer integer) {
      super.onPostExecute(integer);
      // The change flag is set whether or not any file was actually deleted.
      isCacheChange = true;
      switch (integer) {
        case 0:
          //清理会话内缓存
          mFileSizeFromConversation = 0L;
          break;
        case 1:
          //清理邮件应用内缓存
          mFileSizeFromMail = 0L;
          break;
        case 2:
          //清理圈子缓存
          mFileSizeFromCircle = 0L;
          break;
        case 3:
          //清理应用内缓存
          mFileSizeFromApp = 0L;
          break;
      }
      // The refresh shows zero for the cleared bucket and closes the progress dialog.
      validateView();
    }
  }
}
