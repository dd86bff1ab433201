package unnamed;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.core.worker.PushConnectWorker;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * The push task queued by MqttStartHelper once the old connection is cleared: pulls the messages
 * missed while offline, then connects MQTT again and ends the running push task.
 */
public class SyncPushTask implements Runnable {

    @Override
    public void run() {
        MXLog.log("mxmqttprocess", "[SyncPushTask] sync history, then connect mqtt");
        MXKit.getInstance().refreshConversations(ContextProvider.getContext(), new WBViewCallBack(ContextProvider.getContext()) {
            @Override
            public void success(Object object) {
                connect();
            }

            @Override
            public void failure(MXError error) {
                connect();
            }
        }, false);
    }

    private void connect() {
        PushConnectWorker.enqueueConnect();
        MqttStartHelper.getInstance().setPushTaskRunning(false);
    }
}
