/*
 * Builds an MXCardImageNode from one card node's JSON. Shared node fields come from the inherited
 * populateNode; the image URL, ratio, optional preview flag and alignment are then copied from
 * their own keys.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardImageNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

public class ImageNodeParser extends CardNodeParser {

  @Nullable
  @Override
  public MXCardNode parse(Context context, ResourceRegistry resourceRegistry, CardData cardData, ParagraphNode paragraphNode, JSONObject nodeJson) {
    // Without JSON there is no node, and callers get null.
    if (nodeJson == null) return null;

    MXCardImageNode imageNode = new MXCardImageNode();
    populateNode(imageNode, nodeJson, cardData);

    String url = nodeJson.getString("image");
    String ratio = nodeJson.getString("ratio");
    String align = nodeJson.getString("align");
    imageNode.setImage(url);
    // Preview is set only when the key exists, so otherwise the node keeps its own default.
    if (nodeJson.containsKey("preview")) {
      imageNode.setPreview(nodeJson.getBooleanValue("preview"));
    }
    imageNode.setRatio(ratio);
    // A missing or empty align falls back to "left"; image and ratio are passed on even when null.
    if (TextUtils.isEmpty(align)) {
      align = "left";
    }
    imageNode.setAlign(align);

    return imageNode;
  }
}
