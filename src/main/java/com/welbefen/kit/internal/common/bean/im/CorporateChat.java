/*
 * Represents one chat as a Serializable bean whose JSON keys are mapped by fastjson annotations,
 * and mergeConversation builds one from a Conversation. Identity rests on cid alone, because
 * equals and hashCode both use only it, so two instances with the same id match whatever their
 * names. toString gives the display text: joined search-user names first, then name, then
 * defaultName. The public search fields hold scratch state for search results and are kept out of
 * JSON.
 */
package com.welbefen.kit.internal.common.bean.im;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import unnamed.ChatDatabase;

public final class CorporateChat implements Serializable {

  private static final long serialVersionUID = 1362786547896409301L;

  @JSONField(name = "id")
  private int cid;

  private int version;

  private String type;

  @JSONField(name = "user_count")
  private int userCount;

  private String name;

  @JSONField(name = "avatar_url")
  private String avatarUrl;

  @JSONField(name = "default_name")
  private String defaultName;

  @JSONField(name = "search_users")
  private List<User> searchUsers;

  /**
   * Excluded from JSON but not transient, so Java serialization keeps it while a JSON round trip
   * loses it.
   */
  @JSONField(serialize = false, deserialize = false)
  public int currentUserId;

  @JSONField(name = "is_multi_user")
  private boolean isMultiUser;

  /**
   * These search flags and subtitles are set from outside this class; being transient and
   * JSON-excluded, a deserialised copy has them false or null.
   */
  @JSONField(serialize = false, deserialize = false)
  public transient boolean searchNameHit;
  @JSONField(serialize = false, deserialize = false)
  public transient boolean searchMemberHit;
  @JSONField(serialize = false, deserialize = false)
  public transient boolean searchRemarkHit;
  @JSONField(serialize = false, deserialize = false)
  public transient String searchSubtitleGroupName;
  @JSONField(serialize = false, deserialize = false)
  public transient String searchSubtitleMemberNames;


  @Override
  public String toString() {
    // When there are search users, the result is their names joined by commas, e.g. users A and B
    // give "A,B", and a null user name appears as the text null. A null or empty list falls
    // through to the name rule below.
    if (searchUsers != null) {
      int size = searchUsers.size();
      if (size != 0) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
          builder.append(User.nameOf(searchUsers.get(i)));
          // Breaking on the last index keeps a trailing comma off the result.
          if (i == size - 1) {
            break;
          }
          builder.append(",");
        }
        return builder.toString();
      }
    }
    // A null or empty name yields defaultName, which may itself be null.
    return TextUtils.isEmpty(name) ? defaultName : name;
  }

  @Override
  public int hashCode() {
    // Must stay in step with equals, which also compares only cid.
    return cid;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof CorporateChat)) {
      return false;
    }
    CorporateChat target = (CorporateChat) o;
    if (cid != target.cid)
      return false;
    return true;
  }

  public int getCid() {
    return cid;
  }


  /**
   * Points back to the source conversation; only mergeConversation sets it here, and it is
   * excluded from JSON.
   */
  @JSONField(serialize = false, deserialize = false)
  public Conversation mConversation;

  /**
   * Copies the id, current user, avatar URL and multi-user flag from s. It then fills name if the
   * conversation has one, otherwise defaultName from the interlocutor name. With neither, both
   * stay null and toString returns null.
   */
  public static CorporateChat mergeConversation(Context context, Conversation s) {
    CorporateChat conversation = new CorporateChat();

    conversation.mConversation = s;

    conversation.cid = s.getConversation_id();

    conversation.currentUserId = s.getCurrent_user_id();

    conversation.avatarUrl = s.getDisplayAvatarUrl();

    conversation.isMultiUser = s.isMultiUser();

    if (!TextUtils.isEmpty(s.getConversation_name())) {
      conversation.name = s.getConversation_name();
    } else if (!TextUtils.isEmpty(s.getInterlocutor_user_name())) {
      conversation.defaultName = s.convertInterlocutor_user_name(context);

      // Side effect: the interlocutor names of s are written through the ChatDatabase singleton,
      // and only on this branch.
      ChatDatabase.getInstance(context).updateInterlocutorNames(s);
    }

    return conversation;
  }


  public static class User implements Serializable {
    private static final long serialVersionUID = 6727995370211052298L;
    @JSONField(name = "id")
    private int userId;
    @JSONField(name = "name")
    private String userName;

    static String nameOf(User u) {
      return u.userName;
    }

    public void setUserId(int userId) {
      this.userId = userId;
    }

    public void setUserName(String userName) {
      this.userName = userName;
    }

    public int getUserId() {
      return userId;
    }

    public String getUserName() {
      return userName;
    }
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }

  public String getDefaultName() {
    return defaultName;
  }

  public String getName() {
    return name;
  }

  public List<User> getSearchUsers() {
    return searchUsers;
  }

  public String getType() {
    return type;
  }

  public int getUserCount() {
    return userCount;
  }

  public int getVersion() {
    return version;
  }

  public boolean isMultiUser() {
    return isMultiUser;
  }

  public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  public void setCid(int cid) {
    this.cid = cid;
  }

  public void setDefaultName(String defaultName) {
    this.defaultName = defaultName;
  }

  public void setMultiUser(boolean isMultiUser) {
    this.isMultiUser = isMultiUser;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSearchUsers(List<User> searchUsers) {
    this.searchUsers = searchUsers;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUserCount(int userCount) {
    this.userCount = userCount;
  }

  public void setVersion(int version) {
    this.version = version;
  }
}
