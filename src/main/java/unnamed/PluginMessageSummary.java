/*
 * Turns a plugin message's JSON body into display texts, usually a title plus a detail string. The
 * "key" field chooses the case: location, official-account card, contact card, rich message,
 * meeting, or a registered chat plugin. Each case reads its details from the nested "data" JSON.
 * Unparsable JSON, unknown keys and cases that find nothing usable fall through to the
 * custom-message label with an empty detail.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.utils.logutils.MXLog;

public class PluginMessageSummary implements MessageSummaryProvider {

    @Override
    public String getType() {
        // This is the message type string whose summaries this provider builds.
        return "plugin_message";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage conversationMessage) {
        com.alibaba.fastjson.JSONObject jsonObject = null;
        try {
            // A parse failure is logged and leaves jsonObject null, which sends the method
            // straight to the custom-message default.
            jsonObject = com.alibaba.fastjson.JSON.parseObject(conversationMessage.getBody_text());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        if (jsonObject != null) {
            String key = jsonObject.getString("key");
            String data = jsonObject.getString("data");

            if (TextUtils.equals(key, "mx_location")) {
                String title = context.getResources().getString(R.string.mx_map_collection_title);
                String locationName = "";
                if (!TextUtils.isEmpty(data)) {
                    JSONObject locJ;
                    try {
                        locJ = JSON.parseObject(data);
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                        // Malformed location data skips the map title entirely and gives the
                        // custom-message label with an empty detail.
                        return new String[]{context.getString(R.string.mx_label_msg_type_custom_msg), ""};
                    }
                    if (locJ != null) {
                        locationName = locJ.getString("MXLocationName");
                    }
                }
                // TextUtils.isEmpty covers a missing MXLocationName (null) as well as "", and both
                // give an empty detail under the map title.
                if (!TextUtils.isEmpty(locationName)) {
                    return new String[]{title, locationName};
                } else {
                    return new String[]{title, ""};
                }
            } else if (TextUtils.equals(key, "ocu_card")) {
                String title = context.getResources().getString(R.string.mx_chat_item_ocu);
                String name = "";

                if (!TextUtils.isEmpty(data)) {
                    JSONObject ocuObject = parseData(data);
                    if (ocuObject != null) {
                        name = ocuObject.getString("name");

                        return new String[]{title, name};
                    }
                }

                return new String[]{title, ""};

            } else if (TextUtils.equals(key, "contact_card")) {
                if (!TextUtils.isEmpty(data)) {
                    JSONObject contactObject = parseData(data);
                    if (contactObject != null) {
                        String name = contactObject.getString("name");
                        String businessCardType = contactObject.getString("businessCardType");
                        // A missing or empty businessCardType marks a telephone card; any other
                        // value marks a business card. Either label is wrapped in brackets, such
                        // as "[label]".
                        boolean isTel = TextUtils.isEmpty(businessCardType);

                        String tip = "[" + context.getResources().getString(isTel ? R.string.mx_chat_card_telephone : R.string.mx_chat_card_business) + "]";
                        if (!TextUtils.isEmpty(name)) {
                            return new String[]{tip, name};
                        } else {
                            // This case returns a one-element array, so callers must not assume a
                            // second entry exists.
                            return new String[]{tip};
                        }
                    }

                }
            }
            else if(TextUtils.equals(key,"rich_message")){
                String tip = context.getResources().getString(R.string.mx_label_msg_type_rich_msg);
                return new String[]{tip, ""};
            }
            else if("meeting".equals(key)){
                // Only roomType "audio" or "video" produces a bracketed call label. Empty or
                // unparsable data, or any other roomType, falls through to the default.
                if (!TextUtils.isEmpty(data)) {
                    JSONObject contactObject = parseData(data);
                    if (contactObject != null) {
                        String roomType = contactObject.getString("roomType");
                        if("audio".equals(roomType)) {
                            return new String[] {"[" + context.getResources().getString(R.string.mx_conversation_last_msg_meeting_call_audio) + "]", ""};
                        }else if("video".equals(roomType)){
                            return new String[] {"[" + context.getResources().getString(R.string.mx_conversation_last_msg_meeting_call_video) + "]", ""};
                        }
                    }
                }
            }
            else {
                // An unrecognized key is looked up as a chat plugin id. A found plugin with a
                // non-empty name gives "[name]" and an empty detail; otherwise the default
                // applies.
                MXChatPlugin targetPlugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(key);
                if (targetPlugin != null) {
                    String tip = targetPlugin.getName();
                    if (!TextUtils.isEmpty(tip)) {
                        tip = "[" + tip + "]";
                        return new String[]{tip, ""};
                    }
                }
            }
        }

        // This default is also reached by a contact card whose data is empty or unparsable.
        String title = context.getString(R.string.mx_label_msg_type_custom_msg);

        return new String[]{title, ""};
    }

    // Data that is not valid JSON is logged and read as no data.
    private static JSONObject parseData(String data) {
        try {
            return JSON.parseObject(data);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }
}
