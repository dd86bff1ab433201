/*
 * Holds a conversation id, message id and creation time. Natural ordering is ascending by
 * createTime, and toJSONString serialises the bean through fastjson.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class InformMessageCache implements Serializable, Comparable<InformMessageCache> {

  private int conversationId;
  private int messageId;
  private long createTime;

  public int getConversationId() {
    return conversationId;
  }

  public long getCreateTime() {
    return createTime;
  }

  public int getMessageId() {
    return messageId;
  }

  public void setConversationId(int conversationId) {
    this.conversationId = conversationId;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public void setMessageId(int messageId) {
    this.messageId = messageId;
  }

  /**
   * A null argument compares as equal instead of throwing, so sorting with nulls present does not
   * fail here. Equal times also return 0 whatever the ids.
   */
  @Override
  public int compareTo(InformMessageCache another) {
    if (another != null) {
      // compare without casting the difference, which overflows int for distant times
      return Long.compare(getCreateTime(), another.getCreateTime());
    }
    return 0;
  }

  public String toJSONString() {
    return JSON.toJSONString(this);
  }

}
