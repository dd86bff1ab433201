/*
 * Carries a request's URL, body bytes, headers, parameters and Context, and returns the first four
 * unchanged through its overridden getters.
 */
package unnamed;

import android.content.Context;

import com.amap.api.col.n3.e2;

import java.util.Map;

/**
 * 通用请求数据类
 * 
 */
public final class EntityRequest extends e2   {
	Map<String, String> requestHead;
	String url;		
	Context context;
	Map<String, String> params;
	byte[] entityBytes;	
	
	/**
	 * Stores every argument by reference without copying or null checks, so later changes to the
	 * passed maps or array show up through the getters.
	 */
	public EntityRequest(Context context, final String url, 
			final byte[] entityBytes, final Map<String, String> requestHead,
			final Map<String, String> params)
	{
		super();
		this.url = url;
		this.entityBytes = entityBytes;	
		this.context = context;
		this.requestHead = requestHead;
		this.params = params;
	}

	@Override
	public final byte[] getEntityBytes() {
		return entityBytes;
	}	

	@Override
	public final Map<String, String> getParams() {
		return params;
	}

	@Override
	public final Map<String, String> getRequestHead() {
		return requestHead;
	}

	@Override
	public final String getURL() {
		return url;
	}


}
