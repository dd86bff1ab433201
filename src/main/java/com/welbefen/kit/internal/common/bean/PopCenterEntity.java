package com.welbefen.kit.internal.common.bean;

import android.view.View;
import java.io.Serializable;

/**
 * An entry of a pop-up option list: its name and what a click does.
 */
public class PopCenterEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private View.OnClickListener clickListener;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
