package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardVideoNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

/**
 * Builds a video card node. populateNode is called before the video-specific fields are set.
 */
public class CardVideoParser extends CardNodeParser {
    @Override
    @Nullable
    public MXCardNode createNode(Context context, ResourceRegistry resourceRegistry, CardData cardData, ParagraphNode paragraphNode, JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        MXCardVideoNode mXCardVideoNode = new MXCardVideoNode();
        populateNode(mXCardVideoNode, jSONObject, cardData);
        String string = jSONObject.getString("url");
        String string2 = jSONObject.getString("ratio");
        String string3 = jSONObject.getString("thumbnailUrl");
        mXCardVideoNode.setUrl(string);
        mXCardVideoNode.setThumbnailUrl(string3);
        mXCardVideoNode.setRatio(string2);
        return mXCardVideoNode;
    }
}
