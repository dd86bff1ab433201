package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.common.bean.im.CompositeMessageConfig;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Builds the page view for one kind of composite message child, registered by its type.
 */
public interface CompositeMessageHandler {

    View createView(Context context, CompositeMessageConfig config, ConversationMessage message);

    boolean canHandle(Context context, ConversationMessage message);

    String getType();
}
