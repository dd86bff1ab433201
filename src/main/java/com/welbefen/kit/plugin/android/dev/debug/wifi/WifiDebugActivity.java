/*
 * Screen for starting and stopping the Wi-Fi debug web-socket connection. The host and port come
 * from the launching Intent or from the edit fields, and are stored in the shared Constant fields
 * that WebSocketService reads. The connect button starts or stops the service depending on
 * WebSocketService.WebSocketRunning. While resumed, the screen registers a WFStatusInfoListener
 * with WFSyncManager so that service events update the log area and the button, and it marks
 * itself visible through WebSocketService.wifiActivityShow; onPause undoes both. View changes are
 * posted to the main looper, so the helper methods can be called from any thread.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.plugin.android.dev.debug.wifi.socket.Constant;
import com.welbefen.kit.plugin.android.dev.debug.wifi.websocket.WebSocketService;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.utils.logutils.MXLog;

public class WifiDebugActivity extends RootActivity {

    //  日志Tag前缀
    private static final String Tag = "app3c";

    private ImageButton leftBtn;
    private TextView title;
    private EditText ipEdit;
    private EditText portEdit;
    private TextView ipTextView;
    private TextView portTextView;
    private Button mx_wifi_debug_btn_connect;
    private TextView mx_wifi_debug_log;
    private ScrollView scroll_view;

    private LinearLayout progressLayout;
    private TextView fileNameTextView;
    private ProgressBar downProgress;

    /**
     * A new instance replaces this on every resume; the copy that gets called back is the one
     * registered in WFSyncManager.
     */
    private WFStatusInfoListener wfStatusInfoListener;

    /**
     * 处理传递过来的Intent
     */
    private void handleIntent() {
        // Intent extras override the stored host and port, and missing or empty extras keep the
        // previous values.
        String ipStr = this.getIntent().getStringExtra("ip");
        if (!TextUtils.isEmpty(ipStr)) {
            Constant.SERVER_HOST = ipStr;
        }
        String portStr = this.getIntent().getStringExtra("port");
        if (TextUtils.isEmpty(portStr)) {
            return;
        }
        // A non-numeric port is logged and leaves SERVER_PORT unchanged, while a non-empty ip
        // extra has already been applied.
        try {
            Constant.SERVER_PORT = Integer.parseInt(portStr);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * printLogToUi
     */
    private void printLogToUi(final String log) {
        Handler handler = new Handler(this.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                String current = mx_wifi_debug_log.getText().toString();
                // Each entry is appended after a CRLF to the whole existing text, so the view
                // keeps every line until onResume resets it.
                current += "\r\n" + log;
                mx_wifi_debug_log.setText(current);
                // Scrolling to the log's full height moves the view toward its bottom, where the
                // newest entry is.
                scroll_view.scrollTo(0, mx_wifi_debug_log.getHeight());
            }
        });
    }

    /**
     * refreshConnectBtn
     */
    private void refreshConnectBtn() {
        Handler handler = new Handler(this.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // Running shows fixed host and port labels with a red close button; stopped shows
                // editable fields filled from Constant with a green connect button.
                if (WebSocketService.WebSocketRunning) {
                    mx_wifi_debug_btn_connect.setEnabled(true);
                    mx_wifi_debug_btn_connect.setText("关闭连接");
                    mx_wifi_debug_btn_connect.setBackgroundColor(Color.parseColor("#F94354"));
                    ipEdit.setVisibility(View.GONE);
                    portEdit.setVisibility(View.GONE);
                    ipTextView.setText(Constant.SERVER_HOST);
                    ipTextView.setVisibility(View.VISIBLE);
                    portTextView.setText(String.valueOf(Constant.SERVER_PORT));
                    portTextView.setVisibility(View.VISIBLE);
                } else {
                    mx_wifi_debug_btn_connect.setEnabled(true);
                    mx_wifi_debug_btn_connect.setText("开始连接");
                    mx_wifi_debug_btn_connect.setBackgroundColor(Color.parseColor("#2FBE24"));
                    ipTextView.setVisibility(View.GONE);
                    portTextView.setVisibility(View.GONE);
                    ipEdit.setText(Constant.SERVER_HOST);
                    ipEdit.setVisibility(View.VISIBLE);
                    portEdit.setText(String.valueOf(Constant.SERVER_PORT));
                    portEdit.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * showReadyConnectBtn
     */
    private void showReadyConnectBtn() {
        Handler handler = new Handler(this.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                mx_wifi_debug_btn_connect.setText("正在连接...");
                mx_wifi_debug_btn_connect.setBackgroundColor(Color.parseColor("#9b9b9b"));
                // The button stays disabled until a connected or disconnect callback runs
                // refreshConnectBtn, so a second start cannot be requested while one is pending.
                mx_wifi_debug_btn_connect.setEnabled(false);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_apicloud_wifi_debug_layout);

        leftBtn = ((ImageButton) this.findViewById(R.id.title_left_button));
        title = ((TextView) this.findViewById(R.id.title_name));
        title.setText("WIFI调试");

        ipEdit = findViewById(R.id.mx_ip);
        portEdit = findViewById(R.id.mx_port);
        ipTextView = findViewById(R.id.mx_wifi_debug_ip_text);
        portTextView = findViewById(R.id.mx_wifi_debug_port_text);

        mx_wifi_debug_btn_connect = findViewById(R.id.mx_wifi_debug_btn_connect);
        mx_wifi_debug_log = findViewById(R.id.mx_wifi_debug_log_parent);
        scroll_view = findViewById(R.id.mx_scroll_view);

        progressLayout = findViewById(R.id.download_progress_layout);
        fileNameTextView = findViewById(R.id.download_file_name);
        downProgress = findViewById(R.id.download_file_progress);

        handleIntent();
        // Shows the host after any Intent override; a port of 0 leaves the port field empty.
        ipEdit.setText(Constant.SERVER_HOST);
        if (Constant.SERVER_PORT != 0) {
            portEdit.setText(String.valueOf(Constant.SERVER_PORT));
        }

        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WifiDebugActivity.this.finish();
            }
        });

        mx_wifi_debug_btn_connect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (WebSocketService.WebSocketRunning) {
                    WebSocketService.stopWebSocketService(WifiDebugActivity.this);
                } else {
                    String ip1 = ipEdit.getText().toString().trim();
                    String port_s1 = portEdit.getText().toString().trim();
                    // With either field empty, the service still starts, using the host and port
                    // already held in Constant.
                    if (!TextUtils.isEmpty(ip1) && !TextUtils.isEmpty(port_s1)) {
                        Constant.SERVER_HOST = ip1;
                        try {
                            Constant.SERVER_PORT = Integer.parseInt(port_s1);
                        } catch (NumberFormatException e) {
                            MXLog.e("mx_app_warning", e);
                            return;
                        }
                    }
                    WebSocketService.startWebSocketService(WifiDebugActivity.this);
                    // The button greys out right after the start request, and refreshConnectBtn
                    // restores it on connect or disconnect.
                    WifiDebugActivity.this.showReadyConnectBtn();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener on pause stops service callbacks from updating this screen's views
        // while it is hidden.
        WebSocketService.wifiActivityShow = false;
        WFSyncManager.getInstance().setWfStatusInfoListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebSocketService.wifiActivityShow = true;
        refreshConnectBtn();
        // The log text is reset on each resume, so entries printed before a pause are lost.
        mx_wifi_debug_log.setText("log显示区域 \n\r ...");

        wfStatusInfoListener = new WFStatusInfoListener() {
            @Override
            public void printLog(String log) {
                printLogToUi(log);
            }

            @Override
            public void connected() {
                refreshConnectBtn();
            }

            @Override
            public void disconnect() {
                refreshConnectBtn();
            }

            @Override
            public void reconnect() {
                showReadyConnectBtn();
            }
        };
        WFSyncManager.getInstance().setWfStatusInfoListener(wfStatusInfoListener);
    }
}
