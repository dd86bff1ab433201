/*
 * Two-stage contract: preCheck tests a raw string and may throw JSONException, and parse turns
 * request parameters into an ApiKeyResult and may be interrupted.
 */
package unnamed;

import org.json.JSONException;

public interface ResponseParser {

	boolean preCheck(String str) throws JSONException;

	ApiKeyResult parse(SecureRequestParams params) throws InterruptedException;

}
