package unnamed;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.ui.chat.ChatManager;

/**
 * Tells the conversation list screens to reload, by the conversation list refresh broadcast that
 * only receivers holding the app signature permission get.
 */
public class ChatRefreshHelper {
    private static ChatRefreshHelper instance;

    private ChatRefreshHelper() {
    }

    public static synchronized ChatRefreshHelper getInstance() {
        if (instance == null) {
            instance = new ChatRefreshHelper();
        }
        return instance;
    }

    public void refresh(Context context) {
        if (context == null) {
            return;
        }
        context.sendBroadcast(new Intent(ChatManager.ACTION_REFRESH_CHAT_LIST),
                MXKit.getInstance().getAppSignaturePermission());
    }
}
