/*
 * Runs a connectivity diagnosis on one screen, and lets the user change the HTTP, MQTT push and
 * VPN server settings held by the kit configuration. A tap on the diagnosis button resets the
 * status rows, sets the checking flag and checks the network. With VPN enabled, a tunnel diagnosis
 * runs first; then runAllDiagnostics pings the HTTP server, fills the vendor push, map and key
 * rows at once, and starts the TUS diagnosis. The MQTT push check starts only after the ping
 * succeeds or answers 401. It runs on a worker thread that posts its result back to the UI thread.
 * Tunnel and TUS progress arrives as text through the receiver that onResume installs on
 * DiagnosisManager, and static helpers let callbacks and package code reach the private views, the
 * checking flag and the client.
 */
package com.welbefen.client.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.core.ServiceError;
import com.welbefen.client.http.HttpMethod;
import com.welbefen.client.http.Interface;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.UMConfigHelper;

import com.welbefen.kit.internal.core.proxy.ISocksSocket;
import com.welbefen.kit.permission.rom.RomUtils;
import com.welbefen.kit.plugin.android.dev.MXDevToolsActivity;
import com.welbefen.kit.plugin.android.dignostic.DiagnosisManager;
import com.welbefen.kit.plugin.android.dignostic.DiagnosticActivity;
import com.welbefen.kit.plugin.android.dignostic.IDiagnosisMsgPass;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;
import com.welbefen.kit.utils.logutils.MXLog;
import com.welbefen.mxsocks.manager.MXVPNKit;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import unnamed.ActivityCallbackBase;
import unnamed.AppUtils;
import unnamed.LocationAdapterFactory;
import unnamed.PreferenceUtils;
import unnamed.ServiceRequestBuilder;
import unnamed.ServiceRequestExecutor;

/**
 * Each status row is a layout holding a spinner, a result text and a detail text. Each server
 * setting pairs a read-only text with an input, and only one of the two is visible at a time. The
 * view fields below stay null until onCreate looks them up, so no method that touches them may run
 * before that.
 */
public class SystemDiagnosisActivity extends RootActivity {
    private static final String TAG = "SystemDiagnosisActivity";
    /**
     * The server rows are toggled by bindServerConfig: a visible text means display mode, and a
     * visible input means edit mode.
     */
    private TextView httpServerText = null;
    private EditText httpServerInput = null;
    private LinearLayout httpServerButtonLayout = null;
    private TextView httpServerButton = null;
    private TextView pushServerText = null;
    private EditText pushServerInput = null;
    private LinearLayout pushServerButtonLayout = null;
    private TextView pushServerButton = null;
    private LinearLayout diagnosisButtonLayout = null;
    /**
     * Status rows for the HTTP and MQTT checks; the layouts start hidden, and each check reveals
     * its own layout when it starts.
     */
    private LinearLayout httpCheckLayout = null;
    private ProgressBar httpCheckProgress = null;
    private TextView httpCheckResult = null;
    private TextView httpCheckDetail = null;
    private LinearLayout pushCheckLayout = null;
    private ProgressBar pushCheckProgress = null;
    private TextView pushCheckResult = null;
    private TextView pushCheckDetail = null;

    /**
     * Vendor push rows: their checks only read stored values, so the spinner is hidden as soon as
     * the row is shown.
     */
    private LinearLayout huaweiPushLayout = null;
    private ProgressBar huaweiPushProgress = null;
    private TextView huaweiPushResult = null;
    private TextView huaweiPushDetail = null;

    private LinearLayout xiaomiPushLayout = null;
    private ProgressBar xiaomiPushProgress = null;
    private TextView xiaomiPushResult = null;
    private TextView xiaomiPushDetail = null;

    private LinearLayout vivoPushLayout = null;
    private ProgressBar vivoPushProgress = null;
    private TextView vivoPushResult = null;
    private TextView vivoPushDetail = null;

    private LinearLayout oppoPushLayout = null;
    private ProgressBar oppoPushProgress = null;
    private TextView oppoPushResult = null;
    private TextView oppoPushDetail = null;

    private LinearLayout mapLayout = null;
    private ProgressBar mapProgress = null;
    private TextView mapResult = null;
    private TextView mapDetail = null;

    /**
     * The tunnel and TUS rows have no spinner or detail. Their result text grows by appended lines
     * from the DiagnosisManager receiver, so the diagnosis button empties it before each run.
     */
    private LinearLayout tunnelLayout = null;
    private LinearLayout tusLayout = null;
    private TextView tusResult = null;
    private TextView tunnelResult = null;

    private LinearLayout umengLayout = null;
    private TextView umengResult = null;

    private ImageButton titleLeftButton = null;
    /**
     * Client of the current push check. testMqttPush assigns it on its worker thread, and
     * releaseMqttClient closes it either there or from finish on the UI thread.
     */
    private MqttClient mqttClient;
    /**
     * Stays true from a diagnosis tap until some check ends the run; while it is set, further taps
     * on the diagnosis button return at once.
     */
    private boolean checking = false;
    /**
     * Set once in onCreate from AppUtils.isSupported and used only to show or hide the VPN server
     * section.
     */
    private boolean vpnSupported = false;
    private int pendingErrorCode = -1;
    private MXKit.MXTabActivityStatusListener tabActivityStatusListener;
    /**
     * The receiver that this instance last installed on DiagnosisManager; onDestroy compares it
     * with the static field before clearing that field.
     */
    private IDiagnosisMsgPass msgPass;
    private LinearLayout vpnServerLayout, vpnServerButtonLayout, recoverButtonLayout, moreToolsButtonLayout;
    private TextView vpnServerText, vpnServerButton;
    private EditText vpnServerInput, vpnAlgorithmInput, vpnLoginNameInput, vpnPasswordInput;
    private MXThemeSwitch vpnSwitch;
    private RelativeLayout vpnLoginNameLayout, vpnPasswordLayout;

    /**
     * Puts every status row back into its waiting state: the layout is hidden, the spinner is
     * visible, and the result and detail are hidden. A row that a check later reveals therefore
     * shows a spinner until the check writes its result. The umeng row has no spinner. The tunnel
     * and TUS rows are not touched here; the diagnosis button clears their text instead.
     */
    private void resetStatusViews() {
        httpCheckLayout.setVisibility(View.GONE);
        httpCheckProgress.setVisibility(View.VISIBLE);
        httpCheckResult.setVisibility(View.GONE);
        httpCheckDetail.setVisibility(View.GONE);

        pushCheckLayout.setVisibility(View.GONE);
        pushCheckProgress.setVisibility(View.VISIBLE);
        pushCheckResult.setVisibility(View.GONE);
        pushCheckDetail.setVisibility(View.GONE);

        huaweiPushLayout.setVisibility(View.GONE);
        huaweiPushProgress.setVisibility(View.VISIBLE);
        huaweiPushResult.setVisibility(View.GONE);
        huaweiPushDetail.setVisibility(View.GONE);

        xiaomiPushLayout.setVisibility(View.GONE);
        xiaomiPushProgress.setVisibility(View.VISIBLE);
        xiaomiPushResult.setVisibility(View.GONE);
        xiaomiPushDetail.setVisibility(View.GONE);

        vivoPushLayout.setVisibility(View.GONE);
        vivoPushProgress.setVisibility(View.VISIBLE);
        vivoPushResult.setVisibility(View.GONE);
        vivoPushDetail.setVisibility(View.GONE);

        oppoPushLayout.setVisibility(View.GONE);
        oppoPushProgress.setVisibility(View.VISIBLE);
        oppoPushResult.setVisibility(View.GONE);
        oppoPushDetail.setVisibility(View.GONE);

        mapLayout.setVisibility(View.GONE);
        mapProgress.setVisibility(View.VISIBLE);
        mapResult.setVisibility(View.GONE);
        mapDetail.setVisibility(View.GONE);

        umengLayout.setVisibility(View.GONE);
        umengResult.setVisibility(View.GONE);
    }

    /**
     * Asks the location adapter installed in onCreate for a map view, passing this activity and a
     * null second argument, and lets the callback fill in the map row. Both outcomes show the
     * manifest map key from getMapKey. A failure also appends, after a comma, the key text the
     * callback reports, giving a detail such as key:<manifest key>,<reported key>.
     */
    private void startMapDiagnosis() {
        mapLayout.setVisibility(View.VISIBLE);
        MXUIEngine.getInstance().getChatManager().getLocationMapAdapterLisener().getAdapter().getMapView(SystemDiagnosisActivity.this, null, new DiagnosticActivity.TestMapResultCallBack() {
            @Override
            public void fail(String text, String key) {
                mapResult.setVisibility(View.VISIBLE);
                mapResult.setText(text);
                mapDetail.setVisibility(View.VISIBLE);
                mapDetail.setText("key:" + getMapKey() + "," + key);
                mapProgress.setVisibility(View.GONE);
            }

            @Override
            public void success(String text) {
                mapResult.setVisibility(View.VISIBLE);
                mapResult.setText(text);
                mapDetail.setVisibility(View.VISIBLE);
                mapDetail.setText("key:" + getMapKey());
                mapProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the registration id stored under oppo_push_id. A non-null id counts as a pass, even an
     * empty one. A null id shows the failure text, and its detail reads RegId:null, because Java
     * string concatenation renders null that way.
     */
    private void testOppoPush() {
        oppoPushLayout.setVisibility(View.VISIBLE);
        oppoPushProgress.setVisibility(View.GONE);
        oppoPushResult.setVisibility(View.VISIBLE);
        oppoPushDetail.setVisibility(View.VISIBLE);
        String oppoId = MXAPI.getInstance(SystemDiagnosisActivity.this).getValue(SystemDiagnosisActivity.this, "oppo_push_id");
        if (oppoId != null) {
            oppoPushResult.setText("成功!");
            oppoPushDetail.setText("RegId:" + oppoId);
        } else {
            oppoPushResult.setText(getString(R.string.diagosis_server_check_fail));
            oppoPushDetail.setText("RegId:" + oppoId);
        }
    }

    /**
     * Works like testOppoPush, using the id stored under vivo_push_id and filling the vivo row.
     */
    private void testVivoPush() {
        vivoPushLayout.setVisibility(View.VISIBLE);
        vivoPushProgress.setVisibility(View.GONE);
        vivoPushResult.setVisibility(View.VISIBLE);
        vivoPushDetail.setVisibility(View.VISIBLE);
        String vivoId = MXAPI.getInstance(SystemDiagnosisActivity.this).getValue(SystemDiagnosisActivity.this, "vivo_push_id");
        if (vivoId != null) {
            vivoPushResult.setText("成功!");
            vivoPushDetail.setText("RegId:" + vivoId);
        } else {
            vivoPushResult.setText(getString(R.string.diagosis_server_check_fail));
            vivoPushDetail.setText("RegId:" + vivoId);
        }
    }

    /**
     * Reads an integer entry from the application's manifest meta-data. It returns 0 when the
     * package lookup fails, and Bundle.getInt also returns 0 when the entry is absent;
     * testDeviceToken treats any value of 0 or less as a missing app id.
     */
    private int getAppId() {
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getInt("com.huawei.hms.client.appid");
        } catch (PackageManager.NameNotFoundException e) {
            MXLog.e("mx_app_warning", e);
        }
        return 0;
    }

    /**
     * Reads a string entry from the manifest meta-data. A failed package lookup gives an empty
     * string, while an absent entry gives null from Bundle.getString, which the map row prints as
     * key:null.
     */
    private String getMapKey() {
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("com.amap.api.v2.apikey");
        } catch (PackageManager.NameNotFoundException e) {
            MXLog.e("mx_app_warning", e);
        }
        return "";
    }

    /**
     * Changes the options only when the stored VPN flag is on; otherwise the MQTT client keeps its
     * default socket factory. With VPN on, the socket from the kit's ISocksSocket is preferred.
     * When the kit has none, it falls back to a socket obtained by reflection, and that socket may
     * be null, in which case GivenSocketFactory hands out plain sockets.
     */
    private void setVpnSocket(Context mContext, MqttConnectOptions options) throws Exception {
        boolean isVPNOpen = MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext);
        if (isVPNOpen) {
            ISocksSocket mxVPNKit = MXKit.getInstance().getSocksSocket();
            if (mxVPNKit == null) {
                Socket socket = createSocketByReflection();
                Log.e("mxmqttprocess", socket == null ? "socket is null" : "socket is not null");
                options.setSocketFactory(new GivenSocketFactory(socket));
            } else {
                options.setSocketFactory(new GivenSocketFactory(mxVPNKit.getSocksSocket()));
            }
        }
    }

    /** Hands the MQTT client the socket given (a plain one when none was given), for it to connect. */
    private static final class GivenSocketFactory extends javax.net.SocketFactory {
        /**
         * Every createSocket call returns this same instance rather than a new socket. A null here
         * makes each call build a fresh, unconnected Socket instead.
         */
        private final Socket socket;

        GivenSocketFactory(Socket socket) {
            this.socket = socket;
        }

        @Override
        public Socket createSocket() {
            return socket != null ? socket : new Socket();
        }

        @Override
        public Socket createSocket(String host, int port) throws java.io.IOException {
            // Connects the chosen socket with no timeout argument, so the call blocks until the
            // connection succeeds or throws IOException.
            Socket s = createSocket();
            s.connect(new java.net.InetSocketAddress(host, port));
            return s;
        }

        @Override
        public Socket createSocket(String host, int port, java.net.InetAddress localHost, int localPort) throws java.io.IOException {
            // The local address and port are ignored and the request is passed to the two-argument
            // form, so no local binding happens.
            return createSocket(host, port);
        }

        @Override
        public Socket createSocket(java.net.InetAddress host, int port) throws java.io.IOException {
            // Same as the host-name form, but it connects to an address that is already resolved.
            Socket s = createSocket();
            s.connect(new java.net.InetSocketAddress(host, port));
            return s;
        }

        @Override
        public Socket createSocket(java.net.InetAddress address, int port, java.net.InetAddress localAddress, int localPort) throws java.io.IOException {
            return createSocket(address, port);
        }
    }

    /**
     * These static accessors and mutators reach the private state of the instance passed in. The
     * anonymous callbacks below use them to update the status views, the checking flag and the
     * client.
     */
    static MqttClient getMqttClient(final SystemDiagnosisActivity activity) {
        return activity.mqttClient;
    }

    static LinearLayout getTunnelLayout(final SystemDiagnosisActivity activity) {
        return activity.tunnelLayout;
    }

    static TextView getTunnelResult(final SystemDiagnosisActivity activity) {
        return activity.tunnelResult;
    }

    static LinearLayout getTusLayout(final SystemDiagnosisActivity activity) {
        return activity.tusLayout;
    }

    static TextView getHttpCheckDetail(final SystemDiagnosisActivity activity) {
        return activity.httpCheckDetail;
    }

    static ProgressBar getHttpCheckProgress(final SystemDiagnosisActivity activity) {
        return activity.httpCheckProgress;
    }

    static TextView getHttpCheckResult(final SystemDiagnosisActivity activity) {
        return activity.httpCheckResult;
    }

    static EditText getHttpServerInput(final SystemDiagnosisActivity activity) {
        return activity.httpServerInput;
    }

    static TextView getHttpServerText(final SystemDiagnosisActivity activity) {
        return activity.httpServerText;
    }

    static TextView getMapDetail(final SystemDiagnosisActivity activity) {
        return activity.mapDetail;
    }

    static ProgressBar getMapProgress(final SystemDiagnosisActivity activity) {
        return activity.mapProgress;
    }

    static TextView getMapResult(final SystemDiagnosisActivity activity) {
        return activity.mapResult;
    }

    static TextView getPushCheckDetail(final SystemDiagnosisActivity activity) {
        return activity.pushCheckDetail;
    }

    static ProgressBar getPushCheckProgress(final SystemDiagnosisActivity activity) {
        return activity.pushCheckProgress;
    }

    static TextView getPushCheckResult(final SystemDiagnosisActivity activity) {
        return activity.pushCheckResult;
    }

    static EditText getPushServerInput(final SystemDiagnosisActivity activity) {
        return activity.pushServerInput;
    }

    static TextView getPushServerText(final SystemDiagnosisActivity activity) {
        return activity.pushServerText;
    }

    static TextView getTusResult(final SystemDiagnosisActivity activity) {
        return activity.tusResult;
    }

    static EditText getVpnServerInput(final SystemDiagnosisActivity activity) {
        return activity.vpnServerInput;
    }

    static TextView getVpnServerText(final SystemDiagnosisActivity activity) {
        return activity.vpnServerText;
    }

    static boolean isChecking(final SystemDiagnosisActivity activity) {
        return activity.checking;
    }

    /**
     * Replaces the field directly; unlike testMqttPush, it does not release a client that is
     * already stored.
     */
    static void setMqttClient(final SystemDiagnosisActivity activity, MqttClient client) {
        activity.mqttClient = client;
    }

    static void setChecking(final SystemDiagnosisActivity activity, boolean checking) {
        activity.checking = checking;
    }

    /**
     * Wraps setVpnSocket, which declares Exception, so that callers without a throws clause can
     * use it; any throwable is rethrown unchanged through sneakyThrow.
     */
    static void applyVpnSocket(final SystemDiagnosisActivity activity, final Context mContext, final MqttConnectOptions options) {
        try {
            activity.setVpnSocket(mContext, options);
        } catch (final Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Continues the run once the tunnel diagnosis has succeeded. The ping and the remaining checks
     * therefore follow the tunnel checks instead of running alongside them.
     */
    static void onTunnelDiagnosisDone(final SystemDiagnosisActivity activity) {
        activity.runAllDiagnostics();
    }

    /**
     * run the diagnosis items: http, device push tokens, map, umeng and tus
     */
    private void runAllDiagnostics() {
        // The ping callback is the only place that starts the push check, so the MQTT stage
        // depends on the HTTP result. The checks after this call do not depend on that result.
        sendPingRequest(new ActivityCallbackBase(this) {
            @Override
            public void failure(ServiceError e) {
                getHttpCheckProgress(SystemDiagnosisActivity.this).setVisibility(View.GONE);
                getHttpCheckResult(SystemDiagnosisActivity.this).setVisibility(View.VISIBLE);
                getHttpCheckDetail(SystemDiagnosisActivity.this).setVisibility(View.VISIBLE);
                if (e != null) {
                    // Positive codes are HTTP statuses. A 401 still proves that the server
                    // answered, so it counts as a pass and the push check starts. A 404 shows the
                    // not-found text followed by the message. Any other status, such as 500, shows
                    // the generic server text; both of these end the run.
                    if (e.getErrors() > 0) {
                        if (e.getErrors() == 401) {
                            getHttpCheckResult(SystemDiagnosisActivity.this).setText(getString(R.string.diagosis_server_check_success));
                            getHttpCheckDetail(SystemDiagnosisActivity.this).setVisibility(View.GONE);
                            startPushCheck(SystemDiagnosisActivity.this);
                        } else {
                            getHttpCheckResult(SystemDiagnosisActivity.this).setText(getString(R.string.diagosis_server_check_fail));
                            getHttpCheckDetail(SystemDiagnosisActivity.this).setVisibility(View.VISIBLE);
                            if (e.getErrors() == 404) {
                                getHttpCheckDetail(SystemDiagnosisActivity.this).setText(getString(R.string.diagosis_error_server_404) + "\r\n" + e.getMessage());
                            } else {
                                getHttpCheckDetail(SystemDiagnosisActivity.this).setText(getString(R.string.diagosis_error_server) + "\r\n" + e.getMessage());
                            }
                            setChecking(SystemDiagnosisActivity.this, false);
                        }
                    } else {
                        // Codes of zero or below carry no HTTP status. The run ends with the
                        // failure text, and -1 gets the host error text while any other value,
                        // such as 0, gets the generic error text.
                        getHttpCheckResult(SystemDiagnosisActivity.this).setText(getString(R.string.diagosis_server_check_fail));
                        setChecking(SystemDiagnosisActivity.this, false);
                        getHttpCheckDetail(SystemDiagnosisActivity.this).setVisibility(View.VISIBLE);
                        if (e.getErrors() == -1) {
                            getHttpCheckDetail(SystemDiagnosisActivity.this).setText(getString(R.string.diagosis_error_host));
                        } else {
                            getHttpCheckDetail(SystemDiagnosisActivity.this).setText(getString(R.string.diagosis_error));
                        }
                    }
                }
            }

            @Override
            public void success(Object object) {
                // On success the detail stays hidden; it was hidden by resetStatusViews.
                getHttpCheckProgress(SystemDiagnosisActivity.this).setVisibility(View.GONE);
                getHttpCheckResult(SystemDiagnosisActivity.this).setVisibility(View.VISIBLE);
                getHttpCheckResult(SystemDiagnosisActivity.this).setText(getString(R.string.diagosis_server_check_success));
                startPushCheck(SystemDiagnosisActivity.this);
            }
        });
        // The device token row is tested only when the kit supplies a tab activity status
        // listener, the same listener that onCreate notifies.
        if (tabActivityStatusListener != null) {
            testDeviceToken();
        }
        // Each vendor registration check runs only on the matching ROM. The first check is
        // wrapped, so an exception it throws is logged and the later checks still run.
        if (RomUtils.checkIsMiuiRom()) {
            try {
                testMIPush();
            } catch (Exception e) {
                MXLog.d(TAG, e.toString());
            }
        }
        if (RomUtils.isVIVO()) {
            testVivoPush();
        }
        if (RomUtils.checkIsOppoRom()) {
            testOppoPush();
        }
        // The map and key rows run on every run, whatever the HTTP outcome.
        startMapDiagnosis();
        showUmengKey();

        // The TUS results come back as text through the receiver installed in onResume.
        DiagnosisManager.startTusDiagnosis(SystemDiagnosisActivity.this);
    }

    /**
     * mqtt diagnosis
     */
    private void testMqttPush() {
        // Shows the push row, then does the network work on a new thread. Every view change from
        // that thread goes through runOnUiThread, either directly or through showPushError.
        pushCheckLayout.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty push host ends the run with the wrong-host text and opens no
                // connection.
                String url = MXKit.getInstance().getKitConfiguration().getPushHost();
                if (TextUtils.isEmpty(url)) {
                    showPushError(getString(R.string.diagosis_error_push_host_wrong));
                    return;
                }
                // The scheme of the push URL selects the transport. ssl uses the TLS factory built
                // from the bundled certificate and the system certificates; socks uses
                // setVpnSocket; any other scheme, tcp for example, is reported as a wrong host.
                String scheme = Uri.parse(url).getScheme();
                if (TextUtils.equals(scheme, "ssl")) {
                    try {
                        // The credentials are read from preferences on every run, so changes saved
                        // elsewhere are picked up the next time.
                        String user = PreferenceUtils.getString(SystemDiagnosisActivity.this, "diagnosis_mqtt_user_name");
                        String pwd = PreferenceUtils.getString(SystemDiagnosisActivity.this, "diagnosis_mqtt_user_pwd");
                        // Any client from an earlier run is disconnected and closed before the
                        // field is replaced, so a repeated run does not leave an older client open
                        // under the same fixed client id.
                        releaseMqttClient();
                        mqttClient = new MqttClient(url, "mx_push_diagnosis", new MemoryPersistence());
                        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
                        // Asks the broker to keep session state for the fixed client id between
                        // connections, as the MQTT clean-session flag defines.
                        mqttConnectOptions.setCleanSession(false);
                        mqttConnectOptions.setUserName(user);
                        mqttConnectOptions.setPassword(pwd.toCharArray());
                        // true selects diagnosis mode in createTrustManagers, which trusts the
                        // platform's default issuers as well as the bundled certificate.
                        mqttConnectOptions.setSocketFactory(createSslSocketFactory(SystemDiagnosisActivity.this, true));
                        // No topic is subscribed, so only a lost connection needs handling. That
                        // handler disconnects a client that still reports being connected.
                        mqttClient.setCallback(new MqttCallback() {
                            @Override
                            public void connectionLost(Throwable cause) {

                                if (mqttClient != null && mqttClient.isConnected()) {
                                    try {
                                        mqttClient.disconnect();
                                    } catch (MqttException e) {
                                        MXLog.e("mx_app_warning", e);
                                    }

                                }
                            }

                            @Override
                            public void deliveryComplete(IMqttDeliveryToken token) {

                            }

                            @Override
                            public void messageArrived(String topic, MqttMessage message) throws Exception {

                            }
                        });
                        try {
                            if (mqttClient != null) {
                                if (mqttClient.isConnected()) return;
                                // connect blocks this worker thread until the broker accepts or
                                // refuses the connection. Being accepted is the whole pass
                                // criterion, and the posted success block also ends the run by
                                // clearing checking.
                                mqttClient.connect(mqttConnectOptions);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setChecking(SystemDiagnosisActivity.this, false);
                                        getPushCheckProgress(SystemDiagnosisActivity.this).setVisibility(View.GONE);
                                        getPushCheckResult(SystemDiagnosisActivity.this).setVisibility(View.VISIBLE);
                                        getPushCheckDetail(SystemDiagnosisActivity.this).setVisibility(View.GONE);
                                        getPushCheckResult(SystemDiagnosisActivity.this).setText(getString(R.string.diagosis_server_check_success));
                                    }
                                });
                            }
                        } catch (Exception exception) {
                            MXLog.e("mx_app_warning", exception);
                            showPushError(getString(R.string.diagosis_error_mqtt) + "\r\n" + exception.getMessage());
                        } catch (Throwable throwable) {
                            MXLog.e("mx_app_warning", throwable);
                            showPushError(getString(R.string.diagosis_error_mqtt) + "\r\n" + throwable.getMessage());

                        }
                    } catch (Exception exception) {
                        showPushError(exception.getMessage());
                    }
                } else if (TextUtils.equals(scheme, "socks")) {
                    try {
                        String user = PreferenceUtils.getString(SystemDiagnosisActivity.this, "diagnosis_mqtt_user_name");
                        String pwd = PreferenceUtils.getString(SystemDiagnosisActivity.this, "diagnosis_mqtt_user_pwd");
                        // Same sequence as the ssl branch, except for the socket factory step
                        // below.
                        releaseMqttClient();
                        mqttClient = new MqttClient(url, "mx_push_diagnosis", new MemoryPersistence());
                        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
                        mqttConnectOptions.setCleanSession(false);
                        mqttConnectOptions.setUserName(user);
                        mqttConnectOptions.setPassword(pwd.toCharArray());
                        // Sets a factory only when VPN is enabled; otherwise the client opens its
                        // own socket to the URL's host.
                        setVpnSocket(SystemDiagnosisActivity.this, mqttConnectOptions);
                        mqttClient.setCallback(new MqttCallback() {
                            @Override
                            public void connectionLost(Throwable cause) {
                                if (mqttClient != null && mqttClient.isConnected()) {
                                    try {
                                        mqttClient.disconnect();
                                    } catch (MqttException e) {
                                        MXLog.e("mx_app_warning", e);
                                    }

                                }
                            }

                            @Override
                            public void deliveryComplete(IMqttDeliveryToken token) {

                            }

                            @Override
                            public void messageArrived(String topic, MqttMessage message) throws Exception {

                            }
                        });
                        try {
                            if (mqttClient != null) {
                                if (mqttClient.isConnected()) return;
                                mqttClient.connect(mqttConnectOptions);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setChecking(SystemDiagnosisActivity.this, false);
                                        getPushCheckProgress(SystemDiagnosisActivity.this).setVisibility(View.GONE);
                                        getPushCheckResult(SystemDiagnosisActivity.this).setVisibility(View.VISIBLE);
                                        getPushCheckDetail(SystemDiagnosisActivity.this).setVisibility(View.GONE);
                                        getPushCheckResult(SystemDiagnosisActivity.this).setText(getString(R.string.diagosis_server_check_success));
                                    }
                                });
                            }
                        } catch (Exception exception) {
                            MXLog.e("mx_app_warning", exception);
                            showPushError(getString(R.string.diagosis_error_mqtt) + "\r\n" + exception.getMessage());
                        } catch (Throwable throwable) {
                            MXLog.e("mx_app_warning", throwable);
                            showPushError(getString(R.string.diagosis_error_mqtt) + "\r\n" + throwable.getMessage());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showPushError(e.getMessage());
                    }
                } else {
                    // Any scheme other than ssl or socks ends the run here, before a client is
                    // created.
                    showPushError(getString(R.string.diagosis_error_push_host_wrong));
                }
            }
        }).start();
    }

    /**
     * check network and try to ping
     */
    private void checkNetworkAndHttp() {
        // Shows the HTTP row and decides the first stage of the run. Its three outcomes are: no
        // network, tunnel diagnosis first, or straight to runAllDiagnostics.
        httpCheckLayout.setVisibility(View.VISIBLE);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Only an active, connected network goes on. Otherwise the HTTP row fails with the network
        // text and the run ends without any request.
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            //开启VPN
            if (MXKit.getInstance().getKitConfiguration().isVpnEnable(SystemDiagnosisActivity.this)) {
                // The tunnel diagnosis uses the login name and password typed on this screen. On
                // success it hands over to runAllDiagnostics; on error it fails the HTTP row and
                // ends the run without the other checks.
                DiagnosisManager.startTunnelDiagnosis(vpnLoginNameInput.getText().toString(), vpnPasswordInput.getText().toString(), new MXCommonCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        DiagnosisManager.Log("安全隧道诊断完成");
                        onTunnelDiagnosisDone(SystemDiagnosisActivity.this);
                    }

                    @Override
                    public void mxError(Object data) {
                        httpCheckProgress.setVisibility(View.GONE);
                        httpCheckResult.setVisibility(View.VISIBLE);
                        httpCheckResult.setText(getString(R.string.diagosis_server_check_fail));
                        setChecking(SystemDiagnosisActivity.this, false);
                    }
                });
            } else {
                runAllDiagnostics();
            }

        } else {
            httpCheckProgress.setVisibility(View.GONE);
            httpCheckResult.setVisibility(View.VISIBLE);
            httpCheckResult.setText(getString(R.string.diagosis_server_check_fail));
            httpCheckDetail.setVisibility(View.VISIBLE);
            httpCheckDetail.setText(getString(R.string.diagosis_cellphone_error_network));
            setChecking(SystemDiagnosisActivity.this, false);
        }
    }

    /**
     * create ssl socket factory
     */
    private SSLSocketFactory createSslSocketFactory(Context context, boolean isDiagnosis) throws Exception {
        // Builds a TLSv1.2 context with no key managers, so no client certificate is offered, and
        // with the default random source. Server certificates are checked only against the trust
        // managers from createTrustManagers.
        TrustManager trustManagers[] = createTrustManagers(context, isDiagnosis);
        SSLContext sslContext = null;
        sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(null, trustManagers, null);
        return sslContext.getSocketFactory();
    }

    /**
     * The checks run in a fixed order. An app id of 0 or less fails with the app-id text. Next, a
     * null or empty stored token fails with the token text. Only when both pass does the detail
     * show the token together with the app id.
     */
    private void testDeviceToken() {

        huaweiPushLayout.setVisibility(View.VISIBLE);
        huaweiPushProgress.setVisibility(View.GONE);
        huaweiPushResult.setVisibility(View.VISIBLE);
        huaweiPushDetail.setVisibility(View.VISIBLE);
        int appId = getAppId();
        String token = MXAPI.getInstance(this).getValue(this, "MX_PUSH_ASSISTENT_PREFERENCE_TOKEN");
        if (appId <= 0) {
            huaweiPushResult.setText(getString(R.string.diagosis_server_check_fail));
            huaweiPushDetail.setText(getString(R.string.diagosis_error_appid));
            return;
        }
        if (TextUtils.isEmpty(token)) {
            huaweiPushResult.setText(getString(R.string.diagosis_server_check_fail));
            huaweiPushDetail.setText(getString(R.string.diagosis_error_token));
            return;
        }
        if (!TextUtils.isEmpty(token)) {
            huaweiPushResult.setText("成功!");
            huaweiPushDetail.setText("设备推送token：" + token + ",appId：" + appId);
        }
    }


    /**
     * Works like testOppoPush, using the id stored under mi_push_id. runAllDiagnostics calls it
     * inside a try, so an exception here leaves the row partly filled.
     */
    private void testMIPush() {
        xiaomiPushLayout.setVisibility(View.VISIBLE);
        xiaomiPushProgress.setVisibility(View.GONE);
        xiaomiPushResult.setVisibility(View.VISIBLE);
        xiaomiPushDetail.setVisibility(View.VISIBLE);
        String miId = MXAPI.getInstance(this).getValue(this, "mi_push_id");
        if (miId != null) {
            xiaomiPushResult.setText("成功!");
            xiaomiPushDetail.setText("RegId:" + miId);
        } else {
            xiaomiPushResult.setText(getString(R.string.diagosis_server_check_fail));
            xiaomiPushDetail.setText("RegId:" + miId);
        }
    }

    /**
     * Creates an MXVPNKit through its public no-argument constructor and calls its public
     * getSocksSocket by reflection. Any failure is logged and gives null, including a missing
     * method, a failing constructor, or a result that is not a Socket; setVpnSocket passes that
     * null on to GivenSocketFactory.
     */
    private Socket createSocketByReflection() {
        Socket socket = null;
        try {
            Method getSocksSocketMethod = MXVPNKit.class.getMethod("getSocksSocket");
            Object obj = MXVPNKit.class.newInstance();
            if (getSocksSocketMethod != null) {
                Object result = getSocksSocketMethod.invoke(obj);
                if (result != null) {
                    socket = (Socket) result;
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "reflect socket error", e);
        }
        return socket;
    }

    /**
     * Returns trust managers built from a keystore created here, and the content of that keystore
     * depends on isDiagnosis.
     */
    private TrustManager[] createTrustManagers(Context context, boolean isDiagnosis) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The raw resource client_2016 is parsed as one X.509 certificate, and the stream is
        // closed in finally, even when parsing throws.
        InputStream caInput = new BufferedInputStream(context.getResources().openRawResource(R.raw.client_2016));
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
        } finally {
            caInput.close();
        }
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null arguments creates an empty keystore, so it holds only the entries
        // added below.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        // In diagnosis mode, every issuer accepted by the platform's default trust managers is
        // copied in. index runs across all of them, so the names never collide; three issuers, for
        // example, become system_0, system_1 and system_2 next to ca.
        if (isDiagnosis) {
            TrustManagerFactory defaultTmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            defaultTmf.init((KeyStore) null);
            int index = 0;
            for (TrustManager tm : defaultTmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    for (X509Certificate issuer : ((X509TrustManager) tm).getAcceptedIssuers()) {
                        keyStore.setCertificateEntry("system_" + index++, issuer);
                    }
                }
            }
        }
        // The final factory trusts exactly the entries in the keystore. When isDiagnosis is false,
        // that is the bundled certificate alone, so servers presenting other chains are rejected.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        return tmf.getTrustManagers();
    }

    /**
     * Shows the app key reported by UMConfigHelper. There is no pass or fail here, only the value,
     * which is why the row has no spinner.
     */
    private void showUmengKey() {
        umengLayout.setVisibility(View.VISIBLE);
        umengResult.setVisibility(View.VISIBLE);
        umengResult.setText("key：" + UMConfigHelper.getInstance().getAppKey(SystemDiagnosisActivity.this));
    }

    /**
     * Builds a GET request for the PING interface with no parameters or headers. The result
     * reaches inputCallBack through a forwarding callback.
     */
    private void sendPingRequest(ActivityCallbackBase inputCallBack) {
        ServiceRequestBuilder builder = new ServiceRequestBuilder();
        builder.setParams(null);
        builder.setHeaders(null);
        builder.setMethod(HttpMethod.GET);
        builder.setInterface(Interface.PING);
        // forwards the request result to the given callback
        ActivityCallbackBase callback = new ActivityCallbackBase() {
            @Override
            public void failure(ServiceError e) {
                source.failure(e);
            }

            @Override
            public void success(Object object) {
                source.success(object);
            }

        };
        // copyFrom runs before execute, so the forwarding callback is prepared from inputCallBack
        // before the request can deliver any result.
        callback.copyFrom(inputCallBack);
        new ServiceRequestExecutor(callback).execute(builder);
    }

    /**
     * Can be called from the worker thread, because all view work is posted with runOnUiThread. It
     * ends the run by clearing checking, shows the failure text, and puts errorMsg in the push
     * detail.
     */
    private void showPushError(final String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setChecking(SystemDiagnosisActivity.this, false);
                getPushCheckProgress(SystemDiagnosisActivity.this).setVisibility(View.GONE);
                getPushCheckResult(SystemDiagnosisActivity.this).setVisibility(View.VISIBLE);
                getPushCheckResult(SystemDiagnosisActivity.this).setText(getString(R.string.diagosis_server_check_fail));
                getPushCheckDetail(SystemDiagnosisActivity.this).setVisibility(View.VISIBLE);
                getPushCheckDetail(SystemDiagnosisActivity.this).setText(errorMsg);
            }
        });
    }

    /**
     * Loads the stored HTTP, push and VPN hosts into each text and input pair, labels the buttons,
     * and registers their click listeners. onCreate calls it, and so does every click on these
     * buttons and the recover button, through refreshServerConfig.
     */
    private void bindServerConfig() {
        // http server url of title
        httpServerText.setText(MXKit.getInstance().getKitConfiguration().getServerHost());
        // http server url of input
        httpServerInput.setText(MXKit.getInstance().getKitConfiguration().getServerHost());
        // The label follows the current mode: a visible text means display mode and gives the
        // change label, and a hidden text means edit mode and gives Done.
        if (httpServerText.getVisibility() == View.VISIBLE) {
            httpServerButton.setText("Change Http Server");
        } else {
            httpServerButton.setText("Done");
        }
        // Each call replaces this listener. The listener ends by rebinding, which reloads the
        // stored host into both views and relabels the button. For example, the first click hides
        // the text and the rebind shows Done; typing a host and clicking again stores it, shows
        // the text, and the rebind shows Change Http Server.
        httpServerButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (httpServerText.getVisibility() == View.VISIBLE) {
                    httpServerText.setVisibility(View.GONE);
                    httpServerInput.setVisibility(View.VISIBLE);
                } else {
                    String httpString = httpServerInput.getText().toString().trim();
                    if (null != httpString) {
                        // A blank entry stores nothing and stays in edit mode. The rebind then
                        // refills the input with the stored host.
                        if ("".equals(httpString)) {
                            // maybe to do tips
                        } else {
                            httpServerText.setVisibility(View.VISIBLE);
                            httpServerInput.setVisibility(View.GONE);
                            MXKit.getInstance().getKitConfiguration().switchHttpServerConfig(SystemDiagnosisActivity.this, httpString);
                        }

                    }
                }
                refreshServerConfig(SystemDiagnosisActivity.this);
            }
        });

        // mqtt push server url of title
        pushServerText.setText(MXKit.getInstance().getKitConfiguration().getPushHost());
        // mqtt push server url of input
        pushServerInput.setText(MXKit.getInstance().getKitConfiguration().getPushHost());
        // Same display and edit toggle as the HTTP server, applied to the push host.
        if (pushServerText.getVisibility() == View.VISIBLE) {
            pushServerButton.setText("Change Push Server");
        } else {
            pushServerButton.setText("Done");
        }
        pushServerButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pushServerText.getVisibility() == View.VISIBLE) {
                    pushServerText.setVisibility(View.GONE);
                    pushServerInput.setVisibility(View.VISIBLE);
                } else {
                    // The trimmed entry is stored only when it is not blank, as for the HTTP
                    // server.
                    String httpString = pushServerInput.getText().toString().trim();
                    if (null != httpString) {
                        if ("".equals(httpString)) {
                            // maybe to do tips
                        } else {
                            pushServerText.setVisibility(View.VISIBLE);
                            pushServerInput.setVisibility(View.GONE);
                            MXKit.getInstance().getKitConfiguration().switchPushServerConfig(SystemDiagnosisActivity.this, httpString);
                        }
                    }
                }
                refreshServerConfig(SystemDiagnosisActivity.this);
            }
        });
        //vpn server host
        vpnServerText.setText(MXKit.getInstance().getKitConfiguration().getVpnServerHost(this));
        // vpn server hosturl of input
        vpnServerInput.setText(MXKit.getInstance().getKitConfiguration().getVpnServerHost(this));
        // Same toggle again, for the VPN server host.
        if (vpnServerText.getVisibility() == View.VISIBLE) {
            vpnServerButton.setText("Change VPN Server");
        } else {
            vpnServerButton.setText("Done");
        }
        vpnServerButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vpnServerText.getVisibility() == View.VISIBLE) {
                    vpnServerText.setVisibility(View.GONE);
                    vpnServerInput.setVisibility(View.VISIBLE);
                } else {
                    // Unlike the other two servers, the trimmed host is stored even when it is
                    // blank; a blank host only keeps the edit mode.
                    String vpnServerHost = vpnServerInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(vpnServerHost)) {
                        vpnServerText.setVisibility(View.VISIBLE);
                        vpnServerInput.setVisibility(View.GONE);
                    }
                    MXKit.getInstance().getKitConfiguration().switchVpnServerHost(SystemDiagnosisActivity.this, vpnServerHost);
                }
                refreshServerConfig(SystemDiagnosisActivity.this);
            }
        });

        // Setting this text fires the TextWatcher that onCreate registers earlier, which passes
        // the same value back to switchVpnAlgorithm.
        vpnAlgorithmInput.setText(String.valueOf(MXKit.getInstance().getKitConfiguration().getVpnAlgorithmValue(this)));
    }

    /**
     * Releases the diagnosis MQTT client before the activity finishes, so its connection does not
     * outlive the screen.
     */
    @Override
    public void finish() {
        releaseMqttClient();
        super.finish();
    }

    /**
     * Disconnects the client only when it is connected, then always closes it. A failure in either
     * step is logged, and the field keeps the old client until the next assignment.
     */
    private void releaseMqttClient() {
        if (mqttClient == null) {
            return;
        }
        try {
            if (mqttClient.isConnected()) {
                mqttClient.disconnect();
            }
            mqttClient.close();
        } catch (MqttException e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * Forwards results to the kit's tab activity status listener when one exists, as onCreate and
     * onDestroy also do.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (tabActivityStatusListener != null)
            tabActivityStatusListener.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up every view, wires the buttons, the switch and the algorithm field, and finally
     * binds the server settings. The order matters, because bindServerConfig and resetStatusViews
     * use view fields that must already be assigned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_diagnosis);

        // Installs, on the shared chat manager, a listener whose adapter comes from
        // LocationAdapterFactory for this activity. startMapDiagnosis reaches its map view through
        // this listener.
        MXUIEngine.getInstance().getChatManager().setLocationMapAdapterLisener(new ChatManager.LocationMapAdapterLisener() {
            @Override
            public ChatManager.LocationMessageAdapter getAdapter() {
                return LocationAdapterFactory.create(SystemDiagnosisActivity.this);
            }
        });
        // The listener may be null, and then the device token row is skipped and lifecycle calls
        // are not forwarded.
        tabActivityStatusListener = MXKit.getInstance().getTabActivityStatusListener();
        if (tabActivityStatusListener != null)
            tabActivityStatusListener.onCreate(this);
        // title
        ((TextView) findViewById(R.id.title_name)).setText(R.string.diagosis_title);

        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);

        titleLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithTransition();
            }
        });

        httpServerText = (TextView) findViewById(R.id.diagosis_http_server_tv);

        httpServerInput = (EditText) findViewById(R.id.diagosis_http_server_et);

        httpServerButtonLayout = (LinearLayout) findViewById(R.id.diagosis_http_server_btn_layout);

        httpServerButton = (TextView) findViewById(R.id.diagosis_http_server_btn);

        pushServerText = (TextView) findViewById(R.id.diagosis_push_server_tv);

        pushServerInput = (EditText) findViewById(R.id.diagosis_push_server_et);

        pushServerButtonLayout = (LinearLayout) findViewById(R.id.diagosis_push_server_btn_layout);

        pushServerButton = (TextView) findViewById(R.id.diagosis_push_server_btn);

        httpCheckLayout = (LinearLayout) findViewById(R.id.diagosis_http_server_check);

        httpCheckProgress = (ProgressBar) findViewById(R.id.diagosis_http_server_check_loading);

        httpCheckResult = (TextView) findViewById(R.id.diagosis_http_server_check_result);

        httpCheckDetail = (TextView) findViewById(R.id.diagosis_http_server_check_detail);

        pushCheckLayout = (LinearLayout) findViewById(R.id.diagosis_push_server_check);

        pushCheckProgress = (ProgressBar) findViewById(R.id.diagosis_push_server_check_loading);

        pushCheckResult = (TextView) findViewById(R.id.diagosis_push_server_check_result);

        pushCheckDetail = (TextView) findViewById(R.id.diagosis_push_server_check_detail);

        huaweiPushLayout = (LinearLayout) findViewById(R.id.diagosis_huawei_push);

        huaweiPushProgress = (ProgressBar) findViewById(R.id.diagosis_huawei_push_loading);

        huaweiPushResult = (TextView) findViewById(R.id.diagosis_huawei_push_result);

        huaweiPushDetail = (TextView) findViewById(R.id.diagosis_huawei_push_detail);

        xiaomiPushLayout = (LinearLayout) findViewById(R.id.diagosis_xiaomi_push);

        xiaomiPushProgress = (ProgressBar) findViewById(R.id.diagosis_xiaomi_push_loading);

        xiaomiPushResult = (TextView) findViewById(R.id.diagosis_xiaomi_push_result);

        xiaomiPushDetail = (TextView) findViewById(R.id.diagosis_xiaomi_push_detail);

        vivoPushLayout = (LinearLayout) findViewById(R.id.diagosis_vivo_push);

        vivoPushProgress = (ProgressBar) findViewById(R.id.diagosis_vivo_push_loading);

        vivoPushResult = (TextView) findViewById(R.id.diagosis_vivo_push_result);

        vivoPushDetail = (TextView) findViewById(R.id.diagosis_vivo_push_detail);

        oppoPushLayout = (LinearLayout) findViewById(R.id.diagosis_oppo_push);

        oppoPushProgress = (ProgressBar) findViewById(R.id.diagosis_oppo_push_loading);

        oppoPushResult = (TextView) findViewById(R.id.diagosis_oppo_push_result);

        oppoPushDetail = (TextView) findViewById(R.id.diagosis_oppo_push_detail);

        mapLayout = (LinearLayout) findViewById(R.id.diagosis_map);

        mapProgress = (ProgressBar) findViewById(R.id.diagosis_map_loading);

        mapResult = (TextView) findViewById(R.id.diagosis_map_result);

        mapDetail = (TextView) findViewById(R.id.diagosis_map_detail);

        umengLayout = (LinearLayout) findViewById(R.id.diagosis_umeng);

        umengResult = (MXVariableTextView) findViewById(R.id.diagosis_umeng_result);

        tunnelLayout = (LinearLayout) findViewById(R.id.diagosis_tunnel);

        tunnelResult = (TextView) findViewById(R.id.diagosis_tunnel_result);

        tusLayout = (LinearLayout) findViewById(R.id.diagosis_tus);

        tusResult = (TextView) findViewById(R.id.diagosis_tus_result);

        vpnServerLayout = (LinearLayout) findViewById(R.id.diagnosis_vpn_server_layout);

        vpnServerButtonLayout = (LinearLayout) findViewById(R.id.diagosis_vpn_server_btn_layout);

        vpnServerText = (TextView) findViewById(R.id.diagosis_vpn_server_tv);

        vpnServerInput = (EditText) findViewById(R.id.diagosis_vpn_server_et);

        vpnServerButton = (TextView) findViewById(R.id.diagosis_vpn_server_btn);

        vpnAlgorithmInput = (EditText) findViewById(R.id.et_diagnosis_vpn_algorithm);

        vpnSwitch = (MXThemeSwitch) findViewById(R.id.diagosis_vpn_open_switch);

        vpnLoginNameInput = (EditText) findViewById(R.id.et_diagnosis_vpn_login_name);

        vpnLoginNameLayout = (RelativeLayout) findViewById(R.id.rl_diagnosis_vpn_login_name);

        vpnPasswordInput = (EditText) findViewById(R.id.et_diagnosis_vpn_password);

        vpnPasswordLayout = (RelativeLayout) findViewById(R.id.rl_diagnosis_vpn_password);

        vpnSupported = AppUtils.isSupported();

        // vpnSupported only controls whether the VPN server section is visible; the switch and
        // fields inside it are wired either way.
        if (vpnSupported) {
            vpnServerLayout.setVisibility(View.VISIBLE);
        } else {
            vpnServerLayout.setVisibility(View.GONE);
        }

        // The switch starts from the stored VPN flag, so checkNetworkAndHttp and the switch agree
        // when the screen opens.
        vpnSwitch.setChecked(MXKit.getInstance().getKitConfiguration().isVpnEnable(this));

        // Every row starts hidden before the first run.
        resetStatusViews();

        diagnosisButtonLayout = (LinearLayout) findViewById(R.id.diagnosis_btn_layout);

        diagnosisButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checking flag blocks overlapping runs. It is set here and cleared by an HTTP
                // failure, a missing network, a tunnel error, a push success, or by showPushError.
                if (isChecking(SystemDiagnosisActivity.this)) {
                    return;
                }
                resetStatusViews();
                setChecking(SystemDiagnosisActivity.this, true);
                // The tunnel and TUS rows accumulate lines, so their text is emptied before
                // startNetworkCheck begins a new run.
                getTusResult(SystemDiagnosisActivity.this).setText("");
                getTunnelResult(SystemDiagnosisActivity.this).setText("");
                startNetworkCheck(SystemDiagnosisActivity.this);
            }
        });

        vpnSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MXThemeSwitch mxts, boolean isChecked) {
                // The flag is stored immediately. The next run reads it in checkNetworkAndHttp to
                // decide whether the tunnel diagnosis comes first, and setVpnSocket reads it to
                // pick the MQTT socket.
                MXKit.getInstance().getKitConfiguration().setVpnEnable(SystemDiagnosisActivity.this, isChecked);
            }
        });

        vpnAlgorithmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // isDigitsOnly is true for an empty string, so clearing the field neither warns
                // nor stores anything. A digit string too large for an int, such as 3000000000,
                // passes this check but makes parseInt throw, and that shows the same toast.
                if (!TextUtils.isDigitsOnly(charSequence)) {
                    AppUtils.showToastMessage(SystemDiagnosisActivity.this, "only support number", Toast.LENGTH_LONG);
                } else {
                    if (charSequence.toString().trim().length() > 0) {
                        try {
                            MXKit.getInstance().getKitConfiguration().switchVpnAlgorithm(SystemDiagnosisActivity.this, Integer.parseInt(charSequence.toString()));
                        } catch (NumberFormatException e) {
                            AppUtils.showToastMessage(SystemDiagnosisActivity.this, "only support number", Toast.LENGTH_LONG);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        recoverButtonLayout = (LinearLayout) findViewById(R.id.recover_btn_layout);

        recoverButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each setting is restored from its stored default in preferences, and the rebind
                // then shows the restored hosts.
                MXKit.getInstance().getKitConfiguration().switchHttpServerConfig(SystemDiagnosisActivity.this, PreferenceUtils.getString(SystemDiagnosisActivity.this.getApplicationContext(), "client_conf_http_host"));
                MXKit.getInstance().getKitConfiguration().switchPushServerConfig(SystemDiagnosisActivity.this, PreferenceUtils.getString(SystemDiagnosisActivity.this.getApplicationContext(), "client_conf_push_host"));
                MXKit.getInstance().getKitConfiguration().switchVpnServerHost(SystemDiagnosisActivity.this, PreferenceUtils.getString(SystemDiagnosisActivity.this.getApplicationContext(), "client_vpn_server_host"));
                // The algorithm falls back to 3 when no value is stored under mx_tunnel_algorithm.
                MXKit.getInstance().getKitConfiguration().switchVpnAlgorithm(SystemDiagnosisActivity.this, PreferenceUtils.getInt(SystemDiagnosisActivity.this.getApplicationContext(), "mx_tunnel_algorithm", 3));
                refreshServerConfig(SystemDiagnosisActivity.this);
            }
        });

        moreToolsButtonLayout = (LinearLayout) findViewById(R.id.more_tools_btn_layout);
        moreToolsButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the kit's developer tools screen on top of this one, without passing any
                // extras.
                Intent intent = new Intent(SystemDiagnosisActivity.this, MXDevToolsActivity.class);
                startActivity(intent);
            }
        });
        // Binding comes last, after the listener is added to vpnAlgorithmInput, so setting that
        // field's text already goes through the watcher.
        bindServerConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static receiver only when it is still this instance's, so the receiver of a
        // newer screen, installed in that screen's onResume, is kept.
        if (DiagnosisManager.iDiagnosisMsgPass == msgPass) {
            DiagnosisManager.iDiagnosisMsgPass = null;
        }
        if (tabActivityStatusListener != null)
            tabActivityStatusListener.onDestroy(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the screen transition, and every key, back included, returns false.
        if (keyCode == event.KEYCODE_BACK) {
            finishWithTransition();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is stored in a static field on DiagnosisManager, replaced on every resume
        // and cleared in onDestroy. Messages may come from any thread, so each one is posted to the
        // main looper before it touches views.
        DiagnosisManager.iDiagnosisMsgPass = msgPass = new IDiagnosisMsgPass() {
            @Override
            public void tunnelMsg(final String msg) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getTunnelLayout(SystemDiagnosisActivity.this).setVisibility(View.VISIBLE);
                        getTunnelResult(SystemDiagnosisActivity.this).setVisibility(View.VISIBLE);
                        // New messages are appended as lines. An empty view takes the message as
                        // it is; otherwise CRLF goes before it, so a followed by b gives a\r\nb.
                        String result = getTunnelResult(SystemDiagnosisActivity.this).getText().toString();
                        if (TextUtils.isEmpty(result)) {
                            result += msg;
                        } else {
                            result += "\r\n" + msg;
                        }
                        getTunnelResult(SystemDiagnosisActivity.this).setText(result);
                    }
                });
            }

            @Override
            public void tusMsg(final String msg) {
                // Same append rule as tunnelMsg, applied to the TUS row.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getTusLayout(SystemDiagnosisActivity.this).setVisibility(View.VISIBLE);
                        getTusResult(SystemDiagnosisActivity.this).setVisibility(View.VISIBLE);
                        String result = getTusResult(SystemDiagnosisActivity.this).getText().toString();
                        if (TextUtils.isEmpty(result)) {
                            result += msg;
                        } else {
                            result += "\r\n" + msg;
                        }
                        getTusResult(SystemDiagnosisActivity.this).setText(result);
                    }
                });
            }
        };
    }

    /**
     * Starts the MQTT stage on the given instance. The ping callback uses it on a pass or a 401.
     */
    static void startPushCheck(final SystemDiagnosisActivity activity) {
        activity.testMqttPush();
    }

    /**
     * Starts a full run from the network check; the diagnosis button calls it after setting
     * checking.
     */
    static void startNetworkCheck(final SystemDiagnosisActivity activity) {
        activity.checkNetworkAndHttp();
    }

    static String getMapKeyOf(final SystemDiagnosisActivity activity) {
        return activity.getMapKey();
    }

    /**
     * Passes supportP12 through as isDiagnosis. Checked exceptions from building the factory are
     * rethrown unchanged through sneakyThrow.
     */
    static SSLSocketFactory buildSslSocketFactory(final SystemDiagnosisActivity activity, final Context context, final boolean supportP12) {
        try {
            return activity.createSslSocketFactory(context, supportP12);
        } catch (final Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    static void reportPushError(final SystemDiagnosisActivity activity, final String errorMsg) {
        activity.showPushError(errorMsg);
    }

    /**
     * Rebinding reloads the stored hosts into the server views and registers their click listeners
     * again.
     */
    static void refreshServerConfig(final SystemDiagnosisActivity activity) {
        activity.bindServerConfig();
    }

    static void prepareForCheck(final SystemDiagnosisActivity activity) {
        activity.resetStatusViews();
    }

    // rethrows the given throwable unchanged, even a checked one
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...), so the
        // compiler sees that path end.
        throw (T) thrown;
    }
}
