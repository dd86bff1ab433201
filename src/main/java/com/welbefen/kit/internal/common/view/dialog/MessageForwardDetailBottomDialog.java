/*
 * Builds a bottom action sheet for one message with three rows: forward, then either delete or
 * collect, then cancel. Each action row reports the clicked view and one of the three type
 * constants to the inherited click-event listener. The rows are added in onCreate, so the
 * collected flag must be given to the constructor.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

public class MessageForwardDetailBottomDialog extends ContentVerticalBaseBottomDialog {
    public final static String TYPE_FORWARD="TYPE_FORWARD";
    public final static String TYPE_COLLECTION="TYPE_COLLECTION";
    public final static String TYPE_DELETE="TYPE_DELETE";
    /**
     * Set only by the constructor and read only in onCreate to pick between the delete row and the
     * collect row.
     */
    private boolean isCollected=false;
    public MessageForwardDetailBottomDialog(@NonNull Context context, boolean isCollected) {
        super(context);
        this.isCollected=isCollected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addTextView(R.string.mx_forward, Color.BLACK, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set the click does nothing, and these rows never dismiss the
                // dialog themselves.
                if(mOnClickEventListener!=null)mOnClickEventListener.onClickEventListener(view,TYPE_FORWARD);
            }
        });
        // Exactly one of delete or collect is shown. A collected message offers delete, and any
        // other message offers collect.
        if(isCollected){
            addTextView(R.string.mx_ask_delete_conversation_message, Color.BLACK, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnClickEventListener!=null)mOnClickEventListener.onClickEventListener(view,TYPE_DELETE);
                }
            });
        }else{
            addTextView(R.string.mx_collection, Color.BLACK, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnClickEventListener!=null)mOnClickEventListener.onClickEventListener(view,TYPE_COLLECTION);
                }
            });
        }
        addCancelTextView();
    }

}
