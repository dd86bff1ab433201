package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads emoji store responses: a group (pack) object, one emoji object, and the emoji list a pack
 * holds under "exps", the key the store also uses for its list of packs.
 */
public class EmojiParser {

    private static final String LIST_KEY = "exps";

    public Emoji parseEmoji(JSONObject json) {
        if (json == null) {
            return null;
        }
        return JSON.toJavaObject(json, Emoji.class);
    }

    /** The emojis of a pack; empty when it lists none. */
    public List<Emoji> parseEmojiList(JSONObject pack) {
        List<Emoji> emojis = new ArrayList<>();
        if (pack == null) {
            return emojis;
        }
        JSONArray array = pack.getJSONArray(LIST_KEY);
        if (array == null) {
            return emojis;
        }
        for (int i = 0; i < array.size(); i++) {
            Emoji emoji = parseEmoji(array.getJSONObject(i));
            if (emoji != null) {
                emojis.add(emoji);
            }
        }
        return emojis;
    }

    public List<EmojiGroup> parseGroups(JSONArray array) {
        List<EmojiGroup> groups = new ArrayList<>();
        if (array == null) {
            return groups;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject json = array.getJSONObject(i);
            if (json != null) {
                groups.add(JSON.toJavaObject(json, EmojiGroup.class));
            }
        }
        return groups;
    }
}
