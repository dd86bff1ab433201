/* Stand-in for Weex com.taobao.weex (not served): only what the code names; nothing is rendered here. */
package com.taobao.weex.common;

public enum WXErrorCode {
    WX_SUCCESS
}
