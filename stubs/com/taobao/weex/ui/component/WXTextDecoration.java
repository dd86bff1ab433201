/* Stand-in for Weex com.taobao.weex (not served): only what the code names; nothing is rendered here. */
package com.taobao.weex.ui.component;

public enum WXTextDecoration {
    NONE, UNDERLINE, LINETHROUGH
}
