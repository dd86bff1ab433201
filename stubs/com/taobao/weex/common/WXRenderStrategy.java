/* Stand-in for Weex com.taobao.weex (not served): the render strategies the code names; nothing is rendered here. */
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC,
    APPEND_ONCE
}
