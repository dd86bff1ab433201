/*
 * A checked exception with a message and an int error code; the message-only constructor leaves
 * the code at 0.
 */
package com.welbefen.kit.exception;

public class MXException extends Exception {

    private int errorCode;

    public MXException(String message) {
        super(message);
    }

    public MXException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
