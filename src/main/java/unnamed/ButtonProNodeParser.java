/*
 * Turns one JSON item into a button card node. Top-level keys become the button's style, link and
 * state, and the optional "extra" object becomes a header plus a list of selectable options. parse
 * returns null only for a null item. Otherwise it always returns a node whose ButtonProExtra is
 * set, even if that extra is empty. Missing string keys come through from fastjson as null, while
 * status and disabled get explicit defaults.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.ButtonProExtra;
import com.welbefen.kit.internal.card.node.ButtonProHeader;
import com.welbefen.kit.internal.card.node.ButtonProOption;
import com.welbefen.kit.internal.card.node.MXCardButtonProNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

import java.util.ArrayList;
import java.util.List;

public class ButtonProNodeParser extends CardNodeParser {
    @Override
    @Nullable
    public MXCardNode parse(Context context, ResourceRegistry resourceRegistry, CardData cardData, ParagraphNode paragraphNode, JSONObject item) {
        if (item == null) {
            return null;
        }
        String status;
        MXCardButtonProNode buttonNode = new MXCardButtonProNode();
        populateNode(buttonNode, item, cardData);
        // Status falls back to "normal" only when the key is absent; a key that is present with a
        // null value yields null.
        if (item.containsKey("status")) {
            status = item.getString("status");
        } else {
            status = "normal";
        }

        String color = item.getString("color");
        String bgColor = item.getString("bgColor");
        String borderColor = item.getString("borderColor");
        String label = item.getString("label");
        String url = item.getString("url");
        String app_url = item.getString("app_url");
        String icon = item.getString("icon");
        String fontSize = item.getString("fontSize");
        boolean disabled;
        if (item.containsKey("disabled")) {
            disabled = item.getBooleanValue("disabled");
        } else {
            disabled = false;
        }

        buttonNode.setStatus(status);
        buttonNode.setColor(color);
        buttonNode.setBgColor(bgColor);
        buttonNode.setBorderColor(borderColor);
        buttonNode.setLabel(label);
        buttonNode.setUrl(url);
        buttonNode.setApp_url(app_url);
        buttonNode.setIcon(icon);
        buttonNode.setDisabled(disabled);
        buttonNode.setFontSize(fontSize);

        // Created before extra is read, so the node always gets a ButtonProExtra, even when the
        // item has no extra at all.
        ButtonProExtra buttonProExtra = new ButtonProExtra();
        String mode = item.getString("mode");

        buttonNode.setMode(mode);

        JSONObject extra = item.getJSONObject("extra");
        // An absent extra is replaced by an empty object, so the header and contents lookups below
        // simply return null and need no separate null check on extra.
        if (extra == null) {
            extra = new JSONObject();
        }

        JSONObject header = extra.getJSONObject("header");
        // The header is attached only when it has at least one key; an empty {} leaves the extra
        // without a header.
        if (header != null && !header.isEmpty()) {
            ButtonProHeader buttonProHeader = new ButtonProHeader();
            String h_title = header.getString("title");
            String description = header.getString("description");
            buttonProHeader.setTitle(h_title);
            buttonProHeader.setDescription(description);
            buttonProExtra.setButtonProHeader(buttonProHeader);
        }

        JSONArray contents = extra.getJSONArray("contents");

        // With missing or empty contents the option list is never set, so it stays at whatever
        // ButtonProExtra holds by default.
        if (contents != null && !contents.isEmpty()) {

            List<ButtonProOption> buttonProOptions = new ArrayList<>();

            for (int i = 0; i < contents.size(); i++) {

                JSONObject obj = contents.getJSONObject(i);
                // Null entries are skipped, so the list can be shorter than contents:
                // [{"title":"A","value":"1"}, null] gives one option titled A with value 1 and
                // disable false.
                if (obj != null) {
                    ButtonProOption buttonProOption = new ButtonProOption();
                    boolean d;
                    if (obj.containsKey("disabled")) {
                        d = obj.getBooleanValue("disabled");
                    } else {
                        d = false;
                    }
                    String description = obj.getString("description");
                    String t = obj.getString("title");
                    String value = obj.getString("value");

                    buttonProOption.setDisable(d);
                    buttonProOption.setDescription(description);
                    buttonProOption.setTitle(t);
                    buttonProOption.setValue(value);

                    // Status, color, icon and URL are set only when their key exists; otherwise
                    // the option keeps its own defaults.
                    String status_op;
                    if (obj.containsKey("status")) {

                        status_op = obj.getString("status");
                        buttonProOption.setStatus(status_op);
                    }

                    String color_op;
                    if (obj.containsKey("color")) {

                        color_op = obj.getString("color");
                        buttonProOption.setColor(color_op);

                    }

                    String icon_op;
                    if (obj.containsKey("icon")) {
                        icon_op = obj.getString("icon");
                        buttonProOption.setIcon(icon_op);
                    }

                    String appUrl;
                    // The option's URL is read from the "app_url" key, so a "url" key on an option
                    // is ignored.
                    if (obj.containsKey("app_url")) {
                        appUrl = obj.getString("app_url");
                        buttonProOption.setUrl(appUrl);
                    }

                    buttonProOptions.add(buttonProOption);
                }

            }

            buttonProExtra.setButtonProOptionList(buttonProOptions);
        }

        buttonNode.setButtonProExtra(buttonProExtra);
        return buttonNode;
    }
}
