/*
 * Keeps one MQTT push connection over TLS 1.2 and turns Paho callbacks into Handler messages,
 * stored connection statuses and dispatched push messages. When the kit's VPN setting is on, the
 * connection can run through a socket from the kit or a local SOCKS5 proxy. Callers run init
 * first, which builds a PushAsyncClient with a weak-reference callback holder, and then connect,
 * which builds the options, connects and subscribes to the given topics once the connect succeeds.
 * Paho events go through the holder's static dispatch helpers to handleMessage,
 * handleConnectionLost and handleConnectComplete. These share client, context, handler, topics and
 * qos; connection loss arms a delayed reconnect check on a static Timer, and a completed connect
 * cancels it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.bean.MqttMessageCache;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.proxy.ISocksSocket;
import com.dalletia.proxy.sockslib.client.Socks5;
import com.dalletia.proxy.sockslib.client.SocksSocket;
import com.dalletia.proxy.sockslib.common.AnonymousCredentials;
import com.welbefen.kit.internal.core.worker.PushToolWorker;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttPushClient {

    /**
     * Tag for the Android Log calls and for the debug dump of each raw message in parseMessage.
     */
    private static final String TAG = "PushConnectService";
    public static final String CHECK_TUNNEL_ACTION = "mx_mqtt_check_tunnel_action";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile MqttPushClient instance = null;
    /**
     * Replaced by createClient and set to null by closeClient. Several methods copy it to a local
     * first, so a concurrent close cannot null it between their check and their use.
     */
    private PushAsyncClient client = null;
    private Context context = null;
    private Handler handler = null;
    /**
     * Set together with topics by connect before the connect starts, so the message filter in
     * parseMessage and the resubscribe in handleConnectComplete use the same lists that the first
     * subscribe used.
     */
    private int[] qos = null;
    private String[] topics = null;
    /**
     * Static, so every instance shares it. It guards client replacement and the state queries, and
     * connect holds it while it builds the options and issues the connect.
     */
    private static Object lock = new Object();

    /**
     * Values of Message.what sent to the handler: 1001 after a successful connect, 1004 with an
     * ERROR_TYPE_* value in obj after a failed one, 1005 when an established connection drops.
     */
    public static final int MSG_CONNECT_SUCCESS = 1001; // 连接成功
    public static final int MSG_CONNECT_FAILED = 1004; // 连接失败
    public static final int MSG_CONNECTION_LOST = 1005;
    /**
     * Values placed in Message.obj with MSG_CONNECT_FAILED; handleConnectError picks one per
     * failure.
     */
    public static final int ERROR_TYPE_CA = 1;
    public static final int ERROR_TYPE_UNKNOWN = 2;
    public static final int ERROR_TYPE_CLOSED = 3;
    /**
     * Compared with MqttException.getReasonCode() in handleConnectError; a failure with this code
     * is reported as ERROR_TYPE_CLOSED.
     */
    private static final int REASON_CODE_KICKED = 4;

    /**
     * 10 * 60 * 1000 = 600000 ms. isLostTooLong compares the offline time with this value.
     */
    private static final long LOST_TIME_THRESHOLD = 10 * 60 * 1000;




    /**
     * Reports only whether a token is stored in preferences; its contents are not checked. Locking
     * on the class is reentrant, so the synchronized isReadyToConnect can call it.
     */
    private static boolean hasUserToken(Context context) {
        synchronized (MqttPushClient.class) {
            UserToken userToken = MXPreferenceEngine.getInstance(context).getUserToken();
            if (userToken == null) {
                return false;
            } else {
                return true;
            }
        }
    }


    /**
     * 检查socket是否可用
     */
    private void checkSocketAlive() throws Exception {
        // A tunnel socket is only installed when the VPN setting is on, so with it off there is
        // nothing to check or rebuild.
        boolean isVpnEnable = MXKit.getInstance().getKitConfiguration().isVpnEnable(ContextProvider.getContext());
        if (!isVpnEnable) {
            return;
        }
        PushAsyncClient mqttAsyncClient = client;
        if (mqttAsyncClient == null) {
            return;
        }
        // These are the options last passed to PushAsyncClient.connect, which are the ones its
        // automatic reconnects use; null means no connect has been issued yet.
        MqttConnectOptions mqttConnectOptions = mqttAsyncClient.getMqttConnectOptions();
        if (mqttConnectOptions == null) {
            return;
        }
        SocketFactory socketFactory = mqttConnectOptions.getSocketFactory();
        // Only a TunnelSocketFactory carries a prepared socket. Any other factory gives null,
        // which skips the check and goes straight to configureSocket.
        Socket socket = socketFactory instanceof TunnelSocketFactory ? ((TunnelSocketFactory) socketFactory).getSocket() : null;
        // An open prepared socket is kept. A closed one, a failing check, or no socket at all
        // falls through to configureSocket, which puts a fresh socket into the same options
        // object. A closed Socket cannot be connected again, so the next TunnelSSLSocket needs the
        // new one.
        if (socket != null) {
            try {
                boolean socketClosed = socket.isClosed();
                if (!socketClosed) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        configureSocket(ContextProvider.getContext(), mqttConnectOptions);
    }

    /**
     * Requires a stored user token; without one the caller is told not to connect and the reason
     * is logged.
     */
    public static synchronized boolean isReadyToConnect(Context context) {
        // MQTT连接需要验证当前用户存在
        boolean isReady = hasUserToken(context);
        if (isReady) {
            return true;
        } else {
            MXLog.log("mxpush",
                    "[MXMC][isReadyToMqttConnect]isReadyToMqttConnect is false as currentUser not exist");

            return false;
        }
    }

    /**
     * 判断是否是证书错误
     */
    public static boolean isCertificateError(MqttException exception) {
        // True only for this exact chain: an MqttException caused by an SSLHandshakeException,
        // caused in turn by a CertificateException whose message contains "Not a CA certificate".
        // A handshake failure with any other message counts as false.
        final Throwable cause = exception.getCause();
        boolean isCAError = false;
        if (cause != null && cause instanceof SSLHandshakeException) {
            Throwable sslHandshakeExceptionCause = cause.getCause();
            if (sslHandshakeExceptionCause instanceof CertificateException) {
                String certificateExceptionMessage = sslHandshakeExceptionCause.getMessage();
                if (!TextUtils.isEmpty(certificateExceptionMessage) && certificateExceptionMessage.contains("Not a CA certificate")) {
                    isCAError = true;
                }
            }
        }
        return isCAError;
    }

    /**
     * With disableClientTrust set, a single PushTrustManager is returned. Otherwise the trust
     * managers trust only the one certificate read from the raw resource client_2016. connect
     * passes its selfChange flag through as this switch.
     */
    private TrustManager[] createTrustManagers(Context context, boolean disableClientTrust) throws Exception {

        if (disableClientTrust) {
            return new TrustManager[]{new PushTrustManager()};
        } else {
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(context.getResources().openRawResource(R.raw.client_2016));
            Certificate ca;
            try {
                // The finally closes the resource stream even when the certificate cannot be
                // parsed; the parse exception still propagates.
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty keystore. A KeyStore must be loaded
            // before setCertificateEntry can be called on it.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // The default factory checks server chains against this one-entry keystore, so a
            // broker certificate that does not chain to it fails the handshake.
            return tmf.getTrustManagers();
        }
    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two racing
     * threads from each creating one.
     */
    public static MqttPushClient getInstance() {
        if (instance == null) {
            synchronized (MqttPushClient.class) {
                if (instance == null) {
                    instance = new MqttPushClient();
                }
            }
        }
        return instance;
    }

    private boolean isDuplicateClientExist() {
        MXLog.log("mxpush",
                "[MXMC][isDupClientExist]");
        int lastClientHash = MXSharePreferenceEngine.getMqttClientHash(context);
        int clientHash = client.hashCode();
        MXLog.log("mxpush",
                "[MXMC][isDupClientExist] clientHash is {} and lastClientHash is{}", clientHash, lastClientHash);
        if (clientHash != lastClientHash) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Result callback for disconnect, clear and disconnectForcibly; each of these calls either
     * onSuccess or onFailure2 once per request.
     */
    public static interface ConnectCallback {
        public abstract void onSuccess();

        public abstract void onFailure2(Throwable exception);
    }

    /**
     * A single daemon Timer thread (constructor argument true) shared by all instances, so pending
     * reconnect checks never keep the process alive.
     */
    private static Timer timer = new Timer(true);

    /**
     * Holds the task most recently scheduled by handleConnectionLost, so that cancelReconnectTask
     * can cancel it.
     */
    private TimerTask timerTask = null;

    /**
     * Called when a connect completes, so a pending reconnect check does not enqueue push work
     * after the connection is already back.
     */
    private void cancelReconnectTask() {
        MXLog.log("mxmqttprocess", "MXMQTTClient remove check mqtt connect runnable ...");
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Static accessors and dispatchers that let the anonymous listeners and MqttCallbackHolder
     * reach an instance's fields and handlers.
     */
    static MqttAsyncClient getClient(MqttPushClient pushClient) {
        return pushClient.client;
    }

    static Context getContext(MqttPushClient pushClient) {
        return pushClient.context;
    }

    static Handler getHandler(MqttPushClient pushClient) {
        return pushClient.handler;
    }

    static void dispatchMessage(MqttPushClient pushClient, String topic, MqttMessage message) {
        pushClient.handleMessage(topic, message);
    }

    static void dispatchConnectionLost(MqttPushClient pushClient, Throwable cause) {
        pushClient.handleConnectionLost(cause);
    }

    static void dispatchConnectError(MqttPushClient pushClient, MqttException mqttException) {
        pushClient.handleConnectError(mqttException);
    }

    static void dispatchConnectComplete(MqttPushClient pushClient, boolean reconnect, String serverURI) {
        pushClient.handleConnectComplete(reconnect, serverURI);
    }


    /**
     * 通过弱引用把paho回调转给客户端
     */
    static class MqttCallbackHolder implements MqttCallbackExtended {

        /**
         * Paho keeps the callback for the client's lifetime. A weak reference stops it from
         * keeping the MqttPushClient alive, and events that arrive after the owner is collected
         * are dropped.
         */
        WeakReference<MqttPushClient> ownerRef;

        MqttCallbackHolder(MqttPushClient pushClient) {
            ownerRef = new WeakReference<>(pushClient);
        }

        // 连接成功
        @Override
        public void connectComplete(boolean arg0, String arg1) {
            MqttPushClient owner = ownerRef.get();
            if (owner != null) {
                dispatchConnectComplete(owner, arg0, arg1);
            }
        }

        // 连接丢失
        @Override
        public void connectionLost(Throwable arg0) {
            MqttPushClient owner = ownerRef.get();
            if (owner != null) {
                dispatchConnectionLost(owner, arg0);
            }
        }

        // 发布消息完成
        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            // Delivery of messages this client publishes is only logged.
            MXLog.log("mxpush", "[MXMC] deliveryComplete ----------");
        }

        // 有一条消息到达
        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            MqttPushClient owner = ownerRef.get();
            if (owner != null) {
                dispatchMessage(owner, topic, message);
            }
        }
    }

    /**
     * 订阅消息主题
     */
    public void subscribe(String[] topics, int[] qos) throws MqttException {
        // Returns silently with no client or no connection. The result arrives later on a Paho
        // thread and is only recorded as SUBSCRIBED or SUBSCRIBE_FAILED; no handler message is
        // sent.
        if (client == null) {
            return;
        }
        if (!client.isConnected()) {
            return;
        }
        MXLog.log("mxmqttprocess", "[MXMQTTClient] start subscribe ... Client hashCode is {}", client.hashCode());
        client.subscribe(topics, qos, null, new IMqttActionListener() {

            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] subscribe success ...");
                MXLog.log("mxpush", "[MXMQTTClient] >>>[Subscribed]");
                MXLog.log("mxmqttprocess", "[MXMQTTClient] >>>[Subscribed]");
                MXPreferenceEngine.getInstance(getContext(MqttPushClient.this)).saveMqttConnectStatus(Constant.ItemType.SUBSCRIBED);
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] subscribe failure is {}", exception);
                MXPreferenceEngine.getInstance(getContext(MqttPushClient.this)).saveMqttConnectStatus(Constant.ItemType.SUBSCRIBE_FAILED);
            }
        });
    }

    /**
     * 终止连接
     */
    public void disconnect(final ConnectCallback callback) throws MqttException {
        // Having no client and being already disconnected both count as success and are reported
        // at once. Otherwise the result comes later, from Paho's callback thread.
        if (client == null) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        if (!client.isConnected()) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        client.disconnect(null, new IMqttActionListener() {

            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                if (callback != null) {
                    callback.onFailure2(exception);
                }
            }
        });

    }

    /**
     * 关闭客户端
     */
    public void closeClient() throws MqttException {
        // Uses the shared lock so that status queries never see a closed client that is still in
        // the field. If close throws, the exception skips the null assignment and the old client
        // stays.
        synchronized (lock) {
            if (client != null) {
                client.close();
            }
            client = null;
        }
    }


    /**
     * 断开连接并关闭客户端
     */
    public void clear( final ConnectCallback callback) {
        MXLog.log("mxpush", "[MXMC] [clear]");
        // Looks at the singleton's client, not this object's; when there is none, clearing is
        // reported as done at once.
        if (instance == null || instance.client == null) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        // The lock is held only while the asynchronous disconnect is issued. closeClient runs
        // later inside the disconnect callback and takes the lock again then, so the order is
        // always disconnect first, close second.
        synchronized (lock) {
            try {
                disconnect(new ConnectCallback() {

                    @Override
                    public void onSuccess() {
                        try {
                            closeClient();
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } catch (MqttException e) {
                            MXLog.log("mxmqttprocess", "[MXMQTTClient] clear close error {}", e);
                            if (callback != null) {
                                callback.onFailure2(e);
                            }
                        }
                    }

                    @Override
                    public void onFailure2(Throwable exception) {
                        if (callback != null) {
                            callback.onFailure2(exception);
                        }
                    }
                });
            } catch (MqttException e) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] clear disconnect error {}", e);
                if (callback != null) {
                    callback.onFailure2(e);
                }
            }
        }
    }

    /**
     * Starts at -1 and is changed only through setStatus; nothing else in this class reads it.
     */
    private int status = -1;

    private String serverUri = null;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setServerUri(String serverUri) {
        this.serverUri = serverUri;
    }

    public String getServerUri() {
        return serverUri;
    }

    /**
     * Reads the client under the lock so it never checks one that closeClient is closing; with no
     * client the answer is false.
     */
    public boolean isConnected() {
        synchronized (lock) {
            if (client != null) {
                return client.isConnected();
            }
        }
        return false;
    }

    /**
     * The callback holder is attached before any connect, so no connection event is missed.
     * MemoryPersistence keeps in-flight QoS state in memory only, so the process's death loses it.
     */
    public void createClient(String brokerUrl, String clientId) throws MqttException {
        MXLog.log("mxpush", "[MXMC][initClient]");
        MXLog.log("mxmqttprocess", "[MXMQTTClient] createClient ...");
        client = new PushAsyncClient(brokerUrl, clientId,
                new MemoryPersistence());
        client.setCallback(new MqttCallbackHolder(this));
    }


    public boolean isMqttConnected() {
        synchronized (lock) {
            if (client != null) {
                return client.isConnected();
            }
        }
        return false;
    }

    /**
     * Asks Paho's internal comms through PushAsyncClient whether a connect attempt is under way;
     * false when there is no client.
     */
    public boolean isConnecting() {
        synchronized (lock) {
            if (client != null) {

                return client.isConnecting();
            }
        }
        return false;
    }

    /**
     * Forwards to PushAsyncClient, which refuses later connects, including automatic reconnects,
     * while the flag is set.
     */
    public void setForbidAutomaticReconnect(boolean value) {
        synchronized (lock) {
            if (client != null) {
                client.setForbidAutomaticReconnect(value);
            }
        }
    }

    /**
     * 强制断开连接
     */
    public void disconnectForcibly(long quieTime, long timeOut, final ConnectCallback callback) {
        // Runs synchronously: Paho waits up to quieTime for work to finish and up to timeOut for
        // the disconnect, and only then is the callback called.
        try {
            client.disconnectForcibly(quieTime, timeOut);
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (MqttException e) {
            if (callback != null) {
                callback.onFailure2(e);
            }
        }
    }

    /**
     * Must run before connect: it sets the context that every status write and callback uses,
     * refreshes the stored ping-check timestamp and creates the client for the given broker URI
     * and client id.
     */
    public void init(Context context, MqttConnectOptions2 mqttConnectOptions2) throws MqttException {
        MXLog.log("mxmqttprocess", "[MXMQTTClient] start init ...");
        this.context = context;
        MXPreferenceEngine.getInstance(context).refreshMQTTPingCheckTimestamp();
        String mqttBrokerUrl = mqttConnectOptions2.getServerUri();
        String mqttClientId = mqttConnectOptions2.getClientId();
        createClient(mqttBrokerUrl, mqttClientId);
    }


    /**
     * 连接Mqtt
     */
    public void connect(final Context context, String badge, boolean selfChange, String[] selfTopics,
                        int[] selfQos) throws Exception {
        // The lock covers building the options, which may read a certificate and prepare a tunnel
        // socket, and issuing the connect. The listeners run later, outside the lock. An exception
        // from buildConnectOptions leaves this method before any status is saved.
        synchronized (lock) {
            MXLog.log("mxpush", "[MXMC]  [connect]");
            this.topics = selfTopics;
            this.qos = selfQos;

            MqttConnectOptions conOpt = buildConnectOptions(context, badge, selfChange);
            MqttAsyncClient mqttClient = client;

            if (mqttClient != null) {
                // An already connected client is left as it is: no new connect, no subscribe and
                // no handler message.
                if (mqttClient.isConnected()) {
                    MXLog.log("mxmqttprocess",
                            "[MXMQTTClient] start connect but mqtt is connected !!!  this is a magical status");
                    return;
                }

                try {
                    MXLog.log("mxmqttprocess", "[MXMQTTClient] start connect ...");
                    // On success the start event is uploaded, CONNECTED is saved,
                    // MSG_CONNECT_SUCCESS is sent and the topics are subscribed. For a first
                    // connect, this listener performs the subscription, not handleConnectComplete.
                    mqttClient.connect(conOpt, null, new IMqttActionListener() {

                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            MXLog.log("mxmqttprocess", "[MXMQTTClient] connect success ...");
                            EventRecordHelper.getInstance().uploadStartApp(getContext(MqttPushClient.this));
                            MXPreferenceEngine.getInstance(getContext(MqttPushClient.this)).saveMqttConnectStatus(Constant.ItemType.CONNECTED);
                            Handler temp = getHandler(MqttPushClient.this);
                            if (temp != null) {
                                temp.sendEmptyMessage(MqttPushClient.MSG_CONNECT_SUCCESS);
                            }
                            try {
                                // subscribe returns without doing anything if the connection has
                                // dropped again by this point.
                                subscribe(selfTopics, selfQos);
                            } catch (MqttException e) {
                                MXPreferenceEngine.getInstance(getContext(MqttPushClient.this)).saveMqttConnectStatus(Constant.ItemType.SUBSCRIBE_FAILED);
                                MXLog.log("mxmqttprocess", "[MXMQTTClient] subscribe occur MqttException, exception is {}", e);
                            }
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable e) {
                            MXLog.log("mxmqttprocess", "[MXMQTTClient] connect failure is {}", e);
                            MXPreferenceEngine.getInstance(getContext(MqttPushClient.this)).saveMqttConnectStatus(Constant.ItemType.CONNECT_FAILED);
                            // Paho failures are classified by handleConnectError. Any other
                            // throwable is reported as ERROR_TYPE_UNKNOWN.
                            if (e instanceof MqttException) {
                                dispatchConnectError(MqttPushClient.this, (MqttException) e);
                            } else {
                                Message message = new Message();
                                message.what = MSG_CONNECT_FAILED;
                                message.obj = ERROR_TYPE_UNKNOWN;
                                Handler temp = getHandler(MqttPushClient.this);
                                if (temp != null) {
                                    temp.sendMessage(message);
                                }
                            }
                        }
                    });
                } catch (MqttException e) {
                    MXLog.log("mxmqttprocess", "[MXMQTTClient] [connect] MqttException!!" + e);
                    MXPreferenceEngine.getInstance(this.context).saveMqttConnectStatus(Constant.ItemType.CONNECT_FAILED);
                    handleConnectError(e);
                } catch (Exception e) {
                    MXLog.log("mxmqttprocess", "[MXMQTTClient] [connect] Exception!!" + e);
                    MXPreferenceEngine.getInstance(this.context).saveMqttConnectStatus(Constant.ItemType.CONNECT_FAILED);
                    Message message = new Message();
                    message.what = MSG_CONNECT_FAILED;
                    message.obj = ERROR_TYPE_UNKNOWN;
                    Handler temp = handler;
                    if (temp != null) {
                        temp.sendMessage(message);
                    }
                } catch (Throwable e) {
                    MXLog.log("mxmqttprocess", "[MXMQTTClient] [connect] Throwable!!" + e);
                    MXPreferenceEngine.getInstance(this.context).saveMqttConnectStatus(Constant.ItemType.CONNECT_FAILED);
                    Message message = new Message();
                    message.what = MSG_CONNECT_FAILED;
                    message.obj = ERROR_TYPE_UNKNOWN;
                    Handler temp = handler;
                    if (temp != null) {
                        temp.sendMessage(message);
                    }
                }
            } else {
                // With no client, because init never ran or the client was closed, only
                // CONNECT_FAILED is saved and the handler gets no message.
                MXPreferenceEngine.getInstance(ContextProvider.getContext()).saveMqttConnectStatus(Constant.ItemType.CONNECT_FAILED);
            }
        }

    }


    /**
     * Builds a TLSv1.2 context. selfChange picks the trust managers. Passing null key managers
     * means no client certificate is offered, and a null SecureRandom leaves the default in place.
     */
    private SSLSocketFactory createSSLSocketFactory(Context context, boolean selfChange) throws Exception {
        MXLog.log("mxpush", "[MXMC]", "[getSSLSocketFactory]");
        Log.e(TAG, "[getSSLSocketFactory]");
        TrustManager[] trustManagers = createTrustManagers(context, selfChange);
        SSLContext sslContext = null;
        String protocol = "TLSv1.2";
        sslContext = SSLContext.getInstance(protocol);
        MXLog.log("mxpush", "[MXMC]", "protocol is " + protocol);
        Log.e(TAG, "[getSSLSocketFactory]" + "protocol is " + protocol);
        sslContext.init(null, trustManagers, null);
        SSLSocketFactory ssf = sslContext.getSocketFactory();
        return ssf;
    }


    /**
     * Runs on Paho's callback thread for each arrival. Messages that cannot be parsed or that come
     * on a topic outside the subscribed list stop here; private messages are also filtered by
     * sequence before the rest go to the dispatcher.
     */
    private void handleMessage(String topic, MqttMessage message) {
        MXLog.log("mxpush", "[MXMC] [messageArrived]");

        // A local identifier generated for this arrival; it tags every log line about the message
        // and is stored in the cache entry.
        String uniqueMessageIdentifier = WBSysUtils.getConversationMsgLocalId(15);

        MXLog.log("mxmqttmsg", "[MXMQTTClient] receive msg, custom id is " + uniqueMessageIdentifier);

        JSONObject msgBody = parseMessage(topic, message, uniqueMessageIdentifier);
        if (msgBody == null) {
            return;
        }
        String messageType = msgBody.getString("type");

        // Only "private_message" bodies go through the sequence checks; every other type is
        // dispatched unchanged.
        if ("private_message".equals(messageType)) {

            JSONObject messageData = msgBody.getJSONObject("data");

            int seq = messageData.getIntValue("seq");
            int conversationId = messageData.getIntValue("conversation_id");
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (userAccount == null) {
                return;
            }
            // The second element of the stored last-message info for the current user serves as
            // the newest known sequence.
            int lastMsgSeq = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getConversationLastMessageInfo(userAccount)[1];

            MXLog.log("mxmqttmsg", "[push] last msg sqe is " + lastMsgSeq);

            // 已过期的消息
            if (lastMsgSeq - seq > 800) {
                MXLog.log("mxmqttmsg", "[push] arrived msg compare last msg is more than 800, throw away, last msg sqe is "
                        + lastMsgSeq + ", custom id is " + uniqueMessageIdentifier);

                return;
            }
            // 已删除的会话并且消息不是新消息
            Conversation conversation = ConversationManager.getInstance(ContextProvider.getContext()).getConversation(conversationId,
                    userAccount.getCurrentIdentity().getId());
            if (conversation != null) {
                MXLog.log("mxmqttmsg", "[MXMQTTClient][push](WARNING!!!) arrived msg seq {} is greater than local seq {} ", seq, conversation.getLast_msg_seq());

                // A message is dropped only if the local conversation exists, is marked deleted,
                // and the message is not newer. With a local last sequence of 50, seq 50 is
                // dropped and seq 51 goes through.
                if (conversation.isDeleteType() && seq <= conversation.getLast_msg_seq()) {
                    // 本地会话存在且为删除状态
                    MXLog.log("mxmqttmsg", "[MXMQTTClient][push](WARNING!!!) arrived msg conversation has delete and message not new");
                    return;
                }
            }
        }

        // The cache entry carries the raw text and the parsed body. Its id is set to -1 before it
        // is handed to the dispatcher.
        MqttMessageCache mqttMessageCache = new MqttMessageCache();
        mqttMessageCache.setMsgCustomId(uniqueMessageIdentifier);
        mqttMessageCache.setMsgContent(message.toString());
        mqttMessageCache.setMqBody(msgBody);
        mqttMessageCache.setId(-1);

        MqttMessageDispatcher.getInstance().dispatch(mqttMessageCache);

        MXLog.log("mxmqttmsg", "[MXMQTTClient] [messageArrived] execute complete, custom id is " + uniqueMessageIdentifier);
    }

    /**
     * Returns the parsed JSON for a subscribed topic, and null when parsing throws, when parsing
     * yields null, or when the topic is not in the list.
     */
    private JSONObject parseMessage(String topic, MqttMessage message, String uniqueMessageCustomId) {
        JSONObject msgBody = null;
        // Exact string comparison with the stored topics: a message whose topic matches only
        // through a wildcard filter is treated as not subscribed.
        if (Arrays.asList(topics).contains(topic)) {
            MXLog.log("mxmessage", "[MXMQTTClient] [push] messageArrived----");
            MXLog.log("mxmqttprocess", "[MXMQTTClient] [push] messageArrived----");
            String string = message.toString();
            LogUtil.debug(TAG, "[MXMQTTClient] messageArrived---------- " + string);
            try {
                msgBody = JSON.parseObject(string);
            } catch (Exception e) {
                MXLog.log("mxmessage", "[MXMQTTClient] [push]  msg parse error {}", e);
                msgBody = null;
            }

            if (msgBody == null) {
                MXLog.log("mxmessage", "[MXMQTTClient] [push]  " + "json of msg is null ");
                MXLog.log("mxmqttmsg", "[MXMQTTClient] [push]  " + "json of msg is null, custom id is " + uniqueMessageCustomId);
                return null;
            }

        } else {
            // 非订阅主题的消息
            MXLog.log("mxmessage", "[MXMQTTClient] [push] wrong msg Arrived!");
            MXLog.log("mxmqttmsg", "[MXMQTTClient] [push] wrong msg Arrived!, custom id is " + uniqueMessageCustomId);
            if (message != null) {
                MXLog.log("mxpush", "[MXMQTTClient] [MXMC] wrong  msg body {}", message.toString());
            }
        }
        return msgBody;
    }

    /**
     * The order matters: first the tunnel socket is renewed for the stored options, then the loss
     * and its time are saved, a delayed reconnect check is armed, and finally the handler is told.
     */
    private void handleConnectionLost(Throwable cause) {
        MXLog.log("mxmqttprocess", "[MXMQTTClient][connectionLost]");
        MXLog.log("mxpush", "[MXMQTTClient][connectionLost]");

        try {
            checkSocketAlive();
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.log("mxmqttprocess", "[MXMQTTClient][connectionLost] check mqtt socket exception, {}", e);
        }

        MXPreferenceEngine.getInstance(context).saveMqttConnectStatus(Constant.ItemType.CONNECTION_LOST);
        // isLostTooLong reads this timestamp after a reconnect. A connect that is not a reconnect
        // resets it to 0.
        MXPreferenceEngine.getInstance(context).saveMqttConnectLostTimeStmap(System.currentTimeMillis());
        long configIntervalTime = 0;
        // The delay is a millisecond count kept as a string in preferences. If it is empty, does
        // not parse, or is 0, the default of 120000 ms (two minutes) is used. For example, "30000"
        // gives a 30 s check.
        String configIntervalTimeValue = PreferenceUtils.getString(ContextProvider.getContext(),
                "mx_mqtt_lost_reconnect_interval_time");
        if (!TextUtils.isEmpty(configIntervalTimeValue)) {
            try {
                configIntervalTime = Long.parseLong(configIntervalTimeValue);
            } catch (Exception e) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] parse configIntervalTime error {} ", e);
            }
        }
        final long delayInterval = configIntervalTime == 0 ? 120000 : configIntervalTime;
        MXLog.log("mxmqttprocess", "[MXMQTTClient] connectionLost, create TimerTask delay time is " + delayInterval);
        try {
            // The task reads the client when it runs, not when it is scheduled. Only if there is
            // no client or it is still disconnected does it enqueue a push worker task.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // 发起连接
                    MXLog.log("mxmqttprocess", "[MXMQTTClient] connectionLost check result is not connected ?????????");
                    MqttAsyncClient pushClient = MqttPushClient.getClient(MqttPushClient.this);
                    if (pushClient == null || !pushClient.isConnected()) {
                        PushToolWorker.enqueuePushTask(getContext(MqttPushClient.this));
                    }
                }
            };
            // Timer.schedule throws IllegalArgumentException for a negative delay, so a negative
            // configured value lands in the catch below and no check is armed.
            timer.schedule(timerTask, delayInterval);
        } catch (Exception e) {
            MXLog.log("mxmqttprocess", "[MXMQTTClient] connectionLost, Timer schedule error, {}", e);
        }


        // The cause is cast to MqttException so its reason code and underlying cause can be
        // logged.
        MqttException mqttException = (MqttException) cause;
        MXLog.log("mxmqttprocess", "[MXMQTTClient] [connectionLos]code is {} and cause is {}", mqttException.getReasonCode(), mqttException.getCause());
        MXLog.log("mxpush", "[MXMQTTClient] [connectionLos]code is {} and cause is {}", mqttException.getReasonCode(), mqttException.getCause());
        Handler temp = handler;
        if (temp != null) {
            temp.sendEmptyMessage(MSG_CONNECTION_LOST);

        }
    }


    /**
     * 根据异常类型通知连接失败
     */
    private void handleConnectError(MqttException mqttException) {
        // The do/while(false) lets each case send one MSG_CONNECT_FAILED and break. The checks run
        // in this order: client closed, certificate error, code 4, then unknown. The first match
        // decides the ERROR_TYPE value.
        do {
            if (mqttException.getReasonCode() == MqttException.REASON_CODE_CLIENT_CLOSED) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] [connect] MqttException, reason is REASON_CODE_CLIENT_CLOSED");
                //之前的连接已关闭，属于错误信息
                Message message = new Message();
                message.what = MSG_CONNECT_FAILED;
                message.obj = ERROR_TYPE_CLOSED;

                Handler temp = handler;
                if (temp != null) {
                    temp.sendMessage(message);
                }
                break;
            }

            if (isCertificateError(mqttException)) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient][MqttException][isCAError!!!]");
                Message message = new Message();
                message.what = MSG_CONNECT_FAILED;
                message.obj = ERROR_TYPE_CA;

                Handler temp = handler;
                if (temp != null) {
                    temp.sendMessage(message);
                }
                break;
            }


            if (mqttException.getReasonCode() == REASON_CODE_KICKED) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient][MqttException][Kicked]");
                Message message = new Message();
                message.what = MSG_CONNECT_FAILED;
                message.obj = ERROR_TYPE_CLOSED;

                Handler temp = handler;
                if (temp != null) {
                    temp.sendMessage(message);
                }
                break;
            }

            MXLog.log("mxmqttprocess", "[MXMQTTClient][MqttException][UnKnown]");
            Message message = new Message();
            message.what = MSG_CONNECT_FAILED;
            message.obj = ERROR_TYPE_UNKNOWN;

            Handler temp = handler;
            if (temp != null) {
                temp.sendMessage(message);
            }
            break;
        } while (false);


    }

    /**
     * Runs after the first connect and after each automatic reconnect, and cancels any pending
     * reconnect check before saving CONNECTED.
     */
    private void handleConnectComplete(boolean reconnect, String serverURI) {
        MXLog.log("mxmqttprocess", "[MXMQTTClient] connectComplete reconnect is {}", reconnect);
        cancelReconnectTask();
        MXPreferenceEngine.getInstance(context).saveMqttConnectStatus(Constant.ItemType.CONNECTED);
        // A reconnect after more than ten minutes offline enqueues a forced push task and returns
        // without resubscribing; a shorter outage resubscribes with the stored topics and QoS.
        if (reconnect) {
            // 断开时间过长时重新拉起推送，否则重新订阅
            if (isLostTooLong()) {
                PushToolWorker.enqueueForcePushTask(context);
                return;
            }
            try {
                subscribe(topics, qos);
            } catch (MqttException e) {
                MXPreferenceEngine.getInstance(context).saveMqttConnectStatus(Constant.ItemType.SUBSCRIBE_FAILED);
                MXLog.log("mxmqttprocess", "[MXMQTTClient] subscribe occur MqttException, exception is {}", e);
            }
        } else {
            // A first connect clears the lost timestamp, so a later reconnect measures only the
            // outage after it.
            MXPreferenceEngine.getInstance(context).saveMqttConnectLostTimeStmap(0L);
        }
    }

    /**
     * A stored 0 means no loss has been recorded, and the answer is false. For example, a loss at
     * T and a reconnect at T+11 min give 660000 > 600000, which is true; at T+5 min the answer is
     * false.
     */
    private boolean isLostTooLong() {
        long lostTime = MXPreferenceEngine.getInstance(context).getMqttConnectLostTimeStmap();
        MXLog.log("mxmqttprocess",
                "MXMQTTClient mqtt reconnect complete, last lost time is " + lostTime);
        if (lostTime == 0L) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - lostTime;
        MXLog.log("mxmqttprocess",
                "MXMQTTClient mqtt reconnect complete, current time is " + currentTime + ", diff time is " + diffTime);
        return diffTime > LOST_TIME_THRESHOLD;
    }


    private void configureSocket(Context context, MqttConnectOptions mqttConnectOptions) throws Exception {
        boolean isVpnEnable = MXKit.getInstance().getKitConfiguration().isVpnEnable(context);
        if (isVpnEnable) {
            do {
                ISocksSocket socksSocket = MXKit.getInstance().getSocksSocket();
                // Once the kit supplies an ISocksSocket, the stored port is not tried, even when
                // its socket is null. In that case setTunnelSocket simply leaves the plain TLS
                // factory in place.
                if (socksSocket != null) {
                    Socket socket = socksSocket.getSocksSocket();
                    Log.e("mxmqttprocess", socket == null ? "MXKit get socket is null" : "MXKit get socket is not null");
                    setTunnelSocket(mqttConnectOptions, socket);
                    break;
                }
                int strongSocks5Port = MXPreferenceEngine.getInstance(context).getTunnelPort();
                String strongSocks5Password = MXPreferenceEngine.getInstance(context).getTunnelToken();
                String strongSocks5UserName = MXPreferenceEngine.getInstance(context).getTunnelSocks5UserName();
                Log.e("mxmqttprocess", "DB store socks port is " + strongSocks5Port);
                if (strongSocks5Port > 0) {
                    // With no stored token, the proxy uses anonymous credentials. With a token, it
                    // uses username and password, and "anything" stands in when no username is
                    // stored.
                    if (TextUtils.isEmpty(strongSocks5Password)) {
                        try {
                            Socks5 proxy = new Socks5("127.0.0.1", strongSocks5Port, new AnonymousCredentials());
                            SocksSocket socks5Socket = new SocksSocket(proxy);
                            setTunnelSocket(mqttConnectOptions, socks5Socket);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            InetSocketAddress socketAddress = new InetSocketAddress("127.0.0.1", strongSocks5Port);
                            Socks5 proxy = new Socks5(socketAddress,
                                    TextUtils.isEmpty(strongSocks5UserName) ? "anything" : strongSocks5UserName,
                                    strongSocks5Password);
                            SocksSocket socks5Socket = new SocksSocket(proxy);
                            setTunnelSocket(mqttConnectOptions, socks5Socket);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With no tunnel port, a fresh unconnected Socket is used; TunnelSSLSocket
                    // then connects it straight to the broker.
                    setTunnelSocket(mqttConnectOptions, new Socket());
                }
            } while (false);

        }
    }

    /**
     * cleanSession false makes the broker keep this client id's subscriptions and queued messages
     * between connects. The badge is the password under the fixed username "mobile".
     */
    private MqttConnectOptions buildConnectOptions(Context context, String badge, boolean selfChange) throws Exception {
        MqttConnectOptions conOpt = new MqttConnectOptions();
        // 是否清空，false会缓存mqtt消息,设置mqtt客户端持久化
        conOpt.setCleanSession(false);

        conOpt.setUserName("mobile");
        conOpt.setAutomaticReconnect(true);

        conOpt.setPassword(badge.toCharArray());

        MXLog.log("mxpush", "[PC]MQTT PWD:{}", "******");
        MXLog.log("mxmqttprocess", "[PC]MQTT PWD:{}", "******");

        // The TLS factory must be set before configureSocket, because setTunnelSocket wraps
        // whatever factory the options already hold and casts it to SSLSocketFactory.
        conOpt.setSocketFactory(createSSLSocketFactory(context, selfChange));
        configureSocket(context, conOpt);
        conOpt.setAutomaticReconnect(true);

        return conOpt;
    }


    /**
     * Makes the broker connection run over the prepared socket: paho's socket comes from the
     * options' factory, so the factory hands out the prepared socket with TLS layered on it.
     */
    private static void setTunnelSocket(MqttConnectOptions options, Socket socket) {
        // An existing TunnelSocketFactory is unwrapped first, so repeated calls, such as the one
        // from checkSocketAlive, replace the socket instead of nesting wrappers. A null socket
        // puts the plain TLS factory back.
        SocketFactory factory = options.getSocketFactory();
        if (factory instanceof TunnelSocketFactory) {
            factory = ((TunnelSocketFactory) factory).sslFactory;
        }
        options.setSocketFactory(socket == null ? factory : new TunnelSocketFactory((SSLSocketFactory) factory, socket));
    }

    /**
     * The client with its connecting state, its last connect options, and a switch that stops its
     * automatic reconnects (a reconnect attempt of a forbidden client is refused).
     */
    static final class PushAsyncClient extends MqttAsyncClient {
        /**
         * Volatile because it is set from caller threads and read in connect, which Paho also
         * calls for its automatic reconnects.
         */
        private volatile boolean forbidAutomaticReconnect = false;
        private volatile MqttConnectOptions mqttConnectOptions = null;

        PushAsyncClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
            super(serverURI, clientId, persistence);
        }

        @Override
        public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) throws MqttException {
            // Refuses every connect while the flag is set; connect's catch reports the refusal as
            // ERROR_TYPE_UNKNOWN.
            if (forbidAutomaticReconnect) {
                throw new MqttException(MqttException.REASON_CODE_CLIENT_EXCEPTION);
            }
            // Stored so that setForbidAutomaticReconnect can switch reconnects off in these
            // options and checkSocketAlive can put a new socket into them.
            mqttConnectOptions = options;
            return super.connect(options, userContext, callback);
        }

        MqttConnectOptions getMqttConnectOptions() {
            return mqttConnectOptions;
        }

        boolean isConnecting() {
            // Reads the protected comms field that Paho's MqttAsyncClient holds, which reports
            // whether a connect is in progress.
            return comms.isConnecting();
        }

        /**
         * Also switches automatic reconnect in the stored options. Before the first connect there
         * are none, so only the flag changes.
         */
        void setForbidAutomaticReconnect(boolean forbid) {
            forbidAutomaticReconnect = forbid;
            MqttConnectOptions options = mqttConnectOptions;
            if (options != null) {
                options.setAutomaticReconnect(!forbid);
            }
        }
    }

    /**
     * Hands paho the prepared socket; TLS is layered on it once it is connected to the broker.
     * Every other call goes to the TLS factory, as SslSocketFactoryWrapper does.
     */
    static final class TunnelSocketFactory extends SslSocketFactoryWrapper {
        /**
         * Package-visible so that setTunnelSocket can unwrap the plain TLS factory.
         */
        final SSLSocketFactory sslFactory;
        private final Socket socket;

        TunnelSocketFactory(SSLSocketFactory sslFactory, Socket socket) {
            super(sslFactory);
            this.sslFactory = sslFactory;
            this.socket = socket;
        }

        Socket getSocket() {
            return socket;
        }

        /**
         * Each call wraps the same prepared socket, so the socket can serve only one successful
         * connect; checkSocketAlive installs a new one once it is closed.
         */
        @Override
        public Socket createSocket() {
            return new TunnelSSLSocket(sslFactory, socket);
        }
    }

    /** An SSL socket whose connect connects the prepared socket and layers TLS over it. */
    static final class TunnelSSLSocket extends SSLSocket {
        private final SSLSocketFactory sslFactory;
        private final Socket socket;
        private SSLSocket ssl;

        TunnelSSLSocket(SSLSocketFactory sslFactory, Socket socket) {
            this.sslFactory = sslFactory;
            this.socket = socket;
        }

        @Override
        public void connect(SocketAddress endpoint) throws IOException {
            connect(endpoint, 0);
        }

        @Override
        public void connect(SocketAddress endpoint, int timeout) throws IOException {
            // The prepared socket is connected to the endpoint only if it is not connected
            // already; for a SOCKS socket the connect goes through the proxy. TLS is then layered
            // on with the endpoint's host and port. autoClose true ties the two sockets' lifetimes
            // together.
            InetSocketAddress address = (InetSocketAddress) endpoint;
            if (!socket.isConnected()) {
                socket.connect(endpoint, timeout);
            }
            ssl = (SSLSocket) sslFactory.createSocket(socket, address.getHostString(), address.getPort(), true);
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return ssl.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return ssl.getOutputStream();
        }

        /**
         * The timeout is kept on the prepared socket, so this works before connect, while ssl is
         * still null.
         */
        @Override
        public void setSoTimeout(int timeout) throws java.net.SocketException {
            socket.setSoTimeout(timeout);
        }

        @Override
        public int getSoTimeout() throws java.net.SocketException {
            return socket.getSoTimeout();
        }

        /**
         * False until connect has layered TLS, even if the prepared socket itself is already
         * connected.
         */
        @Override
        public boolean isConnected() {
            return ssl != null && ssl.isConnected();
        }

        /**
         * Before connect, this reports the prepared socket's state; after it, the TLS socket's.
         */
        @Override
        public boolean isClosed() {
            return ssl != null ? ssl.isClosed() : socket.isClosed();
        }

        @Override
        public void close() throws IOException {
            // Because of autoClose, closing the TLS layer also closes the prepared socket; before
            // connect, only the prepared socket exists to close.
            if (ssl != null) {
                ssl.close();
            } else {
                socket.close();
            }
        }

        @Override
        public InetAddress getInetAddress() {
            // The address and port come from the prepared socket, whatever that socket type
            // reports.
            return socket.getInetAddress();
        }

        @Override
        public int getPort() {
            return socket.getPort();
        }

        /**
         * This and every SSL method below delegate to the TLS socket, so they can be used only
         * after connect has created it.
         */
        @Override
        public SSLParameters getSSLParameters() {
            return ssl.getSSLParameters();
        }

        @Override
        public void setSSLParameters(SSLParameters params) {
            ssl.setSSLParameters(params);
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return ssl.getSupportedCipherSuites();
        }

        @Override
        public String[] getEnabledCipherSuites() {
            return ssl.getEnabledCipherSuites();
        }

        @Override
        public void setEnabledCipherSuites(String[] suites) {
            ssl.setEnabledCipherSuites(suites);
        }

        @Override
        public String[] getSupportedProtocols() {
            return ssl.getSupportedProtocols();
        }

        @Override
        public String[] getEnabledProtocols() {
            return ssl.getEnabledProtocols();
        }

        @Override
        public void setEnabledProtocols(String[] protocols) {
            ssl.setEnabledProtocols(protocols);
        }

        @Override
        public SSLSession getSession() {
            return ssl.getSession();
        }

        @Override
        public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
            ssl.addHandshakeCompletedListener(listener);
        }

        @Override
        public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
            ssl.removeHandshakeCompletedListener(listener);
        }

        @Override
        public void startHandshake() throws IOException {
            ssl.startHandshake();
        }

        @Override
        public void setUseClientMode(boolean mode) {
            ssl.setUseClientMode(mode);
        }

        @Override
        public boolean getUseClientMode() {
            return ssl.getUseClientMode();
        }

        @Override
        public void setNeedClientAuth(boolean need) {
            ssl.setNeedClientAuth(need);
        }

        @Override
        public boolean getNeedClientAuth() {
            return ssl.getNeedClientAuth();
        }

        @Override
        public void setWantClientAuth(boolean want) {
            ssl.setWantClientAuth(want);
        }

        @Override
        public boolean getWantClientAuth() {
            return ssl.getWantClientAuth();
        }

        @Override
        public void setEnableSessionCreation(boolean flag) {
            ssl.setEnableSessionCreation(flag);
        }

        @Override
        public boolean getEnableSessionCreation() {
            return ssl.getEnableSessionCreation();
        }
    }
}
