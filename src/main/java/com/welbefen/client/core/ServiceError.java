package com.welbefen.client.core;

/**
 * A failed server request: errors is the HTTP status, or -1 when the host could not be reached.
 */
public class ServiceError {
    private int errors;
    private String message;

    public ServiceError(int errors, String message) {
        this.errors = errors;
        this.message = message;
    }

    public int getErrors() {
        return errors;
    }

    public String getMessage() {
        return message;
    }
}
