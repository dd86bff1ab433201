package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.eventbus.MXEvent;
import com.welbefen.kit.utils.logutils.MXLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles "meeting" pushes (incoming calls): posts the raw data as a meeting sync event, as
 * meeting data in sync messages is.
 */
public class MeetingHandler implements MessageHandler {

    @Override
    public String getType() {
        return "meeting";
    }

    @Override
    public boolean handleMessage(Context context, JSONObject message, PushMessageDispatcher.FinishCallback callback) {
        if (!getType().equals(message.getString("type"))) {
            return false;
        }
        String data = message.getString("data");
        MXLog.log("mxvideo", "[RECEIVE][MeetingHandler] data {} ", data);
        if (data != null) {
            EventBus.getDefault().post(new MXEvent("action_receive_sync_meeting_data", data));
        }
        callback.onFinish();
        return true;
    }
}
