/*
 * Serializable carrier of public, mutable fields about a forwarded message: the message and its
 * origin message, a collection object, two flags, a position, an id and a JSON string. Callers
 * read and write the fields directly, with no checks.
 */
package com.welbefen.kit.internal.im.bean;

import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.io.Serializable;

public class MessageForwardDetailParams implements Serializable {
    public ConversationMessage message;
    public CollectionObject collectionObject;
    public boolean includeMore = false;
    public boolean isCollected = false;
    public ConversationMessage originMessage;
    /**
     * Defaults to -1 so that an unset position differs from index 0.
     */
    public int position = -1;
    public String messageId;
    public String messageJson;

    /**
     * A fixed UID lets serialized instances still be read after compatible edits to the class.
     */
    private static final long serialVersionUID = 7454061100559831807L;
}
