package com.welbefen.kit.mail.k9.mail.internet;

public class MimeUtils {
}
