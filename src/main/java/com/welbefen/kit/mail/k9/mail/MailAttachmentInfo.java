package com.welbefen.kit.mail.k9.mail;

public class MailAttachmentInfo implements java.io.Serializable {
}
