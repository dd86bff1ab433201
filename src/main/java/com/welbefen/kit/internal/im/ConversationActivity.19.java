package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.GifInfo;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.circle.MessageOperator;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.view.SpeechInputView;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.ui.chat.MXChatPluginMessageSender;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.widget.OcuMenuView;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.ConversationService;
import unnamed.FileUtils2;
import unnamed.MessageCache;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    protected ConversationListView messageListView;
    protected List<ConversationMessage> messageList;

	protected TextView titleView;
    private LinearLayout bottomLayout2;
    protected ConversationEditText inputEditText;
    protected ImageButton emojiButton4;
    private ConversationService chatHelper;
    private MXThemeTitleBarButton cancelButton;
    private FrameLayout contentFrame;

    private int firstVisibleIndex;
    private boolean fromCircle;
    private boolean backFromSaved;
    protected int currentUserId;

    private boolean dissolvePending;

    private OcuMenuView menuView;

    private int pageIndex;
    protected boolean isAtBottom;
    private boolean panelShown;
    private boolean descendingOrder;
    private boolean clearInputOnSend;

    private boolean filePicked;

    private EmojiPanel emojiPanel;

    private boolean atSelecting;
    private SpeechInputView speechInputView;

    protected Conversation conversation;

    // ids of the persons mentioned with @
    private Map<Integer, Integer> atMentionIds;

    private LinearLayout panelLayout;

    protected ViewStub emptyViewStub;

    private ViewStub emptyStub;

    private Handler uiHandler2;

    private final Object lock;


    private boolean footerExpanded;

    private boolean filesPicked;

    private Map<String, Timer> timers = new HashMap<String, Timer>();

    private int listPosition;

    private AtomicInteger downloadCounter;

    private int imageTotal;

    private ConversationMessage pendingMessage2;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch runs before the null check on data, so it is reached even when no Intent
        // came back. Processing then continues into the switch below, which has no case 18.
        if (requestCode == 18 && resultCode == RESULT_OK) {
            filesPicked = true;
            sendGalleryImage(data, null, null);
        }


        if (data == null) {
            return;
        }
        if (resultCode == -1) {
            switch (requestCode) {
                case 9991:
                    atSelecting = true;
                    String atName2 = data.getStringExtra("conversation_at_result");
                    int atID = data.getIntExtra("contact_user_id", 0);
                    List<ContactPeople> list = null;
                    if (!data.getBooleanExtra("contact_single_person_result", false)) {
                        list = (List<ContactPeople>) data.getSerializableExtra("conversation_people_result");
                    }
                    boolean noUserSelect = data.getBooleanExtra("at_person_no_user_select", false);

                    if (noUserSelect) {
                        if (atSelecting) {
                            inputEditText.requestFocus();
                            inputEditText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    WBSysUtils.showSoftInput(getApplicationContext(),
                                            inputEditText);
                                }
                            }, 100);
                        } else {
                            WBSysUtils.showSoftInput(getApplicationContext(),
                                    inputEditText);

                        }
                        atSelecting = false;
                        return;
                    }

                    // Removes the one character just before the cursor before the mention text is
                    // inserted. Nothing is removed when the cursor is at position 0.
                    int selectionIndex = inputEditText.getSelectionEnd();
                    if (selectionIndex > 0) {
                        Editable editable = inputEditText.getText();
                        editable.delete(selectionIndex - 1, selectionIndex);
                    }
                    // A single-person result needs a non-empty name that is either the "at all"
                    // string or comes with a non-zero id. Any other single result ends here
                    // without inserting text.
                    if (list == null) {
                        if (atName2 == null || "".equals(atName2)) {
                            atSelecting = false;
                            return;
                        }

                        if (TextUtils.equals(getString(com.welbefen.kit.R.string.mx_conversation_person_at_all), atName2)
                                || atID != 0) {
                        } else {
                            atSelecting = false;
                            return;
                        }

                        // Id 0 (the "at all" case or a missing extra) is never recorded as a
                        // mention id.
                        if (!(atID == 0)) {
                            atMentionIds.put(atID, atID);
                        }
                    }
                    List<Integer> atPersonIDs = new ArrayList<Integer>();
                    StringBuilder atBuffer = new StringBuilder();
                    if (list != null && list.size() > 0) {
                        for (ContactPeople people : list) {
                            atPersonIDs.add(people.getPerson_id());
                            atBuffer.append("@");
                            atBuffer.append(people.getPerson_name());
                            atBuffer.append(getString(com.welbefen.kit.R.string.mx_conversation_person_at_me));
                        }
                    }
                    if (atPersonIDs.size() != 0) {
                        for (Integer personId : atPersonIDs) {
                            // Key and value are the same id, so picking the same person twice
                            // keeps one entry.
                            atMentionIds.put(personId, personId);
                        }
                    }
                    // Message 7 carries the text to insert. When the picker returned a list with
                    // ids, the text is the joined "@name" entries. Otherwise it is "@" plus the
                    // single name plus the same suffix.
                    Message msg = uiHandler2.obtainMessage(7, atPersonIDs.size() <= 0 ? "@" + atName2 + getString(com.welbefen.kit.R.string.mx_conversation_person_at_me) : atBuffer.toString());
                    uiHandler2.sendMessage(msg);
                    break;
                case 9992:
                    dissolvePending = false;
                    // -1 means no dissolve id was returned. Only an id of 0 or more sets the
                    // result and leaves the conversation.
                    int dissoveId = data.getIntExtra("dissove_id", -1);
                    Conversation conv = (Conversation) data.getSerializableExtra("conversation_object");
                    // The returned conversation is applied before the dissolve check, so it is
                    // applied even when the screen is about to close.
                    if (conv != null) {
                        applyConversation(conv);
                    }
                    if (dissoveId >= 0) {
                        backFromSaved = true;
                        Intent intent = new Intent();
                        // The result is set before exitConversation so the caller receives the
                        // dissolved id.
                        intent.putExtra("dissove_id", dissoveId);
                        setResult(RESULT_OK, intent);
                        exitConversation();
                    }
                    break;
                case 3:/*send pictures*/
                    // Set before the send-rule check, so it stays true even when sending is
                    // refused.
                    filesPicked = true;
                    if (ChatMessageUtils.checkSendRule(this, "image")) {
                        String[] mediaPahts = data.getStringArrayExtra("all_path");//路径
                        String[] thumbnailPATHS = data.getStringArrayExtra("all_thumbnail_path");//列表缩略图 缓存路径
                        String[] smallPathList = data.getStringArrayExtra("prepare_small_path");
                        boolean sendOriginImage = data.getBooleanExtra("IS_ORIGN_IMAGE_ENABLE", false);
                        if (mediaPahts == null || mediaPahts.length == 0) {
                            return;
                        }
                        // The counter and total are reset for every batch of picked media.
                        imageTotal = mediaPahts.length;
                        downloadCounter = new AtomicInteger();
                        for (int i = 0; i < mediaPahts.length; i++) {
                            String mediaPath = mediaPahts[i];
                            // An empty path skips the existence and video checks and goes straight
                            // to image handling.
                            if (!TextUtils.isEmpty(mediaPath)) {
                                File file = new File(mediaPath);
                                if (file.exists()) {
                                    // Existing video files are sent as video and skip the image
                                    // steps below. Missing files are skipped entirely.
                                    boolean unmoved = FileUtils2.isVideoFile(mediaPath);
                                    if (unmoved) {
                                        sendVideoFile(mediaPath);
                                        continue;
                                    }

                                } else {
                                    continue;
                                }
                            }
                            String sendPath = mediaPath;
                            GifInfo gifInfo = FileUtils2.getGifInfo(mediaPath);
                            // A GIF keeps its original path. Other images use the small version
                            // unless the original was requested.
                            if (!gifInfo.isGif) {
                                // send pic which not gif
                                if (!sendOriginImage) {
                                    sendPath = null;
                                    // The small and thumbnail arrays are used only when their
                                    // length matches the media array, so index i refers to the
                                    // same picture. Example: 3 media paths and 2 small paths means
                                    // all three small bitmaps are generated here.
                                    if (smallPathList != null && smallPathList.length == mediaPahts.length) {
                                        sendPath = smallPathList[i];
                                    }
                                    if (sendPath == null) {
                                        sendPath = WBSysUtils.prepareSmallBitmap(mediaPath, 0, 0);
                                    }
                                }
                            }
                            String thumbnailPath = null;
                            if (thumbnailPATHS != null
                                    && 
                                    thumbnailPATHS.length == mediaPahts.length) {
                                thumbnailPath = thumbnailPATHS[i];
                            }
                            if (thumbnailPath == null) {
                                thumbnailPath = WBSysUtils
                                        .createImThumbnail(mediaPath);
                            }
                            sendPickedImage(sendPath, thumbnailPath,
                                    mediaPath, sendOriginImage, gifInfo);
                        }
                    }
                    break;
                case 1:
                    MessageOperator operator = (MessageOperator) data.getSerializableExtra("operator");
                    if (operator == null) {
                        return;
                    }
                    // The circle unread count is cleared only when this screen was not opened from
                    // the circle.
                    if (!fromCircle) {
                        ChatSettings.getInstance().clearUnreadCount();
                        MXPreferenceEngine.getInstance(this).saveCircleTotalUnreadMark(
                                String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()));
                    }
                    break;
                case 19:
                    // Unlike request 15, this result also marks that a file was picked before the
                    // same handling.
                    filePicked = true;
                    FilePickerParcelObject parcalableSelectedFile = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
                    handlePickedFiles(parcalableSelectedFile);
                    break;
                case 15:/*send files*/
                    FilePickerParcelObject parcalableSelectedFile2 = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
                    handlePickedFiles(parcalableSelectedFile2);
                    break;
                case 4:
                    handleVideoResult(data.getStringExtra("send_file_path"), data);
                    break;
                case 5:
                    if (ChatMessageUtils.checkSendRule(this, "video")) {
                        String[] videoPaths = data.getStringArrayExtra("all_path");
                        if (videoPaths == null || videoPaths.length == 0) {
                            return;
                        }
                        for (String videoPath : videoPaths) {
                            sendVideoFile(videoPath);
                        }
                    }
                    break;
                case 39321:
                    // The cancel click runs only when the flag is set. The message list is
                    // reloaded in every case.
                    if (data.getBooleanExtra("INTENT_KEY_CLOSE_FORWARD_EDIT_STATUS", false)) {
                        if (cancelButton != null) {
                            cancelButton.performClick();
                        }
                    }
                    loadMessageList();
                    break;
                case 9993:
                    ConversationMessage item1 = (ConversationMessage) data.getSerializableExtra("selectedVipMessageResult");
                    if (item1 != null) {
                        filesPicked = true;
                        isAtBottom = false;
                        footerExpanded = true;
                        // Loads the selected message and those the query returns after its sort
                        // id, so the list jumps to that message.
                        List<ConversationMessage> messageList2 = ChatDatabase.getInstance(this).queryMessagesFromSortId(conversation.getConversation_id(), currentUserId, item1.getLocalSortId());
                        if (descendingOrder) {
                            // Sorts by id in descending order to match the descending display
                            // mode.
                            Collections.sort(messageList2, new Comparator<ConversationMessage>() {
                                @Override
                                public int compare(ConversationMessage o1, ConversationMessage o2) {
                                    return o2.getId() - o1.getId();
                                }
                            });
                        }
                        // The cache is cleared first so the rebuilt list holds only the queried
                        // messages.
                        clearCachedMessages();
                        MessageCache.getInstance().addMessages(messageList2);
                        List<ConversationMessage> newMessageList = MessageCache.getInstance().getMessages(conversation.getConversation_id());
                        // messageList is rebuilt under lock so it is never read half-filled.
                        synchronized (lock) {
                            setupScreenshotListener(this);
                            messageList.clear();
                            if (newMessageList != null && !newMessageList.isEmpty()) {
                                messageList.addAll(newMessageList);
                                // Example: pageIndex 20 with 5 loaded messages gives 15. The
                                // result is negative when more than pageIndex messages are loaded.
                                listPosition = pageIndex - newMessageList.size();
                                // In ascending order one extra item is appended. It is a local
                                // message when exactly one message was loaded, and a remote
                                // message otherwise.
                                if (!descendingOrder) {
                                    if (messageList.size() == 1) {
                                        messageList.add(createLocalMessage());
                                    } else {
                                        messageList.add(createRemoteMessage());
                                    }
                                }
                            }
                            // The list refresh and scrolling must run on the UI thread. Selection
                            // 0 is applied after the scroll call.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshMessageList();
                                    ConversationActivity activity = ConversationActivity.this;
                                    ConversationActivity.isAtBottom1(activity, false);
                                    ConversationActivity.scrollListToBottom(activity, 0L);
                                    messageListView.setSelection(0);
                                }
                            });
                        }
                    }
                    break;
                case 22:
                    String path = data.getStringExtra(
                            "extra_result_file_path");
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    // The suffix check is case-sensitive. Any other path, including ".JPG", is
                    // handled as a video result.
                    if (path.endsWith(".jpg")) {
                        sendImageFile(path);
                    } else {
                        handleVideoResult(path, data);
                    }
                    break;
                case 9996:/*创建群话题*/
                    String bodyH = data.getStringExtra("body");
                    List<String> attachIdArrayList = data.getStringArrayListExtra("attachIds");
                    MXChatPluginMessageSender createTopicSender = new PluginMessageSender();
                    JSONObject bodyObj = new JSONObject();
                    bodyObj.put("body", bodyH);
                    bodyObj.put("conversation_id", conversation.getConversation_id());
                    bodyObj.put("threaded", "extended");
                    // The "attached[]" array is added only when at least one attachment id came
                    // back.
                    if (attachIdArrayList != null && !attachIdArrayList.isEmpty()) {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < attachIdArrayList.size(); i++) {
                            jsonArray.add(attachIdArrayList.get(i));
                        }
                        bodyObj.put("attached[]", jsonArray);
                    }

                    createTopicSender.sendSingleMessage(new MXChatPluginMessge(bodyObj.toString(), "create_a_topic"));
                    break;
                case 9997:
                    String imContent = data.getStringExtra("speech_content");
                    // Empty speech content only resets the speech view.
                    if (!TextUtils.isEmpty(imContent)) {
                        // When sending directly, the text is sent as a message and the speech
                        // input is cleared. Otherwise the text goes back into the speech view for
                        // editing.
                        if (data.getBooleanExtra("isSendMessage", false)) {//直接发送
                            //模拟消息处理创建本地消息，发送完成后清空EditText
                            ConversationMessage localMessage = createDraftMessage(imContent);
                            sendMessageLocked(localMessage);
                            speechInputView.setInputText("");
                            speechInputView.setViewShow(0);

                        } else {//将输入内容 传入 EditText
                            speechInputView.setInputText(imContent);
                            speechInputView.setViewShow(2);
                        }
                    } else {
                        speechInputView.setViewShow(0);
                    }

                    break;
                case 9998:
                    // Set before sending so the input is cleared once this rich message goes out.
                    clearInputOnSend = true;
                    String contentHtml = data.getStringExtra("contentHtml");
                    data.getStringArrayListExtra("contentHtmlAttachIds");
                    String atPersonIdString = data.getStringExtra("atPersonIdString");
                    JSONObject themeBody = new JSONObject();
                    themeBody.put("body", contentHtml);
                    themeBody.put("content_type", "html");
                    // The HTML body is wrapped as a "rich_message" plugin payload and sent as a
                    // text message carrying the mentioned ids.
                    MXChatPluginMessge themeMessageObj = new MXChatPluginMessge(themeBody.toString(), "rich_message");
                    ConversationMessage message = createTextMessage(themeMessageObj.toJsonString(), "");
                    message.setAt_user_ids(atPersonIdString);
                    sendMessageLocked(message);
                    break;
                case 9995:
                    String smallImagePath = data.getStringExtra("amap_location_image");
                    String shareOwner = data.getStringExtra("amap_location_title");
                    String shareAddress = data.getStringExtra("amap_location_small_title");
                    // Coordinates default to 0 when the extras are missing.
                    double lat = data.getDoubleExtra("amap_location_latitude", 0);
                    double lon = data.getDoubleExtra("amap_location_longitude", 0);
                    MXChatPluginMessageSender sender = new PluginMessageSender();
                    JSONObject object = new JSONObject();
                    object.put("MXLocationImage", smallImagePath);
                    object.put("MXLocationName", shareOwner);
                    object.put("MXLocationAddress", shareAddress);
                    object.put("MXLatitude", lat);
                    object.put("MXLongitude", lon);

                    sender.sendSingleMessage(new MXChatPluginMessge(object.toString(), "mx_location"));

                    break;
                case 9994:
                    MXChatPluginMessageSender companyContactSender = new PluginMessageSender();
                    ContactsResult companyContactResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
                    String shareCallbackIndex = data.getStringExtra("callbackIndex");
                    List<WBPersonPO> contactsResult = companyContactResult.getPersonResult();
                    List<MXChatPluginMessge> sendPluginMessages = new ArrayList<MXChatPluginMessge>();
                    // One business-card payload is built per chosen person. The callback index is
                    // the message type, and all cards go out in one call.
                    for (WBPersonPO personPO : contactsResult) {
                        JSONObject tempObject = new JSONObject();
                        tempObject.put("businessCardType", "businessCardTypeCompany");
                        tempObject.put("name", personPO.getName());
                        tempObject.put("mobile", personPO.getCellvoice1());
                        tempObject.put("avatar", personPO.getAvatar_url());
                        tempObject.put("personID", personPO.getId());
                        sendPluginMessages.add(new MXChatPluginMessge(tempObject.toJSONString(), shareCallbackIndex));
                    }
                    companyContactSender.sendMultiMessage(sendPluginMessages);
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The flag is cleared before hiding the panels, so a rotation never leaves the panel state
        // marked as shown.
        panelShown = false;
        hidePanels();
        if (menuView != null) {
            menuView.hideSubMenu();
        }
        // The emoji panel is laid out again only on tablets.
        if (WindowUtils.isPad(this) && emojiPanel != null) {
            emojiPanel.refreshLayout();
        }
    }


}
