/*
 * Runs as a WorkManager worker that starts, reconnects and stops a push connection held by the
 * shared MQTTClient singleton. doWork calls startPushService, which checks that the database, push
 * host, user and token are ready. It then swaps this run's connection receiver in for the previous
 * run's receivers, and registerReceivers chooses between clearing the client, handing over to
 * PushToolWorker, or calling connectClient. connectClient installs an MQTTHandler that reacts to
 * connect results on the main thread. The static enqueue methods and stopService2 drive runs from
 * outside: the first two through tagged work requests, the last through a finish broadcast that
 * the receiver turns into a client clear.
 */
package com.welbefen.kit.internal.core.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.PushThrottleReceiver;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttException;

import unnamed.MXMQTTClient;
import unnamed.MXMQTTConnectOptions;
import unnamed.MqttTopicSet;
import unnamed.PreferenceHelper;
import unnamed.UserService;

/**
 * doWork returns right after setup, but the registered receivers and the installed MQTTHandler
 * keep acting on this instance's fields afterwards.
 */
public class PushConnectWorker extends Worker {

  private static final String TAG = "PushConnectWorker";
  /**
   * Replaced on each connectClient call that finds a user, and read by MQTTHandler on connection
   * lost; it stays null until such a call happens.
   */
  private MqttTopicSet topicSet;
  /**
   * Serializes connectClient against client clears made by the finish broadcast and onStopped. The
   * field is per instance, so separate runs do not share it.
   */
  private Object connectLock = new Object();
  /**
   * Created in the constructor, so onStopped and the next run can always pass a non-null receiver
   * to unregisterReceiver.
   */
  private BroadcastReceiver broadcastReceiver;
  /**
   * Null until registerReceivers runs; onStopped unregisters it inside a try.
   */
  private PushThrottleReceiver throttleReceiver;
  /**
   * Push client id of the saved user, as a string; it must be set before connectClient, which puts
   * it into the connect options and the topic set.
   */
  private String clientId;
  /**
   * The run whose receivers are registered. They stay after doWork returns, for the push
   * connection, until the next run registers its own in their place.
   */
  private static PushConnectWorker registeredWorker;

  /**
   * Input key set by enqueueStopMqtt; when true, registerReceivers clears the client.
   */
  private static String FORCE_CLOSE_EXTRA = "MX_INTENT_MQTT_FORCE_CLOSE";
  /**
   * Appended to the package name to form the finish action that stopService2 sends and
   * ConnectionReceiver matches.
   */
  private static String FINISH_ACTION_SUFFIX = ".MX_MQTT_FINISH";
  /**
   * Send time in epoch millis; the receiver only logs the time elapsed since then.
   */
  public static final String EXTRA_STOP_TIMESTAMP = "SERVICE_STOP_TIMESTAMP";
  public static final String PUSH_START_ERROR_CORRECT = "push_start_error_correct";
  /**
   * Input key set by enqueueConnect; when false or absent and no force close is requested, the run
   * hands over to PushToolWorker instead of connecting.
   */
  public static final String PUSH_SERVICE_TO_MQTT_KEY = "push_service_to_mqtt";

  public PushConnectWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
    broadcastReceiver = new ConnectionReceiver();
  }

  /**
   * Callback for a clear requested by the finish broadcast: success saves TYPE_F and cancels all
   * tagged work, while failure only saves TYPE_G and leaves the work in place.
   */
  private class StopCallback implements MXMQTTClient.ConnectCallback {

    private Context a;

    StopCallback(Context a) {
      super();
      this.a = a;
    }

    @Override
    public void onSuccess() {
      MXLog.log("mxpush", "[PC] [MXMQTTClient close]stopSelf!");
      MXPreferenceEngine.getInstance(a).saveMqttConnectStatus(Constant.ItemType.TYPE_F);
      cancelAllWork();
    }

    @Override
    public void onFailure2(Throwable ex) {
      MXLog.log("mxpush", "[PC] [MXMQTTClient onFailure close]stopSelf!");
      MXPreferenceEngine.getInstance(a).saveMqttConnectStatus(Constant.ItemType.TYPE_G);
    }

  }
  /**
   * Runs after the configured delay; if the saved status is TYPE_E by then, nothing is enqueued.
   */
  private class NetworkRecheckTask implements Runnable {

    private Context d;

    NetworkRecheckTask(Context d) {
      super();
      this.d = d;
    }

    @Override
    public void run() {
      MXLog.log("mxmqttprocess", "[PC] [onReceive] network status change, check Mqtt is Connected");
      if (MXPreferenceEngine.getInstance(d).getMqttConnectStatus() == Constant.ItemType.TYPE_E) {
        return;
      }

      PushToolWorker.enqueuePushTask(d);
    }

  }
  /**
   * Runs on the global single-thread pool, so tunnel changes are handled one at a time; if the
   * client is not connected, nothing is done.
   */
  private class TunnelReconnectTask implements Runnable {

    private Context d;

    TunnelReconnectTask(Context d) {
      super();
      this.d = d;
    }

    @Override
    public void run() {
      if (MXMQTTClient.getInstance().isMqttConnected()) {
        try {

          MXMQTTClient.getInstance().disconnect(new TunnelDisconnectCallback());
        } catch (Exception e) {
          e.printStackTrace();
          MXLog.log("mxmqttprocess", "tunnel change and disconnect error, {}", e);
        }
      }
    }

    /**
     * Reconnects only after a successful disconnect, with isFromCA false; on failure it only logs,
     * and no reconnect is attempted.
     */
    private class TunnelDisconnectCallback implements MXMQTTClient.ConnectCallback {

      TunnelDisconnectCallback() {
        super();
      }

      @Override
      public void onFailure2(Throwable exception) {
        MXLog.log("mxmqttprocess", "tunnel change and disconnect onFailure, {}", exception);
      }

      @Override
      public void onSuccess() {
        try {
          connectClient(d, false);
        } catch (Exception e) {
          MXLog.log("mxmqttprocess", "tunnel change and reconnect error, {}", e);
        }
      }

    }

  }

  /**
   * Dispatches on the action: finish, connectivity change and tunnel check. The registered alarm
   * action matches no branch, so it is only logged.
   */
  class ConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context a, Intent intent) {
      MXLog.log("mxpush", "[PC] [BroadcastReceiver Action:]" + intent.getAction());
      if ((a.getPackageName() + FINISH_ACTION_SUFFIX).equals(intent.getAction())) {
        MXLog.log("mxpush", "[PC] [BroadcastReceiver]stopSelf!");
        synchronized (connectLock) {
          // A broadcast without the extra gives 0, so timeDif becomes the whole epoch time; the
          // value is only logged.
          long timeOfStop = intent.getLongExtra(EXTRA_STOP_TIMESTAMP, 0);
          long timeDif = System.currentTimeMillis() - timeOfStop;

          MXLog.log("mxpush", "[PC] [BroadcastReceiver]stopSelf timeDif is {}", timeDif);
          // Held under connectLock so the clear cannot interleave with connectClient on this
          // instance.
          MXMQTTClient.getInstance().clear(new StopCallback(a));
        }

      } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
        MXLog.log("mxmqttprocess", "[PC] [onReceive]network status change!");
        // Losing the network does nothing here; only a connected network with a saved user
        // schedules a recheck.
        if (!WBSysUtils.isNetworkConnected(a)) {
          return;
        }

        UserAccount user = (UserAccount) WBSysUtils.readObj("user");
        if (user == null) {

          return;
        }

        try {
          // The interval is read as milliseconds. For example, "30000" gives a 30 s delay, while a
          // missing, unparsable or zero value falls back to 2*60*1000 = 120000 ms.
          String configIntervalTimeStr =
              PreferenceHelper.getValue(ContextProvider.getContext(), "mx_mqtt_lost_reconnect_interval_time");
          long configIntervalTime = 0;
          if (!TextUtils.isEmpty(configIntervalTimeStr)) {
            try {
              configIntervalTime = Long.parseLong(configIntervalTimeStr);
            } catch (Exception e) {
              MXLog.log("mxmqttprocess", "[MXMQTTStartHelper] CONNECTIVITY_ACTION and parse configIntervalTimeStr error {} ", e);
            }
          }

          if (configIntervalTime == 0) {
            configIntervalTime = 2 * 60 * 1000;
          }

          // A Handler built without a looper binds to the current thread. Receivers registered
          // with a null scheduler run on the main thread, so the recheck is posted to the main
          // looper.
          Handler handler = new Handler();
          handler.postDelayed(new NetworkRecheckTask(a), configIntervalTime);
        } catch (Exception e) {
          MXLog.log("mxmqttprocess", "[PC] [onReceive] CONNECTIVITY_ACTION happened error {} ", e);
        }
      }  else if (TextUtils.equals(intent.getAction(), "mx_mqtt_check_tunnel_action")) {
        // 判断tunnel状态
        if (!MXKit.getInstance().getKitConfiguration().isVpnEnable(a)) {
          return;
        }

        // A missing extra yields -1, which the next check rejects.
        int port = intent.getIntExtra("mx_tunnel_port", -1);
        if (port < 0) {
          return;
        }

        // The client's status holds the last tunnel port. An unchanged port means no change, and
        // storing the new port before reconnecting makes repeated broadcasts with the same port
        // return here.
        if (port == MXMQTTClient.getInstance().getStatus()) {
          return;
        }
        MXMQTTClient.getInstance().setStatus(port);

        // 开启了代理或者关闭了代理。
        ThreadPoolManager.getGlobalSingleThreadPool().execute(new TunnelReconnectTask(a));
      }
    }

  }

  /**
   * A saved server config wins; only a null value falls back to the host from the kit
   * configuration.
   */
  private String getPushHost3(Context context) {
    String pushServerUrlFromSp = MXPreferenceEngine
        .getInstance(context)
        .getPushServerConfig();
    MXLog.log("mxpush", "[PC] [initClient]pushServerUrl is {}", pushServerUrlFromSp);
    String pushHost = pushServerUrlFromSp == null ? MXKit.getInstance().getKitConfiguration().getPushHost() : pushServerUrlFromSp;
    MXLog.log("mxpush", "[PC] [initClient]PushHost is {}", pushHost);
    return pushHost;
  }

  /**
   * Registers the throttle receiver, then stops MQTT, hands over to the push tool worker
   * or connects MQTT, depending on the input data.
   */
  private void registerReceivers () {
    try {
      // Listens for push_msg_notify and requires the app signature permission. A failure is
      // logged, and the method goes on to the connect decision.
      throttleReceiver = new PushThrottleReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.welbefen.push_msg_notify");
      ContextProvider.getContext().registerReceiver(throttleReceiver, filter, MXKit.getInstance().getAppSignaturePermission(),
          null, Context.RECEIVER_EXPORTED);
    } catch (Exception e) {
      MXLog.log("mxmqttprocess", "[PC] [onStartCommand] registerReceiver error {} ", e);
    }

    // If the client is not ready, TYPE_B is saved and all tagged work is cancelled, this run
    // included.
    if (!MXMQTTClient.isReadyToConnect(ContextProvider.getContext())) {
      MXLog.log("mxmqttprocess", "[PC] [onStartCommand]isReadyToMqttConnect is false!");
      MXPreferenceEngine.getInstance(ContextProvider.getContext()).saveMqttConnectStatus(Constant.ItemType.TYPE_B);
      cancelAllWork();
      return;
    }

    // Force close is checked first, so it wins when both flags are set. These callbacks only save
    // the status and, unlike StopCallback, cancel no work.
    if (getInputData().getBoolean(FORCE_CLOSE_EXTRA, false)) {
      MXLog.log("mxmqttprocess", "[PC] [onStartCommand] intent != null, stop mqtt ...");
      MXMQTTClient.getInstance().clear(new MXMQTTClient.ConnectCallback() {

        @Override
        public void onFailure2(Throwable exception) {
          MXLog.log("mxmqttprocess", "[PushConnectService] stop Mqtt failure");
          MXPreferenceEngine.getInstance(ContextProvider.getContext())
              .saveMqttConnectStatus(Constant.ItemType.TYPE_G);
        }

        @Override
        public void onSuccess() {
          MXLog.log("mxmqttprocess", "[PushConnectService] stop Mqtt success");
          MXPreferenceEngine.getInstance(ContextProvider.getContext())
              .saveMqttConnectStatus(Constant.ItemType.TYPE_F);
        }

      });
    } else if (!getInputData().getBoolean(PUSH_SERVICE_TO_MQTT_KEY, false)) {
      MXLog.log("mxmqttprocess", "[PC] [onStartCommand] intent != null, is [not] only to start Mqtt ...");
      // TYPE_F is saved only while disconnected, before PushToolWorker takes over.
      if (!MXMQTTClient.getInstance().isMqttConnected()) {
        MXPreferenceEngine.getInstance(ContextProvider.getContext())
            .saveMqttConnectStatus(Constant.ItemType.TYPE_F);
      }
      PushToolWorker.enqueuePushTask(ContextProvider.getContext());
    } else {
      MXLog.log("mxmqttprocess", "[PC] [onStartCommand] intent != null, is only to start Mqtt ...");
      try {
        // With no saved user, only a log is written and no connect is attempted.
        UserAccount user = (UserAccount) WBSysUtils.readObj("user");
        if (user != null) {
          clientId = String.valueOf(user.getPush_client_id());
          MXLog.log("mxmqttprocess", " [PushConnectionService] start connect Mqtt ...");
          connectClient(ContextProvider.getContext(), false);
        } else {
          MXLog.log("mxpush", "[PC] current user is null !");
        }
      } catch (MqttException e) {
        MXLog.log("mxmqttprocess", " [PushConnectionService] connectClient Exception is {}", e);
      }
    }
  }

  /**
   * Each failed guard cancels all tagged work and returns before any receiver is registered. Note
   * that the host check reads the kit configuration, not the saved server config that getPushHost3
   * prefers.
   */
  private void startPushService() {
    MXLog.e(TAG, "[onCreate]");
    MXLog.log("mxpush", "[PC] [onCreate]pid:{}", Process.myPid());
    MXLog.log("mxmqttprocess", "[PC] [onCreate]pid:{}", Process.myPid());
    if (!WBSysUtils.dbReday() || !MXMQTTClient.isReadyToConnect(ContextProvider.getContext())) {
      MXLog.e(TAG, "dbReday not reday!");
      cancelAllWork();
      return;
    }

    if(TextUtils.isEmpty(MXKit.getInstance().getKitConfiguration().getPushHost())){
      MXLog.log("mxpush", "[PC] push host is null and return!");
      cancelAllWork();
      return;
    }

    UserAccount user = (UserAccount) WBSysUtils.readObj("user");
    if (user == null) {
      MXLog.log("mxpush", "[PC] current user is null and return!");
      cancelAllWork();
      return;
    }

    UserToken token = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getUserToken();
    if (token == null) {
      MXLog.log("mxpush", "[PC] token is null and return!");
      cancelAllWork();
      return;
    }

    clientId = String.valueOf(user.getPush_client_id());
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ContextProvider.getContext().getPackageName() + FINISH_ACTION_SUFFIX);
    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    intentFilter.addAction("pushConnectService.alarm");
    intentFilter.addAction("mx_mqtt_check_tunnel_action");
    // Locking on the class keeps two runs from swapping registeredWorker at once. Unregister
    // errors, for example a throttle receiver that never got registered, are logged, and this run
    // still takes over.
    synchronized (PushConnectWorker.class) {
      try {
        if (registeredWorker != null) {
          ContextProvider.getContext().unregisterReceiver(registeredWorker.broadcastReceiver);
          ContextProvider.getContext().unregisterReceiver(registeredWorker.throttleReceiver);
        }
      } catch (Exception e) {
        MXLog.log("mxpush", "[PC] [onCreate] unregister last receivers error {} ", e);
      }
      registeredWorker = this;
    }
    // Registered after the swap; registerReceivers then adds the throttle receiver.
    ContextProvider.getContext().registerReceiver(broadcastReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(),
        null, Context.RECEIVER_EXPORTED);

    registerReceivers();
  }

  /**
   * Both results are only logged; after a kick, no reconnect follows.
   */
  private void pingServerNoReconnect(Context a) {
    MXLog.log("mxpush", "[PC][pingServerNotReconnect]");

    UserService userService = new UserService();
    userService.ping(new WBViewCallBack(a) {

      @Override
      public void success(Object data) {
        MXLog.log("mxpush", "[PC][pingServerNotReconnect][Ping  success]");
      }

      @Override
      public void failure(MXError error) {
        MXLog.log("mxpush", "[PC][pingServerNotReconnect][Ping  Fail]");
      }

    });

  }

  /**
   * A new instance is installed on each connectClient call, holding that call's context; messages
   * are handled on the main looper.
   */
  class MQTTHandler extends Handler {

    private Context a;

    MQTTHandler(Context a) {
      super(Looper.getMainLooper());
      this.a = a;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
      MXLog.log("mxpush", "[PC][handleMessage]msg.what is {}", msg.what);

      switch (msg.what) {

        // connected
        case 1001: {
          MXLog.log("mxpush", "[PC] >>>[Connected]");
          MXLog.log("mxmqttprocess", "[PC] >>>[Connected]");
          break;
        }

        // connect failed, msg.obj carries the reason code
        case 1004: {
          Integer reasonCode = (Integer) msg.obj;
          MXLog.log("mxpush", "[PC] [Connect Failed]reasonCode is{}", reasonCode);
          MXLog.log("mxmqttprocess", "[PC] [Connect Failed]reasonCode is {}", reasonCode);

          switch (reasonCode) {
            // CA failure
            case 1:
              try {
                MXLog.log("mxmqttprocess",
                    "[PC][onStartCommand]  connectClient [MqttStatusHandler] " +
                        "MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_CA");
                // Reason code 1 retries with isFromCA true; codes other than 1 and 3 are only
                // logged.
                connectClient(a, true);
              } catch (Exception e) {
                MXLog.log("mxpush", "[PC] [handleMessage] REASON_CODE_CA {} ", e);
              }
              break;

            // kicked
            case 3:
              MXLog.log("mxpush", "[PC] [Kicked]");
              MXLog.log("mxmqttprocess", "[PC] [Kicked]");
              MXLog.i("PushConnectWorker", "[PC][Kicked]");
              pingServerNoReconnect(a);
              break;
          }
          break;
        }
        // connection lost
        case 1005: {
          // Uses the topic set from the latest connectClient call; the returned boolean only
          // decides whether a log line is written.
          if (topicSet.handleConnectLost(a)) {
            MXLog.log("mxpush", "[PC][MX_MQTT_STATUS_CONNECT_LOST] onPushConnectLost");

          }
          break;
        }
        default:

          break;
      }
    }

  }

  /**
   * Locks both the instance and connectLock. Without a network it saves TYPE_B and returns.
   * Otherwise it builds the options, installs the handler, inits the client and connects with the
   * user's topics. If the token is null, reading it throws inside the try, the error is only
   * logged, and no connect happens.
   */
  private synchronized void connectClient(Context a, boolean isFromCA) throws MqttException {

    synchronized (connectLock) {

      if (!WBSysUtils.isNetworkConnected(a)) {

        MXPreferenceEngine.getInstance(ContextProvider.getContext()).saveMqttConnectStatus(Constant.ItemType.TYPE_B);
        MXLog.log("mxpush", "[PC] [connectClient] network not connected return!");
        MXLog.log("mxmqttprocess", "[PC] [connectClient] network not connected return!");
        return;
      }

      MXMQTTConnectOptions options = new MXMQTTConnectOptions();
      options.setServerHost(getPushHost3(a));
      options.setClientId(clientId);
      MXMQTTClient.getInstance().setHandler(new MQTTHandler(a));

      // When a session is already connecting or up, automatic reconnect is turned off before init
      // applies the new options.
      if (MXMQTTClient.getInstance().isConnecting() || MXMQTTClient.getInstance().isMqttConnected()) {
        MXLog.log("mxmqttprocess", "[PC] [connectClient] mqtt init and forbidden connect Auto!");
        MXMQTTClient.getInstance().setForbidAutomaticReconnect(true);
      }

      MXMQTTClient.getInstance().init(a, options);

      MXLog.log("mxpush", "[PC] [connectClient]");
      MXLog.log("mxmqttprocess", "[PC] [connectClient]");
      MXLog.log("mxmqttprocess", "[PC] [connectClient] clientId is " + clientId);
      UserAccount user = (UserAccount) WBSysUtils.readObj("user");
      UserToken token = MXPreferenceEngine.getInstance(a).getUserToken();
      String[] topicFilters = null;
      int[] topicQos = null;
      try {
        String password = token.getMqtt_password();

        String broadcastId = token.getMqtt_client_broadcast();

        // An empty MQTT password is replaced by a fixed default.
        if (TextUtils.isEmpty(password)) {
          MXLog.log("mxpush", "[PC][MXKit] [initClient]mqttPassword isEmpty and use default");
          password = "999999";

        }
        if (user != null) {
          // The topic and QoS arrays line up by index. With no broadcast id the result is
          // [channel] and [0]; otherwise it is [channel, broadcastId] and [0, 0].
          if (TextUtils.isEmpty(broadcastId)) {
            topicFilters = new String[]{ user.getPush_channel_id() };
            topicQos = new int[]{ 0 };
          } else {
            topicFilters = new String[]{ user.getPush_channel_id(), broadcastId };
            topicQos = new int[]{ 0, 0 };
          }

          // A fresh topic set is made for each connect, so connection-lost handling sees the
          // current topics and client id.
          topicSet = new MqttTopicSet();
          topicSet.setTopics(topicFilters);
          topicSet.setClientId(clientId);

          MXMQTTClient.getInstance().connect(a, password, isFromCA, topicFilters, topicQos);
        }

      } catch (Exception e) {
        MXLog.log("mxpush", "[PC] [connectClient]exception!" + e.getMessage());
        MXLog.log("mxmqttprocess", "[PushConnectionService] connectionClient exception is {}", e);

      }
    }

  }

  /**
   * Sets the connect flag, so the run takes the branch that calls connectClient. The shared tag
   * lets cancelAllWork remove the request.
   */
  public static void enqueueConnect() {
    OneTimeWorkRequest pushRequest = new OneTimeWorkRequest.Builder(PushConnectWorker.class)
        .setInputData(new Data.Builder().putBoolean(PUSH_SERVICE_TO_MQTT_KEY, true).build())
        .addTag("worker_tag_message_push_connect")
        .build();
    WorkManager.getInstance(ContextProvider.getContext()).enqueue(pushRequest);
  }

  /**
   * Sets the force-close flag, so the run clears the client instead of connecting.
   */
  public static void enqueueStopMqtt() {
    MXLog.log("mxmqttprocess", "[PushConnectService] [startServiceToStopMqtt] stop Mqtt");
    MXLog.log("mxpush", "[PushConnectService] [startServiceToStopMqtt] stop Mqtt");

    OneTimeWorkRequest closeRequest = new OneTimeWorkRequest.Builder(PushConnectWorker.class)
        .setInputData(new Data.Builder().putBoolean(FORCE_CLOSE_EXTRA, true).build())
        .addTag("worker_tag_message_push_connect")
        .build();
    WorkManager.getInstance(ContextProvider.getContext()).enqueue(closeRequest);
  }

  /**
   * Sends the finish action now and again 500 ms later, each with its own timestamp. Only a run
   * that passed the guards in startPushService has a receiver that acts on it.
   */
  public static synchronized void stopService2(final Context context) {
    MXLog.e(TAG, "stopService  ");
    MXLog.log("mxpush", "[PC] [stopService]");
    Intent intent = new Intent(context.getPackageName() + FINISH_ACTION_SUFFIX);
    intent.putExtra(EXTRA_STOP_TIMESTAMP, System.currentTimeMillis());
    context.sendBroadcast(intent);
    ThreadPoolManager.getGlobalScheduledThreadPool()
        .schedule(new TimerTask() {

          @Override
          public void run() {
            Intent intent = new Intent(context.getPackageName() + FINISH_ACTION_SUFFIX);
            intent.putExtra(EXTRA_STOP_TIMESTAMP, System.currentTimeMillis());
            context.sendBroadcast(intent);
          }
        }, 500, TimeUnit.MILLISECONDS);
  }

  /**
   * Cancels every request with the shared tag, including the one that is running now; a run still
   * executing then gets onStopped.
   */
  private void cancelAllWork() {
    MXLog.log("mxmqttprocess", "[PC] [stopService()]");
    WorkManager.getInstance(ContextProvider.getContext()).cancelAllWorkByTag("worker_tag_message_push_connect");
  }

  /**
   * Clears the client under connectLock, then unregisters each receiver in its own try, so a
   * failure on one does not skip the other. registeredWorker is not reset, so the next run
   * unregisters these receivers again and logs the error.
   */
  @Override
  public void onStopped() {
    super.onStopped();
    MXLog.log("mxpush", "[PC] [onDestroy]");

    synchronized (connectLock) {
      MXMQTTClient.getInstance().clear(new MXMQTTClient.ConnectCallback() {

        @Override
        public void onSuccess() {
          MXLog.log("mxpush", "[PC] [onDestroy] MXMQTTClient clear success");
        }

        @Override
        public void onFailure2(Throwable exception) {
          MXLog.log("mxpush", "[PC] [onDestroy] MXMQTTClient clear failure");
        }

      });
    }

    try {
      if (broadcastReceiver != null) ContextProvider.getContext().unregisterReceiver(broadcastReceiver);
    } catch (Exception e) {
      MXLog.log("mxpush", "[PC] [onDestroy] unregisterReceiver error {} ", e);
    }

    try {
      ContextProvider.getContext().unregisterReceiver(throttleReceiver);
    } catch (Exception e) {
      MXLog.log("mxpush", "[PC] [onDestroy] unregister pushThrottleReceiver error {} ", e);
    }
  }

  @androidx.annotation.NonNull
  @Override
  public Result doWork() {
    startPushService();
    return Result.success();
  }

}
