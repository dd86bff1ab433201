/*
 * Receives the result of the clear issued by MqttStartHelper.interruptWrongMqttConnAndReconnect.
 * On success it saves connect status H and enqueues a connect. On failure it escalates to a forced
 * disconnect, whose ForceStopCallback repeats those same success steps.
 */
package unnamed;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.worker.PushConnectWorker;
import com.welbefen.kit.utils.logutils.MXLog;

class MqttStopCallback implements MqttPushClient.ConnectCallback {
    final MqttStartHelper helper;

    MqttStopCallback(MqttStartHelper mqttStartHelper) {
        this.helper = mqttStartHelper;
    }

    @Override
    public void onFailure2(Throwable cause) {
        // The 3000L and 5000L arguments are the same ones launchPushTask passes for its own forced
        // disconnect.
        MqttPushClient.getInstance().disconnectForcibly(3000L, 5000L, new ForceStopCallback(this));
    }

    @Override
    public void onSuccess() {
        MXPreferenceEngine.getInstance(ContextProvider.getContext()).saveMqttConnectStatus(Constant.MqttConnectType.MQTT_CONNECT_TYPE_H);
        MXLog.log("mxmqttprocess",
                "interruptWrongMqttConnAndReconnect, clear succeed and to  start mqtt");
        PushConnectWorker.enqueueConnect();
    }
}
