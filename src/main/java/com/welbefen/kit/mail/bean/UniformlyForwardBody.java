/*
 * Carries seven strings (subject, content, sender, receivers, cc, bcc and footer) as a Parcelable
 * so they can pass between Android components. Callers fill an instance through the setters after
 * the no-argument constructor. writeToParcel writes the fields in a fixed order. The protected
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.welbefen.kit.mail.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UniformlyForwardBody implements Parcelable {

    private String subject;
    private String content;
    private String sender;
    private String receivers;
    private String cc;
    private String bcc;
    private String footer;

    public UniformlyForwardBody() {
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getSubject() {
        return subject;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns 0 because only strings are written and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getFooter() {
        return footer;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getContent() {
        return content;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getSender() {
        return sender;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public String getCc() {
        return cc;
    }

    public void setReceivers(String receivers) {
        this.receivers = receivers;
    }

    public String getBcc() {
        return bcc;
    }

    public String getReceivers() {
        return receivers;
    }


    /**
     * Android finds this static field by name to rebuild instances. createFromParcel delegates to
     * the Parcel constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<UniformlyForwardBody> CREATOR = new Creator<UniformlyForwardBody>() {
        @Override
        public UniformlyForwardBody createFromParcel(Parcel source) {
            return new UniformlyForwardBody(source);
        }

        @Override
        public UniformlyForwardBody[] newArray(int size) {
            return new UniformlyForwardBody[size];
        }
    };

    /**
     * The write order is the wire format, because a Parcel stores no field names. It must match
     * the read order in the Parcel constructor exactly, and a new field has to be appended in both
     * places. flags is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.subject);
        dest.writeString(this.content);
        dest.writeString(this.sender);
        dest.writeString(this.receivers);
        dest.writeString(this.cc);
        dest.writeString(this.bcc);
        dest.writeString(this.footer);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; a field written as null comes back
     * as null from readString.
     */
    protected UniformlyForwardBody(Parcel in) {
        this.subject = in.readString();
        this.content = in.readString();
        this.sender = in.readString();
        this.receivers = in.readString();
        this.cc = in.readString();
        this.bcc = in.readString();
        this.footer = in.readString();
    }
}
