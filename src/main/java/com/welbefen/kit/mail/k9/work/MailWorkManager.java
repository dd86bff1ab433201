package com.welbefen.kit.mail.k9.work;

public class MailWorkManager {
}
