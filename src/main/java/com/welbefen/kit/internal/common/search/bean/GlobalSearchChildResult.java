/*
 * Holds one child hit of a global search as plain fields with getters and setters, with no logic
 * of its own. CommonSearchEngine.getGlobalSearchInfo receives these inside GlobalInfoSearchResult
 * lists parsed by fastjson, which fills the fields through the setters by JSON key. That method
 * then rewrites content and sets contentLine before the list is handed to the view callback, so
 * both values should be read after that pass. Instances are Serializable and also carry whatever
 * CardInfo and SearchItem2 contribute.
 */
package com.welbefen.kit.internal.common.search.bean;

import java.io.Serializable;
import java.util.List;

import unnamed.CardInfo;
import unnamed.SearchItem2;

public class GlobalSearchChildResult extends CardInfo implements Serializable, SearchItem2 {

  private String ps1;
  private String ps2;
  private String ps3;
  private String ps4;
  private String ps5;
  private String ps6;
  private String ps7;
  private String ps8;
  private String ps9;
  private String ps10;
  private String title;
  private String content;
  private String imageUrl;
  private String url;
  private String appUrl;
  private String templateType;
  private String time;
  private String description;
  private List<String> descriptionList;

  /**
   * Every instance reports item type 0 whatever its templateType, so list code that branches on
   * item type treats all these hits alike.
   */
  @Override
  public int getItemType() {
    return 0;
  }

  /**
   * getGlobalSearchInfo sets this from a TextView measurement only when content is non-empty;
   * otherwise it keeps the parsed value or the default of 0.
   */
  private int contentLine;  //内容显示行数

  public String getAppUrl() {
    return appUrl;
  }

  /**
   * For hits that went through getGlobalSearchInfo, each backslash here has already been doubled.
   */
  public String getContent() {
    return content;
  }

  public int getContentLine() {
    return contentLine;
  }

  public String getDescription() {
    return description;
  }

  public List<String> getDescriptionList() {
    return descriptionList;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getPs1() {
    return ps1;
  }

  public String getPs10() {
    return ps10;
  }

  public String getPs2() {
    return ps2;
  }

  public String getPs3() {
    return ps3;
  }

  public String getPs4() {
    return ps4;
  }

  public String getPs5() {
    return ps5;
  }

  public String getPs6() {
    return ps6;
  }

  public String getPs7() {
    return ps7;
  }

  public String getPs8() {
    return ps8;
  }

  public String getPs9() {
    return ps9;
  }

  public String getTemplateType() {
    return templateType;
  }

  public String getTime() {
    return time;
  }

  /**
   * Overrides a title accessor from CardInfo or SearchItem2, so code written against those types
   * reads this field.
   */
  @Override
  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }

  public void setAppUrl(String appUrl) {
    this.appUrl = appUrl;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setContentLine(int contentLine) {
    this.contentLine = contentLine;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setDescriptionList(List<String> descriptionList) {
    this.descriptionList = descriptionList;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setPs1(String ps1) {
    this.ps1 = ps1;
  }

  public void setPs10(String ps10) {
    this.ps10 = ps10;
  }

  public void setPs2(String ps2) {
    this.ps2 = ps2;
  }

  public void setPs3(String ps3) {
    this.ps3 = ps3;
  }

  public void setPs4(String ps4) {
    this.ps4 = ps4;
  }

  public void setPs5(String ps5) {
    this.ps5 = ps5;
  }

  public void setPs6(String ps6) {
    this.ps6 = ps6;
  }

  public void setPs7(String ps7) {
    this.ps7 = ps7;
  }

  public void setPs8(String ps8) {
    this.ps8 = ps8;
  }

  public void setPs9(String ps9) {
    this.ps9 = ps9;
  }

  public void setTemplateType(String templateType) {
    this.templateType = templateType;
  }

  public void setTime(String time) {
    this.time = time;
  }

  @Override
  public void setTitle(String title) {
    this.title = title;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
