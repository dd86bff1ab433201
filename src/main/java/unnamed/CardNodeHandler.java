package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

/**
 * Turns one component of a card's JSON into a card node (null to leave it out). Implementations
 * name their method parse, parseNode, createNode or buildNode; each name reaches the one an
 * implementation provides.
 */
public interface CardNodeHandler {

    default MXCardNode parse(Context context, ResourceRegistry registry, CardData cardData,
            ParagraphNode parent, JSONObject json) {
        return createNode(context, registry, cardData, parent, json);
    }

    default MXCardNode createNode(Context context, ResourceRegistry registry, CardData cardData,
            ParagraphNode parent, JSONObject json) {
        return parseNode(context, registry, cardData, parent, json);
    }

    default MXCardNode parseNode(Context context, ResourceRegistry registry, CardData cardData,
            ParagraphNode parent, JSONObject json) {
        return buildNode(context, registry, cardData, parent, json);
    }

    default MXCardNode buildNode(Context context, ResourceRegistry registry, CardData cardData,
            ParagraphNode parent, JSONObject json) {
        return parse(context, registry, cardData, parent, json);
    }
}
