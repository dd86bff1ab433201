/*
 * Builds an MXCardTimeNode from a JSON description, or returns null when the JSON is null.
 * populateNode from the parent class runs first. Then the mode, start and end times, labels, color
 * and font size are read, with defaults of asc for mode and normal for font size.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardTimeNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

public class TimeNodeBuilder extends CardNodeParser {
   @Override
   @Nullable
   public MXCardNode createNode(Context context, ResourceRegistry registry, CardData cardData, ParagraphNode paragraphNode, JSONObject json) {
      if (json == null) {
         return null;
      } else {
         MXCardTimeNode timeNode = new MXCardTimeNode();
         this.populateNode(timeNode, json, cardData);
         String mode = "asc";
         // A key present with a null value yields null, not the default, because containsKey is
         // true for it.
         if (json.containsKey("mode")) {
            mode = json.getString("mode");
         }

         // "order" takes precedence over "mode"
         String order = mode;
         // For example, mode desc with order asc gives asc, mode desc alone gives desc, and
         // neither key gives asc.
         if (json.containsKey("order")) {
            order = json.getString("order");
         }

         // Missing times read as 0; missing labels and color stay null.
         long startTime = json.getLongValue("startTime");
         long endTime = json.getLongValue("endTime");
         String startLabel = json.getString("startLabel");
         String endLabel = json.getString("endLabel");
         String color = json.getString("color");
         String fontSize = "normal";
         if (json.containsKey("fontSize")) {
            fontSize = json.getString("fontSize");
         }

         timeNode.setMode(order);
         timeNode.setStartTime(startTime);
         timeNode.setEndTime(endTime);
         timeNode.setStartLabel(startLabel);
         timeNode.setEndLabel(endLabel);
         timeNode.setColor(color);
         timeNode.setFontSize(fontSize);
         return timeNode;
      }
   }
}
