/*
 * Turns a shared list of chat messages into list rows and tracks which of them the user has ticked
 * for forwarding. getItemViewType maps each message mode to one of 37 row type ids. getView uses
 * that id to get a view holder, either building it on a fresh row (from the message interceptor,
 * or directly for the three placeholder types) and storing it as the row tag, or reading it back
 * from a recycled row; it then binds the message by its mode. Tick changes from rows flow through
 * updateForwardState, which writes the flag into the message, redraws the list and informs the
 * ForwardListener. One voice engine, created in the constructor, is shared by every voice row and
 * moved forward by autoPlayNextVoice, while redraws requested off the UI thread are posted to a
 * main-looper Handler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.ui.chat.MXChatMessageInterceptor;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;
import com.welbefen.kit.ui.chat.vh.AlonePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleMultiViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleSingleViewHolder;
import com.welbefen.kit.ui.chat.vh.NotificationMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.RevokedMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.SystemMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveCardViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveCompositeViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveFileViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveGraphViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveImageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveNoFileViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceivePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveTextViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveUnknownViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVoiceViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendCardViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendCompositeViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendFileViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendGraphViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendImageViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendNoFileViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendPluginViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendTextViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendUnknownViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVoiceViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Every setter here only stores a value and none of them triggers a redraw, so a caller follows a
 * change with notifyDataSetChanged or refreshOnMainThread before it can show.
 */
public class ConversationMessageAdapter extends BaseAdapter {
    /**
     * Used to build each row view, passed to every holder's init, and handed to
     * ChatMessageUtils.isRevokedMessage when a row type is chosen.
     */
    private Context context;

    /**
     * Held by reference: the caller's list is the adapter's data, and updateForwardState writes
     * forward flags straight into its elements. Holders receive the whole list plus a position, so
     * any add or remove must be followed by a refresh before the list is drawn again.
     */
    private List<ConversationMessage> messages;
    /**
     * Pushed into holders on every bind, so a change shows after the next refresh; the constructor
     * starts it at false.
     */
    private boolean needSenderName;
    /**
     * Read only when NOTIFICATION rows are bound, where it goes to the holder's init alongside the
     * row position.
     */
    private int selectedPosition;
    /**
     * Copied into holders only when a row is created; getLargeConversation returns it unchanged.
     */
    private boolean largeConversation;

    /**
     * Create-time flag given to every holder type, placeholders included, except the two text-only
     * types 33 and 34.
     */
    private boolean ocuConversation;
    /**
     * Bind-time count handed to the text, voice, image, video, share link, file, no-file, plugin
     * and graph holders; card, composite, unknown and combine-forward rows do not receive it.
     */
    private int personCountExcludeSent;
    /**
     * Replaced in the constructor by a controller that points back at this adapter. The same
     * instance goes to every voice row at bind time, so play state is shared across rows.
     */
    private PlayVoiceEngine playVoiceEngine = null;
    /**
     * Null until setEventHandler is called. Most binds hand it to the holder, so rows bound
     * earlier keep null until their next bind.
     */
    private Handler eventHandler;
    /**
     * Final and tied to the main looper, so the Runnables posted by refreshOnMainThread and
     * onMessageChanged run on the UI thread, whatever thread posts them.
     */
    private final android.os.Handler mainHandler;
    /**
     * Null until setMessageInterceptor is called. It supplies the holder for every non-placeholder
     * row type in getView.
     */
    private MXChatMessageInterceptor messageInterceptor = null;
    /**
     * A Boolean object that defaults to false, and setImgbtnVisible can store null in it.
     * getImgbtnVisible maps null to false, while getView passes the field itself to holder init
     * and to the setImgbtnView calls.
     */
    private Boolean imgbtnVisible = false;
    private int itemCounter = 0;
    /**
     * Bind-time flag given to the holders that also receive the person count, and to both
     * combine-forward holders.
     */
    private boolean groupCreator;
    /**
     * Bind-time flag set on every bound holder except system rows and revoked messages that are
     * shown as text in reply mode.
     */
    private boolean previewUI;
    /**
     * Create-time id given to most holders. Received video, system, article, notification,
     * revoked, the small and big placeholders, and the text-only types 33 and 34 do not get it.
     */
    private int directToUserId;
    /**
     * When true, most sent-side rows call reLoadAvatarUrl before their init or bind call, and they
     * do so again each time the row is bound.
     */
    private boolean reloadAvatarEnabled = false;
    /**
     * Cap on how many messages may be ticked. The default of -1, and any value of 0 or below,
     * means no cap in updateForwardState.
     */
    private int forwardLimit = -1;
    /**
     * Bind-time flag passed only to the two regular text holders, types 3 and 4.
     */
    private boolean hasUpComingAuthority;
    /**
     * Moves revoked messages, and SYSTEM messages that ChatMessageUtils reports as revoked, to the
     * text-only row types 33 and 34. getView reads it again at bind time to pick the matching
     * holder, and most holders also receive a copy when they are created.
     */
    private boolean replyToConversation = false;
    /**
     * Create-time flag given only to the two regular text holders.
     */
    private boolean hideReplyView = false;
    /**
     * Create-time flag; every non-placeholder type except the article and composite types receives
     * it.
     */
    private boolean topDetailConversation = false;

    /**
     * Only context and messages come from the caller. Every other setting starts at its field
     * default and is changed afterwards through the setters.
     */
    public ConversationMessageAdapter(Context context, List<ConversationMessage> messages) {
        this.needSenderName = false;
        this.context = context;
        this.messages = messages;
        // The engine receives this adapter. setEventHandler later casts the field back to
        // VoicePlaybackController, which relies on this assignment.
        this.playVoiceEngine = new VoicePlaybackController();
        ((VoicePlaybackController) this.playVoiceEngine).setAdapter(this);
        // Bound explicitly to the main Looper rather than to the constructing thread's Looper, so
        // posted redraws land on the UI thread.
        this.mainHandler = new android.os.Handler(Looper.getMainLooper());
    }

    /**
     * Handles a tick change coming from a row's selection listener. The cap is checked against the
     * count before the change: with a limit of 3 and 3 already ticked, a TRUE request returns at
     * once with no redraw and no listener call, while a FALSE request still goes through so the
     * user can untick. A non-null value is written into the message and the whole list is redrawn;
     * null writes nothing but still notifies the listener.
     */
    private void updateForwardState(int position, Boolean isForward) {
        List<ConversationMessage> selectedMessages = getForwardedMessages();
        // With a limit of 3 and 2 messages ticked, 2 >= 3 is false, so the third tick is allowed;
        // the fourth then sees 3 >= 3 and is refused.
        if (forwardLimit > 0 && selectedMessages.size() >= forwardLimit) {
            if (Boolean.TRUE.equals(isForward)) {
                return;
            }
        }
        if (isForward != null) {
            messages.get(position).setForward(isForward);
            notifyDataSetChanged();
        }
        // The message flag is already written by this point, so a missing listener only skips the
        // callbacks, not the change itself.
        if (listener == null) {
            return;
        }
        // A null request is reported to the listener as false.
        listener.onForwardChanged(position, isForward == null ? false : isForward);
        // Counted again after the write so hasSelection reflects the new state: unticking the only
        // ticked message reports false.
        selectedMessages = getForwardedMessages();
        listener.onForwardSelectionChanged(selectedMessages == null || selectedMessages.size() == 0 ? false : true);
    }

    /**
     * Read on each bind of sent-side rows; while it is true, avatars of those rows reload every
     * time they are bound.
     */
    public void setReloadAvatarEnabled(boolean reloadAvatarEnabled) {
        this.reloadAvatarEnabled = reloadAvatarEnabled;
    }

    public boolean getLargeConversation() {
        return this.largeConversation;
    }

    /**
     * Changing this alters the row type getItemViewType gives revoked messages from the next
     * refresh on, and which holder getView binds them with. Rows already created keep the reply
     * flag they were built with.
     */
    public void setReplyToConversation(boolean flag) {
        this.replyToConversation = flag;
    }

    /**
     * Delegates to the shared engine, whose state the voice rows and setVoicePlaying also change.
     */
    public boolean isVoicePlaying() {
        return this.playVoiceEngine.isPlaying();
    }

    /**
     * Create-time only: rows already built keep the old value.
     */
    public void setTopDetailConversation(boolean flag) {
        this.topDetailConversation = flag;
    }

    /**
     * Maps a null stored value to false; getView does not go through this getter.
     */
    public boolean getImgbtnVisible() {
        return this.imgbtnVisible != null ? this.imgbtnVisible : false;
    }

    /**
     * Starts the next unheard received voice after the one the engine last played. The walk runs
     * from the top: indices up to the engine's playing position are skipped, and the first
     * RECEIVE_VOICE past it ends the walk. That voice is played if it is a new voice message;
     * otherwise only the background play flag is cleared. Example: with playing position 2 in a
     * list of 6, where index 3 is a sent voice and index 4 a new received voice, index 4 is played
     * and its id stored. If nothing qualifies, the flag is cleared at the last index; an empty
     * list does nothing.
     */
    public void autoPlayNextVoice() {
        ConversationMessage message;
        for (int i = 0; i < messages.size(); i++) {
            message = messages.get(i);
            // When the engine does not ask for looping, the first pass clears the background flag
            // and leaves the loop, so nothing is played.
            if ((playVoiceEngine.isNeedLoop())) {
                // Positions at or before the one just played are passed over. With the playing
                // position at the last index, every step is skipped and the flag is cleared when
                // the end is reached.
                if (i <= playVoiceEngine.getPlayingVoicePosition()) {
                    if (i + 1 == messages.size()) AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
                    continue;
                }
                // Only received voices stop the walk; sent voices and other modes fall through to
                // the end-of-list check below.
                if (message.getMessageMode() == ConversationMessage.Mode.RECEIVE_VOICE) {
                    if (message.isNewVoiceMessage()) {
                        if (message.isNewVoiceMessage()) {
                            // The engine is given the position first and then the message id, so
                            // both refer to the same message.
                            this.playVoiceEngine.playVoice(i);
                            playVoiceEngine.setPlayingVoiceMessageId(message.getMessage_id());
                        }
                        // Playing the final message leaves nothing to chain to, so the flag is
                        // cleared even though playback has started.
                        if (i + 1 == messages.size()) AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
                    } else {
                        // An already-heard received voice ends the chain: the flag is cleared and
                        // nothing is played, even if newer unheard voices follow it.
                        AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
                    }
                    break;
                }
                // Reached on each step that is not a received voice; only at the last index does
                // it clear the flag.
                if (i + 1 == messages.size()) AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
            } else {
                AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
                break;
            }
        }
    }

    /**
     * Lets code on any thread request a redraw. notifyDataSetChanged runs later on the UI thread,
     * after the task currently running there, not before this method returns.
     */
    public void refreshOnMainThread() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Must run after the constructor has installed the controller, and before rows are bound if
     * they are to receive a non-null handler. The same handler goes to the engine here and to the
     * holders on each bind.
     */
    public void setEventHandler(Handler eventHandler) {
        this.eventHandler = eventHandler;
        ((VoicePlaybackController) this.playVoiceEngine).setHandler(this.eventHandler);
    }

    /**
     * Neither argument is read; any change posts the same full redraw as refreshOnMainThread.
     */
    public void onMessageChanged(final ConversationMessage cm, final MessageExtra messageExtra) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Must be set before the first non-placeholder row is drawn. Replacing it later affects only
     * rows created afterwards, since recycled rows keep the holders they were made with.
     */
    public void setMessageInterceptor(MXChatMessageInterceptor val) {
        messageInterceptor = val;
    }

    /**
     * Accepts null. The new value reaches rows at their next bind, where it is passed to holder
     * init and to the tick view call.
     */
    public void setImgbtnVisible(Boolean visible) {
        this.imgbtnVisible = visible;
    }

    /**
     * One row per message, placeholders included.
     */
    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * Returns the ConversationMessage element from the list itself.
     */
    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    /**
     * The row position doubles as its id, so an id names a different message once items are
     * inserted or removed above it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Gives each message mode a fixed type id in 0..36. Sent and received variants of the same
     * kind get separate ids, and emoji shares its id with image on each side. Every value returned
     * must stay below getViewTypeCount, because the list view keeps a recycle bin for each type.
     */
    @Override
    public int getItemViewType(int position) {
        ConversationMessage cm = messages.get(position);
        switch (cm.getMessageMode()) {
            case PLACE_HOLDER:
                return 20;
            case BIG_PLACE_HOLDER:
                return 21;
            case FULL_SCREEN_PLACE_HOLDER:
                return 28;
            case ARTICLE_SINGLE:
                return 1;
            case ARTICLE_MULTI:
                return 2;
            // Emoji and image share one type per side, and getView binds both with the image
            // holder.
            case SEND_EMOJI:
            case SENDER_IMAGE:
                return 8;
            case RECEIVE_EMOJI:
            case RECEIVE_IMAGE:
                return 7;
            case SENDER_TEXT:
                return 4;
            case RECEIVE_TEXT:
                return 3;
            case SENDER_VOICE:
                return 6;
            case RECEIVE_VOICE:
                return 5;
            case SENDER_VIDEO:
                return 10;
            case RECEIVE_VIDEO:
                return 9;
            case SENDER_SHARE_LINK:
                return 12;
            case RECEIVE_SHARE_LINK:
                return 11;
            case SENDER_FILE:
                return 14;
            case RECEIVE_FILE:
                return 13;
            case SENDER_NO_FILE:
                return 23;
            case RECEIVE_NO_FILE:
                return 22;
            case SENDER_PLUGIN:
                return 16;
            case RECEIVE_PLUGIN:
                return 15;
            case ALONE_PLUGIN:
                return 17;
            case REVOKED:
                // 34 and 33 show the message as plain text (sent / received)
                if (replyToConversation) {
                    // A revoked message counts as sent when its sender id equals the current user
                    // id stored on the message. Example: sender 7 with current user 7 gives 34;
                    // sender 5 with current user 7 gives 33.
                    if (cm.getSender_id() == cm.getCurrent_user_id()) {
                        return 34;
                    } else {
                        return 33;
                    }
                }
                // Outside reply mode every revoked message, sent or received, uses the single
                // revoked layout.
                return 19;
            case NOTIFICATION:
                return 18;
            case SEND_COMBINE_FORWARD:
                return 24;
            case RECEIVE_COMBINE_FORWARD:
                return 25;
            case RECEIVE_UNKNOW:
                return 26;
            case SENDER_UNKNOW:
                return 27;
            case RECEIVE_CARD:
                return 29;
            case SEND_CARD:
                return 30;
            case SENDER_GRAPH:
                return 31;
            case RECEIVE_GRAPH:
                return 32;
            case RECEIVE_COMPOSITE:
                return 35;
            case SEND_COMPOSITE:
                return 36;
        }
        // Reached by modes the switch does not list, SYSTEM among them. This applies the same
        // revoked split to those modes and otherwise falls back to type 0, the system row.
        if (replyToConversation && ChatMessageUtils.isRevokedMessage(context, cm)) {
            if (cm.getSender_id() == cm.getCurrent_user_id()) {
                return 34;
            } else {
                return 33;
            }
        }
        return 0;
    }

    /**
     * Must be one more than the largest id getItemViewType returns, which is 36; adding a row type
     * means raising this count too.
     */
    @Override
    public int getViewTypeCount() {
        return 37;
    }

    /**
     * Each call runs in three steps. First, the row type picks a holder, which is built fresh and
     * stored as the row tag when no recycled view is offered, or else read back from that tag.
     * Second, the message mode picks which holder to bind. Third, the row view is returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root = convertView;
        ConversationMessage cm = messages.get(position);
        // The creation and recycling switches go by this id, while binding goes by the mode. The
        // two agree because each mode maps to one id, except revoked ones, where both paths apply
        // the same replyToConversation and sender test.
        int viewType = getItemViewType(position);

        // Locals for every holder kind. One call fills one of them, plus its selectable view
        // further down where the type has one, and the rest stay null.
        ReceiveTextViewHolder receiveTextViewHolder = null;
        SendTextViewHolder sendTextViewHolder = null;
        ReceiveVoiceViewHolder receiveVoiceViewHolder = null;
        SendVoiceViewHolder sendVoiceViewHolder = null;
        ReceiveImageViewHolder receiveImageViewHolder = null;
        SendImageViewHolder sendImageViewHolder = null;
        ReceiveVideoViewHolder receiveVideoViewHolder = null;
        SendVideoViewHolder sendVideoViewHolder = null;
        ReceiveShareLinkViewHolder receiveShareLinkViewHolder = null;
        SendShareLinkViewHolder sendShareLinkViewHolder = null;
        ReceiveFileViewHolder receiveFileViewHolder = null;
        SendFileViewHolder sendFileViewHolder = null;
        ReceiveNoFileViewHolder receiveNoFileViewHolder = null;
        SendNoFileViewHolder sendNoFileViewHolder = null;
        ReceivePluginViewHolder receivePluginViewHolder = null;
        SendPluginViewHolder sendPluginViewHolder = null;
        AlonePluginViewHolder alonePluginViewHolder = null;
        RevokedMessageViewHolder revokedMessageViewHolder = null;
        NotificationMessageViewHolder notificationMessageViewHolder = null;
        CombineForwardMessageView sendCombineForwardViewHolder = null;
        CombineForwardItemView receiveCombineForwardViewHolder = null;
        ReceiveUnknownViewHolder receiveUnknownViewHolder = null;
        SendUnknownViewHolder sendUnknownViewHolder = null;
        PlaceHolderViewHolder placeHolderViewHolder = null;
        BigPlaceHolderViewHolder bigPlaceHolderViewHolder = null;
        FullScreenPlaceHolderViewHolder fullScreenPlaceHolderViewHolder = null;
        ArticleSingleViewHolder articleSingleViewHolder = null;
        ArticleMultiViewHolder articleMultiViewHolder = null;
        SystemMessageViewHolder systemMessageViewHolder = null;

        // Second views of the same holder objects, through the types that expose
        // setOnSelectedListener and setImgbtnView. Each cast throws ClassCastException if the
        // interceptor's holder is not of that type.
        FromMessageViewHolder receiveTextSelectable = null;
        OutgoingTextViewHolder sendTextSelectable = null;
        ReceiveVoiceSelectable receiveVoiceSelectable = null;
        SendVoiceSelectable sendVoiceSelectable = null;
        ReceiveImageSelectable receiveImageSelectable = null;
        SendPictureViewHolder sendImageSelectable = null;
        ReceiveVideoSelectable receiveVideoSelectable = null;
        SentVideoMessageViewHolder sendVideoSelectable = null;
        ReceiveAppMsgViewHolder receiveShareLinkSelectable = null;
        ShareLinkMessageViewHolder sendShareLinkSelectable = null;
        ReceiveFileSelectable receiveFileSelectable = null;
        SendFileSelectable sendFileSelectable = null;
        ReceiveNoFileMessageViewHolder receiveNoFileSelectable = null;
        FileSendViewHolder sendNoFileSelectable = null;
        ReceivePluginSelectable receivePluginSelectable = null;
        IncomingPluginViewHolder sendPluginSelectable = null;
        AlonePluginSelectable alonePluginSelectable = null;

        SendCardViewHolder sendCardViewHolder = null;
        ReceiveCardViewHolder receiveCardViewHolder = null;
        SendGraphViewHolder sendGraphViewHolder = null;
        GraphMessageViewHolder sendGraphSelectable = null;
        ReceiveGraphViewHolder receiveGraphViewHolder = null;
        ReceiveGraphMessageViewHolder receiveGraphSelectable = null;
        SendCompositeViewHolder sendCompositeViewHolder = null;
        ReceiveCompositeViewHolder receiveCompositeViewHolder = null;

        // Flags passed here (OCU, large, direct-to user, reply-to, top-detail, hide-reply) are set
        // only when a row is first built. A recycled row keeps the values from its creation, so
        // later changes to those adapter fields reach only rows built afterwards.
        // messageInterceptor must be set before the first row of any type except the placeholders
        // 20, 21 and 28, and each getter must return the concrete class it is assigned to.
        if (root == null) {
            // Each case gets a new holder, sets the create-time flags on it, lets it inflate its
            // view with createCurrentView, and stores the holder as the tag so a recycled row can
            // find it again.
            switch (viewType) {
                case 0:
                    systemMessageViewHolder = messageInterceptor.getSystemMessageViewHolder();
                    systemMessageViewHolder.setOCUConversation(ocuConversation);
                    systemMessageViewHolder.setLargeConversation(this.largeConversation);
                    systemMessageViewHolder.setReplyToConversation(this.replyToConversation);
                    systemMessageViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = systemMessageViewHolder.createCurrentView(context);
                    // The tag is the only link from a recycled view back to its holder; the
                    // recycled branch below casts it by the same type id.
                    root.setTag(systemMessageViewHolder);
                    break;
                case 1:
                    articleSingleViewHolder = messageInterceptor.getArticleSingleViewHolder();
                    articleSingleViewHolder.setOCUConversation(ocuConversation);
                    articleSingleViewHolder.setLargeConversation(this.largeConversation);
                    root = articleSingleViewHolder.createCurrentView(context);
                    root.setTag(articleSingleViewHolder);
                    break;
                case 2:
                    articleMultiViewHolder = messageInterceptor.getArticleMultiViewHolder();
                    articleMultiViewHolder.setOCUConversation(ocuConversation);
                    articleMultiViewHolder.setLargeConversation(this.largeConversation);
                    root = articleMultiViewHolder.createCurrentView(context);
                    root.setTag(articleMultiViewHolder);
                    break;
                case 3:
                    // Of all row types, only the regular text holders, here and in case 4, take
                    // hideReplyView.
                    receiveTextViewHolder = messageInterceptor
                            .getReceiveTextViewHolder();
                    receiveTextViewHolder.setOCUConversation(ocuConversation);
                    receiveTextViewHolder.setLargeConversation(this.largeConversation);
                    receiveTextViewHolder.setDirect_to_user_id(this.directToUserId);
                    receiveTextViewHolder.setHideReplyView(this.hideReplyView);
                    receiveTextViewHolder.setReplyToConversation(this.replyToConversation);
                    receiveTextViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = receiveTextViewHolder.createCurrentView(context);
                    root.setTag(receiveTextViewHolder);
                    break;
                case 4:
                    sendTextViewHolder = messageInterceptor.getSendTextViewHolder();
                    sendTextViewHolder.setOCUConversation(ocuConversation);
                    sendTextViewHolder.setLargeConversation(this.largeConversation);
                    sendTextViewHolder.setDirect_to_user_id(this.directToUserId);
                    sendTextViewHolder.setHideReplyView(this.hideReplyView);
                    sendTextViewHolder.setReplyToConversation(this.replyToConversation);
                    sendTextViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = sendTextViewHolder.createCurrentView(context);
                    root.setTag(sendTextViewHolder);
                    break;

                case 5:
                    receiveVoiceViewHolder = messageInterceptor
                            .getReceiveVoiceViewHolder();
                    receiveVoiceViewHolder.setOCUConversation(ocuConversation);
                    receiveVoiceViewHolder.setLargeConversation(this.largeConversation);
                    receiveVoiceViewHolder.setDirect_to_user_id(this.directToUserId);
                    receiveVoiceViewHolder.setReplyToConversation(this.replyToConversation);
                    receiveVoiceViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = receiveVoiceViewHolder.createCurrentView(context);
                    root.setTag(receiveVoiceViewHolder);
                    break;

                case 6:
                    sendVoiceViewHolder = messageInterceptor.getSendVoiceViewHolder();
                    sendVoiceViewHolder.setOCUConversation(ocuConversation);
                    sendVoiceViewHolder.setLargeConversation(this.largeConversation);
                    sendVoiceViewHolder.setDirect_to_user_id(this.directToUserId);
                    sendVoiceViewHolder.setReplyToConversation(this.replyToConversation);
                    sendVoiceViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = sendVoiceViewHolder.createCurrentView(context);
                    root.setTag(sendVoiceViewHolder);
                    break;

                case 7:
                    receiveImageViewHolder = messageInterceptor
                            .getReceiveImageViewHolder();
                    receiveImageViewHolder.setOCUConversation(ocuConversation);
                    receiveImageViewHolder.setLargeConversation(this.largeConversation);
                    receiveImageViewHolder.setDirect_to_user_id(this.directToUserId);
                    receiveImageViewHolder.setReplyToConversation(this.replyToConversation);
                    receiveImageViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = receiveImageViewHolder.createCurrentView(context);
                    root.setTag(receiveImageViewHolder);
                    break;

                case 8:
                    sendImageViewHolder = messageInterceptor.getSendImageViewHolder();
                    sendImageViewHolder.setOCUConversation(ocuConversation);
                    sendImageViewHolder.setLargeConversation(this.largeConversation);
                    sendImageViewHolder.setDirect_to_user_id(this.directToUserId);
                    sendImageViewHolder.setReplyToConversation(this.replyToConversation);
                    sendImageViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = sendImageViewHolder.createCurrentView(context);
                    root.setTag(sendImageViewHolder);
                    break;

                case 9:
                    // Unlike the send side in case 10, the received video holder is not given the
                    // direct-to user id.
                    receiveVideoViewHolder = messageInterceptor
                            .getReceiveVideoViewHolder();
                    receiveVideoViewHolder.setOCUConversation(ocuConversation);
                    receiveVideoViewHolder.setLargeConversation(this.largeConversation);
                    receiveVideoViewHolder.setReplyToConversation(this.replyToConversation);
                    receiveVideoViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = receiveVideoViewHolder.createCurrentView(context);
                    root.setTag(receiveVideoViewHolder);
                    break;

                case 10:
                    sendVideoViewHolder = messageInterceptor.getSendVideoViewHolder();
                    sendVideoViewHolder.setOCUConversation(ocuConversation);
                    sendVideoViewHolder.setLargeConversation(this.largeConversation);
                    sendVideoViewHolder.setDirect_to_user_id(this.directToUserId);
                    sendVideoViewHolder.setReplyToConversation(this.replyToConversation);
                    sendVideoViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = sendVideoViewHolder.createCurrentView(context);
                    root.setTag(sendVideoViewHolder);
                    break;

                case 11:
                    receiveShareLinkViewHolder =
                            messageInterceptor.getReceiveShareLinkViewHolder();
                    receiveShareLinkViewHolder.setOCUConversation(ocuConversation);
                    receiveShareLinkViewHolder.setLargeConversation(this.largeConversation);
                    receiveShareLinkViewHolder.setDirect_to_user_id(this.directToUserId);
                    receiveShareLinkViewHolder.setReplyToConversation(this.replyToConversation);
                    receiveShareLinkViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = receiveShareLinkViewHolder.createCurrentView(context);
                    root.setTag(receiveShareLinkViewHolder);
                    break;

                case 12:
                    sendShareLinkViewHolder =
                            messageInterceptor.getSendShareLinkViewHolder();
                    sendShareLinkViewHolder.setOCUConversation(ocuConversation);
                    sendShareLinkViewHolder.setLargeConversation(this.largeConversation);
                    sendShareLinkViewHolder.setDirect_to_user_id(this.directToUserId);
                    sendShareLinkViewHolder.setReplyToConversation(this.replyToConversation);
                    sendShareLinkViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = sendShareLinkViewHolder.createCurrentView(context);
                    root.setTag(sendShareLinkViewHolder);
                    break;

                case 13:
                    receiveFileViewHolder = messageInterceptor
                            .getReceiveFileViewHolder();
                    receiveFileViewHolder.setOCUConversation(ocuConversation);
                    receiveFileViewHolder.setLargeConversation(this.largeConversation);
                    receiveFileViewHolder.setDirect_to_user_id(this.directToUserId);
                    receiveFileViewHolder.setReplyToConversation(this.replyToConversation);
                    receiveFileViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = receiveFileViewHolder.createCurrentView(context);
                    root.setTag(receiveFileViewHolder);
                    break;

                case 14:
                    sendFileViewHolder = messageInterceptor.getSendFileViewHolder();
                    sendFileViewHolder.setOCUConversation(ocuConversation);
                    sendFileViewHolder.setLargeConversation(this.largeConversation);
                    sendFileViewHolder.setDirect_to_user_id(this.directToUserId);
                    sendFileViewHolder.setReplyToConversation(this.replyToConversation);
                    sendFileViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = sendFileViewHolder.createCurrentView(context);
                    root.setTag(sendFileViewHolder);
                    break;

                case 22:
                    receiveNoFileViewHolder =
                            messageInterceptor.getReceiveNoFileViewHolder();
                    receiveNoFileViewHolder.setOCUConversation(ocuConversation);
                    receiveNoFileViewHolder.setLargeConversation(this.largeConversation);
                    receiveNoFileViewHolder.setDirect_to_user_id(this.directToUserId);
                    receiveNoFileViewHolder.setReplyToConversation(this.replyToConversation);
                    receiveNoFileViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = receiveNoFileViewHolder.createCurrentView(context);
                    root.setTag(receiveNoFileViewHolder);
                    break;

                case 23:
                    sendNoFileViewHolder = messageInterceptor.getSendNoFileViewHolder();
                    sendNoFileViewHolder.setOCUConversation(ocuConversation);
                    sendNoFileViewHolder.setLargeConversation(this.largeConversation);
                    sendNoFileViewHolder.setDirect_to_user_id(this.directToUserId);
                    sendNoFileViewHolder.setReplyToConversation(this.replyToConversation);
                    sendNoFileViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = sendNoFileViewHolder.createCurrentView(context);
                    root.setTag(sendNoFileViewHolder);
                    break;

                case 15:
                    receivePluginViewHolder = messageInterceptor
                            .getReceivePluginViewHolder();
                    receivePluginViewHolder.setOCUConversation(ocuConversation);
                    receivePluginViewHolder.setLargeConversation(this.largeConversation);
                    receivePluginViewHolder.setDirect_to_user_id(this.directToUserId);
                    receivePluginViewHolder.setReplyToConversation(this.replyToConversation);
                    receivePluginViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = receivePluginViewHolder.createCurrentView(context);
                    root.setTag(receivePluginViewHolder);
                    break;

                case 16:
                    sendPluginViewHolder = messageInterceptor.getSendPluginViewHolder();
                    sendPluginViewHolder.setOCUConversation(ocuConversation);
                    sendPluginViewHolder.setLargeConversation(this.largeConversation);
                    sendPluginViewHolder.setDirect_to_user_id(this.directToUserId);
                    sendPluginViewHolder.setReplyToConversation(this.replyToConversation);
                    sendPluginViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = sendPluginViewHolder.createCurrentView(context);
                    root.setTag(sendPluginViewHolder);
                    break;

                case 17:
                    alonePluginViewHolder =
                            messageInterceptor.getAlonePluginViewHolder();
                    alonePluginViewHolder.setOCUConversation(ocuConversation);
                    alonePluginViewHolder.setLargeConversation(this.largeConversation);
                    alonePluginViewHolder.setDirect_to_user_id(this.directToUserId);
                    alonePluginViewHolder.setReplyToConversation(this.replyToConversation);
                    alonePluginViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = alonePluginViewHolder.createCurrentView(context);
                    root.setTag(alonePluginViewHolder);
                    break;
                case 18:
                    notificationMessageViewHolder =
                            messageInterceptor
                                    .getNotificationMessageViewHolder();
                    notificationMessageViewHolder.setOCUConversation(ocuConversation);
                    notificationMessageViewHolder.setLargeConversation(this.largeConversation);
                    notificationMessageViewHolder.setReplyToConversation(this.replyToConversation);
                    notificationMessageViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = notificationMessageViewHolder.createCurrentView(context);
                    root.setTag(notificationMessageViewHolder);
                    break;

                case 19:
                    revokedMessageViewHolder =
                            messageInterceptor.getRevokedMessageViewHolder();
                    revokedMessageViewHolder.setOCUConversation(ocuConversation);
                    revokedMessageViewHolder.setLargeConversation(this.largeConversation);
                    revokedMessageViewHolder.setReplyToConversation(this.replyToConversation);
                    revokedMessageViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = revokedMessageViewHolder.createCurrentView(context);
                    root.setTag(revokedMessageViewHolder);
                    break;

                // The three placeholder types are constructed directly rather than taken from the
                // interceptor, and receive no reply or top-detail flag; only the full-screen one
                // in case 28 gets the direct-to user id.
                case 20:
                    placeHolderViewHolder = new PlaceHolderViewHolder();
                    placeHolderViewHolder.setOCUConversation(ocuConversation);
                    placeHolderViewHolder.setLargeConversation(this.largeConversation);
                    root = placeHolderViewHolder.createCurrentView(context);
                    root.setTag(placeHolderViewHolder);
                    break;

                case 21:
                    bigPlaceHolderViewHolder = new BigPlaceHolderViewHolder();
                    bigPlaceHolderViewHolder.setOCUConversation(ocuConversation);
                    bigPlaceHolderViewHolder.setLargeConversation(this.largeConversation);
                    root = bigPlaceHolderViewHolder.createCurrentView(context);
                    root.setTag(bigPlaceHolderViewHolder);
                    break;

                case 28:
                    fullScreenPlaceHolderViewHolder = new FullScreenPlaceHolderViewHolder();
                    fullScreenPlaceHolderViewHolder.setOCUConversation(ocuConversation);
                    fullScreenPlaceHolderViewHolder.setLargeConversation(this.largeConversation);
                    fullScreenPlaceHolderViewHolder.setDirect_to_user_id(this.directToUserId);
                    root = fullScreenPlaceHolderViewHolder.createCurrentView(context);
                    root.setTag(fullScreenPlaceHolderViewHolder);
                    break;

                case 25:
                    receiveCombineForwardViewHolder =
                            messageInterceptor.getReceiveCombineForwardHolder();
                    receiveCombineForwardViewHolder.setOCUConversation(ocuConversation);
                    receiveCombineForwardViewHolder.setLargeConversation(this.largeConversation);
                    receiveCombineForwardViewHolder.setDirect_to_user_id(this.directToUserId);
                    receiveCombineForwardViewHolder.setReplyToConversation(this.replyToConversation);
                    receiveCombineForwardViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = receiveCombineForwardViewHolder.createCurrentView(context);
                    root.setTag(receiveCombineForwardViewHolder);
                    break;

                case 24:
                    sendCombineForwardViewHolder =
                            messageInterceptor.getSendCombineForwardHolder();
                    sendCombineForwardViewHolder.setOCUConversation(ocuConversation);
                    sendCombineForwardViewHolder.setLargeConversation(this.largeConversation);
                    sendCombineForwardViewHolder.setDirect_to_user_id(this.directToUserId);
                    sendCombineForwardViewHolder.setReplyToConversation(this.replyToConversation);
                    sendCombineForwardViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = sendCombineForwardViewHolder.createCurrentView(context);
                    root.setTag(sendCombineForwardViewHolder);
                    break;

                case 26:
                    receiveUnknownViewHolder = messageInterceptor.getReceiveUnknowViewHolder();
                    receiveUnknownViewHolder.setOCUConversation(ocuConversation);
                    receiveUnknownViewHolder.setLargeConversation(this.largeConversation);
                    receiveUnknownViewHolder.setDirect_to_user_id(this.directToUserId);
                    receiveUnknownViewHolder.setReplyToConversation(this.replyToConversation);
                    receiveUnknownViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = receiveUnknownViewHolder.createCurrentView(context);
                    root.setTag(receiveUnknownViewHolder);
                    break;

                case 27:
                    sendUnknownViewHolder = messageInterceptor.getSendUnKnowViewHolder();
                    sendUnknownViewHolder.setOCUConversation(ocuConversation);
                    sendUnknownViewHolder.setLargeConversation(this.largeConversation);
                    sendUnknownViewHolder.setDirect_to_user_id(this.directToUserId);
                    sendUnknownViewHolder.setReplyToConversation(this.replyToConversation);
                    sendUnknownViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = sendUnknownViewHolder.createCurrentView(context);
                    root.setTag(sendUnknownViewHolder);
                    break;

                case 30:
                    sendCardViewHolder = messageInterceptor.getSendCardViewHolder();
                    sendCardViewHolder.setOCUConversation(ocuConversation);
                    sendCardViewHolder.setLargeConversation(this.largeConversation);
                    sendCardViewHolder.setDirect_to_user_id(this.directToUserId);
                    sendCardViewHolder.setReplyToConversation(this.replyToConversation);
                    sendCardViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = sendCardViewHolder.createCurrentView(context);
                    root.setTag(sendCardViewHolder);
                    break;

                case 29:
                    receiveCardViewHolder = messageInterceptor.getReceiveCardViewHolder();
                    receiveCardViewHolder.setOCUConversation(ocuConversation);
                    receiveCardViewHolder.setLargeConversation(this.largeConversation);
                    receiveCardViewHolder.setDirect_to_user_id(this.directToUserId);
                    receiveCardViewHolder.setReplyToConversation(this.replyToConversation);
                    receiveCardViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = receiveCardViewHolder.createCurrentView(context);
                    root.setTag(receiveCardViewHolder);
                    break;

                case 31:
                    sendGraphViewHolder = messageInterceptor.getSendGraphViewHolder();
                    sendGraphViewHolder.setOCUConversation(ocuConversation);
                    sendGraphViewHolder.setLargeConversation(this.largeConversation);
                    sendGraphViewHolder.setDirect_to_user_id(this.directToUserId);
                    sendGraphViewHolder.setReplyToConversation(this.replyToConversation);
                    sendGraphViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = sendGraphViewHolder.createCurrentView(context);
                    root.setTag(sendGraphViewHolder);
                    break;

                case 32:
                    receiveGraphViewHolder = messageInterceptor.getReceiveGraphViewHolder();
                    receiveGraphViewHolder.setOCUConversation(ocuConversation);
                    receiveGraphViewHolder.setLargeConversation(this.largeConversation);
                    receiveGraphViewHolder.setDirect_to_user_id(this.directToUserId);
                    receiveGraphViewHolder.setReplyToConversation(this.replyToConversation);
                    receiveGraphViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = receiveGraphViewHolder.createCurrentView(context);
                    root.setTag(receiveGraphViewHolder);
                    break;

                // Revoked messages in reply mode reuse the text holder variables, filled from the
                // interceptor's text-only getters, with only the reply and top-detail flags set.
                // The recycled branch reads them back as the same text holder types used by cases
                // 3 and 4.
                case 34:
                    sendTextViewHolder = messageInterceptor.getSendOnlyShowTextViewHolder();
                    sendTextViewHolder.setReplyToConversation(this.replyToConversation);
                    sendTextViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = sendTextViewHolder.createCurrentView(context);
                    root.setTag(sendTextViewHolder);
                    break;

                case 33:
                    receiveTextViewHolder = messageInterceptor.getReceiveOnlyShowTextViewHolder();
                    receiveTextViewHolder.setReplyToConversation(this.replyToConversation);
                    receiveTextViewHolder.setTopDetailConversation(this.topDetailConversation);
                    root = receiveTextViewHolder.createCurrentView(context);
                    root.setTag(receiveTextViewHolder);
                    break;

                // Composite holders get neither the large-conversation flag nor the top-detail
                // flag.
                case 36:
                    sendCompositeViewHolder = messageInterceptor.getSendMultiPartViewHolder();
                    sendCompositeViewHolder.setOCUConversation(ocuConversation);
                    sendCompositeViewHolder.setDirect_to_user_id(this.directToUserId);
                    sendCompositeViewHolder.setReplyToConversation(this.replyToConversation);
                    root = sendCompositeViewHolder.createCurrentView(context);
                    root.setTag(sendCompositeViewHolder);
                    break;

                case 35:
                    receiveCompositeViewHolder = messageInterceptor.getReceiveMultiPartViewHolder();
                    receiveCompositeViewHolder.setOCUConversation(ocuConversation);
                    receiveCompositeViewHolder.setDirect_to_user_id(this.directToUserId);
                    receiveCompositeViewHolder.setReplyToConversation(this.replyToConversation);
                    root = receiveCompositeViewHolder.createCurrentView(context);
                    root.setTag(receiveCompositeViewHolder);
                    break;

                default:
                    break;
            }
        } else {
            // The list view hands back a recycled view only for the type id it was built for, so
            // the tag cast by id finds the holder created in the matching case above.
            switch (viewType) {
                case 0:
                    systemMessageViewHolder = (SystemMessageViewHolder) root.getTag();
                    break;
                case 1:
                    articleSingleViewHolder = (ArticleSingleViewHolder) root.getTag();
                    break;
                case 2:
                    articleMultiViewHolder = (ArticleMultiViewHolder) root.getTag();
                    break;
                case 3:
                    receiveTextViewHolder = (ReceiveTextViewHolder) root.getTag();
                    break;
                case 4:
                    sendTextViewHolder = (SendTextViewHolder) root.getTag();
                    break;
                case 5:
                    receiveVoiceViewHolder = (ReceiveVoiceViewHolder) root.getTag();
                    break;
                case 6:
                    sendVoiceViewHolder = (SendVoiceViewHolder) root.getTag();
                    break;
                case 7:
                    receiveImageViewHolder = (ReceiveImageViewHolder) root.getTag();
                    break;
                case 8:
                    sendImageViewHolder = (SendImageViewHolder) root.getTag();
                    break;
                case 9:
                    receiveVideoViewHolder = (ReceiveVideoViewHolder) root.getTag();
                    break;
                case 10:
                    sendVideoViewHolder = (SendVideoViewHolder) root.getTag();
                    break;
                case 11:
                    receiveShareLinkViewHolder = (ReceiveShareLinkViewHolder) root.getTag();
                    break;
                case 12:
                    sendShareLinkViewHolder = (SendShareLinkViewHolder) root.getTag();
                    break;
                case 14:
                    sendFileViewHolder = (SendFileViewHolder) root.getTag();
                    break;
                case 13:
                    receiveFileViewHolder = (ReceiveFileViewHolder) root.getTag();
                    break;
                case 22:
                    receiveNoFileViewHolder = (ReceiveNoFileViewHolder) root.getTag();
                    break;
                case 23:
                    sendNoFileViewHolder = (SendNoFileViewHolder) root.getTag();
                    break;
                case 15:
                    receivePluginViewHolder = (ReceivePluginViewHolder) root.getTag();
                    break;
                case 16:
                    sendPluginViewHolder = (SendPluginViewHolder) root.getTag();
                    break;
                case 17:
                    alonePluginViewHolder = (AlonePluginViewHolder) root.getTag();
                    break;
                case 18:
                    notificationMessageViewHolder = (NotificationMessageViewHolder) root.getTag();
                    break;
                case 19:
                    revokedMessageViewHolder = (RevokedMessageViewHolder) root.getTag();
                    break;
                case 20:
                    placeHolderViewHolder = (PlaceHolderViewHolder) root.getTag();
                    break;
                case 21:
                    bigPlaceHolderViewHolder = (BigPlaceHolderViewHolder) root.getTag();
                    break;
                case 28:
                    fullScreenPlaceHolderViewHolder = (FullScreenPlaceHolderViewHolder) root.getTag();
                    break;
                case 25:
                    receiveCombineForwardViewHolder = (CombineForwardItemView)root.getTag();
                    break;
                case 24:
                    sendCombineForwardViewHolder = (CombineForwardMessageView)root.getTag();
                    break;
                case 26:
                    receiveUnknownViewHolder = (ReceiveUnknownViewHolder)root.getTag();
                    break;
                case 27:
                    sendUnknownViewHolder = (SendUnknownViewHolder)root.getTag();
                    break;
                case 30:
                    sendCardViewHolder = (SendCardViewHolder)root.getTag();
                    break;
                case 29:
                    receiveCardViewHolder = (ReceiveCardViewHolder)root.getTag();
                    break;
                case 31:
                    sendGraphViewHolder = (SendGraphViewHolder)root.getTag();
                    break;
                case 32:
                    receiveGraphViewHolder = (ReceiveGraphViewHolder)root.getTag();
                    break;
                case 34:
                    sendTextViewHolder = (SendTextViewHolder)root.getTag();
                    break;
                case 33:
                    receiveTextViewHolder = (ReceiveTextViewHolder)root.getTag();
                    break;
                case 36:
                    sendCompositeViewHolder = (SendCompositeViewHolder)root.getTag();
                    break;
                case 35:
                    receiveCompositeViewHolder = (ReceiveCompositeViewHolder)root.getTag();
                    break;
                default:
                    break;
            }
        }

        // Binding goes by the message mode, not by the view type
        switch (cm.getMessageMode()) {
            // Type 0 rows are bound with the system holder. A SYSTEM message that counts as
            // revoked in reply mode was given type 33 or 34, so the text holder filled above is
            // bound instead.
            case SYSTEM:
                if (replyToConversation && ChatMessageUtils.isRevokedMessage(context, cm)) {
                    if (cm.getSender_id() == cm.getCurrent_user_id()) {
                        sendTextViewHolder.setViewEventHandler(eventHandler);
                        sendTextViewHolder.setNeedSenderName(needSenderName);
                        // Holders get the whole list and the position and read their own message
                        // from it. No selection listener is attached on this path.
                        sendTextViewHolder.init(context, position, messages, imgbtnVisible);
                        // The tick mark is set from the message's own forward flag on every bind,
                        // so a recycled row does not carry over the tick of the message it held
                        // before.
                        if (messages.get(position).isForward()) {
                            sendTextViewHolder.setImgbtnView(imgbtnVisible, true);
                        } else {
                            sendTextViewHolder.setImgbtnView(imgbtnVisible, false);
                        }
                    } else {
                        receiveTextViewHolder.setViewEventHandler(eventHandler);
                        receiveTextViewHolder.setNeedSenderName(needSenderName);
                        receiveTextViewHolder.init(context, position, messages, imgbtnVisible);
                        if (messages.get(position).isForward()) {
                            receiveTextViewHolder.setImgbtnView(imgbtnVisible, true);
                        } else {
                            receiveTextViewHolder.setImgbtnView(imgbtnVisible, false);
                        }
                    }
                } else {
                    // System rows get neither the event handler nor previewUI, and use the init
                    // overload without the tick visibility.
                    systemMessageViewHolder.setNeedSenderName(needSenderName);
                    systemMessageViewHolder.init(context, position, messages);
                }
                break;
            // Article rows take no tick visibility, no tick listener and no sender-name flag.
            case ARTICLE_SINGLE:
                articleSingleViewHolder.setViewEventHandler(eventHandler);
                articleSingleViewHolder.setPreviewUI(previewUI);
                articleSingleViewHolder.init(context, position, messages);
                break;
            case ARTICLE_MULTI:
                articleMultiViewHolder.setViewEventHandler(eventHandler);
                articleMultiViewHolder.setPreviewUI(previewUI);
                articleMultiViewHolder.init(context, position, messages);
                break;
            // The regular text holders are the only ones that also receive hasUpComingAuthority at
            // bind time.
            case RECEIVE_TEXT:
                receiveTextViewHolder.setViewEventHandler(eventHandler);
                receiveTextViewHolder.setPreviewUI(previewUI);
                receiveTextViewHolder.setNeedSenderName(needSenderName);
                receiveTextViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receiveTextViewHolder.setGroupCreator(this.groupCreator);
                receiveTextViewHolder.setHasUpComingAuthority(this.hasUpComingAuthority);
                receiveTextViewHolder.init(context, position, messages, imgbtnVisible);
                // The listener is attached anew on every bind and captures this call's position,
                // so a recycled row reports ticks for the message it now shows rather than the one
                // it held before.
                receiveTextSelectable = (FromMessageViewHolder)receiveTextViewHolder;
                receiveTextSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    receiveTextSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    receiveTextSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case SENDER_TEXT:
                sendTextViewHolder.setViewEventHandler(eventHandler);
                sendTextViewHolder.setPreviewUI(previewUI);
                sendTextViewHolder.setNeedSenderName(needSenderName);
                // Runs on every bind while reloadAvatarEnabled is set, and comes before init.
                if (reloadAvatarEnabled) {
                    sendTextViewHolder.reLoadAvatarUrl();
                }
                sendTextViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendTextViewHolder.setGroupCreator(this.groupCreator);
                sendTextViewHolder.setHasUpComingAuthority(this.hasUpComingAuthority);
                sendTextViewHolder.init(context, position, messages, imgbtnVisible);
                sendTextSelectable = (OutgoingTextViewHolder)sendTextViewHolder;
                sendTextSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    sendTextSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    sendTextSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            // Voice rows on both sides also receive the shared engine, whose state isVoicePlaying
            // reads and autoPlayNextVoice advances.
            case RECEIVE_VOICE:
                receiveVoiceViewHolder.setViewEventHandler(eventHandler);
                receiveVoiceViewHolder.setPreviewUI(previewUI);
                receiveVoiceViewHolder.setNeedSenderName(needSenderName);
                receiveVoiceViewHolder.setPlayVoiceEngine(playVoiceEngine);
                receiveVoiceViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receiveVoiceViewHolder.setGroupCreator(this.groupCreator);
                receiveVoiceViewHolder.init(context, position, messages, imgbtnVisible);
                receiveVoiceSelectable = (ReceiveVoiceSelectable)receiveVoiceViewHolder;
                receiveVoiceSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    receiveVoiceSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    receiveVoiceSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case SENDER_VOICE:
                sendVoiceViewHolder.setViewEventHandler(eventHandler);
                sendVoiceViewHolder.setPreviewUI(previewUI);
                sendVoiceViewHolder.setPlayVoiceEngine(playVoiceEngine);
                sendVoiceViewHolder.setNeedSenderName(needSenderName);
                if (reloadAvatarEnabled) {
                    sendVoiceViewHolder.reLoadAvatarUrl();
                }
                sendVoiceViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendVoiceViewHolder.setGroupCreator(this.groupCreator);
                sendVoiceViewHolder.init(context, position, messages, imgbtnVisible);
                sendVoiceSelectable = (SendVoiceSelectable)sendVoiceViewHolder;
                sendVoiceSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    sendVoiceSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    sendVoiceSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            // Emoji and image messages bind through the same image holder, matching their shared
            // type id.
            case RECEIVE_EMOJI:
            case RECEIVE_IMAGE:
                receiveImageViewHolder.setViewEventHandler(eventHandler);
                receiveImageViewHolder.setPreviewUI(previewUI);
                receiveImageViewHolder.setNeedSenderName(needSenderName);
                receiveImageViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receiveImageViewHolder.setGroupCreator(this.groupCreator);
                receiveImageViewHolder.init(context, position, messages, imgbtnVisible);
                receiveImageSelectable = (ReceiveImageSelectable)receiveImageViewHolder;
                receiveImageSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    receiveImageSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    receiveImageSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case SEND_EMOJI:
            case SENDER_IMAGE:
                sendImageViewHolder.setViewEventHandler(eventHandler);
                sendImageViewHolder.setPreviewUI(previewUI);
                sendImageViewHolder.setNeedSenderName(needSenderName);
                if (reloadAvatarEnabled) {
                    sendImageViewHolder.reLoadAvatarUrl();
                }
                sendImageViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendImageViewHolder.setGroupCreator(this.groupCreator);
                sendImageViewHolder.init(context, position, messages, imgbtnVisible);
                sendImageSelectable = (SendPictureViewHolder)sendImageViewHolder;
                sendImageSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    sendImageSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    sendImageSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case RECEIVE_VIDEO:
                receiveVideoViewHolder.setViewEventHandler(eventHandler);
                receiveVideoViewHolder.setPreviewUI(previewUI);
                receiveVideoViewHolder.setNeedSenderName(needSenderName);
                receiveVideoViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receiveVideoViewHolder.setGroupCreator(this.groupCreator);
                receiveVideoViewHolder.init(context, position, messages, imgbtnVisible);
                receiveVideoSelectable = (ReceiveVideoSelectable)receiveVideoViewHolder;
                receiveVideoSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    receiveVideoSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    receiveVideoSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case SENDER_VIDEO:
                sendVideoViewHolder.setViewEventHandler(eventHandler);
                sendVideoViewHolder.setPreviewUI(previewUI);
                sendVideoViewHolder.setNeedSenderName(needSenderName);
                if (reloadAvatarEnabled) {
                    sendVideoViewHolder.reLoadAvatarUrl();
                }
                sendVideoViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendVideoViewHolder.setGroupCreator(this.groupCreator);
                sendVideoViewHolder.init(context, position, messages, imgbtnVisible);
                sendVideoSelectable = (SentVideoMessageViewHolder)sendVideoViewHolder;
                sendVideoSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    sendVideoSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    sendVideoSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case RECEIVE_SHARE_LINK:
                receiveShareLinkViewHolder.setViewEventHandler(eventHandler);
                receiveShareLinkViewHolder.setPreviewUI(previewUI);
                receiveShareLinkViewHolder.setNeedSenderName(needSenderName);
                receiveShareLinkViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receiveShareLinkViewHolder.setGroupCreator(this.groupCreator);
                receiveShareLinkViewHolder.init(context, position, messages, imgbtnVisible);
                receiveShareLinkSelectable = (ReceiveAppMsgViewHolder)receiveShareLinkViewHolder;
                receiveShareLinkSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    receiveShareLinkSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    receiveShareLinkSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case SENDER_SHARE_LINK:
                sendShareLinkViewHolder.setViewEventHandler(eventHandler);
                sendShareLinkViewHolder.setPreviewUI(previewUI);
                sendShareLinkViewHolder.setNeedSenderName(needSenderName);
                if (reloadAvatarEnabled) {
                    sendShareLinkViewHolder.reLoadAvatarUrl();
                }
                sendShareLinkViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendShareLinkViewHolder.setGroupCreator(this.groupCreator);
                sendShareLinkViewHolder.init(context, position, messages, imgbtnVisible);
                sendShareLinkSelectable = (ShareLinkMessageViewHolder)sendShareLinkViewHolder;
                sendShareLinkSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    sendShareLinkSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    sendShareLinkSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case RECEIVE_FILE:
                receiveFileViewHolder.setViewEventHandler(eventHandler);
                receiveFileViewHolder.setPreviewUI(previewUI);
                receiveFileViewHolder.setNeedSenderName(needSenderName);
                receiveFileViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receiveFileViewHolder.setGroupCreator(this.groupCreator);
                receiveFileViewHolder.init(context, position, messages, imgbtnVisible);
                receiveFileSelectable = (ReceiveFileSelectable)receiveFileViewHolder;
                receiveFileSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    receiveFileSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    receiveFileSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case SENDER_FILE:
                sendFileViewHolder.setViewEventHandler(eventHandler);
                sendFileViewHolder.setPreviewUI(previewUI);
                sendFileViewHolder.setNeedSenderName(needSenderName);
                if (reloadAvatarEnabled) {
                    sendFileViewHolder.reLoadAvatarUrl();
                }
                sendFileViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendFileViewHolder.setGroupCreator(this.groupCreator);
                sendFileViewHolder.init(context, position, messages, imgbtnVisible);
                sendFileSelectable = (SendFileSelectable)sendFileViewHolder;
                sendFileSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    sendFileSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    sendFileSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case RECEIVE_NO_FILE:
                receiveNoFileViewHolder.setViewEventHandler(eventHandler);
                receiveNoFileViewHolder.setPreviewUI(previewUI);
                receiveNoFileViewHolder.setNeedSenderName(needSenderName);
                receiveNoFileViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receiveNoFileViewHolder.setGroupCreator(this.groupCreator);
                receiveNoFileViewHolder.init(context, position, messages, imgbtnVisible);
                receiveNoFileSelectable = (ReceiveNoFileMessageViewHolder)receiveNoFileViewHolder;
                receiveNoFileSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    receiveNoFileSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    receiveNoFileSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case SENDER_NO_FILE:
                sendNoFileViewHolder.setViewEventHandler(eventHandler);
                sendNoFileViewHolder.setPreviewUI(previewUI);
                sendNoFileViewHolder.setNeedSenderName(needSenderName);
                if (reloadAvatarEnabled) {
                    sendNoFileViewHolder.reLoadAvatarUrl();
                }
                sendNoFileViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendNoFileViewHolder.setGroupCreator(this.groupCreator);
                sendNoFileViewHolder.init(context, position, messages, imgbtnVisible);
                sendNoFileSelectable = (FileSendViewHolder)sendNoFileViewHolder;
                sendNoFileSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    sendNoFileSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    sendNoFileSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case RECEIVE_PLUGIN:
                receivePluginViewHolder.setViewEventHandler(eventHandler);
                receivePluginViewHolder.setPreviewUI(previewUI);
                receivePluginViewHolder.setNeedSenderName(needSenderName);
                receivePluginViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receivePluginViewHolder.setGroupCreator(this.groupCreator);
                receivePluginViewHolder.init(context, position, messages, imgbtnVisible);
                receivePluginSelectable = (ReceivePluginSelectable)receivePluginViewHolder;
                receivePluginSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    receivePluginSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    receivePluginSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case SENDER_PLUGIN:
                sendPluginViewHolder.setViewEventHandler(eventHandler);
                sendPluginViewHolder.setPreviewUI(previewUI);
                sendPluginViewHolder.setNeedSenderName(needSenderName);
                if (reloadAvatarEnabled) {
                    sendPluginViewHolder.reLoadAvatarUrl();
                }
                sendPluginViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendPluginViewHolder.setGroupCreator(this.groupCreator);
                sendPluginViewHolder.init(context, position, messages, imgbtnVisible);
                sendPluginSelectable = (IncomingPluginViewHolder)sendPluginViewHolder;
                sendPluginSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    sendPluginSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    sendPluginSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case ALONE_PLUGIN:
                alonePluginViewHolder.setViewEventHandler(eventHandler);
                alonePluginViewHolder.setPreviewUI(previewUI);
                alonePluginViewHolder.setNeedSenderName(needSenderName);
                alonePluginViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                alonePluginViewHolder.setGroupCreator(this.groupCreator);
                alonePluginViewHolder.init(context, position, messages, imgbtnVisible);
                alonePluginSelectable = (AlonePluginSelectable)alonePluginViewHolder;
                alonePluginSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    alonePluginSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    alonePluginSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            // Notification rows are the only ones to receive selectedPosition, through a
            // four-argument init; they take no tick listener.
            case NOTIFICATION:
                notificationMessageViewHolder.setViewEventHandler(eventHandler);
                notificationMessageViewHolder.setPreviewUI(previewUI);
                notificationMessageViewHolder.init(context, selectedPosition, position, messages);
                break;
            // Chooses its branch by the same test as getItemViewType; if the two disagreed, the
            // holder variable for the chosen branch would still be null.
            case REVOKED:
                if (replyToConversation) {
                    if (cm.getSender_id() == cm.getCurrent_user_id()) {
                        sendTextViewHolder.setViewEventHandler(eventHandler);
                        sendTextViewHolder.setNeedSenderName(needSenderName);
                        sendTextViewHolder.init(context, position, messages, imgbtnVisible);
                        if (messages.get(position).isForward()) {
                            sendTextViewHolder.setImgbtnView(imgbtnVisible, true);
                        } else {
                            sendTextViewHolder.setImgbtnView(imgbtnVisible, false);
                        }
                    } else {
                        receiveTextViewHolder.setViewEventHandler(eventHandler);
                        receiveTextViewHolder.setNeedSenderName(needSenderName);
                        receiveTextViewHolder.init(context, position, messages, imgbtnVisible);
                        if (messages.get(position).isForward()) {
                            receiveTextViewHolder.setImgbtnView(imgbtnVisible, true);
                        } else {
                            receiveTextViewHolder.setImgbtnView(imgbtnVisible, false);
                        }
                    }
                } else {
                    // Outside reply mode the revoked holder gets previewUI after init and no event
                    // handler.
                    revokedMessageViewHolder.init(context, position, messages);
                    revokedMessageViewHolder.setPreviewUI(previewUI);
                }
                break;
            // Placeholder rows are not bound: whatever createCurrentView built is shown unchanged.
            case PLACE_HOLDER:
                break;
            case BIG_PLACE_HOLDER:
                break;
            case FULL_SCREEN_PLACE_HOLDER:
                break;
            // Combine-forward holders bind through bindData and bindMessage rather than init, and
            // receive no person count.
            case RECEIVE_COMBINE_FORWARD:
                receiveCombineForwardViewHolder.setViewEventHandler(eventHandler);
                receiveCombineForwardViewHolder.setPreviewUI(previewUI);
                receiveCombineForwardViewHolder.setNeedSenderName(needSenderName);
                receiveCombineForwardViewHolder.setGroupCreator(this.groupCreator);
                receiveCombineForwardViewHolder.bindData(context, position, messages, imgbtnVisible);
                receiveCombineForwardViewHolder.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                // Passing cm.isForward() directly has the same effect as the if/else used by the
                // other types.
                receiveCombineForwardViewHolder.setImgbtnView(imgbtnVisible, cm.isForward());
                break;
            case SEND_COMBINE_FORWARD:
                sendCombineForwardViewHolder.setViewEventHandler(eventHandler);
                sendCombineForwardViewHolder.setPreviewUI(previewUI);
                sendCombineForwardViewHolder.setNeedSenderName(needSenderName);
                if (reloadAvatarEnabled) {
                    sendCombineForwardViewHolder.reLoadAvatarUrl();
                }
                sendCombineForwardViewHolder.setGroupCreator(this.groupCreator);
                sendCombineForwardViewHolder.bindMessage(context, position, messages, imgbtnVisible);
                sendCombineForwardViewHolder.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                sendCombineForwardViewHolder.setImgbtnView(imgbtnVisible, cm.isForward());
                break;
            // Unknown-message rows skip the person count and the group-creator flag.
            case RECEIVE_UNKNOW:
                receiveUnknownViewHolder.setViewEventHandler(eventHandler);
                receiveUnknownViewHolder.setPreviewUI(previewUI);
                receiveUnknownViewHolder.setNeedSenderName(needSenderName);
                receiveUnknownViewHolder.init(context, position, messages, imgbtnVisible);
                receiveUnknownViewHolder.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                receiveUnknownViewHolder.setImgbtnView(imgbtnVisible, cm.isForward());
                break;
            case SENDER_UNKNOW:
                sendUnknownViewHolder.setViewEventHandler(eventHandler);
                sendUnknownViewHolder.setPreviewUI(previewUI);
                sendUnknownViewHolder.setNeedSenderName(needSenderName);
                if (reloadAvatarEnabled) {
                    sendUnknownViewHolder.reLoadAvatarUrl();
                }
                sendUnknownViewHolder.init(context, position, messages, imgbtnVisible);
                sendUnknownViewHolder.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                sendUnknownViewHolder.setImgbtnView(imgbtnVisible, cm.isForward());
                break;
            // Card rows also skip the person count and the group-creator flag.
            case SEND_CARD:
                sendCardViewHolder.setViewEventHandler(eventHandler);
                sendCardViewHolder.setPreviewUI(previewUI);
                sendCardViewHolder.setNeedSenderName(needSenderName);
                if (reloadAvatarEnabled) {
                    sendCardViewHolder.reLoadAvatarUrl();
                }
                sendCardViewHolder.init(context, position, messages, imgbtnVisible);
                sendCardViewHolder.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    sendCardViewHolder.setImgbtnView(imgbtnVisible, true);
                } else {
                    sendCardViewHolder.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case RECEIVE_CARD:
                receiveCardViewHolder.setViewEventHandler(eventHandler);
                receiveCardViewHolder.setPreviewUI(previewUI);
                receiveCardViewHolder.setNeedSenderName(needSenderName);
                receiveCardViewHolder.init(context, position, messages, imgbtnVisible);
                receiveCardViewHolder.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    receiveCardViewHolder.setImgbtnView(imgbtnVisible, true);
                } else {
                    receiveCardViewHolder.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case SENDER_GRAPH:
                sendGraphViewHolder.setViewEventHandler(eventHandler);
                sendGraphViewHolder.setPreviewUI(previewUI);
                sendGraphViewHolder.setNeedSenderName(needSenderName);
                if (reloadAvatarEnabled) {
                    sendGraphViewHolder.reLoadAvatarUrl();
                }
                sendGraphViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                sendGraphViewHolder.setGroupCreator(this.groupCreator);
                sendGraphViewHolder.init(context, position, messages, imgbtnVisible);
                sendGraphSelectable = (GraphMessageViewHolder)sendGraphViewHolder;
                sendGraphSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    sendGraphSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    sendGraphSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case RECEIVE_GRAPH:
                receiveGraphViewHolder.setViewEventHandler(eventHandler);
                receiveGraphViewHolder.setPreviewUI(previewUI);
                receiveGraphViewHolder.setNeedSenderName(needSenderName);
                receiveGraphViewHolder.setPersonCountExcludeSent(this.personCountExcludeSent);
                receiveGraphViewHolder.setGroupCreator(this.groupCreator);
                receiveGraphViewHolder.init(context, position, messages, imgbtnVisible);
                receiveGraphSelectable = (ReceiveGraphMessageViewHolder) receiveGraphViewHolder;
                receiveGraphSelectable.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    receiveGraphSelectable.setImgbtnView(imgbtnVisible, true);
                } else {
                    receiveGraphSelectable.setImgbtnView(imgbtnVisible, false);
                }
                break;
            // Composite rows, like cards, skip the person count and the group-creator flag.
            case SEND_COMPOSITE:
                sendCompositeViewHolder.setViewEventHandler(eventHandler);
                sendCompositeViewHolder.setPreviewUI(previewUI);
                sendCompositeViewHolder.setNeedSenderName(needSenderName);
                if (reloadAvatarEnabled) {
                    sendCompositeViewHolder.reLoadAvatarUrl();
                }
                sendCompositeViewHolder.init(context, position, messages, imgbtnVisible);
                sendCompositeViewHolder.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    sendCompositeViewHolder.setImgbtnView(imgbtnVisible, true);
                } else {
                    sendCompositeViewHolder.setImgbtnView(imgbtnVisible, false);
                }
                break;
            case RECEIVE_COMPOSITE:
                receiveCompositeViewHolder.setViewEventHandler(eventHandler);
                receiveCompositeViewHolder.setPreviewUI(previewUI);
                receiveCompositeViewHolder.setNeedSenderName(needSenderName);
                receiveCompositeViewHolder.init(context, position, messages, imgbtnVisible);
                receiveCompositeViewHolder.setOnSelectedListener(new ConversationMessageItemBase.SelectedListener() {
                    @Override
                    public void onSelected(Boolean forward) {
                        updateForwardState(position, forward);
                    }
                });
                if (messages.get(position).isForward()) {
                    receiveCompositeViewHolder.setImgbtnView(imgbtnVisible, true);
                } else {
                    receiveCompositeViewHolder.setImgbtnView(imgbtnVisible, false);
                }
                break;
            // Any mode without a case here is returned as built or recycled, without binding.
            default:
                break;
        }
        return root;
    }

    /**
     * Bind-time; the change reaches visible rows at the next refresh.
     */
    public void setGroupCreator(boolean groupCreator) {
        this.groupCreator = groupCreator;
    }

    /**
     * Scans from the top and returns the first ticked index, or -1 when nothing is ticked or the
     * list is empty. Ticked placeholders count here, unlike in findLastForwardedMessage.
     */
    public int findFirstForwardedIndex() {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).isForward()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Create-time only: rows already built keep the id they were made with.
     */
    public void setDirectToUserId(int directToUserId) {
        this.directToUserId = directToUserId;
    }

    /**
     * Read only when regular text rows are bound.
     */
    public void setHasUpComingAuthority(boolean hasUpComingAuthority) {
        this.hasUpComingAuthority = hasUpComingAuthority;
    }

    /**
     * Scans from the bottom for the last ticked message, skipping PLACE_HOLDER rows but not the
     * big or full-screen placeholders; returns null when no message qualifies.
     */
    public ConversationMessage findLastForwardedMessage() {
        ConversationMessage message = null;
        for (int i = messages.size() - 1; i >= 0; i--) {
            message = messages.get(i);
            if (message.isForward() && message.getMessageMode() != ConversationMessage.Mode.PLACE_HOLDER) {
                return message;
            }
        }
        return null;
    }

    /**
     * Checked in updateForwardState against the count of ticked messages. Values of 0 or below
     * lift the cap. Lowering it below the current count unticks nothing; it only blocks further
     * ticks.
     */
    public void setForwardLimit(int limit) {
        forwardLimit = limit;
    }

    /**
     * Create-time only, and read only by the regular text rows.
     */
    public void setHideReplyView(boolean hideReplyView) {
        this.hideReplyView = hideReplyView;
    }

    /**
     * Works like findFirstForwardedIndex but scans from the bottom; placeholders are not skipped.
     */
    public int findLastForwardedIndex() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).isForward()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes effect on notification rows at their next bind.
     */
    public void setSelectedPosition(int selected) {
        this.selectedPosition = selected;
    }

    /**
     * Create-time only, like ocuConversation.
     */
    public void setLargeConversation(boolean largeConversation) {
        this.largeConversation = largeConversation;
    }

    public int getPersonCountExcludeSent() {
        return personCountExcludeSent;
    }

    /**
     * Bind-time; the new count reaches rows at the next refresh.
     */
    public void setPersonCountExcludeSent(int count) {
        this.personCountExcludeSent = count;
    }

    /**
     * Bind-time for every holder that takes it, the text-only revoked path included.
     */
    public void setNeedSenderName(boolean need) {
        this.needSenderName = need;
    }

    /**
     * Builds a new list of the ticked messages in list order on every call, so its cost grows with
     * the conversation. The result is empty, not null, when nothing is ticked, and it holds the
     * same message objects as the adapter's list.
     */
    public List<ConversationMessage> getForwardedMessages() {
        List<ConversationMessage> forwardedMessages = new ArrayList<ConversationMessage>();
        ConversationMessage message;
        for (int i = 0; i < messages.size(); ++i) {
            message = messages.get(i);
            if (message.isForward()) {
                forwardedMessages.add(message);
            }
        }
        return forwardedMessages;
    }

    /**
     * Create-time only: rows already built keep their value.
     */
    public void setOcuConversation(boolean ocuConversation) {
        this.ocuConversation = ocuConversation;
    }

    /**
     * Writes straight into the shared engine; no row is redrawn.
     */
    public void setVoicePlaying(boolean flag) {
        playVoiceEngine.setPlaying(flag);
    }

    public boolean getGroupCreator() {
        return this.groupCreator;
    }

    /**
     * Bind-time; the change reaches rows at the next refresh.
     */
    public void setPreviewUI(boolean previewUI) {
        this.previewUI = previewUI;
    }

    public boolean getHideReplyView() {
        return hideReplyView;
    }

    /**
     * Receives tick changes from updateForwardState: onForwardChanged first, with the position and
     * new state, then onForwardSelectionChanged, with whether any message is still ticked. Neither
     * is called when the cap refuses a tick.
     */
    public interface ForwardListener {
        public void onForwardSelectionChanged(Boolean hasSelection);
        public void onForwardChanged(int position, boolean isChecked);
    }

    /**
     * Null until setListener is called; until then updateForwardState still updates messages but
     * reports nothing.
     */
    private ForwardListener listener;

    /**
     * Replaces any previous listener; passing null stops the callbacks.
     */
    public void setListener(ForwardListener listener) {
        this.listener = listener;
    }
}
