/*
 * Push message handler for the "sync_object" type. For the "card_message" sub type, it parses each
 * object in the data array into a card body and passes it to AuthUpdater on the global thread
 * pool. Other types return false without calling the finish callback. The matching type always
 * calls the callback and returns true, even for other sub types or missing data, and before queued
 * card work runs.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.utils.logutils.MXLog;

public class SyncObjectMessageHandler implements MessageHandler {

    public static String ADD_ACTION = "add";
    public static String DELETE_ACTION = "delete";
    public static String CHANGE_ACTION = "change";

    /**
     * Runs on a pool thread. A card that arrives while there is no current user is dropped without
     * being parsed.
     */
    private static void dispatchCardMessage(final JSONObject data, final Context context) {
        if (MXCacheManager.getInstance().getCurrentUser() == null)
            return;
        CardMessageBody mb = CardMessageParser.getInstance().parse(data);
        AuthUpdater.getInstance().handleCardMessage(context, mb);
    }

    @Override
    public boolean handleMessage(final Context context, final JSONObject payload, final PushMessageDispatcher.FinishCallback callback) {
        MXLog.log("mxmessage", "[SyncObjectMessageHandler][handleMessage]");
        final String type = payload.getString("type");
        if (getType().equals(type)) {
            final String subType = payload.getString("sub_type");

            if (TextUtils.equals(subType, "card_message")) {
                JSONArray jsonArray = payload.getJSONArray("data");
                if (jsonArray != null) {
                    // Each entry is queued separately, so cards may be handled concurrently and in
                    // no guaranteed order.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        dispatchCardAsync(context, jsonArray.getJSONObject(i));
                    }
                }
            }
        } else {
            return false;
        }

        callback.onFinish();

        return true;
    }

    public void dispatchCardAsync(final Context context, final JSONObject data) {
        // Null entries, including non-object array items that fastjson cannot convert, are skipped
        // before anything is queued.
        if (data == null)
            return;
        ThreadPoolManager.getGlobalThreadPool().execute(() -> dispatchCardMessage(data, context));
    }

    @Override
    public String getType() {
        return "sync_object";
    }
}
