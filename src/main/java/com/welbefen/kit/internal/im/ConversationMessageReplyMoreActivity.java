/*
 * Lists the quick replies to a message in a grid, taking them from the "message_replies" extra in
 * reverse order. Tapping a reply opens the sender's profile, and the title shows the reply count
 * when there is at least one reply.
 */
package com.welbefen.kit.internal.im;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.MessageRepliesInfo;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.MessageReplyAdapter2;

/**
 * Shows all quick replies of a conversation message in a grid.
 */
public class ConversationMessageReplyMoreActivity extends BaseActivity {

    private GridView replyGrid;

    private MessageReplyAdapter2 replyAdapter = null;

    /**
     * The adapter is given this list itself, so grid positions index into it directly.
     */
    private List<MessageRepliesInfo> replies = new ArrayList<MessageRepliesInfo>();

    /**
     * Opens the profile of the user who sent the clicked reply.
     */
    private void onReplyItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageRepliesInfo reply = replies.get(position);
        // Fails if the reply has no user id, since the boxed value is unboxed here.
        WBSysUtils.viewPersonInfo(this, reply.getUser_id().intValue());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_message_reply_more);

        replyGrid = (GridView) this.findViewById(R.id.gv_reply_list);
        TextView titleNmae = (TextView) this.findViewById(R.id.title_name);

        ImageButton backBtn = (ImageButton) this.findViewById(R.id.title_left_button);
        backBtn.setOnClickListener(view -> {
            finish();
        });

        @SuppressWarnings("unchecked")
        List<MessageRepliesInfo> dataSource = (List<MessageRepliesInfo>) getIntent().getSerializableExtra("message_replies");
        // Inserting each item at index 0 reverses the order, e.g. [A, B, C] becomes [C, B, A].
        replies.clear();
        if (dataSource != null) {
            for (int i = 0; i < dataSource.size(); i++) {
                replies.add(0, dataSource.get(i));
            }
        }

        replyAdapter = new MessageReplyAdapter2(this, replies);
        replyGrid.setAdapter(replyAdapter);
        replyGrid.setOnItemClickListener((parent, view, position, id) -> {
            onReplyItemClick(parent, view, position, id);
        });

        // With no replies the title keeps the text from the layout.
        if (replies != null && replies.size() != 0) {
            titleNmae.setText(String.format(getString(R.string.mx_conversation_quick_reply_count), new Object[]{Integer.valueOf(replies.size())}));
        }

    }

}
