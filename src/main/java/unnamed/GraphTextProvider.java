package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;

/**
 * Summary for graph messages. Only cloud files have a label: the cloud-doc label, then the
 * title. Other graphs give two empty texts.
 */
public class GraphTextProvider implements MessageSummaryProvider {
    @Override
    public String getType() {
        return "graph_message";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage message) {
        String graphKey = MessageGraphCache.getInstance().getGraphType(message);
        MXChatMessageGraph messageGraph = message.getMessageGraph();
        if (messageGraph != null && TextUtils.equals(graphKey, "cloud_file")) {
            return new String[]{context.getString(R.string.mx_label_msg_type_chat_graph_cloud_doc), messageGraph.getTitle()};
        }
        return new String[]{"", ""};
    }
}
