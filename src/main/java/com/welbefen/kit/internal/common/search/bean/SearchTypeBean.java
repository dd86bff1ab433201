/*
 * Describes one search type offered by the server, built from a JSON object by parseJson.
 * CommonSearchEngine.initCommonSearchType turns each entry of the template-type response into one
 * of these and stores the list.
 */
package com.welbefen.kit.internal.common.search.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class SearchTypeBean implements Serializable {
  private String name;
  private String templateType;
  private boolean isLocalSearch;
  private String validKey;

  /**
   * Returns null for a null object. Missing string keys leave fields null, and a missing or null
   * isLocalSearch reads as false through getBooleanValue.
   */
  public static SearchTypeBean parseJson(JSONObject object) {
    if (object == null) {
      return null;
    }
    SearchTypeBean searchTypeBean = new SearchTypeBean();
    searchTypeBean.setName(object.getString("name"));
    searchTypeBean.setTemplateType(object.getString("templateType"));
    searchTypeBean.setLocalSearch(object.getBooleanValue("isLocalSearch"));
    searchTypeBean.setValidKey(object.getString("validKey"));
    return searchTypeBean;
  }

  public String getName() {
    return name;
  }

  public String getTemplateType() {
    return templateType;
  }

  public String getValidKey() {
    return validKey;
  }

  public boolean isLocalSearch() {
    return isLocalSearch;
  }

  public void setLocalSearch(boolean localSearch) {
    isLocalSearch = localSearch;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setTemplateType(String templateType) {
    this.templateType = templateType;
  }

  public void setValidKey(String validKey) {
    this.validKey = validKey;
  }
}
