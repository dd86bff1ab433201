package com.welbefen.kit.mail.k9.mail.transport;

/**
 * The SMTP transport; its diagnostic run reports each command and the server's answer.
 */
public class SmtpTransport {

    public interface DiagnosticListener {
        void onStart(String command);

        void onResult(String result);

        void onFail(String errorCommand);
    }
}
