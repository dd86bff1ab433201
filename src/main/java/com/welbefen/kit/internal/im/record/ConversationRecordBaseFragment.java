/*
 * Supplies message actions shared by the conversation record fragments and leaves
 * refreshSearchParams to each subclass. openConversationAt positions a conversation on a message
 * and opens ConversationActivity. favoriteMessage bookmarks through MessageCollectionApi, and
 * forwardMessage hands the message to ConversationSelecterActivity.
 */
package com.welbefen.kit.internal.im.record;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import java.util.ArrayList;

import unnamed.MessageCollectionApi;

public abstract class ConversationRecordBaseFragment extends Fragment {

    /**
     * In the record-all fragment this reloads the filter views from the shared parameters and
     * searches again.
     */
    abstract void refreshSearchParams();

    /**
     * Does nothing if either argument is null. Otherwise it changes the passed conversation to sit
     * at the message's local sort id as a search result, then starts ConversationActivity with it.
     */
    protected void openConversationAt(Conversation conversation, ConversationMessage message) {
        if (message == null) {
            return;
        }
        if (conversation == null) {
            return;
        }
        conversation.setLast_msg_row_local_sort_id(message.getLocalSortId());
        conversation.setSearchResult(true);
        Intent i = new Intent(getContext(), ConversationActivity.class);
        WBSysUtils.handleUnreadMessage(getContext(), conversation, i);
        i.putExtra("conversation_object", conversation);
        getContext().startActivity(i);
    }

    protected void favoriteMessage(ConversationMessage message) {
        MessageCollectionApi msgCollectionApi = new MessageCollectionApi();
        // The callback is given a warning title and in-progress text from resources, and on
        // success a toast confirms the bookmark.
        msgCollectionApi.collectMessage(message.getMessage_id(), new WBViewCallBack(getContext(), true, getContext().getString(R.string.mx_warning_dialog_title), getContext().getString(R.string.mx_warning_dialog_in_progress)) {

            @Override
            public void success(Object returnValue) {
                WBSysUtils.toast(getContext(), R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
            }
        });
    }

    protected void forwardMessage(ConversationMessage message) {
        // The single message goes into an ArrayList so it can be stored as a Serializable under
        // forward_messages. The selector opens in single-choice mode.
        ArrayList<ConversationMessage> messages = new ArrayList<>();
        messages.add(message);

        Intent intent = new Intent(getContext(), ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 5);
        intent.putExtra("ismultichoice", false);
        Bundle bundle = new Bundle();
        bundle.putSerializable("forward_messages", messages);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }
}
