package com.welbefen.kit.mail.k9.helper;

public class ContactItem implements java.io.Serializable {
}
