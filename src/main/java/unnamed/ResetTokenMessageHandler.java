package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Handles "reset_token" push messages by pinging the server.
 */
public class ResetTokenMessageHandler implements MessageHandler {

    private static final long PASSWORD_CHANGE_WINDOW_MS = 5000;

    @Override
    public String getType() {
        return "reset_token";
    }

    /**
     * Returns false only for another message type, so another handler can take it. A missing data
     * object or no logged-in user consumes the message without a ping.
     */
    @Override
    public boolean handleMessage(final Context context, JSONObject clientMessage, final PushMessageDispatcher.FinishCallback callback) {
        String type = clientMessage.getString("type");
        if (!getType().equals(type)){
            return false;
        }
        JSONObject jsonObject = clientMessage.getJSONObject("data");
        if (jsonObject == null) {
            return true;
        }

        if (MXCacheManager.getInstance().getCurrentUser() == null) {
            return true;
        }

        // Check if password was recently changed - skip ping if within time window
        MXKit kit = MXKit.getInstance();
        long lastPasswordChangeTime = kit.getLastPasswordChangeTime();
        long currentTime = System.currentTimeMillis();
        long timeSinceChange = currentTime - lastPasswordChangeTime;
        
        // A time of 0 means no recorded change. For example, with a change at T, a message at
        // T+3000 is ignored and one at T+6000 pings. A clock set backwards gives a negative
        // difference, which also counts as inside the window.
        if (lastPasswordChangeTime > 0 && timeSinceChange < PASSWORD_CHANGE_WINDOW_MS) {
            MXLog.log("mxdebug", "[SystemResetTokenMessageHandler] [handleMessage] Ignoring reset token message received within {} ms after password change (time since change: {} ms)", PASSWORD_CHANGE_WINDOW_MS, timeSinceChange);
            callback.onFinish();
            return true;
        }
     
        MXLog.log("mxdebug", "[SystemResetTokenMessageHandler] [handleMessage] Reset token message received, pinging server");
        
        // The callback overrides nothing, and onFinish runs as soon as ping() returns.
        UserService userService = new UserService();
        userService.ping(new WBViewCallBack(context) {
        });

        callback.onFinish();

        return true;
    }
}
