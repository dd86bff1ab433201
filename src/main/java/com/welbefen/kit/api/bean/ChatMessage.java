/*
 * Serializable plain record for one chat message: the sender, content, avatar, name, creation time
 * and chat id, plus flags for secret and multi-user chats. Every accessor only reads or writes its
 * own field.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * 消息实体
 */
public class ChatMessage implements Serializable
{

    /**
     * A fixed serialVersionUID keeps previously serialized messages readable after compatible
     * class changes. Changing it makes old data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -415238428005170187L;

    private String chatAvatar;

    private int id;

    private String sender;

    private String content;

    /**
     * chatID names the conversation and is stored separately from this message's own id. The two
     * are independent ints.
     */
    private int chatID;

    private long createdTime;

    /**
     * The field is named isSecretChat, but the accessors are isSecretChat() and setSecretChat().
     * Bean-based tools therefore see the property as "secretChat".
     */
    private boolean isSecretChat;

    private String name;

    private boolean multiUser;
    public String getChatAvatar()
    {
        return this.chatAvatar;
    }

    public int getChatID()
    {
        return this.chatID;
    }

    public String getContent()
    {
        return this.content;
    }

    public long getCreatedTime()
    {
        return this.createdTime;
    }

    public int getId()
    {
        return this.id;
    }

    public String getName()
    {
        return this.name;
    }

    public String getSender()
    {
        return this.sender;
    }

    public boolean isMultiUser()
    {
        return this.multiUser;
    }

    public boolean isSecretChat()
    {
        return this.isSecretChat;
    }

    public void setChatAvatar(String chatAvatar)
    {
        this.chatAvatar = chatAvatar;
    }

    public void setChatID(int chatID)
    {
        this.chatID = chatID;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setCreatedTime(long createdTime)
    {
        this.createdTime = createdTime;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setMultiUser(boolean multiUser)
    {
        this.multiUser = multiUser;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSecretChat(boolean isSecretChat)
    {
        this.isSecretChat = isSecretChat;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }
}
