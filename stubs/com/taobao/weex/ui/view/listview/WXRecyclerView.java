/* Stand-in for Weex com.taobao.weex (not served): only what the code names; nothing is rendered here. */
package com.taobao.weex.ui.view.listview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class WXRecyclerView extends RecyclerView {

    public WXRecyclerView(Context context) {
        super(context);
    }
}
