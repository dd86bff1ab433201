package com.welbefen.kit.internal.im;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.text.Editable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.ceiling.TopMessageManager;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;
import com.welbefen.kit.internal.im.longclickoptions.MessageLongClickOptionsDialog;
import com.welbefen.kit.internal.im.longclickoptions.OptionsItemBean;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.MXChatMessageInterceptor;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.ConversationMessageAdapter;
import unnamed.ConversationMessageHelper;
import unnamed.DateUtils2;
import unnamed.DownloadManager;
import unnamed.StoragePaths;
import unnamed.VoiceRecorder;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {
    private static final int MAX_HISTORY_PAGES = 10;

    private static final String DOWNLOAD_FILE_PREFIX = "downloadFile://";

    public static final String ACTION_MESSAGE_REFRESH_FORCE = "com.welbefen.action.message.refresh.force";

    protected RelativeLayout actionPanel;
    private ImageView actionButton;
    private FrameLayout contentFrame;
    private ViewStub emptyStub;
    private ViewStub stubView;

    protected List<ConversationMessage> messageList;
    protected List<ConversationMessage> messageList2;
    private Conversation cachedConversation;
    private String draftInput;

    private int currentPage;
    private int pageSize;
    private int imageTotal;

    protected int currentUserId;
    protected boolean canLoadMore;
    private int unreadCount;

    private GestureDetector gestureDetector;
    private ConversationOcuInfo ocuInfo;

    protected ConversationMessageAdapter messageAdapter;
    private VoiceRecorder adapterHelper;
    private DownloadManager audioPlayer;
    protected ConversationListView messageListView;
    protected ConversationEditText inputEditText;
    private TextView draftTextView;
    protected ViewStub emptyViewStub;//for bottom bar of activity
    private RelativeLayout bottomLayout;

    //for multiple select
    private LinearLayout graphLayoutBar;
    private View bottomBar2;
    private TextView titleView2;
    private Button sendButton2;
    private ImageButton emojiButton2;
    private TextView chooseUpMoreText;
    private TextView chooseDownMoreText;
    private View chooseDownMoreView;
    protected Conversation conversation;
    protected MessageLongClickOptionsDialog longClickOptionsDialog;
    private View attachPanelAnchor;

    private int keyboardHeight;


    private boolean isFirstLoad;
    private boolean isScrollingToLocation;
    private boolean descendingOrder;
    /**
     * volatile makes writes from one thread visible to others. It does not make a check-then-set
     * on this flag atomic.
     */
    private volatile boolean isLoadingMessages;
    private boolean dissolvePending;

    private boolean isRefreshing;
    private boolean graphClicked;
    private boolean filesPicked;

    private boolean isDraftSaving;
    private boolean atBottom;
    private boolean atSelecting;
    private boolean inputPanelShown;

    private boolean draftDirty;
    private DraftSaveTask insertTextTask;

    private ChatManager.ChatStatesChangeListener chatStateListener;

    private PermissionRequest permissionRequest;
    private View contentView;
    private PopupWindow popupWindow;

    /**
     * Holds the latest Editable and turns it into a string only when run() executes, not when it
     * is set. If no text has been set, it does nothing.
     */
    class DraftSaveTask implements Runnable {
        private Editable pendingText;

        void setPendingText(Editable e) {
            pendingText = e;
        }

        @Override
        public void run() {
            if (pendingText != null) {
                String txt = pendingText.toString();
                ConversationActivity.showHint(ConversationActivity.this, txt);
            }
        }
    }

    /**
     * Query the read status of messages in the current conversation from the server.
     */
    private void queryMessageReadStatus() {
        // One-to-one conversations have no group receipts; currentPage is reset and no request is
        // made.
        if (!conversation.isMultiUser()) {
            currentPage = 0;
            return;
        }
        // Large conversations return here without resetting currentPage, unlike the other early
        // exits.
        if (conversation.isLarge_conv()) {
            return;
        }
        if (!ChatController.getInstance().multiConversationMessageReceiptEnable()) {
            currentPage = 0;
            return;
        }

        int serverTime = (Integer) MXAPI.readObj("SYNC_SERVER_TIME");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < messageList.size(); i++) {
            // A message is queried only if all of these hold: it is not yet read by everyone, it
            // has a server id (non-zero), it is not a system message, and it is not expired. It
            // must also either be one whose status this user may query or be the user's own
            // message. 2592000 is 30 × 24 × 3600, thirty days when counted in seconds.
            if (!messageList.get(i).isGroupMessageAllRead() && messageList.get(i).getMessage_id() != 0
                    && !"system_message".equals(messageList.get(i).getMessage_type())
                    && !DateUtils2.isExpired(messageList.get(i).getCreated_at(), serverTime, 2592000)
                    && (ConversationMessageHelper.getInstance().canQueryReadStatus(conversation, conversation.getCurrent_user_id()) || currentUserId == messageList.get(i).getSender_id())) {
                ids.add(messageList.get(i).getMessage_id());
            }
        }
        // No eligible ids means no server call, and currentPage is reset.
        if (ids.size() == 0) {
            currentPage = 0;
            return;
        }

        ChatController.getInstance().queryMessageReadStatusOnServer(this, currentUserId, ids, false, new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                // On failure, each requested id is added to this user's existing list as an entry
                // still marked loading.
                List<ConversationMessageReadInfo> conversationMessageReadInfoList = MessageReadMarker.getInstance().getMessageReadInfoMap().get(currentUserId);
                if (conversationMessageReadInfoList == null) {
                    conversationMessageReadInfoList = new ArrayList<>();
                }
                for (Integer id : ids) {
                    ConversationMessageReadInfo messageReadInfo = new ConversationMessageReadInfo();
                    messageReadInfo.setMessage_id(id);
                    messageReadInfo.setLoadingStatus(true);
                    conversationMessageReadInfoList.add(messageReadInfo);
                }
                HashMap<Integer, List<ConversationMessageReadInfo>> readInfoList = new HashMap<>();
                readInfoList.put(currentUserId, conversationMessageReadInfoList);
                // The map passed here holds only the currentUserId key, so entries under any other
                // key are not included in it.
                MessageReadMarker.getInstance().setMessageReadInfoMap(readInfoList);
                // A pending positive index is handed to the chat manager as the location message
                // id, then reset to 0 so it is used only once.
                if (ConversationActivity.readSelectedIndex(ConversationActivity.this) > 0) {
                    MXUIEngine.getInstance().getChatManager().setLocationMessageId(String.valueOf(ConversationActivity.readSelectedIndex(ConversationActivity.this)));
                    ConversationActivity.setPendingGraphIndex(ConversationActivity.this, 0);
                }
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void success(Object result) {
                super.success(result);
                // Same one-shot handoff as in failure(), followed by a redraw.
                if (ConversationActivity.readSelectedIndex(ConversationActivity.this) > 0) {
                    MXUIEngine.getInstance().getChatManager().setLocationMessageId(String.valueOf(ConversationActivity.readSelectedIndex(ConversationActivity.this)));
                    ConversationActivity.setPendingGraphIndex(ConversationActivity.this, 0);
                }
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Static accessors like this one let other classes in the package read or change private state
     * through an instance passed in.
     */
    static int getUnreadCount(ConversationActivity activity) {
        return activity.unreadCount;
    }

    static void setDraftSaving(ConversationActivity activity, boolean v) {
        activity.isDraftSaving = v;
    }

    static void applyPersonExtension(ConversationActivity activity, WBPersonExtension extension) {
        activity.updatePersonStatus(extension);
    }

    static void refreshFooterStatus(ConversationActivity activity) {
        activity.showHeaderBar();
    }

    /**
     * Returns the JPEG path, or null on any failure. Once the bitmap is non-null and not recycled,
     * it is recycled on every path, so callers must not use it after this call.
     */
    private String saveVideoThumbnail(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        File dir = new File(StoragePaths.getCacheDirectory());
        if (!dir.exists() && !dir.mkdirs()) {
            bitmap.recycle();
            return null;
        }
        File output = new File(dir, "mx_video_thumb_quick_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(output);
            // JPEG quality 85. If compress returns false, the method falls through to return null.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos)) {
                return output.getAbsolutePath();
            }
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            bitmap.recycle();
        }
        return null;
    }

    /**
     * Update button state in attachment panel during multiple message selection.
     *
     * @param showUp   Whether to show upward select button.
     * @param showDown Whether to show downward select button.
     */
    private void updateMultiChoiceButtons(boolean showUp, boolean showDown) {
        // Nothing is changed unless canLoadMore is set.
        if (!canLoadMore) return;
        // With no selection, both buttons are hidden whatever showUp and showDown ask for.
        if (messageAdapter.getForwardedMessages().isEmpty()) {
            if (bottomBar2 != null) {
                bottomBar2.setVisibility(View.GONE);
            }
            if (chooseDownMoreView != null) {
                chooseDownMoreView.setVisibility(View.GONE);
            }
            return;
        }
        if (bottomBar2 != null) {
            bottomBar2.setVisibility(showUp ? View.VISIBLE : View.GONE);
        }
        if (chooseDownMoreView != null) {
            chooseDownMoreView.setVisibility(showDown ? View.VISIBLE : View.GONE);
        }
        // If the last selected message is already the newest non-placeholder message in
        // messageList2, there is nothing below to select, so the downward button stays hidden.
        if (showDown) {
            ConversationMessage lastForwarded = messageAdapter.findLastForwardedMessage();
            ConversationMessage lastListMessage = null;
            for (int i = messageList2.size() - 1; i >= 0; i--) {
                ConversationMessage m = messageList2.get(i);
                if (m.getMessageMode() != ConversationMessage.Mode.PLACE_HOLDER) {
                    lastListMessage = m;
                    break;
                }
            }
            if (lastListMessage != null && lastForwarded != null && lastListMessage.getMessage_id() == lastForwarded.getMessage_id()) {
                chooseDownMoreView.setVisibility(View.GONE);
                return;
            }
        }
        if (!showUp && !showDown) return;
        int totalSelected = messageAdapter.getForwardedMessages().size();
        int firstForwardedPos = messageAdapter.findFirstForwardedIndex();
        if (showUp && bottomBar2 != null && firstForwardedPos >= 0) {
            int visibleFirstPos = messageListView.getFirstVisiblePosition();
            int distance = Math.abs(visibleFirstPos - firstForwardedPos);
            // Selection is capped at 100 messages. For example, with 40 selected, the first
            // selected row at position 120 and the first visible row at 50, the distance is 70; if
            // countVisibleMessages returns 5, then 40 + 70 - 5 = 105, which is over 100, so the
            // button is greyed out and disabled.
            if (totalSelected >= 100 || totalSelected + distance - countVisibleMessages(firstForwardedPos, visibleFirstPos) > 100) {
                chooseUpMoreText.setTextColor(getResources().getColor(R.color.gray_90));
                int maxSelection = 100;
                chooseUpMoreText.setText(String.format(getString(R.string.mx_message_multi_choose_max), maxSelection));
                bottomBar2.setEnabled(false);
                chooseUpMoreText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_choose_down_grey, 0, 0, 0);
            } else {
                String color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
                chooseUpMoreText.setTextColor(Color.parseColor(color));
                bottomBar2.setEnabled(true);
                chooseUpMoreText.setText(getString(R.string.mx_message_multi_choose));
                // mutate() gives this drawable its own state, so the theme tint does not spread to
                // other drawables loaded from the same resource.
                Drawable drawable = getResources().getDrawable(R.drawable.icon_choose_down).mutate();
                drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(this), PorterDuff.Mode.SRC_IN);
                chooseUpMoreText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        } else {
            // This branch also runs when showUp is true but bottomBar2 is null or no first
            // selected index exists, so the guard below checks showDown again before touching the
            // downward button.
            int lastForwardedPos = messageAdapter.findLastForwardedIndex();
            if (!showDown || chooseDownMoreView == null || lastForwardedPos < 0) return;
            int visibleLastPos = messageListView.getLastVisiblePosition();
            int distance = Math.abs(visibleLastPos - lastForwardedPos);
            // Same 100-message cap as the upward case, measured from the last selected row to the
            // last visible row.
            if (totalSelected >= 100 || totalSelected + distance - countVisibleMessages(lastForwardedPos, visibleLastPos) > 100) {
                chooseDownMoreText.setTextColor(getResources().getColor(R.color.gray_90));
                chooseDownMoreView.setEnabled(false);
                int maxSelection = 100;
                chooseDownMoreText.setText(String.format(getString(R.string.mx_message_multi_choose_max), maxSelection));
                chooseDownMoreText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_choose_up_grey, 0, 0, 0);
            } else {
                String color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
                chooseDownMoreText.setTextColor(Color.parseColor(color));
                chooseDownMoreView.setEnabled(true);
                chooseDownMoreText.setText(getString(R.string.mx_message_multi_choose));
                Drawable drawable = getResources().getDrawable(R.drawable.icon_choose_up).mutate();
                drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(this), PorterDuff.Mode.SRC_IN);
                chooseDownMoreText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    private ConversationMessage createDraftMessage(String txt) {
        return ChatMessageUtils.createTextMessage(this, conversation, txt);
    }

    private void prepareDraftConversation(String txt) {
        MXLog.log("mxdebug", "[ConversationActivity][prepareDraftConversation]");
        WBViewCallBack handler = new WBViewCallBack(this) {

            @Override
            public void success(Object result) {
                MXLog.log("mxdebug", "[ConversationActivity][createNewConversation]success");
                // A null or MXError result is ignored; any other result is treated as the new
                // Conversation. Failure is only logged.
                if (result == null) {
                    return;
                }
                if (result instanceof MXError) {
                    return;
                }

                ConversationActivity.setCurrentConversation(ConversationActivity.this, (Conversation) result);
            }

            @Override
            public void failure(MXError error) {
                MXLog.log("mxdebug", "[ConversationActivity][createNewConversation]failure");
            }

        };

        getChatHelper().createConversation(txt, handler);
    }

    static DraftSaveTask getTextChangeTask(ConversationActivity activity) {
        return activity.insertTextTask;
    }

    static void setChoosingStart(ConversationActivity activity, boolean selecting) {
        activity.filesPicked = selecting;
    }

    static void dispatchConversation(ConversationActivity activity, Conversation conversation) {
        activity.applyConversation(conversation);
    }

    static int[] getMultiChoiceIndices() {
        // Returns the same array each time, so a change made by one caller is seen by all.
        return MULTI_CHOICE_INDICES;
    }

    private void updateTopMessage(boolean forceRefresh, boolean showBar, TopMessageInfo info) {
        TopMessageManager.getInstance().notifyView(false, false, info);
        onChatStart();
    }

    /**
     * The adapter always ends up with a non-null interceptor: the listener's if it returns one,
     * otherwise a default instance.
     */
    private void initMessageInterceptor() {
        if (chatStateListener != null) {
            MXChatMessageInterceptor interceptor = chatStateListener.onInitMessageAdapter(this, buildChatConversation());
            if (interceptor != null) {
                messageAdapter.setMessageInterceptor(interceptor);
            } else {
                messageAdapter.setMessageInterceptor(new MXChatMessageInterceptor());
            }
        } else {
            messageAdapter.setMessageInterceptor(new MXChatMessageInterceptor());
        }
    }

    /**
     * Check if it's a system message, retract, etc.
     */
    private boolean isSpecialMessage(ConversationMessage message) {
        return message.getMessageMode() == ConversationMessage.Mode.SYSTEM
                || message.getMessageMode() == ConversationMessage.Mode.REVOKED
                || message.getMessageMode() == ConversationMessage.Mode.PLACE_HOLDER;
    }

    static ImageButton getAttachButton(ConversationActivity activity) {
        return activity.emojiButton2;
    }

    static void setChoosingEnd(ConversationActivity activity, boolean selecting) {
        activity.dissolvePending = selecting;
    }

    static void refreshMessageItem(ConversationActivity activity, ConversationMessage message, boolean scrollTo, boolean refreshItself) {
        activity.refreshMessageState(message, scrollTo, refreshItself);
    }

    private void initFooterViews() {
        // A BASIC OCU conversation gets no input footer; only the multi-choice views below are
        // looked up.
        if ((ocuInfo == null || ocuInfo.getOcuType() != ConversationOcuInfo.OCU_TYPE.BASIC)) {
            emptyViewStub = (ViewStub) findViewById(R.id.conversation_footer_normal);
            // The footer views exist only after inflate(), so bindInputViews must come after it. A
            // ViewStub can be inflated only once, so this path must not run twice.
            emptyViewStub.inflate();
            bindInputViews();

            // in an OCU conversation without an owner record for this user, the input footer is hidden
            ConversationOCUOwner r = ChatDatabase.getInstance(this)
                    .queryOcuOwner(conversation.getOcu_id(), currentUserId);
            if (conversation.isOCUConversation() && r == null) {
                // After inflate(), ViewStub.setVisibility is applied to the inflated layout.
                emptyViewStub.setVisibility(View.GONE);
            }

            // advanced OCU with configured menus gets the OCU footer
            if (ocuInfo != null && ocuInfo.getOcuType() == ConversationOcuInfo.OCU_TYPE.ADVANCED && ocuInfo.getOcuMenus() != null
                    && ocuInfo.getOcuMenus().size() > 0) {
                // Only ADVANCED OCU with a non-empty menu list gets the OCU footer.
                stubView = (ViewStub) findViewById(R.id.conversation_footer_ocu);
                initFooter();
            }
        }

        //for multi choice
        emptyStub = (ViewStub) findViewById(R.id.conversation_pop_multichoice);
        attachPanelAnchor = (View) findViewById(R.id.view_divider_operate_divider);
    }

    private Set<Integer> findMentionedPersonIds(String msgBody, Set<Integer> allIds) {
        Set<Integer> found = new HashSet<>();
        for (Integer id : allIds) {
            CachePerson cp = MXPersonCacheHolder.getInstance().getCachePersonByID(this, id);
            if (cp != null && !TextUtils.isEmpty(cp.getName())) {
                String marker = "@" + cp.getName() + "\u2005";
                if (msgBody.contains(marker)) {
                    found.add(id);
                }
            }
        }
        return found;
    }

    private void showMessageOptionsDialog(int[] position, final ConversationMessage message,
                                          Set<OptionsItemBean> customOptions, final int listPosition) {
        // Sort the options before showing them
        List<OptionsItemBean> options = getMessageOptions(message, customOptions)
                .stream()
                .sorted((a, b) -> compareByIndex(a, b))
                .collect(Collectors.toList());

        MessageLongClickOptionsDialog dialog = new MessageLongClickOptionsDialog(
                this, options.toArray(new OptionsItemBean[0]));

        dialog.setListener(new MessageLongClickOptionsDialog.OptionsClickListener() {
            @Override
            public void onItemClick(MessageLongClickOptionsDialog optionsDialog, OptionsItemBean item) {
                handleLongClickOption(ConversationActivity.this, optionsDialog, item, message, listPosition);
            }
        });

        // The second argument is true when the message was sent by the current user.
        dialog.showAt(position, message.getSender_id() == message.getCurrent_user_id());

        // Save dialog reference for secret chat scenarios
        if (conversation != null && conversation.isSecretChat()) {
            // The dialog is stored only for secret chats; otherwise the field keeps whatever it
            // held before.
            longClickOptionsDialog = dialog;
        }
    }

    private void onFooterClick(View kit) {
        clearDraft();
    }

    private void saveDraft() {
        MXLog.log("mxdebug", "[ConversationActivity][saveDraft]");
        // The draft is empty when there is no conversation or input view; otherwise it is the
        // input text trimmed.
        String draft = conversation != null && inputEditText != null && !TextUtils.isEmpty(inputEditText.getText())
                ? inputEditText.getText().toString().trim()
                : "";
        // When the user is prohibited from sending and the input is empty, the earlier draftInput
        // is kept as the draft.
        if (conversation.isMineProhibited() && TextUtils.isEmpty(draft) && !TextUtils.isEmpty(draftInput)) {
            draft = draftInput;
        }

        MXLog.log("mxdebug", "[ConversationActivity][saveDraft]draftConversation is {} and draft txt is {}", cachedConversation, draft);
        // Only a non-empty draft is written; an empty one leaves the stored draft of
        // cachedConversation untouched. Draft text and update_at (epoch milliseconds as a string)
        // are set before the database sync.
        if (cachedConversation != null && !TextUtils.isEmpty(draft)) {
            ChatDatabase database = ChatDatabase.getInstance(this);
            cachedConversation.setDraftText(draft);
            MXLog.log("mxdebug", "[ConversationActivity][saveDraft](update_at) c time {} ",
                    DateUtils2.formatSmartDate(this, System.currentTimeMillis()));
            cachedConversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
            database.syncConversation(cachedConversation, true);
            database.updateConversationDraft(cachedConversation);
            ChatSettings.getInstance().markDirty();
            MXLog.log("mxdebug", "[ConversationActivity][saveDraft]finish");
        }

        // This path writes conversation rather than cachedConversation, and saveDraft2 runs first.
        // draftDirty is not cleared here.
        if (draftDirty) {
            saveDraft2();
            conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
            ChatDatabase database = ChatDatabase.getInstance(this);
            database.updateConversationDraft(conversation);
            ChatSettings.getInstance().markDirty();
        }
    }

    static boolean isGraphClicked(ConversationActivity activity) {
        return activity.graphClicked;
    }

    static void setScrollingToLocation(ConversationActivity activity, boolean v) {
        activity.isScrollingToLocation = v;
    }

    static void bindMessageView(ConversationActivity activity, ConversationMessage msg, boolean scrollToBottom, boolean forceRefresh, boolean skipCache) {
        activity.addMessageAndSend(msg, scrollToBottom, forceRefresh, skipCache);
    }
}
