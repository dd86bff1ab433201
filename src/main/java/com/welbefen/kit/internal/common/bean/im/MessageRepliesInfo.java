/*
 * Maps a reply record from snake_case JSON keys through fastjson annotations and gives it value
 * semantics. equals and hashCode cover the same nine fields, so the two stay consistent. The
 * equals method uses the canEqual pattern to keep equality symmetric. Most numeric fields are
 * Integer so an absent key stays null. user_id is a primitive int that the getter boxes.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MessageRepliesInfo implements Serializable {

  /**
   * Integer wrappers here let an absent JSON value stay null instead of becoming 0, and equals and
   * hashCode treat that null as its own value.
   */
  @JSONField(name = "id")
  private Integer id;

  @JSONField(name = "message_id")
  private Integer messageId;

  @JSONField(name = "message_info_id")
  private Integer messageInfoId;

  /**
   * Timestamps are kept as raw strings; equals compares them as text, so two spellings of the same
   * instant differ.
   */
  @JSONField(name = "created_at")
  private String createdAt;

  @JSONField(name = "updated_at")
  private String updatedAt;


  @JSONField(name = "body")
  private String body;


  /**
   * Stored as given; nothing here computes it or checks it against body.
   */
  @JSONField(name = "body_md5")
  private String bodyMd5;


  @JSONField(name = "mr_type")
  private Integer mrType;

  /**
   * Primitive, so it defaults to 0 and getUser_id never returns null.
   */
  @JSONField(name = "user_id")
  private int user_id;

  public String getBody() {
    return body;
  }

  public String getBodyMd5() {
    return bodyMd5;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public Integer getId() {
    return id;
  }

  public Integer getMessageId() {
    return messageId;
  }

  public Integer getMessageInfoId() {
    return messageInfoId;
  }

  public Integer getMrType() {
    return mrType;
  }

  public String getUpdatedAt() {
    return updatedAt;
  }

  public Integer getUser_id() {
    return user_id;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public void setBodyMd5(String bodyMd5) {
    this.bodyMd5 = bodyMd5;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setMessageId(Integer messageId) {
    this.messageId = messageId;
  }

  public void setMessageInfoId(Integer messageInfoId) {
    this.messageInfoId = messageInfoId;
  }

  public void setMrType(Integer mrType) {
    this.mrType = mrType;
  }

  public void setUpdatedAt(String updatedAt) {
    this.updatedAt = updatedAt;
  }

  /**
   * Prints every field, the full body included.
   */
  @Override
  public String toString() {
    return "MessageRepliesInfo(id=" + this.getId() + ", messageId=" + this.getMessageId() + ", messageInfoId=" + this.getMessageInfoId() + ", createdAt=" + this.getCreatedAt() + ", updatedAt=" + this.getUpdatedAt() + ", body=" + this.getBody() + ", bodyMd5=" + this.getBodyMd5() + ", mrType=" + this.getMrType() + ", user_id=" + this.getUser_id() + ")";
  }

  /**
   * Unboxes its argument, so passing null throws NullPointerException.
   */
  public void setUser_id(Integer user_id) {
    this.user_id = user_id;
  }

  /**
   * equals asks the other object whether it can equal this one, so a subclass that overrides
   * canEqual can refuse a base instance and equality stays symmetric.
   */
  protected boolean canEqual(Object other) {
    return other instanceof MessageRepliesInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof MessageRepliesInfo)) return false;
    MessageRepliesInfo other = (MessageRepliesInfo) o;
    if (!other.canEqual((Object) this)) return false;
    // The null branch below can never be taken for user_id, since the boxed int is never null; the
    // check just follows the shared pattern.
    Integer this$user_id = this.getUser_id();
    Integer other$user_id = other.getUser_id();
    // Each comparison is null-safe: two nulls match, and a single null is a mismatch.
    if (this$user_id == null ? other$user_id != null : !this$user_id.equals(other$user_id))
      return false;
    Integer this$id = this.getId();
    Integer other$id = other.getId();
    if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
    Integer this$messageId = this.getMessageId();
    Integer other$messageId = other.getMessageId();
    if (this$messageId == null ? other$messageId != null : !this$messageId.equals(other$messageId))
      return false;
    Integer this$messageInfoId = this.getMessageInfoId();
    Integer other$messageInfoId = other.getMessageInfoId();
    if (this$messageInfoId == null ? other$messageInfoId != null : !this$messageInfoId.equals(other$messageInfoId))
      return false;
    Integer this$mrType = this.getMrType();
    Integer other$mrType = other.getMrType();
    if (this$mrType == null ? other$mrType != null : !this$mrType.equals(other$mrType))
      return false;
    String this$createdAt = this.getCreatedAt();
    String other$createdAt = other.getCreatedAt();
    if (this$createdAt == null ? other$createdAt != null : !this$createdAt.equals(other$createdAt))
      return false;
    String this$updatedAt = this.getUpdatedAt();
    String other$updatedAt = other.getUpdatedAt();
    if (this$updatedAt == null ? other$updatedAt != null : !this$updatedAt.equals(other$updatedAt))
      return false;
    String this$body = this.getBody();
    String other$body = other.getBody();
    if (this$body == null ? other$body != null : !this$body.equals(other$body)) return false;
    String this$bodyMd5 = this.getBodyMd5();
    String other$bodyMd5 = other.getBodyMd5();
    if (this$bodyMd5 == null ? other$bodyMd5 != null : !this$bodyMd5.equals(other$bodyMd5))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Starts at 1, and for each field multiplies by 59 and adds that field's hash, with 43
    // standing in for null. Example: user_id 5 gives 1*59+5 = 64, then a null id gives 64*59+43 =
    // 3819. Overflow wraps silently in int arithmetic.
    final int PRIME = 59;
    int result = 1;
    Integer $user_id = this.getUser_id();
    result = result * PRIME + ($user_id == null ? 43 : $user_id.hashCode());
    Integer $id = this.getId();
    result = result * PRIME + ($id == null ? 43 : $id.hashCode());
    Integer $messageId = this.getMessageId();
    result = result * PRIME + ($messageId == null ? 43 : $messageId.hashCode());
    Integer $messageInfoId = this.getMessageInfoId();
    result = result * PRIME + ($messageInfoId == null ? 43 : $messageInfoId.hashCode());
    Integer $mrType = this.getMrType();
    result = result * PRIME + ($mrType == null ? 43 : $mrType.hashCode());
    String $createdAt = this.getCreatedAt();
    result = result * PRIME + ($createdAt == null ? 43 : $createdAt.hashCode());
    String $updatedAt = this.getUpdatedAt();
    result = result * PRIME + ($updatedAt == null ? 43 : $updatedAt.hashCode());
    String $body = this.getBody();
    result = result * PRIME + ($body == null ? 43 : $body.hashCode());
    String $bodyMd5 = this.getBodyMd5();
    result = result * PRIME + ($bodyMd5 == null ? 43 : $bodyMd5.hashCode());
    return result;
  }
}
