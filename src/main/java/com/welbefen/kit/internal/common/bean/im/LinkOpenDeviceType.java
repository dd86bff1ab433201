/*
 * Holds two link strings, url and app_url, for one device; both stay null until set.
 */
package com.welbefen.kit.internal.common.bean.im;

public class LinkOpenDeviceType {

  private String url;
  private String app_url;

  public String getApp_url() {
    return app_url;
  }

  public String getUrl() {
    return url;
  }

  public void setApp_url(String app_url) {
    this.app_url = app_url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

}
