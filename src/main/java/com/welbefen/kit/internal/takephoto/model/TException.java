package com.welbefen.kit.internal.takephoto.model;

/**
 * A take-photo failure; its detail message comes from its type.
 */
public class TException extends Exception {
    private final String detailMessage;

    public TException(TExceptionType exceptionType) {
        super(exceptionType.getStringValue());
        this.detailMessage = exceptionType.getStringValue();
    }

    public String getDetailMessage() {
        return detailMessage;
    }
}
