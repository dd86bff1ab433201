/*
 * Lists the four HTTP request methods, each carrying its verb as the exact uppercase string.
 */
package com.welbefen.kit.internal.core;

public enum MXMethod {
    GET("GET"), POST("POST"), PUT("PUT"), DELETE("DELETE");

    private final String method;

    MXMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
