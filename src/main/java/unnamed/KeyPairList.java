/*
 * Holds an ordered list of string key/value pairs and converts it to and from a JSON array of
 * objects with "sk" and "dk" fields. parse and toJson form a round trip. Input differs by path:
 * parse keeps missing fields as empty strings, while addPair rejects empty ones.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KeyPairList {
  private List<KeyPair2> pairs;

  public static final class KeyPair2 {
    private String key;
    private String value;

    public KeyPair2(String key, String value) {
      this.key = key;
      this.value = value;
    }

    public final String getKey() {
      return key;
    }

    public final String getValue() {
      return value;
    }
  }

  public KeyPairList() {
    pairs = new ArrayList<>();
  }

  /**
   * Null or empty input gives an empty list. Any failure stops reading and returns the pairs read
   * so far. For example, a two-element array whose second entry is not an object yields one pair.
   */
  public static KeyPairList parse(String json) {
    if (TextUtils.isEmpty(json))
      return new KeyPairList();
    KeyPairList list = new KeyPairList();
    try {
      JSONArray array = new JSONArray(json);
      for (int i = 0; i < array.length(); i++) {
        JSONObject instance = array.getJSONObject(i);
        KeyPair2 pair = new KeyPair2(instance.optString("sk", ""), instance.optString("dk", ""));
        list.pairs.add(pair);
      }
    } catch (Throwable throwable) {
    }
    return list;
  }

  public final List<KeyPair2> getPairs() {
    return pairs;
  }

  /**
   * A pair with a null or empty key or value is silently dropped, so pairs added here always have
   * both parts.
   */
  public final void addPair(String key, String value) {
    if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(value))) {
      KeyPair2 pair = new KeyPair2(key, value);
      pairs.add(pair);
    }
  }

  /**
   * With no pairs this returns an empty string rather than "[]". Passing that string to parse
   * again gives an empty list.
   */
  public final String toJson() {
    if (pairs == null || pairs.size() == 0) {
      return "";
    }

    JSONArray array = new JSONArray();
    for (int i = 0; i < pairs.size(); i++) {
      KeyPair2 instance = pairs.get(i);
      try {
        JSONObject object = new JSONObject();
        object.put("sk", instance.getKey());
        object.put("dk", instance.getValue());
        array.put(object);
      } catch (JSONException jsonException) {
      }
    }
    return array.toString();
  }
}
