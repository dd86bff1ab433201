/* Stand-in for Weex com.taobao.weex (not served): a layout node with its parent, style width and measure function.
   No layout is computed here, so the layout width and height stay 0. */
package com.taobao.weex.dom.flex;

import unnamed.FloatPoint;

public class CSSNode {

    /** Measures a node for the given width into output. */
    public interface a {
        void a(CSSNode node, float width, FloatPoint output);
    }

    private CSSNode parent;
    private a measureFunction;
    private float styleWidth = Float.NaN;
    private float layoutWidth;
    private float layoutHeight;

    /** The parent node, or null at the root. */
    public CSSNode z() {
        return parent;
    }

    /** Sets the style width. */
    public void g0(float width) {
        this.styleWidth = width;
    }

    /** Sets the measure function. */
    public void m0(a measureFunction) {
        this.measureFunction = measureFunction;
    }

    public float getLayoutWidth() {
        return layoutWidth;
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }
}
