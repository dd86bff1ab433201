/*
 * Copies common attributes from a JSON object onto a card node, filling defaults for missing keys.
 * Subclasses call populateNode with their own node; a null JSON object leaves the node untouched.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardNode;

public abstract class CardNodeParser implements CardNodeHandler{

    protected  void populateNode(MXCardNode cardNode, JSONObject jsonObject, CardData cardData){
        if(jsonObject == null){
            return;
        }
        String id = jsonObject.getString("id");
        String type = jsonObject.getString("type");

        // A missing display key means visible; a present one is read as a boolean.
        boolean display = jsonObject.containsKey("display") ? jsonObject.getBooleanValue("display") : true;

        String align = jsonObject.getString("align");

        if(TextUtils.isEmpty(align)){
            align = "left";
        }
        String subType = "";
        if(jsonObject.containsKey("subtype")){
            subType = jsonObject.getString("subtype");
        }

        boolean copyable = jsonObject.containsKey("copyable") ? jsonObject.getBooleanValue("copyable") : false;

        String keyType = "";

        // The lookup key is the type alone, or type and subtype joined by a dash, so type "text"
        // with subtype "link" gives "text-link".
        if(TextUtils.isEmpty(subType)){
            keyType = type;
        }else{
            keyType = type+"-"+subType;
        }

        boolean isCopyableType = cardData.isCopyableType(keyType);

        // The JSON copyable flag survives only when the card data accepts this key; otherwise it
        // is forced off.
        if(!isCopyableType){
            copyable = false;
        }

        cardNode.setId(id);
        cardNode.setType(type);
        cardNode.setDisplay(display);
        cardNode.setAlign(align);
        cardNode.setCopyable(copyable);
        cardNode.setSubtype(subType);
    }

}
