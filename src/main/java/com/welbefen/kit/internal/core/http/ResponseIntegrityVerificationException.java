/*
 * An IOException that signals a response failed an integrity check. It carries a reason and,
 * optionally, the underlying cause, so callers can handle it through their usual I/O error paths.
 */
package com.welbefen.kit.internal.core.http;

import java.io.IOException;

public class ResponseIntegrityVerificationException extends IOException {
    public ResponseIntegrityVerificationException(String reason) {
        super(reason);
    }

    public ResponseIntegrityVerificationException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
