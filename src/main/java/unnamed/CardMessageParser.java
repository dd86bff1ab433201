/*
 * Builds CardMessageBody objects from card JSON and from conversation messages through one shared
 * instance. Every path ends in resolve, which parses the raw JSON strings kept on the body into
 * its content, button, meta, actions and delay-update beans. The message path also looks up a
 * stored copy of the card in CardMessageCache and keeps whichever version is newer. The
 * differently named parse methods only forward to these three paths. Parse failures inside the
 * JSON and message paths are logged and give null rather than being thrown.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Turns a card_msg_info object (a card message's body, a synced card or a stored card row) into a
 * CardMessageBody. The raw "content", "button", "meta", "actions" and "delay_update" parts are kept
 * as strings (the card table stores those) and resolved into the body's beans.
 */
public class CardMessageParser {
    /**
     * Created lazily by getInstance; the synchronized getter stops two threads from each building
     * a parser.
     */
    private static CardMessageParser instance;

    public static synchronized CardMessageParser getInstance() {
        if (instance == null) {
            instance = new CardMessageParser();
        }
        return instance;
    }

    /**
     * Maps the object onto the body's fields, then keeps the five sub-objects as text so resolve
     * can build beans from them; getString gives a nested object's JSON text, or null for an
     * absent key, which resolve skips. Any exception from mapping or resolving is logged and turns
     * into null, so callers must handle a null result.
     */
    public CardMessageBody parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            CardMessageBody body = json.toJavaObject(CardMessageBody.class);
            body.setContentJson(json.getString("content"));
            body.setButtonJson(json.getString("button"));
            body.setMetaJson(json.getString("meta"));
            body.setActionsJson(json.getString("actions"));
            body.setDelayUpdateJson(json.getString("delay_update"));
            return resolve(body);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }

    /**
     * Alias of parse(JSONObject), like parseCardBody below.
     */
    public CardMessageBody parseCardMessage(JSONObject json) {
        return parse(json);
    }

    public CardMessageBody parseCardBody(JSONObject json) {
        return parse(json);
    }

    /**
     * A card message's body text is its card_msg_info. The stored card (kept up to date by sync
     * and card actions) is preferred unless the body text is newer.
     */
    public CardMessageBody parse(Context context, ConversationMessage message) {
        if (message == null) {
            return null;
        }
        CardMessageBody body = null;
        String text = message.getBody_text();
        // Unreadable body text is only logged: body stays null and the card id fallback below
        // takes over.
        if (!TextUtils.isEmpty(text)) {
            try {
                body = parse(JSON.parseObject(text));
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }
        // The id comes from the parsed body; without one, the message's own card id is used only
        // when it is all digits, so "42" gives 42 while "c42" leaves 0.
        int cardId = body != null ? body.getId() : 0;
        if (body == null && !TextUtils.isEmpty(message.getCardId()) && TextUtils.isDigitsOnly(message.getCardId())) {
            cardId = Integer.parseInt(message.getCardId());
        }
        // With no context or a zero id the cache is skipped and the body text alone decides the
        // result.
        if (context != null && cardId != 0) {
            CardMessageBody stored = CardMessageCache.getCardBody(context, cardId, message.getCurrent_user_id());
            // Ties go to the stored copy: body version 3 against stored version 3 picks the stored
            // card, body version 4 against stored 3 keeps the body. When the body text gave
            // nothing, any stored card is taken.
            if (stored != null && (body == null || stored.getVersion() >= body.getVersion())) {
                body = resolve(stored);
            }
        }
        // A card without an account user id takes the message's current user id, the same id used
        // for the cache lookup above.
        if (body != null && body.getAccount_user_id() == 0) {
            body.setAccount_user_id(message.getCurrent_user_id());
        }
        return body;
    }

    /**
     * Aliases of parse(Context, ConversationMessage), down to parseMessageBody.
     */
    public CardMessageBody parseCardMessage(Context context, ConversationMessage message) {
        return parse(context, message);
    }

    public CardMessageBody parseCardBody(Context context, ConversationMessage message) {
        return parse(context, message);
    }

    public CardMessageBody parseMessageCardBody(Context context, ConversationMessage message) {
        return parse(context, message);
    }

    public CardMessageBody parseMessageBody(Context context, ConversationMessage message) {
        return parse(context, message);
    }

    /**
     * Fills the beans of a body read from the card table (or kept on a file record) from its raw
     * JSON parts.
     */
    public CardMessageBody parse(Context context, CardMessageBody body) {
        // The context is not used; the body is resolved in place and returned, as in the two
        // aliases below.
        return resolve(body);
    }

    public CardMessageBody parseCardBody(Context context, CardMessageBody body) {
        return resolve(body);
    }

    public CardMessageBody resolveCardBody(Context context, CardMessageBody body) {
        return resolve(body);
    }

    /**
     * Works in place on the given body. Each raw part is parsed only when non-empty, so a bean
     * already set on the body stays when its raw string is missing.
     */
    private CardMessageBody resolve(CardMessageBody body) {
        if (body == null) {
            return null;
        }
        if (!TextUtils.isEmpty(body.getContentJson())) {
            resolveContent(body, JSON.parseObject(body.getContentJson()));
        } else if (body.getRealContentType() == null) {
            body.setRealContentType(body.getContent().getType());
        }
        if (!TextUtils.isEmpty(body.getButtonJson())) {
            body.setButton(JSON.parseObject(body.getButtonJson(), CardMessageBody.ButtonBean.class));
        }
        if (!TextUtils.isEmpty(body.getMetaJson())) {
            body.setMetaBean(JSON.parseObject(body.getMetaJson(), CardMessageBody.MetaBean.class));
        }
        if (!TextUtils.isEmpty(body.getActionsJson())) {
            // Each flag may be an object with an enable field or a bare value (see enabled); a
            // null parse result leaves the actions bean unset.
            JSONObject actions = JSON.parseObject(body.getActionsJson());
            if (actions != null) {
                CardMessageBody.ActionsBean bean = new CardMessageBody.ActionsBean();
                bean.forward = enabled(actions, "forward");
                bean.collect = enabled(actions, "collect");
                bean.revoke = enabled(actions, "revoke");
                bean.delayed = enabled(actions, "delayed");
                body.setActionsBean(bean);
            }
        }
        if (!TextUtils.isEmpty(body.getDelayUpdateJson())) {
            body.setDelayUpdateBean(JSON.parseObject(body.getDelayUpdateJson(), CardMessageBody.DelayUpdate.class));
        }
        return body;
    }

    /**
     * "json_body" (card components) makes a json card and "plugin_body" ({"key", "contents"}) a
     * plugin card; otherwise the content's own type (plain, rich, list) stands.
     */
    private void resolveContent(CardMessageBody body, JSONObject content) {
        if (content == null) {
            return;
        }
        // The content bean is mapped first, whatever its kind; the type read here may then be
        // replaced.
        body.setContent(content.toJavaObject(CardMessageBody.ContentBean.class));
        String type = content.getString("type");
        // json_body is checked first, so it wins when a content carries both json_body and
        // plugin_body.
        if (content.get("json_body") != null) {
            type = "json";
            CardMessageBody.JsonContentBean jsonContent = new CardMessageBody.JsonContentBean();
            jsonContent.setType(type);
            jsonContent.setJsonContent(content.getString("json_body"));
            body.setJsonContent(jsonContent);
            // Only an array is scanned; each object whose type is file or image sets the matching
            // flag, so components [{type:text},{type:image}] set containImage only.
            Object components = content.get("json_body");
            if (components instanceof JSONArray) {
                for (Object o : (JSONArray) components) {
                    if (!(o instanceof JSONObject)) {
                        continue;
                    }
                    String componentType = ((JSONObject) o).getString("type");
                    if ("file".equals(componentType)) {
                        body.setContainFile(true);
                    } else if ("image".equals(componentType)) {
                        body.setContainImage(true);
                    }
                }
            }
        } else if (content.get("plugin_body") != null) {
            type = "plugin";
            CardMessageBody.PluginContentBean pluginContent = new CardMessageBody.PluginContentBean();
            pluginContent.setType(type);
            pluginContent.setPluginContent(content.getString("plugin_body"));
            // The plugin body text is parsed again just to read its key; no key leaves pluginKey
            // null, and the keys link_file and cloud_doc mark the card as holding a file.
            JSONObject plugin = JSON.parseObject(pluginContent.getPluginContent());
            String key = plugin == null ? null : plugin.getString("key");
            pluginContent.setPluginKey(key);
            body.setPluginContent(pluginContent);
            if ("link_file".equals(key) || "cloud_doc".equals(key)) {
                body.setContainFile(true);
            }
        }
        // With neither body present the content's own type field stands, and it may be null.
        body.setRealContentType(type);
    }

    /**
     * A flag written as {"enable": true} or as true both read true; a missing key reads false.
     */
    private static boolean enabled(JSONObject actions, String key) {
        Object value = actions.get(key);
        if (value instanceof JSONObject) {
            return ((JSONObject) value).getBooleanValue("enable");
        }
        return actions.getBooleanValue(key);
    }
}
