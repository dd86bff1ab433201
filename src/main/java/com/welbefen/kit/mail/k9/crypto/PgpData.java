package com.welbefen.kit.mail.k9.crypto;

public class PgpData implements java.io.Serializable {
}
