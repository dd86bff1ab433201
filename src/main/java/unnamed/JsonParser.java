/*
 * Static wrappers over fastjson's JSON class that turn objects into JSON text, and text into typed
 * objects or a JSONObject.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * JSON text to objects and back, with fastjson.
 */
public final class JsonParser {

    private JsonParser() {
    }

    public static String toJson(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T parse(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static JSONObject parseObject(String json) {
        return JSON.parseObject(json);
    }
}
