package com.welbefen.kit.mail.k9.activity;

public class MessageReference implements java.io.Serializable {
}
