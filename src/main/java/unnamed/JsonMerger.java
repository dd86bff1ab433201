/*
 * Copies the keys of two JSON objects into a new one, and the second object's values replace the
 * first's on shared keys. Null arguments are skipped, and a JSONException stops copying but still
 * returns what was merged so far.
 */
package unnamed;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMerger {
  public static JSONObject merge(JSONObject jsonObject1, JSONObject jsonObject2) {
    JSONObject merged = new JSONObject();
    try {
      for (JSONObject obj : new JSONObject[]{ jsonObject1, jsonObject2 }) {
        if (obj != null) {
          for (Iterator it = obj.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            merged.put(key, obj.get(key));
          }
        }
      }
    } catch (JSONException e) {

    }
    return merged;
  }
}
