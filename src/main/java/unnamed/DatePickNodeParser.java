package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardDatePickNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

/** A card's "date_pick" component: its mode (date, time), range (start, end), placeholder, disabled flag and picked time (value), times in milliseconds. */
public class DatePickNodeParser extends CardNodeParser {
    @Nullable
    @Override
    public MXCardNode createNode(Context context, ResourceRegistry registry, CardData cardData, ParagraphNode currentNode, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        MXCardDatePickNode datePickNode = new MXCardDatePickNode();
        populateNode(datePickNode, jsonObject, cardData);
        datePickNode.setMode(jsonObject.getString("mode"));
        datePickNode.setStart(jsonObject.getLongValue("start"));
        datePickNode.setEnd(jsonObject.getLongValue("end"));
        datePickNode.setPlaceholder(jsonObject.getString("placeholder"));
        datePickNode.setDisabled(jsonObject.getBooleanValue("disabled"));
        datePickNode.setValue(jsonObject.getLongValue("value"));
        return datePickNode;
    }
}
