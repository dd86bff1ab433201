package unnamed;

import android.content.Context;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.bean.MqttMessageCache;
import com.welbefen.kit.internal.core.worker.PushDataHandleWorker;

import java.util.Collections;

/**
 * Hands an arrived push message on: it is stored in the push message table
 * (MqttMessageDbAccess.TABLE_NAME), and PushDataHandleWorker is asked to handle the stored
 * messages.
 */
public class MqttMessageDispatcher {

    private static final MqttMessageDispatcher INSTANCE = new MqttMessageDispatcher();

    public static MqttMessageDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(MqttMessageCache message) {
        Context context = ContextProvider.getContext();
        MqttMessageDbAccess.getInstance(context).insertMessages(MqttMessageDbAccess.TABLE_NAME, null,
                Collections.singletonList(message));
        PushDataHandleWorker.enqueueHandleData(context);
    }
}
