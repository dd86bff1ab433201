/* Stand-in for Weex (not served): the gesture of a Weex view, as a gesture listener receives it; no Weex view sends any here. */
package com.taobao.weex.ui.view.gesture;

public class a {
}
