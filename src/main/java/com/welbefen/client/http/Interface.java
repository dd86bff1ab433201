package com.welbefen.client.http;

/**
 * Server paths of the client's own requests.
 */
public enum Interface {
    PING("/api/v1/ping?a");

    private final String face;

    Interface(String face) {
        this.face = face;
    }

    public String getFace() {
        return face;
    }
}
