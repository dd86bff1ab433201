/*
 * Runs a bandwidth test screen that downloads one file five times in a row and lists each run's
 * speed, then their average. The file comes either from a direct URL passed in the start bundle or
 * from a resolved tunnel path. A click sets the mode and resets the count, then
 * downloadWithTimeout starts one download. That download's listener counts the run, adds a row
 * through updateUi and starts the next download, until the fifth run ends the chain, shows the
 * average and resets to idle. The fields count, speed, speeds and currentState carry the test
 * between callbacks, and mTaskUrls tracks downloads in flight so onPause can cancel them.
 */
package com.welbefen.kit.plugin.android.dignostic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadListener;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.FileUtils2;
import unnamed.MXUrlUtils;

public class InternetSpeedDetailUi extends BaseActivity {

    /**
     * Key of the Bundle extra that carries start options; the only option read from it is
     * direct_url.
     */
    public static final String START_PARAMS = "start_params";

    private static final String TUNNEL_URL = "/images/help.png"; // 隧道
    /**
     * Mode values held in currentState; the number is also written into each temp file name and
     * query string.
     */
    private static final int STATE_NONE = 1;
    private static final int STATE_DIRECT = 2;
    private static final int STATE_TUNNEL = 4;
    private static final int TIMEOUT = 10000; //超时时间
    /**
     * Downloads per test; also the size of speeds and the divisor in avgSpeed.
     */
    private static final int LIMIT = 5;
    /**
     * Runs finished in the current test: -1 when idle, 0 after a click, raised once per finished,
     * failed or cancelled download and capped at LIMIT.
     */
    private int count = -1;
    private int currentState = STATE_NONE;
    /**
     * Speed of the download in flight in KB per second; it stays 0 unless updateProcess saw every
     * byte arrive.
     */
    private float speed;
    /**
     * Per-run speeds, indexed by run number minus one; replaced with a fresh zeroed array after
     * each test.
     */
    private float[] speeds = new float[LIMIT];
    private long start;
    private long elapsedTime;
    private final Object mLock = new Object();
    /**
     * Query-tagged URLs of downloads started and not yet ended; onPause cancels whatever is left
     * here.
     */
    private final List<String> mTaskUrls = new ArrayList<>();
    private String directUrl;
    private LinearLayout tunnelContainer;
    private LinearLayout directContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_speed);
        // The intent must be read before initView, which picks the cost text and the direct view's
        // visibility from directUrl.
        handleIntent();
        initView();
        mTaskUrls.clear();
        deleteTempFile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTaskUrls.clear();
        deleteTempFile();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(START_PARAMS);
        if (bundle != null) {
            directUrl = bundle.getString("direct_url");
        }
    }

    private void initView() {
        View titleBackView = findViewById(R.id.title_left_button);
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("带宽测试");
        directContainer = (LinearLayout) findViewById(R.id.directContainer);
        tunnelContainer = (LinearLayout) findViewById(R.id.tunnelContainer);
        boolean hasDirectUrl = !TextUtils.isEmpty(directUrl);
        String cost = hasDirectUrl ? "15" : "7.5";
        TextView costView = (TextView) findViewById(R.id.speedCost);
        costView.setText(getString(R.string.mx_speed_test_cast_flow, cost));
        View directStatusContainer = findViewById(R.id.directSpeed);
        // Without a direct URL the direct status view is GONE rather than just invisible, so it
        // takes no space.
        int visibility = hasDirectUrl ? View.VISIBLE : View.GONE;
        directStatusContainer.setVisibility(visibility);
    }

    public void onDirectClick(View view) {
        // Only one test runs at a time: a click on either button during a test only shows the wait
        // dialog.
        if (currentState != STATE_NONE) {
            makeDialog();
        } else {
            // Clearing old rows and setting count to 0 makes the first finished run land in
            // speeds[0].
            directContainer.removeAllViews();
            currentState = STATE_DIRECT;
            count = 0;
            deleteTempFile();
            downloadWithTimeout(directUrl);
        }
    }

    public void onTunnelClick(View view) {
        if (currentState != STATE_NONE) {
            makeDialog();
        } else {
            tunnelContainer.removeAllViews();
            currentState = STATE_TUNNEL;
            count = 0;
            deleteTempFile();
            downloadWithTimeout(MXUrlUtils.resolveUrl(TUNNEL_URL));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        final int len = mTaskUrls.size();
        if (len != 0) {
            // Walking from the end lets remove(i) shrink the list without skipping entries; each
            // removed URL is handed to the download manager to cancel.
            for (int i = len - 1; i >= 0; i--) {
                DownloadManager.getInstance(getApplication())
                               .cancelDownload2(mTaskUrls.remove(i));
            }
        }
    }

    private float avgSpeed(float[] speeds) {
        float sum = 0;
        for (float speed : speeds) {
            sum += speed;
        }
        // Divides by LIMIT rather than by the runs recorded, so a failed run's 0 pulls the average
        // down; e.g. speeds 100, 200, 0, 300, 400 sum to 1000 and average 200.
        return sum / LIMIT;
    }

    private void makeDialog() {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(getString(R.string.mx_wait_for_testing));
        builder.setPositiveButton(R.string.mx_dialog_got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create()
               .show();
    }

    /**
     * Runs one step of the chain. At LIMIT it writes the average row and resets to idle. Otherwise
     * it starts the next download, whose end callbacks call back into this method with the same
     * base url.
     */
    private void downloadWithTimeout(final String url) {
        if (count == LIMIT) {
            count = -1;
            // updateUi must run before speeds is replaced, since the average row reads the
            // recorded speeds; with after set it stores nothing.
            updateUi(false, true);
            currentState = STATE_NONE;
            speed = 0;
            speeds = new float[LIMIT];
            start = 0;
            deleteTempFile();
            return;
        }
        // Name and query both carry mode and run number, e.g. the third direct run (state 2, count
        // 2) writes internet_speed_test_2_2.tmp from url?count=22.
        final String filename = "internet_speed_test_" + currentState + "_" + count + ".tmp";
        final String downloadUrl = url + "?count=" + currentState + count;//避免重复下载
        final String filePath = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
        // The download folder may not be there yet, as on a new install where nothing was downloaded.
        new File(filePath).mkdirs();
        // Recorded before the download starts so onPause can cancel it; each end callback removes
        // it again.
        mTaskUrls.add(downloadUrl);
        //开始时间
        start = System.currentTimeMillis();
        // Each download's speed starts at 0, so one cancelled before it completes keeps no earlier speed.
        speed = 0;
        DownloadManager.getInstance(getApplication())
                       .downloadWithListener(downloadUrl, filename, filePath, false,
                                             new DownloadListener.NoOpDownloadListener() {
                                                 @Override
                                                 public void updateProcess(DownloadTask task) {
                                                     if (task.getDownloadedBytes() ==
                                                         task.getTotalSize()) {
                                                         //结束时间
                                                         elapsedTime =
                                                             System.currentTimeMillis() - start;
                                                         // Bytes are turned into whole KB before dividing by
                                                         // seconds, e.g. 2,097,152 bytes in 4000 ms gives
                                                         // 2048 / 4.0 = 512 KB/s.
                                                         speed = (task.getDownloadedBytes() / 1024L)
                                                                 / (elapsedTime / 1000f);//kb/s
                                                     }
                                                 }

                                                 @Override
                                                 public void finishDownload(DownloadTask task) {
                                                     // The URL is dropped, the run counted and its row
                                                     // added before the recursive call, which either
                                                     // starts the next run or, at LIMIT, shows the
                                                     // average.
                                                     mTaskUrls.remove(downloadUrl);
                                                     checkAndIncrease();
                                                     updateUi(false, false);
                                                     downloadWithTimeout(url);
                                                 }

                                                 @Override
                                                 public void errorDownload(DownloadTask task,
                                                                           MXError mxError) {
                                                     mTaskUrls.remove(downloadUrl);
                                                     checkAndIncrease();
                                                     // A failed run is shown and stored with speed 0 but
                                                     // still counts toward LIMIT.
                                                     updateUi(true, false);
                                                     downloadWithTimeout(url);
                                                 }

                                                 @Override
                                                 public void cancelDownload(DownloadTask task) {
                                                     // A timeout cancel is told twice, on the main thread and
                                                     // again from the download's own thread; only the first
                                                     // counts it and moves the chain on.
                                                     if (Looper.myLooper() != Looper.getMainLooper()) {
                                                         return;
                                                     }
                                                     mTaskUrls.remove(downloadUrl);
                                                     // Reuses the normal path. updateProcess records a
                                                     // speed only if the file had fully arrived;
                                                     // otherwise speed stays at the 0 set when this run
                                                     // began. finishDownload then counts the run and
                                                     // moves on.
                                                     updateProcess(task);
                                                     finishDownload(task);
                                                 }

                                                 @Override
                                                 public long timeout() {
                                                     // Gives each download the TIMEOUT limit; the cancel
                                                     // that results is handled in cancelDownload.
                                                     return TIMEOUT;
                                                 }
                                             });
    }

    private void checkAndIncrease() {
        // Caps count at LIMIT so extra end callbacks cannot push it past the value that ends the
        // chain; the increment itself is done under mLock.
        if (count >= LIMIT) {
            return;
        }
        synchronized (mLock) {
            count++;
        }
    }

    private void updateUi(boolean error, boolean after) {
        // count was just raised by checkAndIncrease, so run n writes speeds[n - 1]; for the
        // average row count is already -1 and nothing is stored.
        final int key = count - 1;
        final float currentSpeed = error ? 0 : speed;
        if (!after && key >= 0) {
            speeds[key] = currentSpeed;
        } else {
            // Reached for the average row or when no run has been counted; in both cases the
            // test's temp files are cleared.
            deleteTempFile();
        }
        View lastChild = null;
        String state = "";
        // Each call appends one new row to the container of the current mode; in STATE_NONE no row
        // is added and nothing is shown.
        if (currentState == STATE_DIRECT) {
            lastChild = getLayoutInflater().inflate(R.layout.mx_speed_item_layout,
                                                    directContainer, false);
            directContainer.addView(lastChild);
            state = "直连";
        } else if (currentState == STATE_TUNNEL) {
            lastChild = getLayoutInflater().inflate(R.layout.mx_speed_item_layout,
                                                    tunnelContainer, false);
            tunnelContainer.addView(lastChild);
            state = "隧道";
        }
        // The average row shows the mode label, LIMIT and avgSpeed; a run row shows the mode
        // label, the run number and that run's speed.
        String format_str = after ? getString(R.string.mx_speed_avg_with_format, state, LIMIT,
                                              avgSpeed(speeds))
                                  : getString(R.string.mx_speed_with_format, state, count,
                                              currentSpeed);
        // The text is set only when the inflated row's root is itself a TextView.
        if (lastChild != null && lastChild instanceof TextView) {
            ((TextView) lastChild).setText(format_str);
        }
    }

    private void deleteTempFile() {
        // Deletes every .tmp file in the download root on a pool thread, not only the files this
        // screen wrote; the call returns before deletion finishes.
        final String fileDirPath = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
        ThreadPoolManager.getGlobalThreadPool()
                         .execute(new Runnable() {
                             @Override
                             public void run() {
                                 final File fileDir = new File(fileDirPath);
                                 final File[] files =
                                     fileDir.listFiles(new FilenameFilter() {
                                         @Override
                                         public boolean accept(File dir,
                                                               String filename) {
                                             final boolean temp =
                                                 filename.endsWith(".tmp");
                                             return temp;
                                         }
                                     });
                                 // the directory may not exist yet
                                 if (files == null) {
                                     return;
                                 }
                                 for (File tmp : files) {
                                     FileUtils2.deleteFile(tmp);
                                 }
                             }
                         });
    }
}
