/*
 * Contract for building the MessageView of a conversation message under a composite message
 * config; getType returns the factory's type string.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.CompositeMessageConfig;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

public interface CompositeMessageFactory {
    MessageView createMessageView(Context context, CompositeMessageConfig compositeMessageConfig, ConversationMessage conversationMessage);

    String getType();
}
