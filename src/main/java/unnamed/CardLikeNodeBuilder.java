/*
 * Builds a like-style card node from one JSON object. populateNode first receives the new node,
 * the JSON and the card data, then the node gets its count text, current boolean value and
 * disabled flag from the same object. A null JSON object yields no node.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardLikeNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

public class CardLikeNodeBuilder extends CardNodeParser {

    @Nullable
    @Override public MXCardNode createNode(Context context, ResourceRegistry
            resourceRegistry, CardData cardData, ParagraphNode paragraphNode, JSONObject jsonNode) {
        if (jsonNode == null) {
            return null;
        }
        MXCardLikeNode node = new MXCardLikeNode();
        populateNode(node, jsonNode, cardData);

        String count = jsonNode.getString("count");
        boolean currentValue = jsonNode.getBooleanValue("currentValue");
        boolean disabled = false;
        // disabled stays false unless the key is present.
        if (jsonNode.containsKey("disabled")) {
            disabled = jsonNode.getBooleanValue("disabled");
        }
        node.setCount(count);
        node.setValue(currentValue);
        node.setDisabled(disabled);
        return node;
    }
}
