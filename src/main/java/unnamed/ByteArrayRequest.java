/*
 * Wraps a fixed URL, raw body bytes and optional parameters in a request for the base network
 * class, which reads them back through the overridden getters.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public final class ByteArrayRequest extends BaseNetworkRequest {
	Context context;
	byte[] body;
	Map<String, String> params;
	/**
	 * Stays null until setRequestHead is called, and getRequestHead returns it as is.
	 */
	Map<String, String> requestHeaders = null;
	String url;

	public ByteArrayRequest(Context context, String url, byte[] body, Map<String, String> params) {
		super(context, com.amap.api.col.n3.s0.g());
		this.url = url;
		this.body = body;
		this.context = context;
		this.params = params;
	}

	@Override
	public final byte[] getEntityBytes() {
		return this.body;
	}

	@Override
	public final byte[] getExtraEntityBytes() {
		return null;
	}

	@Override
	public final Map<String, String> getParams() {
		// A null params map given at construction falls back to the base class's parameters.
		return this.params == null ? super.getParams() : this.params;
	}

	@Override
	public final Map<String, String> getRequestHead() {
		return this.requestHeaders;
	}

	@Override
	public final String getURL() {
		return this.url;
	}

	public final void setRequestHead(Map<String, String> map) {
		this.requestHeaders = map;
	}
}
