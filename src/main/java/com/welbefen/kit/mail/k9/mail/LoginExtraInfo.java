package com.welbefen.kit.mail.k9.mail;

public class LoginExtraInfo implements java.io.Serializable {
}
