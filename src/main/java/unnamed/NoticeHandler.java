/*
 * Claims a pushed message only when its type is "notice"; otherwise it returns false without
 * calling the callback. A claimed message always ends with callback.onFinish. One that carries
 * data is also sent as a broadcast that only receivers holding the app signature permission get.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Handles "notice" pushes (upgrade, mail and third-party app notifications): hands the payload to
 * the kit's outside-push receiver as a broadcast.
 */
public class NoticeHandler implements MessageHandler {

    @Override
    public String getType() {
        return "notice";
    }

    @Override
    public boolean handleMessage(Context context, JSONObject message, PushMessageDispatcher.FinishCallback callback) {
        if (!getType().equals(message.getString("type"))) {
            return false;
        }
        JSONObject data = message.getJSONObject("data");
        if (data == null) {
            callback.onFinish();
            return true;
        }
        MXLog.log("mxmessage", "[NoticeHandler] receive notice {}", data.toJSONString());
        Intent intent = new Intent("com.welbefen.kit.outside.push.message");
        intent.putExtra("outside_push_message_key", data.toJSONString());
        JSONObject body = data.getJSONObject("body");
        // The body extra carries the "body" object when present and the whole data otherwise, so
        // receivers always find a value.
        intent.putExtra("outside_push_message_body_key", body != null ? body.toJSONString() : data.toJSONString());
        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        callback.onFinish();
        return true;
    }
}
