/*
 * Handles the outcome of the forced disconnect that MqttStopCallback starts when a plain clear
 * fails. On success it saves connect status H and enqueues a connect through PushConnectWorker. A
 * failure does nothing, so no reconnect is queued on that path.
 */
package unnamed;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.worker.PushConnectWorker;
import com.welbefen.kit.utils.logutils.MXLog;

class ForceStopCallback implements MqttPushClient.ConnectCallback {
    final MqttStopCallback stopCallback;

    ForceStopCallback(MqttStopCallback mqttStopCallback) {
        this.stopCallback = mqttStopCallback;
    }

    @Override
    public void onSuccess() {
        MXPreferenceEngine.getInstance(ContextProvider.getContext()).saveMqttConnectStatus(Constant.MqttConnectType.MQTT_CONNECT_TYPE_H);
        MXLog.log("mxmqttprocess",
                "interruptWrongMqttConnAndReconnect, disconnectForcibly succeed and to  start mqtt");
        PushConnectWorker.enqueueConnect();
    }

    @Override
    public void onFailure2(Throwable cause) {
    }
}
