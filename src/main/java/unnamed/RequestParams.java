/*
 * Mutable request settings with public fields; timeoutMillis starts at DEFAULT_TIMEOUT, 3000,
 * until assigned.
 */
package unnamed;

import java.util.Map;

public class RequestParams
{
	public static final int DEFAULT_TIMEOUT = 3000;
	
	public String url;
	
	public String sessionId;
	
	public String token;
	
	public Map<String, String> headers;
	
	public int timeoutMillis = DEFAULT_TIMEOUT;
}
