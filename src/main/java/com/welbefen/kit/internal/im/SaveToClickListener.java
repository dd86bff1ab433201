/*
 * Handles the "save to" action for the selected messages: it stores their ids as comma-joined text
 * in messageIdsText and opens a titleless dialog listing apps through ShareTargetAdapter. The pick
 * in that dialog goes to SaveToItemClickListener, which gets the same message list and dialog and
 * reads messageIdsText back when launching an app.
 */
package com.welbefen.kit.internal.im;

import android.app.Dialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.ShareTargetAdapter;

class SaveToClickListener
implements View.OnClickListener {
    final ConversationActivity activity;
    /**
     * Raw list of app entries, shared by index with the dialog adapter and the item click handler.
     */
    final List apps;
    /**
     * Rebuilt on each click before the dialog opens, so the item handler always reads the ids of
     * the current selection.
     */
    StringBuilder messageIdsText = null;

    SaveToClickListener(ConversationActivity conversationActivity, List list) {
        this.activity = conversationActivity;
        this.apps = list;
    }

    @Override
    public void onClick(View view) {
        List<ConversationMessage> list = this.activity.messageAdapter.getForwardedMessages();
        this.messageIdsText = new StringBuilder();
        int i = 0;
        while (i < list.size()) {
            // A comma follows every id but the last, so ids 3, 8 and 15 give "3,8,15" and an empty
            // selection gives "".
            if (i < list.size() - 1) {
                this.messageIdsText.append(list.get(i).getMessage_id());
                this.messageIdsText.append(",");
            } else {
                this.messageIdsText.append(list.get(i).getMessage_id());
            }
            ++i;
        }
        Dialog dialog = new Dialog(this.activity);
        View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.mx_dialog_cm_saveto, null);
        ListView listView = (ListView)dialogView.findViewById(R.id.lv_dialog_saveto);
        ShareTargetAdapter shareTargetAdapter = new ShareTargetAdapter(this.activity, this.apps);
        listView.setAdapter(shareTargetAdapter);
        // The no-title feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Caps the dialog at 60% of the display height: with a 1920-pixel display the cap is 1152.
        // Negative values such as MATCH_PARENT or WRAP_CONTENT are below the cap and stay as they
        // are.
        layoutParams.height = layoutParams.height > (int)(display.getHeight() * 0.6) ? (int)(display.getHeight() * 0.6) : layoutParams.height;
        dialog.getWindow().setAttributes(layoutParams);
        listView.setOnItemClickListener(new SaveToItemClickListener(this, list, dialog));
        dialog.show();
    }
}
