/* Stand-in for Weex com.taobao.weex (not served): the container component, a component whose host is a ViewGroup;
   nothing is rendered here. */
package com.taobao.weex.ui.component;

import android.view.ViewGroup;

import unnamed.ComponentNode;
import unnamed.WeexInstance;

public abstract class k<T extends ViewGroup> extends d<T> {

    public k(WeexInstance instance, ComponentNode node, k parent, boolean lazy) {
        super(instance, node, parent, lazy);
    }
}
