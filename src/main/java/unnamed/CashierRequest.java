/*
 * Request whose parameters come entirely from JsonRequest.buildParams with the fixed pair
 * "cashier" and "main".
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class CashierRequest extends JsonRequest {
    @Override // unnamed.JsonRequest
    protected final JSONObject createRequestParams() throws JSONException {
        return JsonRequest.buildParams("cashier", "main");
    }
}
