/*
 * Glide URL that keeps its raw string; its cache key is GlideUrl's own, and findTokenParam picks
 * out the token parameter.
 */
package com.welbefen.kit.internal.core.imageloader.cache;

import com.bumptech.glide.load.model.GlideUrl;

public final class MyGlideUrl extends GlideUrl {

	private final String mUrl;

	public MyGlideUrl(String url) {
		super(url);
		this.mUrl = url;
	}

	/**
	 * 获取URL中的token参数
	 * @return
     */
	private String findTokenParam() {
		String result = "";
		int tokenIndexOf = mUrl.contains("?token=") ? mUrl.indexOf("?token=") : mUrl.indexOf("&token=");
		if (tokenIndexOf != -1) {
			int endIndex = mUrl.indexOf("&", tokenIndexOf + 1);
			if (endIndex != -1) {
				// E.g. "a?token=x&b=1" gives "token=x&". With no later "&", the branch below keeps
				// the leading "?" or "&".
				result = mUrl.substring(tokenIndexOf + 1, endIndex + 1);
			} else {
				result = mUrl.substring(tokenIndexOf);
			}
		}
		return result;
	}

	@Override
	public String getCacheKey() {
		return super.getCacheKey();
	}

}
