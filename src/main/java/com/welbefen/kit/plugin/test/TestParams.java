/*
 * Serializable holder for a plugin test's app id, params and extra params, so the three values can
 * travel together in an Intent extra.
 */
package com.welbefen.kit.plugin.test;

import java.io.Serializable;

public class TestParams implements Serializable {
	private String params;
	private String extParams;
	private String appId;
	public String getAppId() {
		return appId;
	}
	public String getExtParams() {
		return extParams;
	}
	public String getParams() {
		return params;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setExtParams(String extParams) {
		this.extParams = extParams;
	}
	public void setParams(String params) {
		this.params = params;
	}
}
