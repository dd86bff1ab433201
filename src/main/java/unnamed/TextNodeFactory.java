/*
 * Builds a text card node from a JSON node object. populateNode runs with the node object and card
 * data first, then text, fontSize and color are copied as raw strings. A missing key becomes null
 * through fastjson's getString.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardTextNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

public class TextNodeFactory extends CardNodeParser {
    @Nullable
    @Override
    public MXCardNode createNode(Context context,ResourceRegistry resourceRegistry, CardData data, ParagraphNode paragraphNode, JSONObject nodeObject) {
        // A null node object yields no node rather than an empty text node.
        if (nodeObject == null) {
            return null;
        }
        MXCardTextNode textNode = new MXCardTextNode();
        populateNode(textNode, nodeObject, data);
        String text = nodeObject.getString("text");
        String fontSize = nodeObject.getString("fontSize");
        String color = nodeObject.getString("color");
        textNode.setText(text);
        textNode.setFontSize(fontSize);
        textNode.setColor(color);
        return textNode;
    }
}
