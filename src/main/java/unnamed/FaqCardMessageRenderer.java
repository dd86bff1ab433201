/*
 * Renders card messages whose parsed card is a paragraph carrying a data node of subtype "FAQ".
 * The handler framework first asks canHandle, which checks the message type and then the parsed
 * node tree. createView turns the composite settings into a card config, hands the view building
 * to the shared CardViewFactory, and then reveals the paging and data operation layouts when the
 * built view contains them. getType returns the key under which this handler is known.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;
import com.welbefen.kit.internal.common.bean.im.CardMessageConfig;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageConfig;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

public class FaqCardMessageRenderer implements CompositeMessageHandler {
    @Override
    public View createView(Context context, CompositeMessageConfig conf, ConversationMessage message) {
        // The card config takes the multi flag, the canvas width and the last flag at
        // construction, and the setters below copy the rest of the composite settings so the card
        // renders as one part of its composite.
        CardMessageConfig config = new CardMessageConfig(conf.isMulti(), conf.getCardCanvasWidth(), conf.isLast());
        config.setOriginMessage(conf.getOriginMessage());
        config.setParameterPassing(conf.getParameterPassing());
        config.setCompositeSize(conf.getCompositeSize());
        config.setAIConversationLastMessage(conf.isAIConversationLastMessage());
        View cardView = CardViewFactory.getInstance().createView(context, config, message);
        // Each layout is looked up by id and may be absent from the factory's view, so it is shown
        // only when the lookup finds it.
        FrameLayout pageTurnLayout = cardView.findViewById(R.id.page_turn_layout);
        if (pageTurnLayout != null) {
            pageTurnLayout.setVisibility(View.VISIBLE);
        }
        RelativeLayout operationLayout = cardView.findViewById(R.id.mx_card_data_operation_layout);
        if (operationLayout != null) {
            operationLayout.setVisibility(View.VISIBLE);
        }
        return cardView;
    }

    @Override
    public boolean canHandle(Context context, ConversationMessage message) {
        // The cheap type test runs first, so card parsing only happens for card messages.
        if (!TextUtils.equals("card_message", message.getMessage_type())) {
            return false;
        }
        // The message is rejected when the card fails to parse, is not a paragraph, or has no data
        // node, and only a subtype exactly equal to "FAQ" matches; TextUtils.equals also treats a
        // null subtype as no match.
        MXCardNode node = ChatMessageUtils.parseCardNode(context, message);
        if (node == null)
            return false;
        if (!(node instanceof ParagraphNode)) {
            return false;
        }
        ParagraphNode p = (ParagraphNode) node;
        MXCardNode dataNode = p.getDataNode();
        if (dataNode == null) {
            return false;
        }
        return TextUtils.equals(dataNode.getSubtype(), "FAQ");
    }

    @Override
    public String getType() {
        return "card_message-json-data-FAQ";
    }
}
