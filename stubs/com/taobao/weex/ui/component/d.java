/* Stand-in for Weex com.taobao.weex (not served): the component base the code extends. It holds the component's
   instance, node and parent; its host view is built by O0 from the instance's context on first A0(); it sets no
   property itself (Q1 answers false); nothing is rendered here. */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import unnamed.ComponentNode;
import unnamed.WeexInstance;

public abstract class d<T extends View> {

    private final WeexInstance instance;
    private final ComponentNode node;
    private final k parent;
    private final boolean lazy;
    private T hostView;

    public d(WeexInstance instance, ComponentNode node, k parent, boolean lazy) {
        this.instance = instance;
        this.node = node;
        this.parent = parent;
        this.lazy = lazy;
    }

    /** The host view, built on first use from the instance's context. */
    public T A0() {
        if (hostView == null && instance != null && instance.getContext() != null) {
            hostView = O0(instance.getContext());
        }
        return hostView;
    }

    /** Builds the host view. */
    protected abstract T O0(Context context);

    /** Sets one property; true when the component took it. */
    protected boolean Q1(String key, Object value) {
        return false;
    }
}
