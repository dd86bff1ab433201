package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose parameters are a JSON object; each subclass names the action it asks for.
 */
public abstract class JsonRequest {

    protected abstract JSONObject createRequestParams() throws JSONException;

    /**
     * The parameters naming an action by its type and method.
     */
    protected static JSONObject buildParams(String type, String method) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("type", type);
        params.put("method", method);
        return params;
    }
}
