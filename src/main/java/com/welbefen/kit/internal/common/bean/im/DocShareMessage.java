package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

public class DocShareMessage implements Serializable {

  private String doc_URL;

  private String message_string;

  private String creator_id;


  public String getCreator_id() {
    return creator_id;
  }

  public String getDoc_URL() {
    return doc_URL;
  }

  /**
   * Turns each "&nbsp;" from the JSON text into a plain space, e.g. "a&nbsp;b" becomes "a b".
   */
  public String getMessage_string() {
    //json字符串里面会有&nbsp;一些符号
    return message_string == null ? null : message_string.replace("&nbsp;", " ");
  }

  public void setCreator_id(String creator_id) {
    this.creator_id = creator_id;
  }

  public void setDoc_URL(String doc_URL) {
    this.doc_URL = doc_URL;
  }

  public void setMessage_string(String message_string) {
    this.message_string = message_string;
  }


}
