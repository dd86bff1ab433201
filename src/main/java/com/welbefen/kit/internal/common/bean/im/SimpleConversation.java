/*
 * Snake_case bean for a conversation's id, network id, version, read position, unread count and
 * two flags. The boolean getters use the is prefix, e.g. isBroken_up. Only keep_conv has a
 * non-default start value.
 */
package com.welbefen.kit.internal.common.bean.im;

public class SimpleConversation {

  private boolean broken_up;
  /**
   * Starts true, so an instance never given this value reads as kept; only setKeep_conv(false)
   * clears it.
   */
  private boolean keep_conv = true;
  private int id;
  private int last_read_message_id;
  private int network_id;
  private int unread_messages_count;
  private int version;


  public int getId() {
    return id;
  }

  public int getLast_read_message_id() {
    return last_read_message_id;
  }

  public int getNetwork_id() {
    return network_id;
  }

  public int getUnread_messages_count() {
    return unread_messages_count;
  }

  public int getVersion() {
    return version;
  }

  public boolean isBroken_up() {
    return broken_up;
  }


  public boolean isKeep_conv() {
    return keep_conv;
  }

  public void setBroken_up(boolean broken_up) {
    this.broken_up = broken_up;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setKeep_conv(boolean keep_conv) {
    this.keep_conv = keep_conv;
  }

  public void setLast_read_message_id(int last_read_message_id) {
    this.last_read_message_id = last_read_message_id;
  }

  public void setNetwork_id(int network_id) {
    this.network_id = network_id;
  }

  public void setUnread_messages_count(int unread_messages_count) {
    this.unread_messages_count = unread_messages_count;
  }

  public void setVersion(int version) {
    this.version = version;
  }
}
