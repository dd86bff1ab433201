/*
 * Matches graph_message messages and gives their graph's title as search text, or an empty string
 * when the message has no graph.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;

/**
 * Search text of a graph (cloud document) message: the graph's title.
 */
public class ConversationMessageHandlerSeven implements CardMessageChecker {

    @Override
    public boolean canHandle(ConversationMessage message) {
        // A null type fails the match.
        return "graph_message".equals(message.getMessage_type());
    }

    @Override
    public String getDisplayText(ConversationMessage message) {
        MXChatMessageGraph graph = message.getMessageGraph();
        return graph == null ? "" : graph.getTitle();
    }
}
