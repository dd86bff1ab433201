package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.ceiling.MXCellingViewLayout;
import com.welbefen.kit.internal.ceiling.TopMessageManager;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.view.SpeechInputView;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXLoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import unnamed.ChatCacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.ConversationMessageAdapter;
import unnamed.ConversationMessageHelper;
import unnamed.ConversationMessageMenu;
import unnamed.ConversationService;
import unnamed.DownloadManager;
import unnamed.EmojiUtils;
import unnamed.FileTransferTask;
import unnamed.PreferenceHelper;
import unnamed.ScreenShotListenManager;
import unnamed.StoragePaths;
import unnamed.VideoFfmpegUtils;
import unnamed.WorkingStateManager;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    public static final String UPDATED_CONVERSATION_KEY = "updatedConversation";

    protected TextView leftUnreadCountView;

    private boolean hasPendingSync;

    private SpeechInputView speechInputView;

    private TextView signatureView;

    protected View workingStateView;

    protected ImageView workingStateIcon;

    private ImageView actionButton;

    private TextView replyPreview;

    private int replyMessageId;

    private PermissionRequest permissionRequest;

    protected ConversationMessageAdapter messageAdapter;

    protected Conversation conversation;

    private TextView headerTextView;

    private ScreenShotListenManager screenShotManager;

    private boolean inputLocked;

    private ChatController chatController;

    private DownloadManager downloadManager;

    private TextView offlineLabel;

    private ConversationMessageMenu messageMenu;

    private ImageView onlineIndicator;

    private AudioManager audioManager;

    private ImageView emojiIcon;

    private View bottomBar;

    private TextView hintText;

    private MXLoadingDialog loadingDialog;

    private SensorManager sensorManager;

    private ImageView backgroundImage;

    protected MXCellingViewLayout ceilingLayout;

    private View attachPanelAnchor;

    private Handler uiHandler;

    private LinearLayout panelLayout;

    private ViewStub stubView;

    private RelativeLayout inputBarLayout;

    private ImageView emojiButton;

    private View footerView;

    private LinearLayout bottomLayout;

    private ImageView playVoiceTipIcon;

    private ImageView audioHeadphoneIcon;

    protected TextView titleView;

    private LinearLayout loadingContainer;

    protected ConversationEditText inputEditText;

    protected ConversationListView messageListView;

    private boolean isRefreshing;

    protected int currentUserId;

    private ConversationService chatHelper;

    protected List<ConversationMessage> messageList;

    protected List<ConversationMessage> messageList2;

    private ConversationOCUOwner ocuOwner;

    private boolean isFirstLoad;

    private boolean canLoadMore;

    protected boolean isAtBottom;

    private boolean descendingOrder;

    private List<String> vipIds;

    protected boolean editing;

    private boolean dissolvePending;

    protected String conversationKey;

    private Map<Integer, Integer> atMentionIds;

    private int keyboardHeight;

    private boolean filePicked;

    private int scrollPosition;

    protected RelativeLayout actionPanel;

    private boolean draftDirty;

    public class WordLimitFilter implements InputFilter {

        private final int maxLength;

        public WordLimitFilter(int max) {
            maxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is how many characters still fit once the selected range is replaced. With a
            // maximum of 10, 8 characters present and 2 of them selected, keep is 10 - (8 - 2) =
            // 4.
            int keep = maxLength - (dest.length() - (dend - dstart));
            int wantToReplace = end - start;
            // The limit toast shows whenever the insertion does not fully fit, including when
            // nothing fits at all.
            if (keep < wantToReplace) {
                Context context = ConversationActivity.this;
                Resources res = context.getResources();
                String internalError = res.getString(R.string.mx_conversation_input_words_limit);
                String format = String.format(internalError, Integer.valueOf(maxLength));
                WBSysUtils.toast(context, format, Toast.LENGTH_SHORT);
            }
            // A full field rejects the whole insertion by returning an empty replacement.
            if (keep <= 0) {
                return "";
            }
            else if (keep >= wantToReplace) {
                return null; // keep original
            }
            else {
                // Text containing emoji is never cut, so it goes in whole even past the limit.
                // Other text is cut to its first keep characters: inserting 6 characters with keep
                // 4 inserts only 4.
                boolean isTrue = EmojiUtils.containsEmoji(source);
                if (isTrue) {
                    return null;
                }
                else {
                    return source.subSequence(start, start + keep); // truncate
                }
            }
        }

    }

    static void callUpdateInputBar(ConversationActivity activity) {
        activity.updateInputBar();
    }

    private void registerChatNotifier() {
        // Only non-secret conversations with a pending sync register the unread listener.
        if (this.conversation.isSecretChat())
            return;
        if (!this.hasPendingSync)
            return;
        MXUIEngine.getInstance().getChatManager().addChatItemNotifierListener(new ChatManager.ChatItemNotifier() {

            @Override
            public void refreshChatUnReadCount(int unReadCount) {
                ConversationMessageAdapter adapter = ConversationActivity.this.messageAdapter;
                // When the adapter's image button is showing, the left unread counter stays hidden
                // whatever the count.
                if (adapter != null && adapter.getImgbtnVisible()) {
                    leftUnreadCountView.setVisibility(View.GONE);
                    getTitleView(ConversationActivity.this).setVisibility(View.GONE);
                    return;
                }

                if (unReadCount <= 0) {
                    leftUnreadCountView.setVisibility(View.GONE);
                    getTitleView(ConversationActivity.this).setVisibility(View.GONE);
                    return;
                }

                // Counts are capped for display, so 1500 unread shows as 999.
                if (unReadCount >= 999) {
                    unReadCount = 999;
                }
                TextView titleView = MXUIEngine.getInstance().getChatManager().getHeaderTitleView();
                if (titleView == null) {
                    return;
                }
                String titleTxt = titleView.getText().toString();
                if (titleTxt.contains("(")) {
                    titleTxt = titleTxt.substring(0, titleTxt.indexOf("("));
                }
                leftUnreadCountView.setVisibility(View.VISIBLE);
                getTitleView(ConversationActivity.this).setVisibility(View.INVISIBLE);
                leftUnreadCountView.setText("" + unReadCount);
                getTitleView(ConversationActivity.this).setText("" + unReadCount);
            }

        });
    }

    private void subscribeConversation(final UserAccount user) {
        // The id sent for refreshing upcoming items is "<user id>_<conversation id>", for example
        // 12_345.
        int userId = user.getCurrentIdentity().getId();
        int convId = this.conversation.getConversation_id();

        List<String> idList = new ArrayList<>();
        idList.add(userId + "_" + convId);
        ChatCacheManager.getInstance().refreshLastUpComings(this, idList);
        int creatorId = this.conversation.getCreator_id();
        // Announcements are loaded only when the current user has admin authority in this
        // conversation.
        if (this.conversation.hasAdminAuthority()) {
            ChatCacheManager.getInstance().loadAnnounce(this, convId, new AnnounceCallback(this));
        }
    }

    /**
     * index must be the position of message in messageList, because that entry is removed before
     * the message is reinserted at position 0.
     */
    private void moveSecretMessageToTop(ConversationMessage message, int index) {

        // Only secret conversations reorder. Only a secret message whose local attach value is the
        // string "true" moves.
        if (!conversation.isSecretChat()) {
            return;
        }
        if (message != null && message.isSecretChat() && "true".equals(message.getLocalAttach_json())) {
            messageList.remove(index);
            messageList.add(0, message);
        }
    }

    /**
     * Takes the text after "MXRevokeTime=" up to the next comma, or up to a quote if there is no
     * comma, so "MXRevokeTime=123,x" gives "123". Without that marker the time is read from the
     * second comma-separated field, up to a quote. Empty or null input gives null.
     */
    private String parseRevokeTime(String revokedMessageJson) {
        if (TextUtils.isEmpty(revokedMessageJson)) {
            return null;
        }
        if (revokedMessageJson.contains("MXRevokeTime")) {
            String ReTime = revokedMessageJson.split("MXRevokeTime=")[1];
            if (ReTime.contains(",")) {
                String TimeStamp = ReTime.split(",")[0];
                return TimeStamp;
            }
            else {
                String TimeStamp = ReTime.split("'")[0];
                return TimeStamp;
            }
        }
        String ReTime = revokedMessageJson.split(",")[1];
        String TimeStamp = ReTime.split("'")[0];
        return TimeStamp;
    }

    private int getConversationType() {
        // 1002 marks a multi-user conversation. 1001 covers single chats and a null conversation.
        if (conversation != null && conversation.isMultiUser()) {
            return 1002;
        }
        else {
            return 1001;
        }
    }

    static ScreenShotListenManager getScreenShotManager(ConversationActivity activity) {
        return activity.screenShotManager;
    }

    static LinearLayout getPanelLayout(ConversationActivity activity) {
        return activity.panelLayout;
    }

    static void setFilePicked(ConversationActivity activity, boolean picked) {
        activity.filePicked = picked;
    }

    static ConversationMessage callCreateMessage(ConversationActivity activity, String first, String second) {
        return activity.createMessage(first, second);
    }

    private void initSpeechInput() {
        speechInputView = (SpeechInputView) findViewById(R.id.mx_speech_input_view);
        speechInputView.setPermissionRequest(permissionRequest);
        speechInputView.setCallBackListener(new SpeechInputView.SpeechCallback() {

            @Override
            public void onResult2(String text, boolean lastRes) {
            }

            @Override
            public void onClear() {

            }

            @Override
            public void onCancel() {
                getSpeechInputView(ConversationActivity.this).setViewVisibility(View.GONE);
            }

            @Override
            public void onFinish(String data) {
                ConversationMessage message = findMessageById(ConversationActivity.this, data);
                onMessageEdit(ConversationActivity.this, message);
            }

            @Override
            public void onEditTextClicked(String content) {
                Intent speechEdit = new Intent(ConversationActivity.this, ConversationSpeechInputEditActivity.class);
                speechEdit.putExtra("speech_content", content);
                // The edited speech text returns to this activity under request code 9997.
                startActivityForResult(speechEdit, 9997);

            }
        });

    }

    private void removeMessageForAll(final UserAccount user, final ConversationMessage message, final DialogInterface dialog, int which) {
        dialog.dismiss();

        // The single top id is wrapped in a set because the remove request takes a set of ids.
        int topId = TopMessageManager.getInstance().findTopIdOf(user.getAccount_id(), message.getConversation_id(), message.getMessage_id());
        Set<Integer> removeTopList = new HashSet<>();

        removeTopList.add(topId);
        TopMessageManager.getInstance().requestRemoveTopMessage(this, message.getConversation_id(), removeTopList, (success, changed, topMessageInfo) -> updateTopMessage(success, changed, topMessageInfo));
    }

    private void sendOrForwardMessage(ConversationMessage message, FileTransferTask fileTransferTask, int retryMode, AtomicInteger mtomSize) {
        // Card messages take the link download path. Every other type is resolved to its stored
        // file wrap, and the message is attached to that wrap before the file download starts.
        if ("card_message".equals(message.getMessage_type())) {
            downloadLinkFile(message, fileTransferTask, retryMode, mtomSize);
        }
        else {
            ChatDatabase cd = ChatDatabase.getInstance(this);
            ChatFileWrap chatFileWrap = cd.getChatFileWrap(message);
            chatFileWrap.setMessage(message);
            downloadConversationFile(chatFileWrap, fileTransferTask, retryMode, mtomSize);
        }
    }

    private void resetPendingSend() {
        editing = false;
        setChoosingStart(Boolean.FALSE, -1);
    }

    private void playVoiceMessage(ConversationMessage currentMessage) {
        // Nothing happens while the audio is taken by something else.
        if (AudioMediaManager.getInstance().checkOccupyAudio(ConversationActivity.this)) {
            return;
        }
        // A tap while any voice is playing only stops playback, even on a different message, so
        // starting a new voice takes a second tap.
        if (AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stopAudio();
            messageAdapter.setVoicePlaying(false);
            refreshMessageListOnUi();
            AudioMediaManager.getInstance().setPlayVoiceMode(ConversationActivity.this, false);
            return;
        }
        else {
            File audioFile = new File(StoragePaths.getVoiceDir() + File.separator + currentMessage.getFile_id() + ".amr");
            // A missing file is downloaded unless the send state is 2. In that state the first
            // upload file on the message is played instead.
            if (!audioFile.exists() && currentMessage.getMessageSendState() != 2) {
                downloadAudio(currentMessage);
            }
            else {
                toggleSpeaker(false);
                if (!audioFile.exists()) {
                    audioFile = currentMessage.getUploadFiles().get(0).getFile();
                }
                // When playback ends, audio focus is released, the next voice is auto-played and
                // the keep-screen-on flag set below is cleared.
                AudioMediaManager.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        AudioMediaManager.getInstance().stopBackgroundAudioFocus(ConversationActivity.this, false);
                        messageAdapter.setVoicePlaying(false);
                        refreshMessageListOnUi();
                        messageAdapter.autoPlayNextVoice();
                        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
                AudioMediaManager.getInstance().setAudioFile(audioFile, currentMessage.getMessage_id());

                // Only received voices are marked read. Multi-user chats go through
                // ChatController, others through MessageReadMarker with an OCU flag taken from
                // ocu_id > 0.
                if (currentMessage.getMessageMode() == ConversationMessage.Mode.RECEIVE_VOICE) {
                    if (this.conversation.isMultiUser()) {
                        ChatController.getInstance().markReadMultiConversationMessage(this, currentMessage, this.conversation.isLarge_conv(), null);
                    }
                    else {
                        MessageReadMarker.getInstance().markRead(this, currentMessage, this.conversation.isMultiUser(), this.conversation.isSecretChat(), this.conversation.getOcu_id() > 0 ? true : false);
                    }
                }
                messageAdapter.setVoicePlaying(true);
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(ConversationActivity.this, true);
                AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, 0);
                // The screen stays on during playback, until the completion listener clears the
                // flag.
                getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        refreshMessageListOnUi();
    }

    static ConversationOCUOwner getOcuOwner(ConversationActivity activity) {
        return activity.ocuOwner;
    }

    static SpeechInputView getSpeechInputView(ConversationActivity activity) {
        return activity.speechInputView;
    }

    static void setScrollPosition(ConversationActivity activity, int position) {
        activity.scrollPosition = position;
    }

    static void callUpdateMessageAt(ConversationActivity activity, ConversationMessage message, int index) {
        activity.updateMessageAt(message, index);
    }

    // Tops the message, or asks before removing it from the top messages when it is already topped.
    private void toggleTopMessage(final ConversationMessage message) {
        final UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // Without a current user and identity, this method does nothing.
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            if (!TopMessageManager.getInstance().isTopMessage(currentUser.getAccount_id(), message.getConversation_id(), message.getMessage_id())) {
                TopMessageManager.getInstance().requestSetTopMessage(this, message, false, (success, changed, topMessageInfo) -> onTopMessageSet(message, success, changed, topMessageInfo));
            }
            else {
                MXDialog.Builder builder = (MXDialog.Builder) new MXDialog.Builder(this)
                        .setMessage(getString(R.string.mx_message_remove_for_all))
                        .setNegativeButton(getString(R.string.mx_dialog_cancel), (dialog, which) -> onCancelClick(dialog, which))
                        .setPositiveButton(getString(R.string.mx_dialog_ok),
                                (dialog, which) -> removeMessageForAll(currentUser, message, dialog, which));
                builder.create();
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    private void showPersonExtension(WBPersonExtension extension) {
        // The signature starts hidden and appears only when "signature" is one of the listed
        // visible columns.
        signatureView.setVisibility(View.GONE);
        String signature = extension.getSignature();
        if (!TextUtils.isEmpty(signature)) {
            List<UserDetailShow> userShow = extension.getUserShow();
            if (userShow != null && !userShow.isEmpty()) {
                // the signature is shown only when it is one of the visible columns
                for (UserDetailShow show : userShow) {
                    if (show != null && TextUtils.equals(show.getColumn(), "signature")) {
                        signatureView.setVisibility(View.VISIBLE);
                        signatureView.setText(signature);
                        break;
                    }
                }
            }
        }
        // Any non-empty online value other than "offline" counts as online. A working state icon
        // then takes precedence over the plain online state.
        if (!TextUtils.isEmpty(extension.getOnline()) && !"offline".equals(extension.getOnline())) {
            MXWorkingStateBean userState = extension.getUserState();
            if (userState != null && !TextUtils.isEmpty(userState.getIcon())) {
                workingStateView.setVisibility(View.VISIBLE);
                onlineIndicator.setVisibility(View.GONE);
                workingStateIcon.setVisibility(View.VISIBLE);
                offlineLabel.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(WorkingStateManager.getInstance().getIconUrl(this, userState.getIcon()), workingStateIcon);
                return;
            }
            offlineLabel.setVisibility(View.GONE);
            showOnlineState(extension);
            return;
        }
        // An empty online value is shown the same as "offline".
        onlineIndicator.setVisibility(View.GONE);
        workingStateView.setVisibility(View.VISIBLE);
        workingStateIcon.setVisibility(View.GONE);
        offlineLabel.setVisibility(View.VISIBLE);
        offlineLabel.setBackgroundResource(R.drawable.bg_shape_offline);
        offlineLabel.setTextColor(Color.parseColor("#7A000000"));
    }

    private void finishSendMessage(ConversationMessage message, String msgString, VideoFfmpegUtils.VideoResult mResult, String filePath) {
        // A finishing activity skips the database update and the send entirely.
        if (isFinishing()) {
            return;
        }
        updateSentMessage(message, msgString, mResult, filePath);
        ChatDatabase chatDatabase = ChatDatabase.getInstance(this);
        // The message and the conversation's last message are stored before the list is refreshed,
        // so the refresh reads the new state.
        chatDatabase.updateMessageById(message);
        chatDatabase.updateConversationLastMessage(message, conversation.getConversation_id(), currentUserId);
        updateConversationState(chatDatabase);
        ChatSettings.getInstance().refreshConversationState();
        isAtBottom = true;
        refreshMessageList();
        // In descending order the newest message is at the top, so the list scrolls to position 0.
        // Otherwise it scrolls to the end of messageList2.
        if (descendingOrder) {
            scrollListToTop(0);
            messageListView.setSelection(0);
        }
        else {
            scrollToBottomDelayed(0);
            messageListView.setSelection(this.messageList2.size());
        }
        // The file send starts only after the list has been updated and scrolled.
        sendFileWithNetworkCheck(message);

    }

    private void insertAtMention(final int personId) {
        // Person id 0 never produces a mention.
        if (personId == 0) {
            return;
        }
        String mentionData = conversation.getInterlocutor_user_ids();
        if (TextUtils.isEmpty(mentionData)) {
            return;
        }
        // Only ids listed in the conversation's comma-separated interlocutor ids can be mentioned.
        // The loop stops at the first match.
        String[] users = mentionData.split(",");
        if (users != null && users.length > 0) {
            for (int i = 0; i < users.length; i++) {
                String localId = users[i];
                if (TextUtils.equals(String.valueOf(personId), localId)) {
                    CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(ConversationActivity.this, localId);
                    if (person != null) {
                        int personId2 = person.getPersonID();
                        String personName = person.getName();
                        int startIndex = inputEditText.getSelectionEnd();
                        // One character before the cursor is deleted before the mention text is
                        // posted, unless the cursor is at position 0.
                        if (startIndex > 0) {
                        	inputEditText.getText().delete(startIndex - 1, startIndex);
                        }
                        if (personName != null && !"".equals(personName)) {
                            // Every name other than the "at all" entry needs a non-zero person id,
                            // or nothing is inserted.
                            if (!TextUtils.equals(getString(R.string.mx_conversation_person_at_all), personName)) {
                                if (personId2 == 0) {
                                    break;
                                }
                            }
                            if (personId2 != 0) {
                                // The mentioned id is stored as both key and value, so a repeated
                                // mention keeps one entry.
                                atMentionIds.put(personId2, personId2);
                            }
                            // The text is inserted through message code 7 on uiHandler, not
                            // directly into the field.
                            Message message = uiHandler.obtainMessage(7, "@" + personName + getString(R.string.mx_conversation_person_at_me));
                            uiHandler.sendMessage(message);
                        }
                    }
                    break;
                }
            }
        }
    }

    private void showActionPanel() {
        // Users prohibited from posting never get the action panel.
        if (conversation.isMineProhibited())
            return;
        actionPanel.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onFooterClick(view);
            }
        });
        // Opening the panel marks the draft as changed.
        draftDirty = true;
    }

    static boolean isInputLocked(ConversationActivity activity) {
        return activity.inputLocked;
    }

    static boolean isFilePicked(ConversationActivity activity) {
        return activity.filePicked;
    }

    static void setDissolvePending(ConversationActivity activity, boolean pending) {
        activity.dissolvePending = pending;
    }

    static void callRefreshTopBar(ConversationActivity activity) {
        activity.refreshTopBar();
    }

    private void applyConversation(Conversation c) {
        if (c == null) {
            return;
        }
        boolean isTemporaryConversation = false;
        // When the current conversation is a draft, loading more is disabled and the cached
        // messages are dropped. The list is reloaded after the new conversation is applied.
        if (this.conversation != null && this.conversation.isDraft()) {
            canLoadMore = false;
            clearCachedMessages();
            isTemporaryConversation = true;
        }
        this.conversation = c;
        updateSceneLabel();
        applyMultiUserInputState2();
        loadMembers();
        applyMultiUserInputState();
        if (this.conversation.isMultiUser()) {
            // For multi-user chats the VIP list is rebuilt from the database ids followed by the
            // conversation's own ids, with each id kept once.
            vipIds.clear();
            List<String> dbVips = ChatDatabase.getInstance(ConversationActivity.this).getVipPersonIds(currentUserId);
            List<String> vips = this.conversation.getVipIDList();
            if (dbVips != null && !dbVips.isEmpty()) {
                vipIds.addAll(dbVips);
            }
            if (vips != null && !vips.isEmpty()) {
                for (String vipId : vips) {
                    if (!vipIds.contains(vipId)) {
                        vipIds.add(vipId);
                    }
                }
            }
        }
        loadMembersCompat();
        initChatHeader();
        // The adapter's creator and upcoming-authority flags must follow the new conversation
        // before the list is redrawn.
        messageAdapter.setGroupCreator(ConversationMessageHelper.getInstance().isCreator(conversation, conversation.getCurrent_user_id()));
        messageAdapter.setHasUpComingAuthority(conversation.hasAdminAuthority());
        messageAdapter.notifyDataSetChanged();
        ChatSettings.getInstance().clearPageId();
        ChatSettings.getInstance().setSelectedIndex(this.conversation.getConversation_id());
        // The reload happens only after every field above reflects the new conversation.
        if (isTemporaryConversation) {
            clearCachedMessages();
            loadMessageList();
        }
    }

    private void updateReplyPreview(ConversationMessage msg, boolean topMessage) {
        // Only the message currently being replied to changes the preview. An unknown sender
        // leaves it unchanged.
        if (replyMessageId == msg.getMessage_id()) {
            CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(this, msg.getSender_id());
            if (person == null) {
                return;
            }
            String sender = person.getName() + ": ";
            // A revoked message wins over the deleted state when both apply.
            if ("revoked_message".equals(msg.getMessage_type())) {
                replyPreview.setText(String.format(getResources().getString(R.string.mx_message_reply_to_revoked), sender));
            }
            else if (topMessage) {
                replyPreview.setText(String.format(getResources().getString(R.string.mx_message_reply_to_deleted), sender));
            }
        }
    }

    private void checkDownloadAllowed(final ConversationMessage message) {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi counts only when it is available and fully connected.
        boolean isWifiConnected = mWifi.isAvailable() && mWifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
        String limit = PreferenceHelper.getValue(this, "mx_down_file_size_limit");
        int sizeLimit = 0;
        // An empty limit setting leaves the limit at 0, so any non-empty file off Wi-Fi asks for
        // confirmation.
        if (!TextUtils.isEmpty(limit))
            sizeLimit = Integer.parseInt(limit);
        long length = 0;
        List<UploadFile> chatFiles = message.getUploadFiles();
        // Only files that exist locally add to the size, which is a byte total compared directly
        // with the limit.
        for (UploadFile existFile : chatFiles) {
            if (existFile.getFile().exists()) {
                length += existFile.getFile().length();
            }
        }

        // Off Wi-Fi and over the limit, the message is sent only after the user confirms, and then
        // as a card message. On Wi-Fi or within the limit it goes straight to sendNewMessage.
        if (!isWifiConnected && length > sizeLimit) {
            WBSysUtils.showSystemDialog(this, getString(R.string.mx_system_tip), getString(R.string.mx_file_to_server_no_wifi_confirm),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendCardMessage(ConversationActivity.this, message);

                        }
                    }, null, true);
            return;
        }
        sendNewMessage(message);

    }

    private ConversationService getChatHelper() {
        // The service is created on first use and reused afterwards.
        if (chatHelper == null) {
            chatHelper = new ConversationService();
        }
        return chatHelper;
    }

    static ChatController getChatController(ConversationActivity activity) {
        return activity.chatController;
    }

    static ViewStub getStubView(ConversationActivity activity) {
        return activity.stubView;
    }

    static void setRefreshing(ConversationActivity activity, boolean refreshing) {
        activity.isRefreshing = refreshing;
    }

    static void callUpdateMessageState(ConversationActivity activity, ConversationMessage message, boolean flag) {
        activity.updateMessageState(message, flag);
    }

    private void confirmResendMessage(final ConversationMessage message) {
        WBSysUtils.showSystemDialog(this, getString(R.string.mx_conversation_message_resend_tip), "",
                getString(R.string.mx_conversation_message_resend),
                getString(R.string.mx_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleMessageDone(ConversationActivity.this, message);
                    }
                }, null, true);
    }

}
