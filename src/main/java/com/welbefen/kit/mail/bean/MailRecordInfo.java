package com.welbefen.kit.mail.bean;

public class MailRecordInfo implements java.io.Serializable {
}
