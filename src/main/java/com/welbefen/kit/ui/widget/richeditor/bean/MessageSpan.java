package com.welbefen.kit.ui.widget.richeditor.bean;

import android.widget.TextView;

/**
 * The spans touched in a text view and that view, handed to a Handler.
 */
public class MessageSpan {

    private Object object;
    private TextView view;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public TextView getView() {
        return view;
    }

    public void setView(TextView view) {
        this.view = view;
    }
}
