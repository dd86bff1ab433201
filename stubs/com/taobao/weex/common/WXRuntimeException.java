/* Stand-in for Weex com.taobao.weex (not served): only what the code names; nothing is rendered here. */
package com.taobao.weex.common;

public class WXRuntimeException extends RuntimeException {

    public WXRuntimeException(String message) {
        super(message);
    }
}
