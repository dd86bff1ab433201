/* Stand-in for Weex com.taobao.weex (not served): the component base the code extends. It holds the component's
   instance, node and parent; its host view is built by O0 from the instance's context on first A0(); it sets no
   property itself (Q1 answers false); nothing is rendered here. It keeps the names of the events the component
   listens to (a0 adds one, y0().l() lists them); I0 gives the nearest parent that is a DomUpdater (the scroller),
   or null. The component has no ref here (the node carries none), so a() answers null. Binding (f0), appear-state
   changes (d1) and destroy (o0) do nothing in the base. */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.ComponentNode;
import unnamed.DomUpdater;
import unnamed.WeexInstance;

public abstract class d<T extends View> {

    private final WeexInstance instance;
    private final ComponentNode node;
    private final k parent;
    private final boolean lazy;
    private T hostView;
    private final DomObject domObject = new DomObject();

    /** The component's DOM side: l() gives the names of the events the component listens to. */
    public static final class DomObject {
        private final List<String> events = new ArrayList<>();

        public List<String> l() {
            return events;
        }
    }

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

    /** The instance this component belongs to. */
    public WeexInstance B0() {
        return instance;
    }

    /** The id of the instance this component belongs to. */
    public String C0() {
        return instance == null ? null : instance.getInstanceId();
    }

    /** The component's ref; none is given here. */
    public String a() {
        return null;
    }

    /** The component's DOM side. */
    public DomObject y0() {
        return domObject;
    }

    /** Adds an event the component listens to. */
    public void a0(String event) {
        if (!domObject.events.contains(event)) {
            domObject.events.add(event);
        }
    }

    /** The nearest parent that is a DomUpdater (the scroller), or null. */
    public DomUpdater I0() {
        for (d<?> p = parent; p != null; p = p.parent) {
            if (p instanceof DomUpdater) {
                return (DomUpdater) p;
            }
        }
        return null;
    }

    /** Binds the data of another component; nothing is bound in the base. */
    public void f0(d component) {
    }

    /** Tells the component its appear state changed; the base does nothing. */
    public void d1(String eventType, String direction) {
    }

    /** Destroys the component; the base holds nothing to release. */
    public void o0() {
    }
}
