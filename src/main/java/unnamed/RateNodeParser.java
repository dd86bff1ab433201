/*
 * Builds a rate node from a card's JSON object for the card parser. populateNode fills the fields
 * shared with other nodes before the rate-specific values are set.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardRateNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

/** A card's "rate" component: its stars (total), the stars given (value) and disabled flag. */
public class RateNodeParser extends CardNodeParser {
    @Nullable
    @Override
    public MXCardNode createNode(Context context, ResourceRegistry registry, CardData cardData, ParagraphNode currentNode, JSONObject jsonObject) {
        // A null object yields no node at all rather than an empty rate.
        if (jsonObject == null) {
            return null;
        }
        MXCardRateNode rateNode = new MXCardRateNode();
        populateNode(rateNode, jsonObject, cardData);
        // fastjson's getIntValue and getBooleanValue give 0 and false for absent keys, so an empty
        // object makes a zero-star, enabled rate.
        rateNode.setTotal(jsonObject.getIntValue("total"));
        rateNode.setValue(jsonObject.getIntValue("value"));
        rateNode.setDisabled(jsonObject.getBooleanValue("disabled"));
        return rateNode;
    }
}
