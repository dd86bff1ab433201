/*
 * Builds an MXCardUserSelectNode from one component object. populateNode fills the fields shared
 * by card nodes first, then each field of this component is read by its key and set on the node. A
 * null object yields no node.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardUserSelectNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

/** A card's "user_select" component: its placeholder, single, canSelectSelf, currentConversation and disabled flags and chosen ids (value: users, conversations). */
public class UserSelectNodeParser extends CardNodeParser {
    @Nullable
    @Override
    public MXCardNode createNode(Context context, ResourceRegistry registry, CardData cardData, ParagraphNode currentNode, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        MXCardUserSelectNode userSelectNode = new MXCardUserSelectNode();
        populateNode(userSelectNode, jsonObject, cardData);
        userSelectNode.setPlaceholder(jsonObject.getString("placeholder"));
        // fastjson's getBooleanValue reads a missing key as false, so every flag defaults to off.
        userSelectNode.setSingle(jsonObject.getBooleanValue("single"));
        userSelectNode.setCanSelectSelf(jsonObject.getBooleanValue("canSelectSelf"));
        userSelectNode.setCurrentConversation(jsonObject.getBooleanValue("currentConversation"));
        userSelectNode.setDisabled(jsonObject.getBooleanValue("disabled"));
        // fastjson binds value into SelectValue, and a missing key leaves it null, as getString
        // does for the placeholder.
        userSelectNode.setValue(jsonObject.getObject("value", MXCardUserSelectNode.SelectValue.class));
        return userSelectNode;
    }
}
