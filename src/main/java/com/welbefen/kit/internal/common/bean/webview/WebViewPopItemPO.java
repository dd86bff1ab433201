package com.welbefen.kit.internal.common.bean.webview;

import java.io.Serializable;

/**
 * An item of a web page's top-right menu: its action key, icon name and title.
 */
public class WebViewPopItemPO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String key;
    public String icon;
    public String title;
}
