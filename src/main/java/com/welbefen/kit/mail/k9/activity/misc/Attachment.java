package com.welbefen.kit.mail.k9.activity.misc;

public class Attachment implements java.io.Serializable {
}
