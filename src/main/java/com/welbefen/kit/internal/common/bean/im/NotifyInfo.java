/*
 * Maps a notification payload about an actor, a group and message content from snake_case JSON
 * through fastjson. It also nests a MainMessageInfo with its own type, thumbnail and content. The
 * only logic is getActorDeptName, which trims the department path. Everything else is plain get
 * and set.
 */
package com.welbefen.kit.internal.common.bean.im;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class NotifyInfo implements Serializable {

  @JSONField(name = "actor_photo_url")
  private String actorPhotoUrl;
  @JSONField(name = "actor_dept_name")
  private String actorDeptName;

  @JSONField(name = "thumbnail_url")
  private String thumbnailUrl;
  @JSONField(name = "actor_id")
  private String actorId;
  @JSONField(name = "actor_name")
  private String actorName;
  @JSONField(name = "group_id")
  private String groupId;
  @JSONField(name = "group_name")
  private String groupName;
  @JSONField(name = "message_content")
  private String messageContent;
  @JSONField(name = "type")
  private String type;
  /**
   * The same JSON key also appears inside MainMessageInfo; the two are separate fields, and
   * filling one does not fill the other.
   */
  @JSONField(name = "main_message_content")
  private String mainMessageContent;
  @JSONField(name = "main_message_info")
  private MainMessageInfo mainMessageInfo;
  /**
   * No JSONField annotation, so the JSON key is the property name replyType and not a snake_case
   * form.
   */
  private String replyType;

  /**
   * Returns the text before the first slash, e.g. "Sales/East/Team" gives "Sales", "Sales" stays
   * "Sales", and "/East" gives an empty string. A null or empty value is returned unchanged
   * without splitting.
   */
  public String getActorDeptName() {
    if (!TextUtils.isEmpty(actorDeptName)) {
      return actorDeptName.split("/")[0];
    }
    return actorDeptName;
  }

  public String getActorId() {
    return actorId;
  }

  public String getActorName() {
    return actorName;
  }

  public String getActorPhotoUrl() {
    return actorPhotoUrl;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getGroupName() {
    return groupName;
  }

  public String getMainMessageContent() {
    return mainMessageContent;
  }

  public MainMessageInfo getMainMessageInfo() {
    return mainMessageInfo;
  }

  public String getMessageContent() {
    return messageContent;
  }

  public String getReplyType() {
    return replyType;
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public String getType() {
    return type;
  }

  public void setActorDeptName(String actorDeptName) {
    this.actorDeptName = actorDeptName;
  }

  public void setActorId(String actorId) {
    this.actorId = actorId;
  }

  public void setActorName(String actorName) {
    this.actorName = actorName;
  }

  public void setActorPhotoUrl(String actorPhotoUrl) {
    this.actorPhotoUrl = actorPhotoUrl;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public void setMainMessageContent(String mainMessageContent) {
    this.mainMessageContent = mainMessageContent;
  }

  public void setMainMessageInfo(MainMessageInfo mainMessageInfo) {
    this.mainMessageInfo = mainMessageInfo;
  }

  public void setMessageContent(String messageContent) {
    this.messageContent = messageContent;
  }

  public void setReplyType(String replyType) {
    this.replyType = replyType;
  }

  public void setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * Nested payload with its own type, thumbnail URL and content; its type field has no annotation
   * and so maps to the key type.
   */
  public static class MainMessageInfo implements Serializable {
    private static final long serialVersionUID = 318604588615121157L;
    private String type;
    @JSONField(name = "thumbnail_url")
    private String thumbnailUrl;
    @JSONField(name = "main_message_content")
    private String mainMessageContent;

    public String getMainMessageContent() {
      return mainMessageContent;
    }

    public String getThumbnailUrl() {
      return thumbnailUrl;
    }

    public String getType() {
      return type;
    }

    public void setMainMessageContent(String mainMessageContent) {
      this.mainMessageContent = mainMessageContent;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
      this.thumbnailUrl = thumbnailUrl;
    }

    public void setType(String type) {
      this.type = type;
    }

  }

  /**
   * Declared after the nested class; field order does not affect Java serialization.
   */
  private static final long serialVersionUID = 884526854822311452L;


}
