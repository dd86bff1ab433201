/*
 * Card node holding the data of a message: its text content, status, vote links, issue values,
 * expiry and identifiers. The string constants give named values for status and subtype. Apart
 * from accessors, the behaviour here is getCopyValue, which turns the content into plain text for
 * copying, plus equals and hashCode, which compare this class's own fields and the inherited
 * subtype only.
 */
package com.welbefen.kit.internal.card.node;

import android.text.TextUtils;

import com.welbefen.kit.ContextProvider;

import io.noties.markwon.Markwon;
import io.noties.markwon.core.CorePlugin;

import org.commonmark.node.Node;
import org.commonmark.renderer.text.TextContentRenderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.StringUtils2;

public class MXCardDataNode extends MXCardNode {
    private String status;
    private int creatorId;
    private String sse;
    private String placeholder;
    private String content;
    private String rebuild;
    private Vote upvote;
    private Vote downvote;
    private String stop;
    private String issue;
    private List<String> issueValues;
    private long expireAt;
    private int messageId;
    private String deviceUuid;
    public static final String INTERRUPT_STATUS = "interrupt"; // 消息中断
    public static final String ERROR_STATUS = "error";// 消息错误
    public static final String PENDING_STATUS = "pending";// 等待态
    public static final String FINISH_STATUS = "done";// 消息流结束状态

    public static final String SUB_TYPE_FAQ = "FAQ";                        // 子类型，FAQ

    public String getContent() {
        return content;
    }

    @Override
    public String getCopyValue() {
        // copyable defaults to false in MXCardNode, so a node returns null here unless
        // setCopyable(true) was called.
        if (!isCopyable()) {
            return null;
        }
        // Null or empty content gives null rather than an empty string.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Converts a copy of the content; the stored content stays as it is.
        String copyContent = StringUtils2.convertThinkToDetails(content);
        // Parses the converted content as Markdown and renders it back to text for copying.
        Node node = Markwon.builderNoCore(ContextProvider.getContext()).usePlugin(CorePlugin.create()).build().parse(copyContent);
        // Rendering the parsed tree as text content drops the Markdown markup and keeps the
        // readable text.
        return TextContentRenderer.builder().build().render(node);
    }

    public int getCreatorId() {
        return creatorId;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public Vote getDownvote() {
        return downvote;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public String getIssue() {
        return issue;
    }

    public List<String> getIssueValues() {
        // A null field gives a fresh empty list on each call, so items added to that list are not
        // kept on the node.
        return issueValues == null ? new ArrayList<>() : issueValues;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getRebuild() {
        return rebuild;
    }

    public String getSse() {
        return sse;
    }

    public String getStatus() {
        return status;
    }

    public String getStop() {
        return stop;
    }

    public Vote getUpvote() {
        return upvote;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setDownvote(Vote downvote) {
        this.downvote = downvote;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public void setIssueValues(List<String> issueValues) {
        this.issueValues = issueValues;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setRebuild(String rebuild) {
        this.rebuild = rebuild;
    }

    public void setSse(String sse) {
        this.sse = sse;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public void setUpvote(Vote upvote) {
        this.upvote = upvote;
    }

    @Override
    public String toString() {
        // subtype is read through getSubtype because it is declared in MXCardNode.
        return "MXCardDataNode{" +
                "status='" + status + '\'' +
                ", subType='" + this.getSubtype() + '\'' +
                ", creatorId=" + creatorId +
                ", sse='" + sse + '\'' +
                ", placeholder='" + placeholder + '\'' +
                ", content='" + content + '\'' +
                ", rebuild='" + rebuild + '\'' +
                ", upvote=" + upvote +
                ", downvote=" + downvote +
                ", stop='" + stop + '\'' +
                ", issue='" + issue + '\'' +
                ", issueValues='" + issueValues + '\'' +
                ", expireAt='" + expireAt + '\'' +
                ", messageId='" + messageId + '\'' +
                ", deviceUuid='" + deviceUuid + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass is never equal to an MXCardDataNode.
        if (o == null || getClass() != o.getClass()) return false;
        MXCardDataNode that = (MXCardDataNode) o;
        // Objects.equals lets null fields match each other; inherited fields such as type, id and
        // display are not compared, so nodes that differ only in those are equal.
        return creatorId == that.creatorId && Objects.equals(status, that.status) && Objects.equals(subtype, that.subtype) &&
                Objects.equals(sse, that.sse) && Objects.equals(placeholder, that.placeholder) && Objects.equals(content, that.content) && Objects.equals(rebuild, that.rebuild) &&
                Objects.equals(upvote, that.upvote) && Objects.equals(downvote, that.downvote) && Objects.equals(stop, that.stop) && Objects.equals(issue, that.issue) &&
                Long.valueOf(expireAt).equals(that.expireAt) && Objects.equals(deviceUuid, that.deviceUuid) && Integer.valueOf(messageId).equals(that.messageId) && Objects.equals(issueValues, that.issueValues);
    }

    @Override
    public int hashCode() {
        // Hashes the same 15 fields that equals compares, so equal nodes always have equal hash
        // codes.
        return Objects.hash(status, subtype, creatorId, sse, placeholder, content, rebuild, upvote, downvote, stop, issue, expireAt, deviceUuid, messageId, issueValues);
    }

    /**
     * Upvote or downvote state: an active flag and a url, and two votes are equal only when both
     * match.
     */
    public static class Vote implements Serializable {
        private boolean active;
        private String url;

        public String getUrl() {
            return url;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Vote vote = (Vote) o;
            return active == vote.active && Objects.equals(url, vote.url);
        }

        @Override
        public int hashCode() {
            return Objects.hash(active, url);
        }
    }
}
