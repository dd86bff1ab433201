/*
 * Builds a video card node from a JSON object. Null input gives no node; otherwise populateNode
 * fills the shared node fields from the object and the card data, then the url, ratio and
 * thumbnailUrl strings are copied onto the node.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardVideoNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

public class CardVideoParser extends CardNodeParser {
    @Override
    @Nullable
    public MXCardNode createNode(Context context, ResourceRegistry resourceRegistry, CardData cardData, ParagraphNode paragraphNode, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        MXCardVideoNode videoNode = new MXCardVideoNode();
        populateNode(videoNode, jsonObject, cardData);
        // fastjson getString returns null for an absent key, so a missing url, ratio or
        // thumbnailUrl is set on the node as null.
        String url = jsonObject.getString("url");
        String ratio = jsonObject.getString("ratio");
        String thumbnailUrl = jsonObject.getString("thumbnailUrl");
        videoNode.setUrl(url);
        videoNode.setThumbnailUrl(thumbnailUrl);
        videoNode.setRatio(ratio);
        return videoNode;
    }
}
