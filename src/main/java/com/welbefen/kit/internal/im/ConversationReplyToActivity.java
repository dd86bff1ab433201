/*
 * Shows one reply thread in a reduced conversation screen, started through start or startReply
 * with the conversation id, the tapped message and the replied-to id as extras. handleIntentData
 * reads those extras. onCreate then asks the server for the thread's message ids. applyReplyIds
 * takes each id from the local database, fetches any missing ones through fetchMissedReplies, and
 * hands the sorted result to showMessages. When the server returns no ids or fails, loadReplyChain
 * builds the thread from local data instead. rootMessageId is shared by the location jump, the
 * pending-message lookup and the reply draft, which finish saves and showMessages restores.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.longclickoptions.OptionsItemBean;
import com.welbefen.kit.ui.chat.ChatManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.CircleMessageApi;
import unnamed.ConversationParser;
import unnamed.EmojiUtils;
import unnamed.MessageCache;

/**
 * Reply-thread variant of the conversation screen; most overrides hide base-screen controls or
 * turn off base behaviour that does not apply to a single thread.
 */
public class ConversationReplyToActivity extends ConversationActivity {

    /**
     * Message passed in the intent, or null if that extra is absent; it is added to locally built
     * threads and becomes the pending message in single-message mode.
     */
    private ConversationMessage currentMessage;

    /**
     * Server id of the message being replied to, 0 if not given; it drives the server fetch, the
     * local fallback lookup and the scroll target in showMessages.
     */
    private int replyToMessageId;

    /**
     * Thread root id; it stays 0 until loadReplyConversation takes the first returned id or
     * loadReplyChain finds a root locally, and every lookup that uses it first checks that it is
     * greater than 0.
     */
    private int rootMessageId;

    /**
     * Single-message detail mode: hides forward, changes the title, removes the MORE option,
     * disables interaction and closes the screen when a chat starts.
     */
    private boolean onlyCurrentMessage;

    private CircleMessageApi circleMessageApi;

    private View forwardButton;

    private View locationButton;

    /**
     * Read from the intent, falling back to the field's current value.
     */
    private int conversationId;

    private ProgressBar loadingBar;

    public static final String EXTRA_CONVERSATION_ID = "conversation_id";

    public static final String EXTRA_REPLY_TO_MSG_ID = "reply_to_msg_id";

    public static final String EXTRA_CURRENT_MESSAGE = "current_message";

    public static final String EXTRA_ONLY_CURRENT_MESSAGE = "onlyCurrentMessage";

    /**
     * Opens the full thread view, never single-message mode.
     */
    public static void start(Context ctx, int conversationId, ConversationMessage current, int replyToMessageId) {
        startReply(ctx, conversationId, current, replyToMessageId, false);
    }

    /**
     * Packs the extras that handleIntentData reads back; the start-animation extra requests a
     * bottom-to-top entrance.
     */
    public static void startReply(Context ctx, int conversationId, ConversationMessage current, int replyToMessageId, boolean onlyCurrentMessage) {
        Intent intent = new Intent(ctx, ConversationReplyToActivity.class);
        intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        intent.putExtra(EXTRA_CURRENT_MESSAGE, current);
        intent.putExtra(EXTRA_REPLY_TO_MSG_ID, replyToMessageId);
        intent.putExtra(EXTRA_ONLY_CURRENT_MESSAGE, onlyCurrentMessage);
        intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
        ctx.startActivity(intent);
    }

    /**
     * Shows the reply header and wires its two buttons; the forward button is hidden in
     * single-message mode.
     */
    private void initReplyHeader() {
        findViewById(R.id.linearReplyHeader).setVisibility(View.VISIBLE);
        forwardButton = findViewById(R.id.btnForward);
        forwardButton.setVisibility(onlyCurrentMessage ? View.GONE : View.VISIBLE);
        locationButton = findViewById(R.id.btnLocation);
        forwardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forwardAllMessages();
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Takes the field at click time, so a root id set after the header was built is
                // still used.
                int rootId = rootMessageId;
                ConversationMessage message = ChatDatabase.getInstance(ConversationReplyToActivity.this).getLatestMessage(String.valueOf(rootId), currentUserId);
                // A root that is missing locally, has status 4 or is of revoked type cannot be
                // located; the toast wording depends on whether only one message is being shown.
                if (message == null || message.getStatus() == 4 || TextUtils.equals(message.getMessage_type(), "revoked_message")) {
                    if (onlyCurrentMessage) {
                        WBSysUtils.shortToast(ConversationReplyToActivity.this, getString(R.string.mx_message_local_not_exist));
                    } else {
                        WBSysUtils.shortToast(ConversationReplyToActivity.this, getString(R.string.mx_message_root_not_exist));
                    }
                } else {
                    showLocationMessage(message);
                }
            }
        });
        emptyViewStub.setVisibility(View.GONE);
    }

    /**
     * Broadcasts the message id and local sort id, limited to receivers holding the app signature
     * permission, then closes this screen 100 ms later on a Handler bound to the calling thread.
     */
    private void showLocationMessage(ConversationMessage message) {
        Intent intent = new Intent("com.welbefen.kit.message.location");
        intent.putExtra("locationMessageId", message.getId());
        intent.putExtra("locationMessageLocalSortId", message.getLocalSortId());
        sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    @Override
    protected void bindCeilingListener() {
        ceilingLayout.setVisibility(View.GONE);
    }

    /**
     * Forwards every shown message except those with status 4, revoked ones and ones without a
     * server id; for example, of five messages with one revoked and one whose id is 0, three are
     * forwarded.
     */
    private void forwardAllMessages() {
        List<ConversationMessage> forwardMessages = new ArrayList<ConversationMessage>();
        for (ConversationMessage m : messageList2) {
            if (m.getStatus() != 4 && m.getMessageMode() != ConversationMessage.Mode.REVOKED) {
                if (m.getMessage_id() != 0) {
                    forwardMessages.add(m);
                }
            }
        }
        // When nothing qualifies, a toast is shown and no confirmation appears.
        if (forwardMessages.isEmpty()) {
            WBSysUtils.shortToast(this, getString(R.string.mx_message_forward_is_null));
            return;
        }
        confirmForwardMessages(forwardMessages, true, 10);
    }

    /**
     * Server-first load: a non-empty "ids" array sets the root to its first element and goes to
     * applyReplyIds; null data, a missing or empty array, or a failure hide the loading bar and
     * use loadReplyChain instead.
     */
    private void loadReplyConversation() {
        loadingBar.setVisibility(View.VISIBLE);
        circleMessageApi.fetchReplyConversation(replyToMessageId, new WBViewCallBack(this) {

            @Override
            public void success(Object data) {
                if (data == null) {
                    loadingBar.setVisibility(View.GONE);
                    loadReplyChain();
                } else {
                    JSONObject object = (JSONObject) data;
                    JSONArray array = object.getJSONArray("ids");
                    if (array != null && !array.isEmpty()) {
                        List<Integer> ids = new ArrayList<Integer>();
                        // Ids are kept in server order, since later steps treat index 0 as the
                        // root.
                        for (int i = 0; i < array.size(); i++) {
                            ids.add(array.getIntValue(i));
                        }
                        rootMessageId = ids.get(0);
                        applyReplyIds(ids);
                    } else {
                        loadReplyChain();
                        loadingBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void failure(MXError error) {
                loadingBar.setVisibility(View.GONE);
                loadReplyChain();
            }
        });
    }

    /**
     * Local fallback that needs no network: if neither the replied-to message nor currentMessage
     * exists, nothing is shown.
     */
    private void loadReplyChain() {
        ConversationMessage message = ChatDatabase.getInstance(this).getLatestMessage(String.valueOf(replyToMessageId), currentUserId);
        if (message == null && currentMessage == null) {
            return;
        }
        if (message != null) {
            int rootId = message.getRootMessageId();
            // The replied-to message belongs to a thread, so the whole thread is read by root id.
            if (rootId > 0) {
                rootMessageId = rootId;
                List<ConversationMessage> data = ChatDatabase.getInstance(this).queryThreadMessages(message.getConversation_id(), currentUserId, rootId);
                // currentMessage is merged in only when it belongs to a different root, so it is
                // not listed twice; the list is then re-sorted with the messages' own ordering.
                if (currentMessage != null && currentMessage.getRootMessageId() != rootId) {
                    data.add(currentMessage);
                    Collections.sort(data, new Comparator<ConversationMessage>() {

                        @Override
                        public int compare(ConversationMessage t1, ConversationMessage t2) {
                            return t1.compareTo(t2);
                        }
                    });
                }
                if (!data.isEmpty()) {
                    showMessages(data);
                }
                return;
            }
            // No root id means the replied-to message starts the thread itself.
            rootId = message.getMessage_id();
            rootMessageId = rootId;
        }
        List<ConversationMessage> directs = new ArrayList<ConversationMessage>();
        if (message != null) {
            // Skips the database copy when it has the same server id as currentMessage; for
            // example, with both at id 7 the list holds only currentMessage.
            if (currentMessage == null || currentMessage.getMessage_id() != message.getMessage_id()) {
                directs.add(message);
            }
        }
        if (currentMessage != null) {
            directs.add(currentMessage);
        }
        showMessages(directs);
    }

    @Override
    protected ConversationMessage getPendingMessage() {
        if (rootMessageId > 0) {
            ConversationMessage message = ChatDatabase.getInstance(this).getLatestMessage(String.valueOf(rootMessageId), currentUserId);
            if (message != null) {
                return message;
            }
        }
        if (!messageList2.isEmpty()) {
            for (ConversationMessage one : messageList2) {
                if (one.getReplyMessagesCount() > 0) {
                    return one;
                }
            }
        }
        if (onlyCurrentMessage) {
            return currentMessage;
        }
        return null;
    }

    @Override
    protected void refreshConversation2() {
    }

    @Override
    protected void clearCachedMessages() {
    }

    @Override
    protected Set<OptionsItemBean> getMessageOptions(ConversationMessage message, Set<OptionsItemBean> options) {
        Set<OptionsItemBean> replyOptions = super.getMessageOptions(message, options);
        replyOptions.remove(OptionsItemBean.QUOTE);
        if (onlyCurrentMessage) {
            replyOptions.remove(OptionsItemBean.MORE);
        }
        return replyOptions;
    }

    @Override
    protected void onMessageSelected(ConversationMessage msg) {
        showLocationMessage(msg);
    }

    @Override
    protected void exitConversation() {
        finish();
    }

    @Override
    protected void onChatStart() {
        if (onlyCurrentMessage) {
            finish();
        }
    }

    @Override
    protected void onMessagesLoaded(List<ConversationMessage> list) {
        if (list != null && !list.isEmpty()) {
            for (ConversationMessage message : list) {
                message.setRootMessageId(0);
            }
        }
    }

    @Override
    protected boolean isReplyConversation() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingBar = (ProgressBar) findViewById(R.id.firstloading);
        initReplyHeader();
        circleMessageApi = new CircleMessageApi();
        messageListView.setOnScrollListener(null);
        messageAdapter.setReplyToConversation(true);
        loadReplyConversation();
        isAtBottom = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes through finish so the draft is saved; other keys return false without
        // calling the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        saveReplyDraft();
        super.finish();
    }

    private void saveReplyDraft() {
        // Trimmed input is stored under the root id even when it is empty, replacing any earlier
        // draft.
        String text = inputEditText.getText().toString().trim();
        ChatManager chatManager = MXUIEngine.getInstance().getChatManager();
        if (chatManager != null) {
            chatManager.addReplyDraft(rootMessageId, text);
        }
    }

    /**
     * Called from showMessages each time a thread is shown; emoji codes are formatted and the
     * cursor is moved to the end, while an empty draft clears the input.
     */
    private void restoreReplyDraft() {
        ChatManager chatManager = MXUIEngine.getInstance().getChatManager();
        if (chatManager != null) {
            String text = chatManager.getReplyDraft(rootMessageId);
            if (!TextUtils.isEmpty(text)) {
                inputEditText.setText(EmojiUtils.formatEmojiText(this, text, inputEditText.getTextSize(), true, true));
                inputEditText.setSelection(inputEditText.length());
            } else {
                inputEditText.setText("");
            }
        }
    }

    @Override
    protected void resetPendingScroll() {
        // Re-applies this screen's title bar after the base reset.
        super.resetPendingScroll();
        initTitleBar();
    }

    @Override
    protected boolean isInteractionDisabled() {
        return onlyCurrentMessage;
    }

    @Override
    protected void refreshExtraViews() {
    }

    @Override
    protected void setupScreenshotListener(Context ctx) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatSettings.getInstance().setQuery(ConversationReplyToActivity.class.getSimpleName());
        updateReplyViews();
    }

    @Override
    protected void loadMessageList() {
        // Nothing is scheduled until messages are in messageList2; otherwise the resolved message,
        // which may be null, is passed to the base scheduler.
        if (messageList2.isEmpty()) {
            return;
        }
        super.scheduleMessage(resolveReplyMessage());
    }

    /**
     * Same lookup order as getPendingMessage: stored root, first shown message with replies, then
     * currentMessage in single-message mode.
     */
    private ConversationMessage resolveReplyMessage() {
        if (rootMessageId > 0) {
            ConversationMessage message = ChatDatabase.getInstance(this).getLatestMessage(String.valueOf(rootMessageId), currentUserId);
            if (message != null) {
                return message;
            }
        }
        if (!messageList2.isEmpty()) {
            for (ConversationMessage conversationMessage : messageList2) {
                if (conversationMessage.getReplyMessagesCount() > 0) {
                    return conversationMessage;
                }
            }
        }
        if (onlyCurrentMessage) {
            return currentMessage;
        }
        return null;
    }

    private void updateReplyViews() {
        // Hides the action panel, quick operations, voice, attach and send controls, and lets the
        // send container shrink to its content.
        actionPanel.setVisibility(View.GONE);
        quickOperationView.setVisibility(View.GONE);
        voiceButton.setVisibility(View.GONE);
        attachButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        audioModeCloseView.setVisibility(View.VISIBLE);
        emptyViewStub.setVisibility(onlyCurrentMessage ? View.GONE : View.VISIBLE);
        forwardButton.setVisibility(onlyCurrentMessage ? View.GONE : View.VISIBLE);
        ViewGroup.LayoutParams params = sendContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        sendContainer.setLayoutParams(params);
        // The reply hint is set only when the user is not prohibited from speaking in the
        // conversation.
        if (!conversation.isMineProhibited()) {
            inputEditText.setHint(getString(R.string.mx_plx_input_reply_content));
        }
    }

    @Override
    protected void initTitleBar() {
        conversationCountView.setVisibility(View.GONE);
        if (conversation != null) {
            if (conversation.isMultiUser()) {
                emojiButton4.setVisibility(View.INVISIBLE);
            } else {
                emojiButton3.setVisibility(View.INVISIBLE);
            }
        } else {
            emojiButton4.setVisibility(View.GONE);
            emojiButton3.setVisibility(View.GONE);
        }
        if (onlyCurrentMessage) {
            titleView.setText(getString(R.string.mx_message_top_detail_title));
        } else {
            titleView.setText(getString(R.string.mx_conversation_reply_to_title));
        }
        callButton.setVisibility(View.GONE);
    }

    @Override
    protected void setForwardMode(Boolean normalHeader, int to) {
        super.setForwardMode(normalHeader, to);
        updateReplyViews();
        initTitleBar();
        forwardButton.setVisibility(normalHeader ? View.GONE : View.VISIBLE);
        locationButton.setVisibility(normalHeader ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void applyMultiUserInputState() {
        super.applyMultiUserInputState();
        if (!conversation.isMineProhibited()) {
            inputEditText.setHint(getString(R.string.mx_plx_input_reply_content));
        }
    }

    @Override
    protected void handleIntentData() {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        conversationId = getIntent().getIntExtra(EXTRA_CONVERSATION_ID, conversationId);
        conversation = ChatDatabase.getInstance(this).queryConversation(conversationId);
        replyToMessageId = getIntent().getIntExtra(EXTRA_REPLY_TO_MSG_ID, 0);
        onlyCurrentMessage = getIntent().getBooleanExtra(EXTRA_ONLY_CURRENT_MESSAGE, false);
        Serializable serializable = getIntent().getSerializableExtra(EXTRA_CURRENT_MESSAGE);
        if (serializable != null) {
            currentMessage = (ConversationMessage) serializable;
        }
    }

    /**
     * Shows the thread: it restores the draft, appends one extra message (a local one for a single
     * item, otherwise a remote one), replaces messageList and picks a scroll target.
     */
    private void showMessages(List<ConversationMessage> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        restoreReplyDraft();
        if (data.size() == 1) {
            data.add(createLocalMessage());
        } else {
            data.add(createRemoteMessage());
        }
        messageList.clear();
        messageList.addAll(data);
        int to = -1;
        // Finds the index of the replied-to message; for example, with ids [10, 11, 12] and
        // replyToMessageId 11, to becomes 1, and it stays -1 when interaction is disabled or
        // nothing matches.
        for (int i = 0; i < messageList.size(); i++) {
            if (!isInteractionDisabled()) {
                ConversationMessage nativeMessage = messageList.get(i);
                // Revoked messages without a text or placeholder mode are shown as empty text
                if (nativeMessage.getStatus() == 4 && nativeMessage.getMessageMode() != ConversationMessage.Mode.PLACE_HOLDER && nativeMessage.getMessageMode() != ConversationMessage.Mode.BIG_PLACE_HOLDER && nativeMessage.getMessageMode() != ConversationMessage.Mode.FULL_SCREEN_PLACE_HOLDER && nativeMessage.getMessageMode() != ConversationMessage.Mode.RECEIVE_TEXT && nativeMessage.getMessageMode() != ConversationMessage.Mode.SENDER_TEXT) {
                    nativeMessage.setMessage_type("text_message");
                    nativeMessage.setBody_text("");
                }
                if (nativeMessage.getMessage_id() == replyToMessageId) {
                    to = i;
                    break;
                }
            }
        }
        refreshMessageList();
        // Receives -1 when no target was found.
        scheduleTimerTask(to);
    }

    /**
     * Sends the ids as one comma-separated string, for example [10, 12, 15] becomes "10,12,15"; a
     * failure only hides the loading bar and shows nothing.
     */
    private void fetchMissedReplies(final int rootId, List<Integer> ids, final List<ConversationMessage> loadedMessages) {
        StringBuilder replies = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            replies.append(ids.get(i));
            if (i != ids.size() - 1) {
                replies.append(",");
            }
        }
        circleMessageApi.fetchMissedReplies(conversationId, replies.toString(), new WBViewCallBack(this) {

            @Override
            public void success(Object data) {
                loadingBar.setVisibility(View.GONE);
                handleFetchedMessages(rootId, data, loadedMessages);
            }

            @Override
            public void failure(MXError error) {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * For each returned item, the root only updates the stored reply count, while every other item
     * is marked with the root id and as a reply-only message, added to the list and stored in the
     * database.
     */
    private void handleFetchedMessages(int rootId, Object data, List<ConversationMessage> loadedMessages) {
        if (data != null) {
            JSONArray array = (JSONArray) ((JSONObject) data).get("items");
            if (array != null && !array.isEmpty()) {
                UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                // With no current user it returns without showing anything; the loading bar was
                // already hidden by the caller.
                if (account == null) {
                    return;
                }
                for (JSONObject object : (List<JSONObject>) (List<?>) array) {
                    ConversationMessage message = new ConversationParser(true).parseMessage(object, false);
                    if (rootId == message.getMessage_id()) {
                        ConversationMessage lastLatest = ChatDatabase.getInstance(ContextProvider.getContext()).getLatestMessage(String.valueOf(message.getMessage_id()), message.getCurrent_user_id());
                        // The count is raised only if the root exists locally and the server count
                        // is both positive and greater than the stored count, so the stored count
                        // never goes down.
                        if (lastLatest != null && message.getReplyMessagesCount() > lastLatest.getReplyMessagesCount() && message.getReplyMessagesCount() > 0) {
                            MessageCache.getInstance().updateMessage(message);
                            ChatDatabase.getInstance(ContextProvider.getContext()).updateReplyCount(lastLatest.getMessage_id(), message.getReplyMessagesCount(), account.getAccount_id());
                        }
                    } else {
                        message.setRootMessageId(rootId);
                        message.setOnlyReplyMessage(true);
                        loadedMessages.add(message);
                        ChatDatabase.getInstance(ContextProvider.getContext()).insertPushMessage(message, account.getAccount_id(), false);
                    }
                }
                Collections.sort(loadedMessages, new Comparator<ConversationMessage>() {

                    @Override
                    public int compare(ConversationMessage t1, ConversationMessage t2) {
                        return t1.compareTo(t2);
                    }
                });
                showMessages(loadedMessages);
                return;
            }
        }
        // Null data or an empty "items" array still shows the locally found messages.
        showMessages(loadedMessages);
    }

    /**
     * Splits the ids into messages already stored and ids still missing; the stored message at
     * index 0 is the root.
     */
    private void applyReplyIds(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            loadingBar.setVisibility(View.GONE);
            return;
        }
        List<ConversationMessage> loadedMessages = new ArrayList<ConversationMessage>();
        List<Integer> notLoadedIds = new ArrayList<Integer>();
        ConversationMessage openMessage = null;
        for (int i = 0; i < ids.size(); i++) {
            int id = ids.get(i);
            ConversationMessage message = ChatDatabase.getInstance(this).getLatestMessage(String.valueOf(id), currentUserId);
            if (message != null) {
                loadedMessages.add(message);
                if (i == 0) {
                    openMessage = message;
                }
            } else {
                notLoadedIds.add(id);
            }
        }
        if (!notLoadedIds.isEmpty()) {
            // The root is always sent with the missing ids so its reply count is refreshed too;
            // for example, ids [10, 11, 12] with 12 missing fetch "10,12".
            int last = ids.get(0);
            if (!notLoadedIds.contains(last)) {
                notLoadedIds.add(0, last);
            }
            fetchMissedReplies(ids.get(0), notLoadedIds, loadedMessages);
        } else {
            if (openMessage != null) {
                // Even when every id is stored, a root without status 4 whose reply count is below
                // the number of replies (for example, count 1 with three ids, since 1 < 2) is
                // fetched alone to update the count.
                if (openMessage.getStatus() != 4 && openMessage.getReplyMessagesCount() < ids.size() - 1) {
                    notLoadedIds.add(openMessage.getMessage_id());
                    fetchMissedReplies(ids.get(0), notLoadedIds, loadedMessages);
                    return;
                }
            }
            loadingBar.setVisibility(View.GONE);
            // Reached when nothing needs fetching; the loading bar is hidden and the stored
            // messages are shown.
            if (!loadedMessages.isEmpty()) {
                showMessages(loadedMessages);
            }
        }
    }
}
