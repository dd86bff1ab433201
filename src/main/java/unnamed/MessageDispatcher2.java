/*
 * Base for a keyword search whose results reach an Android Handler. Subclasses implement search.
 * postMessageToUi wraps a result list and a code in a Message and passes it to the handler on the
 * activity's UI thread. setHandler must be called before results are posted, since the handler
 * field is only read when the posted runnable runs.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

public abstract class MessageDispatcher2 {
    protected Handler handler;

    public abstract void search(Context context, String keyword);

    /**
     * Starts the search for keyword; the results reach the handler set by setHandler.
     */
    public void startSearch(Context context, String keyword) {
        search(context, keyword);
    }

    /**
     * Returns true for a null message, for any of the six listed message types, and otherwise
     * whatever isSystem reports. For example, a non-system message of any other type gives false.
     * The context is not consulted.
     */
    public static boolean isSpecialMessage(Context context, ConversationMessage msg) {
        if (msg == null) {
            return true;
        } else if ("forward_message".equals(msg.getMessage_type())) {
            return true;
        } else if ("plugin_message".equals(msg.getMessage_type())) {
            return true;
        } else if ("interact_message".equals(msg.getMessage_type())) {
            return true;
        } else if ("emoji_message".equals(msg.getMessage_type())) {
            return true;
        } else if ("card_message".equals(msg.getMessage_type())) {
            return true;
        } else if ("graph_message".equals(msg.getMessage_type())) {
            return true;
        } else {
            return msg.isSystem();
        }
    }

    protected void postMessageToUi(Activity context, final List<CardInfo> messages, final int what) {
        context.runOnUiThread(new Runnable() {
            public void run() {
                // Message.obtain takes a message from the shared pool rather than allocating a new
                // one.
                Message message = Message.obtain();
                message.what = what;
                message.obj = messages;
                // handleMessage is called directly, not through sendMessage, so it runs right away
                // inside this UI-thread runnable instead of being queued on the handler's looper.
                MessageDispatcher2.this.handler.handleMessage(message);
            }
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
