/*
 * Runs a set of on-device diagnostics from one screen: it checks push token registration, the push
 * RegId read by testMIPush, the map and analytics keys, and the tunnel and upload-service paths.
 * It also uploads zipped logs, edits the upload chunk size and opens the mail and MQTT check
 * screens. onCreate wires each button to a handler, and each handler writes its outcome into a
 * result row colored green or red. onResume installs a message sink on the static
 * DiagnosisManager.iDiagnosisMsgPass so diagnosis output appends to diagnosisResult, and onDestroy
 * removes that sink only if it is still this instance's. When no user is logged in, lifecycle
 * events and activity results are passed to the kit's tab listener.
 */
package com.welbefen.kit.plugin.android.dignostic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.mail.SmtpDiagnosticActivity;
import com.welbefen.kit.permission.rom.RomUtils;
import com.welbefen.kit.plugin.android.dev.ExportDBActivity;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.LogConfigurator;
import com.welbefen.kit.utils.logutils.LogUploader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.FileUploader2;
import unnamed.DateUtils2;
import unnamed.UploadChunker;

public class DiagnosticActivity extends BaseActivity {

    public static final String TAG                                  = "DiagnosticActivity";

    private MXButton           mapBtn, umengBtn, pushBtn, miPushBtn, uploadBtn, exportButton, mqttmsgCheckBtn, diagnosis_mail;

    /**
     * Set by uploadLog and read again in onComplete, so the zip that was uploaded is the one that
     * gets deleted.
     */
    private String             zipFileFullPath                      = "";

    private String             fileName                             = "";

    private String             loginName;

    private String             packageName;

    private TextView            diagnosisResult;

    private Button             tunnelDiagnosisBtn, tusDiagnosisBtn; // tus诊断

    private MXVariableTextView mx_map_result, mx_umeng_result,
            mx_push_result,
            mx_mi_push_result;

    private MXVariableEditText mx_tus_chunk_size;

    private MXButton mx_btn_chunk_size;

    private MXKit.MXTabActivityStatusListener tabListener;

    /**
     * The sink this instance last put into DiagnosisManager.iDiagnosisMsgPass; onDestroy compares
     * against it so it clears only its own registration.
     */
    private IDiagnosisMsgPass msgPass;

    /**
     * Preference key that testDeviceToken reads the stored device push token from.
     */
    public static final String MX_PUSH_ASSISTENT_PREFERENCE_TOKEN = "MX_PUSH_ASSISTENT_PREFERENCE_TOKEN";

    private RelativeLayout     mx_push_rl, mx_mi_push_rl,
            title_container;// 标题区域

    /**
     * Static, so the count is shared by every instance of this screen; onResume zeroes it and a
     * timer started on the first tap zeroes it again three seconds later.
     */
    private static int         CLICK_NUM                            = 0;     // 点击标题x次才出现导出数据库按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_diagnostic);
        uploadBtn = (MXButton) findViewById(R.id.mx_upload);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadLog();
            }
        });

        miPushBtn = (MXButton) findViewById(R.id.mx_mi_push);
        miPushBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testMIPush();
            }
        });

        mx_mi_push_result = (MXVariableTextView) findViewById(R.id.mx_mi_push_result);

        mx_push_result = (MXVariableTextView) findViewById(R.id.mx_push_result);

        mx_map_result = (MXVariableTextView) findViewById(R.id.mx_map_result);
        mx_umeng_result = (MXVariableTextView) findViewById(R.id.mx_umeng_result);
        tusDiagnosisBtn = (Button) findViewById(R.id.diagnosis_tus);
        tunnelDiagnosisBtn = (Button) findViewById(R.id.diagnosis_tunnel);
        diagnosisResult = (TextView) findViewById(R.id.diagnosis_result);
        mqttmsgCheckBtn = (MXButton) findViewById(R.id.mx_mqtt_msg);

        diagnosis_mail = (MXButton) findViewById(R.id.diagnosis_mail);

        // The tunnel diagnosis button is shown only when the kit configuration reports VPN enabled
        // for this context.
        boolean vpnEnable = MXKit.getInstance().getKitConfiguration().isVpnEnable(this);

        if (vpnEnable) {
            tunnelDiagnosisBtn.setVisibility(View.VISIBLE);
        } else {
            tunnelDiagnosisBtn.setVisibility(View.GONE);
        }

        pushBtn = (MXButton) findViewById(R.id.mx_push);
        pushBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testDeviceToken();
            }
        });

        mapBtn = (MXButton) findViewById(R.id.mx_map);
        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat manager's map adapter builds a map view and reports back through
                // TestMapResultCallBack; both outcomes append the configured map key so a wrong
                // key shows on screen.
                MXUIEngine.getInstance().getChatManager().getLocationMapAdapterLisener().getAdapter()
                        .getMapView(DiagnosticActivity.this, savedInstanceState, new TestMapResultCallBack() {

                            @Override
                            public void fail(String res, String error) {
                                mx_map_result.setTextColor(getResources().getColor(R.color.colorpicker_red));
                                mx_map_result.setText(res + "key:" + getMapKey() + "," + error);
                            }

                            @Override
                            public void success(String res) {
                                mx_map_result.setTextColor(getResources().getColor(R.color.colorpicker_green));
                                mx_map_result.setText(res + "key:" + getMapKey());
                            }
                        });
            }
        });

        umengBtn = (MXButton) findViewById(R.id.mx_umeng);
        umengBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the key only and makes no network check; a missing meta-data entry
                // displays as "key:null".
                mx_umeng_result.setText("key:" + getUmengKey());
            }
        });

        tabListener = MXKit.getInstance().getTabActivityStatusListener();
        // The tab listener gets lifecycle calls only when nobody is logged in; onDestroy and
        // onActivityResult apply the same test so the calls stay paired.
        if (MXAPI.getInstance(this).currentUser() == null) {
            if (tabListener != null) {
                tabListener.onCreate(this);
            }
        }

        mx_push_rl = (RelativeLayout) findViewById(R.id.mx_push_rl);
        mx_mi_push_rl = (RelativeLayout) findViewById(R.id.mx_mi_push_rl);

        // Runs before the ROM check below, which may hide the same row again; on other ROMs the
        // row keeps whatever visibility this step left.
        if (tabListener == null) {
            // 没有tabListener时隐藏推送设置
            mx_push_rl.setVisibility(View.GONE);
        }

        // A true ROM check swaps the general push row for the RegId row, and any exception from
        // the check hides the RegId row.
        try {
            if (RomUtils.checkIsMiuiRom()) {
                mx_push_rl.setVisibility(View.GONE);
                mx_mi_push_rl.setVisibility(View.VISIBLE);
            } else {
                mx_mi_push_rl.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            MXLog.d(TAG, e.toString());
            mx_mi_push_rl.setVisibility(View.GONE);
        }

        title_container = (RelativeLayout) findViewById(R.id.title_container);
        exportButton = (MXButton) findViewById(R.id.export_database);
        mx_tus_chunk_size = (MXVariableEditText) findViewById(R.id.mx_tus_chunk_size);
        mx_btn_chunk_size = (MXButton) findViewById(R.id.mx_btn_chunk_size);

        // Must run after title_container and exportButton are looked up, because the click
        // listener uses both.
        initExportButtonEvent();

        initTusSetting();

        tunnelDiagnosisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because the sink posts every message to the main looper, clearing the text right
                // after starting still happens before any message from this run is appended.
                DiagnosisManager.startTunnelDiagnosis("", "", null);
                diagnosisResult.setText("");
            }
        });

        tusDiagnosisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiagnosisManager.startTusDiagnosis(DiagnosticActivity.this);
                diagnosisResult.setText("");
            }
        });

        mqttmsgCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DiagnosticActivity.this, MXAutoCheckMqttMsgActivity.class);
                startActivity(intent);
            }
        });

        // Opens the mail diagnostic screen; results from it are not reported back here.
        diagnosis_mail.setOnClickListener(view -> startActivity(new Intent(this, SmtpDiagnosticActivity.class)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Another instance may have replaced the static sink since this one registered; clearing
        // only on an identity match leaves that newer sink in place.
        if (DiagnosisManager.iDiagnosisMsgPass == msgPass) {
            DiagnosisManager.iDiagnosisMsgPass = null;
        }
        if (MXAPI.getInstance(this).currentUser() == null) {
            if (tabListener != null) {
                tabListener.onDestroy(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重置点击次数
        CLICK_NUM = 0;
        // Registered on every resume, so the newest visible instance receives the tunnel and tus
        // messages.
        DiagnosisManager.iDiagnosisMsgPass = msgPass = new IDiagnosisMsgPass() {
            @Override
            public void tunnelMsg(final String msg) {
                // Each message is posted to the main looper so the TextView is only touched on the
                // UI thread, whatever thread sends it.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        diagnosisResult.setVisibility(View.VISIBLE);
                        String result = diagnosisResult.getText().toString();
                        // The first message is stored as is and later ones are joined with CRLF,
                        // so "a" then "b" gives "a\r\nb".
                        if (TextUtils.isEmpty(result)) {
                            result += msg;
                        } else {
                            result += "\r\n" + msg;
                        }
                        diagnosisResult.setText(result);
                    }
                });
            }

            @Override
            public void tusMsg(final String msg) {
                // Same appending as tunnelMsg, into the same diagnosisResult view, so messages
                // from both diagnoses mix in one log.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        diagnosisResult.setVisibility(View.VISIBLE);
                        String result = diagnosisResult.getText().toString();
                        if (TextUtils.isEmpty(result)) {
                            result += msg;
                        } else {
                            result += "\r\n" + msg;
                        }
                        diagnosisResult.setText(result);
                    }
                });
            }
        };
    }

    private void initExportButtonEvent() {
        /*
         * 此处功能为点击进入开发者选项 开发者选项的按钮初始状态为不可见 若重复点击标题区域连续5次后弹出开发者选项按钮
         */
        title_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the first tap of a burst starts the three-second reset, so the taps counted
                // toward the threshold must all fall inside that window.
                if (CLICK_NUM == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CLICK_NUM = 0;
                        }
                    }, 3 * 1000);
                }
                // Taps one to five raise the count to 5, and the sixth tap within the window
                // reaches this else branch and reveals the button.
                if (CLICK_NUM < 5) {
                    CLICK_NUM++;
                } else {
                    // Once shown the button stays visible until the screen is recreated; each
                    // later tap re-sets the same listener.
                    exportButton.setVisibility(View.VISIBLE);
                    exportButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(DiagnosticActivity.this, ExportDBActivity.class));
                        }
                    });
                }
            }
        });
    }

    private void initTusSetting() {
        // The field starts with the chunk size currently stored in the kit configuration.
        mx_tus_chunk_size.setText(String.valueOf(MXKit.getInstance().getKitConfiguration().getUploadChunkSize(this)));
        mx_btn_chunk_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Integer.valueOf throws on non-numeric text, so "1024" is saved while "abc"
                    // or an empty field shows the failure toast and changes nothing.
                    Integer chunkSize = Integer.valueOf(String.valueOf(mx_tus_chunk_size.getText()));
                    MXKit.getInstance().getKitConfiguration().setUploadChunkSize(chunkSize);
                    WBSysUtils.toast(DiagnosticActivity.this, "修改成功", Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    WBSysUtils.toast(DiagnosticActivity.this, "修改失败，请检查输入是否合法", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    // 写入设备与应用信息到日志目录
    private void addAppInfo(Context context) throws IOException, PackageManager.NameNotFoundException {
        // appinfo.txt sits in the log directory; an existing copy is deleted and recreated so each
        // call starts from an empty file instead of appending to old lines.
        String appInfoPath = LogConfigurator.getLogPath() + File.separator + "appinfo.txt";
        File appInfoFile = new File(appInfoPath);
        if (appInfoFile.exists()) {
            appInfoFile.delete();
        }
        appInfoFile.createNewFile();
        try {
            // Append mode has no effect here because the file was just recreated; lines are
            // written one per field, and the last line has no trailing newline.
            BufferedWriter writer = new BufferedWriter(new FileWriter(appInfoFile, true));
            writer.append("UPLOAD DATE: " + DateUtils2.currentDateTimeString());
            writer.newLine();
            writer.append("MOBILE BRAND: " + Build.BRAND);
            writer.newLine();
            writer.append("PRODUCT MODEL: " + Build.MODEL);
            writer.newLine();
            writer.append("SDK VERSION: " + Build.VERSION.SDK_INT);
            writer.newLine();
            writer.append("OS VERSION: " + Build.VERSION.RELEASE);
            writer.newLine();
            // Also stores the package name in the packageName field as a side effect.
            PackageInfo packageInfo = WBSysUtils.getCurrentPackageInfo(context);
            packageName = packageInfo.packageName;
            writer.append("APP PACKAGE NAME: " + packageName);
            writer.newLine();
            writer.append("APP  NAME: " + packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
            writer.newLine();
            writer.append("APP  VERSION NAME: " + packageInfo.versionName);
            writer.newLine();
            writer.append("APP  VERSION CODE: " + packageInfo.versionCode);
            writer.newLine();
            writer.append("LOGIN NAME: " + loginName);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    // 上报设备推送token
    private void testDeviceToken() {
        // Clicks are blocked until a branch re-enables the button. Every branch calls
        // setClickable(true), directly or from the request callback.
        pushBtn.setClickable(false);
        // getAppId returns 0 both when the meta-data int is absent and when the package lookup
        // fails, so either case lands in the first failure branch.
        int appId = getAppId();
        String deviceToken = MXAPI.getInstance(this).getValue(this, MX_PUSH_ASSISTENT_PREFERENCE_TOKEN);
        if (appId <= 0) {
            mx_push_result.setText("失败！appId=" + appId);
            mx_push_result.setTextColor(getResources().getColor(R.color.colorpicker_red));
            pushBtn.setClickable(true);
        } else if (TextUtils.isEmpty(deviceToken)) {
            mx_push_result.setText("失败！token:" + deviceToken);
            mx_push_result.setTextColor(getResources().getColor(R.color.colorpicker_red));
            pushBtn.setClickable(true);
        } else if (!(MXAPI.getInstance(this).currentUser() == null && !TextUtils.isEmpty(deviceToken))) {
            List<NameValuePair> params = new ArrayList<>();
            TreeMap<String, String> requestHeaders = new TreeMap<String, String>();
            String urlPath = "/api/v1/push/registry";
            ArrayList<String> optionalParams = new ArrayList<String>();
            NameValuePair deviceTokenPair = new BasicNameValuePair("device_token", deviceToken);
            params.add(deviceTokenPair);
            NameValuePair appIdPair = new BasicNameValuePair("push_app_id", String.valueOf(appId));
            params.add(appIdPair);

            NameValuePair typePair = new BasicNameValuePair("android_type", "2");
            params.add(typePair);
            // Both callbacks re-enable the button and color the result, and on success they show
            // the token that was sent.
            MXAPI.getInstance(this).invokeRequest("POST", urlPath, params, requestHeaders, optionalParams,
                    new MXRequestCallBack(this) {

                        @Override
                        public void onFailure(MXError error) {
                            pushBtn.setClickable(true);
                            mx_push_result.setText("失败！" + error.getMessage());
                            mx_push_result.setTextColor(DiagnosticActivity.this.getResources().getColor(R.color.colorpicker_red));
                        }

                        @Override
                        public void onSuccess(String res) {
                            pushBtn.setClickable(true);
                            mx_push_result.setText("成功! 设备推送token是：" + deviceToken);
                            mx_push_result.setTextColor(DiagnosticActivity.this.getResources().getColor(R.color.colorpicker_green));
                        }
                    });
        } else {
            // Reached only when no user is logged in; it reports success from local values without
            // any request.
            mx_push_result.setText("成功! 设备推送token：" + deviceToken + ",appId：" + appId);
            mx_push_result.setTextColor(getResources().getColor(R.color.colorpicker_green));
            pushBtn.setClickable(true);
        }
    }

    // 检查小米推送RegId
    private void testMIPush() {
        // Only a null value counts as failure, so any stored string, even an empty one, is
        // reported as success.
        String mi_push_id = MXAPI.getInstance(this).getValue(this, "mi_push_id");
        if (mi_push_id != null) {
            mx_mi_push_result.setText("成功! RegId:" + mi_push_id);
            mx_mi_push_result.setTextColor(getResources().getColor(R.color.colorpicker_green));
        } else {
            mx_mi_push_result.setText("失败! RegId:" + mi_push_id);
            mx_mi_push_result.setTextColor(getResources().getColor(R.color.colorpicker_red));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the tab listener only while logged out, matching the condition used
        // in onCreate and onDestroy.
        if (MXAPI.getInstance(this).currentUser() == null) {
            if (tabListener != null) {
                tabListener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private int getAppId() {
        int appId = 0;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a missing key, which testDeviceToken then reports as a
            // failed appId.
            Object value = appInfo.metaData.getInt("com.huawei.hms.client.appid");
            appId = (int) value;
        } catch (PackageManager.NameNotFoundException e) {
            MXLog.e("mx_app_warning", e);
        }
        return appId;
    }

    private String getMapKey() {
        String mapKey = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getString returns null for a missing key, so the result is "" only when the
            // package lookup fails and null when the entry is absent.
            Object value = appInfo.metaData.getString("com.amap.api.v2.apikey");
            mapKey = (String) value;
        } catch (PackageManager.NameNotFoundException e) {
            MXLog.e("mx_app_warning", e);
        }
        return mapKey;
    }

    private String getUmengKey() {
        String umengKey = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // Same lookup as getMapKey, with the analytics key entry; an absent entry yields null.
            Object value = appInfo.metaData.getString("UMENG_APPKEY");
            umengKey = (String) value;
        } catch (PackageManager.NameNotFoundException e) {
            MXLog.e("mx_app_warning", e);
        }
        return umengKey;
    }

    protected void uploadLog() {

        // This local name, not the field of the same name, is what is passed to the uploader
        // below.
        String fileName = "";
        try {
            // Any failure building the name, such as no cached current user, shows the failure
            // toast and returns before the button is disabled, so no upload starts.
            String currentLoginName = MXCacheManager.getInstance().getCurrentUser().getLogin_name();
            PackageInfo packageInfo = WBSysUtils.getCurrentPackageInfo(getBaseContext());
            String packageName = packageInfo.packageName;
            fileName = packageName + "_" + currentLoginName + ".zip";
            zipFileFullPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + fileName;
        } catch (Exception e) {
            MXLog.log("error", "[DiagnosticActivity][uploadLog]  upload fail error is {}", e);
            WBSysUtils.toast(DiagnosticActivity.this, getString(R.string.mx_log_file_upload_fail), Toast.LENGTH_SHORT);
            return;
        }
        // The button is blocked until onComplete or onFail re-enables it, which prevents
        // overlapping uploads.
        uploadBtn.setClickable(false);
        uploadBtn.setEnabled(false);
        LogUploader.getInstance();
        // The zip path and name built above go to LogUploader, which reports progress and the
        // final outcome through this listener.
        LogUploader.uploadLog(this.getBaseContext(), null, zipFileFullPath, fileName, new FileUploader2.UploadListener() {

            @Override
            public void onSingleComplete(UploadChunker chunker, String url) {

            }

            @Override
            public void onReupload(UploadChunker chunker) {

            }

            @Override
            public void onProgress(UploadChunker chunker) {
                // Percent done from bytes sent, e.g. offset 512 of total 2048 gives 512*100/2048 =
                // 25; the 100L keeps the product in long arithmetic.
                long progress = (chunker.getOffset() * 100L) / chunker.getTotalSize();
                MXLog.log("mxdebug", "[uploadLog]Diagnostic uploaded:{} and progress:{}", chunker.getOffset(),
                        progress);
            }

            @Override
            public void onComplete(UploadChunker chunker) {
                MXLog.log("mxdebug", "[uploadLog]Diagnostic onComplete");

                try {
                    // The local zip is removed only after a complete upload; after a failure it
                    // stays at zipFileFullPath.
                    File zipFile = new File(zipFileFullPath);
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }

                // UI changes are wrapped in runOnUiThread so they run on the main thread whichever
                // thread reports completion.
                DiagnosticActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        uploadBtn.setEnabled(true);
                        uploadBtn.setClickable(true);
                        WBSysUtils.toast(DiagnosticActivity.this, "上传成功！", Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void onFail(UploadChunker chunker, MXError error) {
                // A failed upload re-enables the button the same way as success, so the user can
                // retry at once.
                DiagnosticActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        uploadBtn.setEnabled(true);
                        uploadBtn.setClickable(true);
                        WBSysUtils.toast(DiagnosticActivity.this, getString(R.string.mx_log_file_upload_fail),
                                Toast.LENGTH_SHORT);
                    }
                });
            }
        });

    }

    /**
     * Result channel for the map check: success carries a message, and fail carries a message plus
     * an error text that is shown after the key.
     */
    public interface TestMapResultCallBack {

        void fail(String res, String error);

        void success(String res);
    }
}
