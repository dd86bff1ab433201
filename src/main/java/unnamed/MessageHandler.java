package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * Handles the push messages of one "type" (getType) for PushMessageDispatcher.
 */
public interface MessageHandler {

    String getType();

    /** Returns whether the message was taken; the callback is called when handling ends. */
    boolean handleMessage(Context context, JSONObject message, PushMessageDispatcher.FinishCallback callback);
}
