package com.dalletia.bean;

/**
 * The error block of a tunnel reply; code "0" means success.
 */
public class TunnelResultError {

    private String code;

    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
