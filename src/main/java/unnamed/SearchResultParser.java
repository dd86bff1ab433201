/*
 * parseSearchResults makes two passes. First it reads the references and caches each user entry,
 * then it reads the items and maps each one in order to a CircleSearchResult.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.CircleSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns a circle search reply ("references" and "items") into CircleSearchResult rows. Referenced
 * users are saved to CacheEngine, so the result list can show each sender.
 */
public class SearchResultParser {

    public ArrayList<CircleSearchResult> parseSearchResults(Context context, HashMap<String, Object> data) {
        ArrayList<CircleSearchResult> results = new ArrayList<CircleSearchResult>();
        // The values are cast straight to JSONArray. A missing "references" is allowed, and users
        // are then simply not cached.
        JSONArray refs = (JSONArray) data.get("references");
        if (refs != null) {
            for (Object ref : refs) {
                JSONObject o = (JSONObject) ref;
                // Only references of type "user" are cached. Any other type is skipped.
                if ("user".equals(o.getString("type"))) {
                    CacheEngine.getInstance(context).savePerson(new CachePerson().parseJson(o));
                }
            }
        }
        // Unlike references, "items" must be present, because iterating a null value throws
        // NullPointerException.
        JSONArray items = (JSONArray) data.get("items");
        for (Object item : items) {
            JSONObject o = (JSONObject) item;
            CircleSearchResult result = new CircleSearchResult();
            // fastjson's getIntValue returns 0 for missing keys, so absent ids come out as 0.
            result.setId(o.getIntValue("id"));
            result.setMessage_thread_id(o.getIntValue("thread_id"));
            result.setSender_id(o.getIntValue("sender_id"));
            result.setGroup_id(o.getIntValue("group_id"));
            result.setApp_type(o.getString("app_type"));
            // The body is the message's text body; its plain text is shown.
            Object body = o.get("body");
            // The body may be an object, whose "plain" text is used, or any other value, which is
            // stored through toString. A null body leaves the field unset.
            if (body instanceof JSONObject) {
                result.setBody(((JSONObject) body).getString("plain"));
            } else if (body != null) {
                result.setBody(body.toString());
            }
            result.setCreated_at(o.getString("created_at"));
            results.add(result);
        }
        return results;
    }
}
