/*
 * Holds one message row of a search result as plain get and set pairs that do no checks or
 * conversion, so each value comes back exactly as it was set. Several field names, such as
 * sender_list, subject, to_list, cc_list, preview, folder_id and uid, are the same strings as the
 * columns that SearchSpecification.Searchfield names, so a row field and a search condition can
 * refer to the same stored column.
 */
package com.welbefen.kit.mail.k9.search;

/**
 * One row of a mail search: the message columns the result list shows.
 */
public class SearchResult {
    /**
     * answer, flagged and read are kept as ints rather than booleans, so whatever number the row
     * was filled with is kept as it is.
     */
    private int answer;
    private int attachment_count;
    private String attachment_name;
    private String cc_list;
    /**
     * A long kept exactly as set; nothing in this class reads, checks or converts it.
     */
    private long data;
    private int flagged;
    private long folder_id;
    private String preview;
    private int read;
    private String sender_list;
    private String subject;
    /**
     * thread_count and attachment_count are independent plain numbers; nothing here keeps them in
     * step with other fields.
     */
    private int thread_count;
    private String to_list;
    private String uid;
    /**
     * Names the row's account by its UUID; no other field of the row carries the account.
     */
    private String account_uuid;

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getAttachment_count() {
        return attachment_count;
    }

    public void setAttachment_count(int attachment_count) {
        this.attachment_count = attachment_count;
    }

    public String getAttachment_name() {
        return attachment_name;
    }

    public void setAttachment_name(String attachment_name) {
        this.attachment_name = attachment_name;
    }

    public String getCc_list() {
        return cc_list;
    }

    public void setCc_list(String cc_list) {
        this.cc_list = cc_list;
    }

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    public int getFlagged() {
        return flagged;
    }

    public void setFlagged(int flagged) {
        this.flagged = flagged;
    }

    public long getFolder_id() {
        return folder_id;
    }

    public void setFolder_id(long folder_id) {
        this.folder_id = folder_id;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getSender_list() {
        return sender_list;
    }

    public void setSender_list(String sender_list) {
        this.sender_list = sender_list;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getThread_count() {
        return thread_count;
    }

    public void setThread_count(int thread_count) {
        this.thread_count = thread_count;
    }

    public String getTo_list() {
        return to_list;
    }

    public void setTo_list(String to_list) {
        this.to_list = to_list;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount_uuid() {
        return account_uuid;
    }

    public void setAccount_uuid(String account_uuid) {
        this.account_uuid = account_uuid;
    }
}
