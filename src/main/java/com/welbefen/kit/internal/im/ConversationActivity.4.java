package com.welbefen.kit.internal.im;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.GifInfo;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.emoji.EmojiAutoPopupWindow;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;
import com.welbefen.kit.internal.im.longclickoptions.OptionsItemBean;
import com.welbefen.kit.internal.im.view.MXChatQuickOperationView;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.richeditor.utils.ParseUtil;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import unnamed.ChatMessageUtils;
import unnamed.XToast;
import unnamed.CloudDocHelper;
import unnamed.TextLinkSpan;
import unnamed.FileUtils2;
import unnamed.CreateUpComingDialog;
import unnamed.ResultEmitter;
import unnamed.ImageThumbUtils;
import unnamed.MessageContentFactory;
import unnamed.ChatUpComingDialog;
import unnamed.ChatDatabase;
import unnamed.MXUrlUtils;
import unnamed.GroupAvatarRefreshCoordinator;
import unnamed.FileTransferTask;
import unnamed.ScreenShotListenManager;
import unnamed.EmojiUtils;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    /**
     * The request codes 9991 to 9995 are distinct so that each result coming back to this activity
     * maps to exactly one caller.
     */
    private static final int MESSAGE_REQUEST_CODE = 9991;

    private static final int REQUEST_CODE_FILE = 9992;

    private static final int REQUEST_CODE_ALBUM = 9993;

    private static final int SCENARIO_ID = 9994;

    private static final int REQUEST_CODE_IMAGE_PREVIEW = 9995;

    private static final int DEFAULT_PAGE_SIZE = 100;

    private RelativeLayout bottomLayout;

    protected MXChatQuickOperationView quickOperationView;

    protected ImageButton emojiButton3;

    protected ImageButton emojiButton4;

    protected ConversationEditText inputEditText;

    private boolean emojiMode;

    private ImageButton emojiButton2;

    private int panelState;

    protected ImageButton attachButton;

    private Button sendButton2;

    protected Conversation conversation;

    //保存当前提及对象Id

    private Map<Integer, Integer> atMentionIds;

    //当前用户id
    protected int currentUserId;

    protected String chatTitle;

    private String cachedKey;

    private final String tag;

    private List<ContactPeople> contactList;

    private List<ContactPeople> adminList;

    protected List<ConversationMessage> messageList2;

    private Map<String, Timer> timers = new HashMap<String, Timer>();

    private View attachPanelAnchor;

    private FrameLayout emojiContainer;

    private EmojiPanel emojiPanel;

    private List<ContactPeople> contactList2;

    private boolean hasUnreadMarker;

    private int replyMessageId;

    private ConversationMessage pendingMessage2;

    private boolean descendingOrder;

    private ChatUpComingDialog chatPanelState;

    private boolean graphVisible;

    private View audioModeTipView;

    private LinearLayout graphLayoutBar;

    private boolean footerShown;

    private boolean active;

    private List<String> vipIds;

    private ImageView avatarImage;

    private ImageView iconView;

    private EmojiAutoPopupWindow emojiController;

    private CreateUpComingDialog chatBinder;

    private int imageTotal;

    private boolean isRefreshing;

    private boolean graphClicked;

    private ScreenShotListenManager chatHelper2;

    private AtomicInteger downloadCounter;

    private int pageIndex;

    private ConversationMessage pendingMessage;

    private int listPosition;

    private Handler uiHandler2;

    private boolean dissolvePending;

    private TextView draftTextView;

    private RelativeLayout audioHeadphoneTipLayout;

    private ImageView audioHeadphoneIcon;

    private TextView hintText;

    private ImageView playVoiceTipIcon;

    private long lastActionTime;

    private ViewStub stubView;

    private Handler uiHandler;

    private TextView titleView2;

    private int currentPage2;

    private int currentPage;

    /**
     * Holds the most recent Editable and saves it as a draft when run; a null text skips the save.
     */
    class DraftSaveTask implements Runnable {
        private Editable pendingText;

        void setPendingText(Editable text) {
            this.pendingText = text;
        }

        @Override
        public void run() {
            // The field is read once into a local so the null check and the save use the same
            // reference. The save takes the text as it is when the task runs, not when it was set.
            Editable text = pendingText;
            if (text != null) {
                ConversationActivity.accessSaveInputDraft(ConversationActivity.this, text.toString());
            }
        }
    }

    // Static accessors used by inner and anonymous classes.
    static void accessRefreshChatView(ConversationActivity activity) {
        activity.refreshChatView();
    }

    /**
     * Runs at most once for each time footerShown is set, and only for group conversations.
     */
    private void loadMemberListAsync() {
        if (footerShown && conversation != null && conversation.isMultiUser()) {
            // The flag is cleared before the avatar check, so a group whose avatar is not missing
            // still uses up the flag.
            footerShown = false;
            boolean contactListAvatarMissing = GroupAvatarRefreshCoordinator.isAvatarMissing(conversation);
            if (!contactListAvatarMissing) {
                return;
            }
            ThreadPoolManager.getGlobalThreadPool().execute(() -> clearUnreadStatus());
        }
    }

    /**
     * gifInfo must be non-null because it is dereferenced without a check; only a null filePath
     * returns early.
     */
    private void sendPickedImage(String filePath, String previewPath, String streamUrl, boolean firstFrame, GifInfo gifInfo) {
        if (filePath == null) {
            return;
        }
        List<UploadFile> uploadFiles;
        // Any nonzero result from the size check rejects the file, and the toast shows the
        // configured maximum size.
        if (WBSysUtils.checkAttachementSize(ConversationActivity.this, filePath) != 0) {
            WBSysUtils.toast(this, String.format(getResources().getString(R.string.mx_attachement_oversize), WBSysUtils.uploadFileMaxSize()), 0, true);
            return;
        }
        // The media name is the current time in milliseconds plus ".gif" or ".jpg", taken from
        // gifInfo.isGif.
        String mediaUrl = System.currentTimeMillis() + (gifInfo.isGif ? ".gif" : ".jpg");
        ConversationMessage uploadingMessage = ChatMessageUtils.createImageMessage(ConversationActivity.this, conversation, filePath, mediaUrl);
        uploadingMessage.setThumbnail_url("file://" + filePath);
        uploadingMessage.setOpen_preview_url("file://" + filePath);
        // Only first-frame or GIF images point the download URL at the local file; other images
        // get no download URL here.
        if (firstFrame || gifInfo.isGif) {
            uploadingMessage.setDownload_url("file://" + filePath);
        }
        uploadingMessage.setLocalThumbnail(previewPath);
        uploadingMessage.setLocalOriginal(streamUrl);
        // Evaluates to true exactly when firstFrame or isGif is true, the same condition as the
        // download URL above.
        uploadingMessage.setOriginal_image(!firstFrame && !gifInfo.isGif ? false : true);
        uploadFiles = uploadingMessage.getUploadFiles();
        if (uploadFiles != null && !uploadFiles.isEmpty()) {
            UploadFile uoloadFile = uploadFiles.get(0);
            uoloadFile.setImageUris("file://" + streamUrl);
            if (!gifInfo.isGif) {
                ImageThumbUtils.ThumbnailResult thumbResult = ImageThumbUtils.generateThumbnails(ConversationActivity.this, streamUrl);
                if (thumbResult != null && !TextUtils.isEmpty(thumbResult.thumb200Path) && !TextUtils.isEmpty(thumbResult.thumb1280Path)) {
                    uoloadFile.setImageThumbnailUris("file://" + thumbResult.thumb200Path + "," + "file://" + thumbResult.thumb1280Path);
                }
            }
            ParseUtil.getImageSize(ConversationActivity.this, "file://" + streamUrl, uoloadFile);
        }
        // A GIF becomes an emoji_message only when the sticker feature is on. Its body is the
        // Emoji JSON with width, height and local original path.
        if (MXFeatureEngine.getInstance(this).checkFeatureEnable("sticker") && gifInfo.isGif) {
            uploadingMessage.setMessage_type("emoji_message");
            Emoji emoji = new Emoji();
            emoji.setWidth(gifInfo.width);
            emoji.setHeight(gifInfo.height);
            emoji.setPath(uploadingMessage.getLocalOriginal());
            uploadingMessage.setBody_text(JSON.toJSONString(emoji));
        }
        checkDownloadAllowed(uploadingMessage);
    }

    /**
     * Both the success and failure callbacks increment uploadCount and complete the task, so each
     * load counts once whatever the outcome.
     */
    private void loadNormalImage(ConversationMessage emojiMessage, final FileTransferTask transferTask, int previewThumb, final AtomicInteger uploadCount) {
        final String url = MXUrlUtils.resolveUrl(emojiMessage.getOpen_preview_url());
        Glide.with(ConversationActivity.this).asDrawable().listener(new LoggerRequestListener<>("NormalImage")).apply(ImageLoader.downloadOptions).load(ImageLoader.checkModel(url)).into(new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(@NonNull Drawable draw, @Nullable Transition<? super Drawable> transition) {
                // The URLs fall back in a chain: an empty preview URL uses the thumbnail URL, an
                // invalid local thumbnail uses that URL, and an invalid local original uses the
                // thumbnail choice.
                String imgUrl = url == null || url.isEmpty() ? emojiMessage.getThumbnail_url() : url;
                String thumbUrl;
                if (FileUtils2.isPathValid(emojiMessage.getLocalThumbnail())) {
                    thumbUrl = emojiMessage.getLocalThumbnail();
                } else {
                    thumbUrl = imgUrl;
                }
                String downloadUrl;
                if (FileUtils2.isPathValid(emojiMessage.getLocalOriginal())) {
                    downloadUrl = emojiMessage.getLocalOriginal();
                } else {
                    downloadUrl = thumbUrl;
                }
                FileUtils2.cacheImageFile(ConversationActivity.this, url, downloadUrl);
                uploadCount.incrementAndGet();
                transferTask.complete();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable draw) {
                uploadCount.incrementAndGet();
                transferTask.complete();
            }
        });
    }

    /**
     * The reply draft text holds a message id. It must parse as an int, or Integer.parseInt throws
     * NumberFormatException.
     */
    private void restoreReplyDraft(String replyDraftId){
        if(!TextUtils.isEmpty(conversation.getReplyDraftText())){
            replyMessageId=Integer.parseInt(conversation.getReplyDraftText());
            // replyMessageId is set before this lookup, so it stays set even when the message or
            // its sender is not found and no footer is shown.
            ConversationMessage conversationMessage=ChatDatabase.getInstance(this).getLatestMessage(conversation.getReplyDraftText(),currentUserId);
            if(conversationMessage==null){
                return;
            }
            pendingMessage=conversationMessage;
            CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(ConversationActivity.this, conversationMessage.getSender_id());
            if (person == null) { return; }
            // The footer is posted to the UI thread, so this method may be called from a worker
            // thread.
            runOnUiThread(() -> showReplyFooter(replyDraftId,conversationMessage,person));
        }
    }

    static boolean isDescendingOrder(ConversationActivity activity) {
        return activity.descendingOrder;
    }

    static List getContactList(ConversationActivity activity) {
        return activity.contactList;
    }

    static void accessResetInputState(ConversationActivity activity) {
        activity.resetInputState();
    }

    static boolean accessIsSpecialMessage(ConversationActivity activity, ConversationMessage message) {
        return activity.isSpecialMessage(message);
    }

    /**
     * panelState 1 means the smile icon is already shown; the guard skips reloading the drawable.
     */
    private void showSmileIcon() {
        if(panelState==1){
            return;
        }
        panelState=1;
        Drawable smileDrawable  = getResources().getDrawable(R.drawable.mx_input_smile_grey);
        emojiButton2.setBackground(smileDrawable);
    }
    private void showCloudSaveToast(String message, boolean isGroup, String fileId) {
        XToast.makeWithMessageType(this,message, 1).setFlagIconRes(R.drawable.mx_toast_success_flag_icon).setButtonText(getString(R.string.mx_conversation_save_cloud_move)).setButtonColor(MXThemeSkinPreferenceUtil.getThemeColor(this)).setOnClickListener(new XToast.OnClickListener() {

            @Override
            public void onClick2(XToast toast) {
                String url = "launchApp://" + CloudDocHelper.getInstance().getDocAppId() + "/#/main/directory_list";
                NativeOperation operation = new NativeOperation();
                operation.getExtParamMap().put("fileId", fileId);
                operation.construct(url);
                operation.setScenarioId(ConversationActivity.accessGetConversationType(ConversationActivity.this));
                UrlAppLaunchHelper.getInstance().launchAnyUrl(ConversationActivity.this, operation, url, null, false);
            }
        }).show();
    }
    /**
     * A user who is prohibited from posting only gets a toast; no reply state is changed.
     */
    private void replyToMessage(ConversationMessage conversationData, boolean b) {
        if(conversation.isMineProhibited()){
            WBSysUtils.toast(this,getString(R.string.mx_conversation_prohibited_post_message_hint),0);
            return;
        }
        showActionPanel();

        replyMessageId = conversationData.getMessage_id();
        pendingMessage=conversationData;
        //把要回复的人员added @列表
        if(conversationData.getSender_id()!=0) {
            atMentionIds.put(conversationData.getSender_id(), conversationData.getSender_id());
        }

       CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(ConversationActivity.this, conversationData.getSender_id());
        // The reply id, pending message and mention are already recorded at this point, even if
        // the sender is not cached and the method returns.
        if (person == null) { return; }

        String messageText = EmojiUtils.normalizeText(MessageContentFactory.getInstance().getPlainText(this,conversationData));
        String title = String.format(getString(R.string.mx_message_footer_ask_reply), person.getName(), messageText);
        draftTextView.setText(Html.fromHtml(title));

        //"***回复您:大家好"
        //对方@ 我时
        if(b) {
            // The name stays empty unless this is a group and the sender is someone other than the
            // current user. Message 7 is sent either way.
            String name = "";
            if (conversation.isMultiUser() && person.getPersonID() != currentUserId) {
                name ="@"+person.getName()+getString(R.string.mx_conversation_person_at_me);

            }
            Message message = uiHandler2.obtainMessage(7, name);
            uiHandler2.sendMessage(message);

        }
        // Showing the keyboard waits 300 ms. The task runs on the Timer's own thread, not the UI
        // thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) inputEditText.getContext().getSystemService("input_method");
                inputManager.showSoftInput(inputEditText, 0);
            }
        }, 300);

    }


    private void hidePanels(){
        if (emojiContainer != null && emojiContainer.getVisibility() ==View.VISIBLE) {
            emojiContainer.setVisibility(View.GONE);
            if(!conversation.isMineProhibited()){
                attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_no_selector);
                emojiButton2.setBackgroundResource(R.drawable.mx_input_smile_grey);
            }
            panelState=1;
            bottomLayout.setVisibility(View.VISIBLE);
            emojiPanel.setVisibility(View.GONE);
            showSmileIcon();
        }
        if(emojiController!=null){
            emojiController.dismiss();
        }

        // The keyboard is left alone while isRefreshing is true.
        if (this.inputEditText != null && !this.isRefreshing) {
            WBSysUtils.hideSoftInput(this.inputEditText.getContext(), this.inputEditText);
        }
        if(quickOperationView!=null){
            quickOperationView.setAttachShow(false);
            quickOperationView.setSmileShow(false);
            quickOperationView.setViewDividerOperateDivider(attachPanelAnchor);
            quickOperationView.updateVisibility();
        }
    }

    static String getCachedKey(ConversationActivity activity) {
        return activity.cachedKey;
    }

    static int getPageIndex(ConversationActivity activity) {
        return activity.pageIndex;
    }

    static ConversationMessage accessGetMessageForSpan(ConversationActivity activity, TextLinkSpan span) {
        return activity.getMessageForSpan(span);
    }

    static void accessHandleText(ConversationActivity activity, String text) {
        activity.handleText(text);
    }

    /**
     * With more than one image, each call counts one finished download. When the count reaches
     * imageTotal, dissolvePending is cleared and imageTotal resets to 0. For example, with
     * imageTotal 3, the third call clears them.
     */
    private void reloadWhenReady(WeakReference<ConversationActivity> activityRef){
        if (imageTotal > 1) {
            downloadCounter.incrementAndGet();
            if (downloadCounter.get() == imageTotal) {
                activityRef.get().dissolvePending = false;
                imageTotal = 0;
            }
            // The list reloads on every call, not only after the last image finishes.
            activityRef.get().loadMessageList();
        } else {
            activityRef.get().loadMessageList();
        }
    }

    static int getCurrentPage(ConversationActivity activity) {
        return activity.currentPage;
    }

    static void setLastActionTime(ConversationActivity activity, long time) {
        activity.lastActionTime = time;
    }

    static ConversationMessage accessCreateMessageFromPath(ConversationActivity activity, String path, Map map) {
        return activity.createMessageFromPath(path, map);
    }

    static void accessSelectImageFromAlbum(ConversationActivity activity) {
        activity.selectImageFromAlbum();
    }

    /**
     * With b true, the speaker setting is switched and the tip is shown. With b false, the stored
     * setting is applied and the tip is shown only when the speaker is off.
     */
    private void toggleSpeaker(boolean b){
        boolean isTurnOnSpeaker = ChatController.getInstance().isSpeakerClosed(this, chatTitle);
        if (b) {
            audioHeadphoneTipLayout.setVisibility(View.VISIBLE);
            if (isTurnOnSpeaker) {
                ChatController.getInstance().turnOffSpeaker(this, chatTitle, false);
                MXUIEngine.getInstance().getChatManager().getOnSystemSettingAudioInCallModeListener().playVoiceMode(false);
                audioHeadphoneIcon.setVisibility(View.GONE);
                hintText.setText(getString(R.string.mx_conversation_message_speaker_on));
                playVoiceTipIcon.setImageResource(R.drawable.mx_icon_conversation_header_audio_mode_speaker);
            } else {
                ChatController.getInstance().turnOffSpeaker(this, chatTitle, true);
                MXUIEngine.getInstance().getChatManager().getOnSystemSettingAudioInCallModeListener().playVoiceMode(true);
                audioHeadphoneIcon.setVisibility(View.VISIBLE);
                hintText.setText(getString(R.string.mx_conversation_message_speaker_off));
                playVoiceTipIcon.setImageResource(R.drawable.mx_icon_heaphone_header);
            }
        } else {
            AudioMediaManager.getInstance().setPlayVoiceMode(this, isTurnOnSpeaker);
            if (isTurnOnSpeaker) {
                audioHeadphoneTipLayout.setVisibility(View.VISIBLE);
                hintText.setText(getString(R.string.mx_conversation_message_speaker_off));
            } else {
                audioHeadphoneTipLayout.setVisibility(View.GONE);
            }
        }
        // The tip layout is hidden after 3 seconds (3 * 1000 ms). The 1000 ms tick does nothing.
        CountDownTimer timer = new CountDownTimer(3 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                ConversationActivity.getSpeakerLayout(ConversationActivity.this).setVisibility(View.GONE);
            }
        };
        timer.start();
    }

    private void sendTextMessage(final String text){
        // A null map is passed, so the text becomes a message with no extra attributes.
        sendMessageLocked(createMessageFromPath(text, null));
    }

    static boolean isGraphVisible(ConversationActivity activity) {
        return activity.graphVisible;
    }

    static void setPendingMessage2(ConversationActivity activity, ConversationMessage message) {
        activity.pendingMessage2 = message;
    }

    static void accessUpdatePosition(ConversationActivity activity, int position, boolean flag) {
        activity.updatePosition(position, flag);
    }

    static int accessGetConversationType(ConversationActivity activity) {
        return activity.getConversationType();
    }

    /**
     * Counts special messages between the two positions, both ends included, in either order. For
     * example, (7, 3) skips 3 and takes 5 entries, covering positions 3 to 7.
     */
    private int countVisibleMessages(int first, int second){
        int max = Math.max(first, second);
        int min = Math.min(first, second);
        // Positions past the end of messageList2 are simply not counted, because skip and limit
        // stop at the list's size.
        List<ConversationMessage> filterList = messageList2.stream().skip(min).limit(max - min + 1).filter(message -> isSpecialMessage(message)).collect(Collectors.toList());
        return filterList == null ? 0 : filterList.size();
    }

    /**
     * Emits the messages that canForwardMessage rejects. Null entries are ignored.
     */
    private void emitFilteredMessages(List messages, ResultEmitter emitter) throws Exception {
        MXMail.setMailAppUnable(this, true);
        List<ConversationMessage> forwardList = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            ConversationMessage message = (ConversationMessage) messages.get(i);
            if (message != null && !canForwardMessage(message)) {
                forwardList.add(message);
            }
        }
        // Exactly one onNext, an empty list when nothing matches, is always followed by
        // onComplete.
        if (!forwardList.isEmpty()) {
            emitter.onNext(forwardList);
        } else {
            emitter.onNext(new ArrayList<ConversationMessage>());
        }
        emitter.onComplete();
    }

    /**
     * Rebuilds contactList from the comma-separated interlocutor ids. Ids with no cached person
     * are skipped. With no ids, contactList stays null.
     */
    private void loadMembers() {
        hasUnreadMarker = false;
        if (contactList != null) {
            contactList.clear();
            contactList = null;
        }
        String ids = conversation.getInterlocutor_user_ids();
        if (ids != null && !"".equals(ids)) {
            contactList = new ArrayList<ContactPeople>();
            String[] personIdArray = ids.split(",");
            for (int i = 0; i < personIdArray.length; i++) {
                CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, personIdArray[i]);
                if (cachePerson != null) {
                    ContactPeople contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                    int personId = cachePerson.getPersonID();
                    // hasUnreadMarker becomes true only in a group that lists the current user
                    // among its members.
                    if (conversation.isMultiUser()) {
                        if (personId == currentUserId) {
                            hasUnreadMarker = true;
                        }
                    }
                    contactPeople.setPerson_id(personId);
                    contactPeople.setPerson_name(cachePerson.getName());
                    contactPeople.setLogin_name(cachePerson.getLogin_name());
                    contactPeople.setAvatar_url(cachePerson.getAvatarUrlForDB());
                    contactPeople.setPinyin(cachePerson.getPinyin());
                    contactPeople.setShort_pinyin(cachePerson.getShort_pinyin());
                    contactPeople.setRole_code(cachePerson.getRole_code());
                    contactList.add(contactPeople);
                    // Members with role code 5 are also added to adminList. adminList is not
                    // cleared in this method.
                    if (contactPeople.getRole_code() == 5) {
                        adminList.add(contactPeople);
                    }
                }
            }
        }
        // contactList2 is cleared and refilled from vip_ids, and it is assumed to be non-null when
        // vip ids exist.
        if (contactList2 != null) {
            contactList2.clear();
        }
        String vipIds = conversation.getVip_ids();
        if (vipIds != null && !"".equals(vipIds)) {
            String[] vids = vipIds.split(",");
            for (int i = 0; i < vids.length; i++) {
                CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, vids[i]);
                if (cachePerson != null) {
                    ContactPeople contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                    contactPeople.setAvatar_url(cachePerson.getAvatarUrlForDB());
                    contactPeople.setPerson_id(cachePerson.getPersonID());
                    contactPeople.setPerson_name(cachePerson.getName());
                    contactPeople.setPinyin(cachePerson.getPinyin());
                    contactPeople.setShort_pinyin(cachePerson.getShort_pinyin());
                    contactPeople.setLogin_name(cachePerson.getLogin_name());
                    contactList2.add(contactPeople);
                }
            }
        }
    }

    private boolean canShareMessage(ConversationMessage message){
        return ChatMessageUtils.canShareMessage(this, message);
    }

    static boolean isActive(ConversationActivity activity) {
        return activity.active;
    }

    static void setChatHelper2(ConversationActivity activity, ScreenShotListenManager helper) {
        activity.chatHelper2 = helper;
    }

    static void accessHandleTimestamp(ConversationActivity activity, long time) {
        activity.handleTimestamp(time);
    }

    static void accessProcessMessage(ConversationActivity activity, ConversationMessage message) {
        activity.processMessage(message);
    }

    /**
     * Sorts in descending order of index. For example, option 2 and item 5 gives 3, so the higher
     * index comes first.
     */
    private static int compareByIndex(OptionsItemBean option, OptionsItemBean item) {
        return item.index - option.index;
    }
}
