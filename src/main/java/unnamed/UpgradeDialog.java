/*
 * Bottom dialog that shows an app upgrade offer and then its download progress or failure.
 * onCreate sets the layout and bindUpgradeInfo fills in version, date, size and description and
 * wires the three buttons. The caller supplies a status code and a listener; the update button
 * passes the request to the listener according to that status, while setProgress and the show
 * methods switch between normal, downloading and error layouts. A mandatory upgrade hides the
 * later and background buttons and blocks back-key and outside-touch dismissal.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.client.R;
import com.welbefen.client.upgrade.AppUpgradeInfo;
import com.welbefen.kit.internal.common.view.dialog.MXBaseBottomDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class UpgradeDialog extends MXBaseBottomDialog {

  private final AppUpgradeInfo upgradeInfo;

  /**
   * Set once the user sends the download to the background; from then on setProgress drops every
   * update, and nothing clears it again.
   */
  private boolean backgrounded = false;

  /**
   * These views stay null until bindUpgradeInfo runs, so the show methods and posted progress
   * updates must not run before the dialog is created.
   */
  private LinearLayout normalLayout;
  private RelativeLayout downloadingLayout;
  private LinearLayout errorLayout;
  private TextView failedText;
  private TextView errorMessageText;

  /**
   * Code set by the caller: 102 makes the update button call retrySmartUpgrade, 103 to 105 call
   * retryDownload, any other value startDownload; showErrorStatus also picks its message from 102,
   * 103 or 104.
   */
  private int status;

  private ProgressBar progressBar;
  private TextView sizePercentText;

  /**
   * May be null; every use checks for it and skips the callback.
   */
  private UpgradeDialogListener listener;

  public UpgradeDialog(@NonNull Context context, AppUpgradeInfo upgradeInfo) {
    super(context);

    this.upgradeInfo = upgradeInfo;
    // requireNonNull throws at construction if the dialog has no window; the transparent window
    // background leaves all visible background to the layout.
    Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }

  @SuppressLint("CheckResult")
  private void bindUpgradeInfo() {
    String message = null;
    String timeMessage = null;
    String sizeMessage = null;

    if (!TextUtils.isEmpty(upgradeInfo.getUpdateTime())) {
      timeMessage = String.format(getContext().getString(R.string.upgrade_info_time), upgradeInfo.getUpdateTime());
    }

    long payloadSize = 0;
    // A smart upgrade shows its own size instead of the full package size; a size of zero or less
    // leaves the size line empty.
    if (upgradeInfo.isSmartUpgrade()) {
      MXLog.log("mxdebug", "[Utils][buildUpgradeMessage] upgradeInfo getSmart_size {}", upgradeInfo.getSmart_size());
      payloadSize = upgradeInfo.getSmart_size();
    } else {
      MXLog.log("mxdebug", "[Utils][buildUpgradeMessage] upgradeInfo getSize {}", upgradeInfo.getSize());
      payloadSize = upgradeInfo.getSize();
    }
    if (payloadSize > 0) {
      sizeMessage = String.format(getContext().getString(R.string.upgrade_info_size), AppUtils.formatFileSize(payloadSize));
    }

    message = descriptionOf(upgradeInfo);
    MXLog.log("mxmessage","upgrade message is " + message);
    TextView versionView = findViewById(R.id.dialog_upgrade_version);
    versionView.setText(String.format(getContext().getString(R.string.app_upgrade), upgradeInfo.getVersion()));

    TextView timeView = findViewById(R.id.dialog_upgrade_time);
    timeView.setText(timeMessage);

    TextView sizeView = findViewById(R.id.dialog_upgrade_size);
    sizeView.setText(sizeMessage);

    TextView descriptionView = findViewById(R.id.dialog_upgrade_desc);
    descriptionView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    descriptionView.setText(message);
    descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());

    Button upgradeButton = findViewById(R.id.btn_update_now);
    TextView laterButton = findViewById(R.id.tv_update_later);
    this.progressBar = findViewById(R.id.pb_dialog_app_upgrade);
    this.sizePercentText = findViewById(R.id.tv_dialog_app_upgrade_size_percent);
    TextView backgroundButton = findViewById(R.id.tv_update_background);

    normalLayout = findViewById(R.id.ll_app_upgrade_status_normal);
    downloadingLayout = findViewById(R.id.rl_app_upgrade_status_downloading);
    errorLayout = findViewById(R.id.ll_download_error);
    failedText = findViewById(R.id.tv_upgrade_failed);
    errorMessageText = findViewById(R.id.tv_upgrade_error_message);

    // Starts the progress text at zero out of the payload size chosen above.
    sizePercentText.setText(ByteFormatter.formatSize(0L) + "/" + ByteFormatter.formatSize(payloadSize));
    // Only the first click in each 1000 ms window gets through, so a quick double tap fires once.
    com.jakewharton.rxbinding2.view.RxView.clicks(upgradeButton).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(ignored -> {
      onUpdateClick(ignored);
    });

    com.jakewharton.rxbinding2.view.RxView.clicks(laterButton).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(ignored -> {
      onLaterClick(ignored);
    });

    com.jakewharton.rxbinding2.view.RxView.clicks(backgroundButton).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(ignored -> {
      onBackgroundClick(ignored);
    });

    setCanceledOnTouchOutside(!upgradeInfo.isMandatoryUpgrade());
    laterButton.setVisibility(upgradeInfo.isMandatoryUpgrade() ? View.GONE : View.VISIBLE);
    backgroundButton.setVisibility(upgradeInfo.isMandatoryUpgrade() ? View.GONE : View.VISIBLE);
  }

  private void onUpdateClick(Object o) throws Exception {
    // Without a network connection the user only sees a toast, when a listener is set, and no
    // download action starts.
    boolean isConnected = NetworkUtils.isNetworkConnected(getContext());
    if (!isConnected) {
      if (null != this.listener) {
        listener.showToast(R.string.error_no_network);
      }
      return;
    }

    switch (status) {
      case 102:
        if (null != this.listener) {
          listener.retrySmartUpgrade();
        }
        break;
      case 103:
      case 104:
      case 105:
        if (null != this.listener) {
          listener.retryDownload();
        }
        break;
      default:
        if (null != this.listener) {
          listener.startDownload();
        }
        break;
    }
  }

  private void onLaterClick(Object o) throws Exception {
    dismiss();
  }

  private void onBackgroundClick(Object o) throws Exception {
    // The flag is set before dismissing so that progress updates still arriving are ignored.
    backgrounded = true;
    dismiss();
  }

  private void applyProgress(final int progress, final String progressMessage) {
    progressBar.setProgress(progress);
    sizePercentText.setText(progressMessage);
    // Reaching 100 percent or more switches back to the normal layout.
    if (progress >= 100) {
      showNormalStatus();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.layout_app_upgrade);
    bindUpgradeInfo();
  }

  @Override
  public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
    if (upgradeInfo.isMandatoryUpgrade() && keyCode == KeyEvent.KEYCODE_BACK) {
      // 强制升级的更新框点击返回键不关闭
      return false;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setListener(UpgradeDialogListener listener) {
    this.listener = listener;
  }

  public interface UpgradeDialogListener {
    void startDownload();

    void retryDownload();

    void retrySmartUpgrade();

    void showToast(int id);
  }

  /**
   * Runs directly and so must be called on the main thread; the error layout's visibility is left
   * as it was.
   */
  public void showNormalStatus() {
    normalLayout.setVisibility(View.VISIBLE);
    downloadingLayout.setVisibility(View.GONE);
  }

  /**
   * Can be called from any thread, since the update is posted to the main looper. The message
   * follows status as it is when the runnable runs, and an unlisted status leaves it empty.
   */
  public void showErrorStatus() {
    new Handler(getContext().getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        normalLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        downloadingLayout.setVisibility(View.GONE);
        failedText.setVisibility(View.GONE);
        String errorMessage;
        if (status == 102) {
          errorMessage = getContext().getString(R.string.notification_downloading_smart_error_message);
        } else if (status == 103) {
          errorMessage = getContext().getString(R.string.notification_downloading_error_message);
        } else if (status == 104) {
          errorMessage = getContext().getString(R.string.notification_app_upgrade_failed);
        } else {
          errorMessage = "";
        }
        errorMessageText.setText(errorMessage);
      }
    });
  }

  /**
   * Runs directly on the calling thread, so it belongs on the main thread; it hides both the
   * normal and error layouts.
   */
  public void showDownloadingStatus() {
    normalLayout.setVisibility(View.GONE);
    errorLayout.setVisibility(View.GONE);
    downloadingLayout.setVisibility(View.VISIBLE);
  }

  public void setProgress(final int progress, final String progressMessage) {
    // The backgrounded check happens on the calling thread before posting; each update is then
    // applied on the main looper.
    if (backgrounded) {
      return;
    }
    new Handler(getContext().getMainLooper()).post(() -> applyProgress(progress, progressMessage));
  }

  public static String descriptionOf(AppUpgradeInfo upgradeInfo) {
    // Null and an empty description both give an empty string.
    return upgradeInfo.getDescription() != null && !"".equals(upgradeInfo.getDescription()) ? upgradeInfo.getDescription() : "";
  }
}
