package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Handles "calendar" pushes: nothing in the client acts on them, so they are logged and consumed.
 */
public class CalendarHandler implements MessageHandler {

    @Override
    public String getType() {
        return "calendar";
    }

    @Override
    public boolean handleMessage(Context context, JSONObject message, PushMessageDispatcher.FinishCallback callback) {
        if (!getType().equals(message.getString("type"))) {
            return false;
        }
        MXLog.log("mxmessage", "[CalendarHandler] receive {} push, data is {}", getType(), message.getString("data"));
        callback.onFinish();
        return true;
    }
}
