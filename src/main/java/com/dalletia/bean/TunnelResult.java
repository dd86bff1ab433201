package com.dalletia.bean;

/**
 * A tunnel reply, parsed from its JSON: the error block and the proxy config.
 */
public class TunnelResult {

    private TunnelResultError error_message;

    private TunnelResultConfig config;

    public TunnelResultError getError_message() {
        return error_message;
    }

    public void setError_message(TunnelResultError error_message) {
        this.error_message = error_message;
    }

    public TunnelResultConfig getConfig() {
        return config;
    }

    public void setConfig(TunnelResultConfig config) {
        this.config = config;
    }
}
