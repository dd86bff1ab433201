package com.welbefen.kit.mail.k9.mail.transport;

public class SmtpTransport {
}
