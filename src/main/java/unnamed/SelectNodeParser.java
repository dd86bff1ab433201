/*
 * Turns one JSON object of a card into an MXCardSelectNode. populateNode first fills the fields
 * shared with other nodes, and then the select-specific values are copied from their keys. A null
 * object yields no node.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardSelectNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;
import com.welbefen.kit.internal.card.node.SelectOption;

/** A card's "select" component: its options (label, value), mode, placeholder, disabled flag and current value. */
public class SelectNodeParser extends CardNodeParser {
    @Nullable
    @Override
    public MXCardNode createNode(Context context, ResourceRegistry registry, CardData cardData, ParagraphNode currentNode, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        MXCardSelectNode selectNode = new MXCardSelectNode();
        populateNode(selectNode, jsonObject, cardData);
        JSONArray options = jsonObject.getJSONArray("options");
        // A missing "options" key leaves the node's options null rather than an empty list;
        // fastjson binds each array entry to a SelectOption.
        selectNode.setOptions(options == null ? null : options.toJavaList(SelectOption.class));
        selectNode.setMode(jsonObject.getString("mode"));
        selectNode.setPlaceholder(jsonObject.getString("placeholder"));
        // getBooleanValue gives false for a missing key, so a select is enabled unless "disabled"
        // is true.
        selectNode.setDisabled(jsonObject.getBooleanValue("disabled"));
        selectNode.setCurrentValue(jsonObject.getString("currentValue"));
        return selectNode;
    }
}
