/*
 * Holds a message's identity, headers and address lists in fields that subclasses fill, plus a
 * flag set that only this class touches. clone gives the copy its own EnumSet so that flag changes
 * stay apart between copies. The other fields, including the address arrays and the folder, remain
 * shared with the original.
 */
package com.welbefen.kit.mail.k9.mail;

import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

import unnamed.ContactEntry;

/**
 * A mail message: its headers, flags and the folder it sits in.
 */
public class Message implements Cloneable {

    public enum RecipientType {
        TO, CC, BCC
    }

    protected String mUid;
    protected String messageId;
    protected String subject;
    protected String preview;
    protected Date sentDate;
    protected ContactEntry[] from;
    protected ContactEntry[] replyTo;
    protected ContactEntry[] to;
    protected ContactEntry[] cc;
    protected ContactEntry[] bcc;
    protected Folder mFolder;
    /**
     * Starts empty. setFlag adds or removes entries and isSet tests membership. getFlags hands out
     * this live set, so a caller that modifies it changes the message's flags.
     */
    private Set<Flag> flags = EnumSet.noneOf(Flag.class);

    /**
     * A copy with its own flag set.
     */
    @Override
    public Message clone() {
        try {
            Message copy = (Message) super.clone();
            // super.clone copied only the reference to the same set, so a fresh set is made before
            // the entries are copied into it.
            copy.flags = EnumSet.noneOf(Flag.class);
            copy.flags.addAll(flags);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Not reachable, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPreview() {
        return preview;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public ContactEntry[] getFrom() {
        return from;
    }

    public ContactEntry[] getReplyTo() {
        return replyTo;
    }

    /**
     * Any type other than TO and CC takes the default branch and returns bcc. Each array stays
     * null until a subclass sets it.
     */
    public ContactEntry[] getRecipients(RecipientType type) throws MessagingException {
        switch (type) {
            case TO:
                return to;
            case CC:
                return cc;
            default:
                return bcc;
        }
    }

    public Folder getFolder() {
        return mFolder;
    }

    public boolean isSet(Flag flag) {
        return flags.contains(flag);
    }

    public void setFlag(Flag flag, boolean set) {
        if (set) {
            flags.add(flag);
        } else {
            flags.remove(flag);
        }
    }

    public Set<Flag> getFlags() {
        return flags;
    }
}
