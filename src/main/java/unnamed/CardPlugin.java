package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.common.bean.im.CardMessageConfig;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Renders one kind of card message into a view.
 */
public interface CardPlugin {

    View createView(Context context, CardMessageConfig cardMessageConfig, ConversationMessage conversationMessage);
}
