package com.welbefen.kit.ui.chat;

import com.welbefen.kit.ui.circle.MXCircleActivity;

/**
 * The topics of one conversation, shown as the circle message list of that conversation (the
 * conversation id comes in the "conversation_id" extra).
 */
public class MXConversationTopicsActivity extends MXCircleActivity {

    @Override
    public boolean isConversationTopics() {
        return true;
    }

    @Override
    public int getConversationId() {
        return getIntent().getIntExtra("conversation_id", -1);
    }
}
