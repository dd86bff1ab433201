/*
 * Shows a swipeable pager of the image messages of one conversation, built on
 * ImageDetailsActivity. handleIntentData reads the target message and conversation from the intent
 * and fills messageIdList, either with the target message alone in reply mode or with the image
 * message ids of its conversation, and sets the start page to the target's index. getCurrentImage
 * and markReadMessage reload each page's message from ChatDatabase by id, so a page uses the
 * stored state of its message when it is built. onPageSelected records the page that the
 * long-press forward and chat-location actions act on, and the long-press menu is turned off for
 * secret resources and secrecy scenes.
 */
package com.welbefen.kit.ui.widget.gallery;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.FileUtils2;
import unnamed.MessageActionPopup;

public class ConversationImageDetailActivity extends ImageDetailsActivity {
    public static String TARGET_CONVERSATION_MESSAGE = "TARGET_CONVERSATION_MESSAGE";
    public static String TARGET_CONVERSATION = "TARGET_CONVERSATION";
    public static String PREVIEW_REPLY_MODE = "PREVIEW_REPLY_MODE";
    public static String SHOW_FILE_AND_IMAGE_DIALOG = "SHOW_FILE_AND_IMAGE_DIALOG";
    /**
     * The intent's message, set by handleIntentData.
     */
    public ConversationMessage conversationMessage;
    public Conversation conversation;
    /**
     * Stays -1 until onPageSelected first fires, and getSelectedMessage falls back to
     * imagePosition while it is -1.
     */
    private int selectedPosition = -1;
    /**
     * Built on the first long press and reused for every later one.
     */
    private MessageActionPopup fileAndImageDialog;
    private boolean showFileAndImageDialog = false;
    /**
     * Pager position i shows the message whose id is messageIdList.get(i); queryMessageIdList
     * replaces the whole list outside reply mode.
     */
    private List<Integer> messageIdList = new ArrayList<Integer>();
    private boolean replyMode;//回复模式下预览图片

    /**
     * Reloads the conversation named by the conversation field for the current identity, using
     * identity 0 when there is no user or identity. If the message or the stored conversation is
     * null, nothing opens; otherwise the conversation gets the message's row id as its last
     * message and the search-result flag, and ConversationActivity is started with it.
     */
    private void chatLocation(ConversationMessage message) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        int identity_id = 0;
        if (user != null && user.getCurrentIdentity() != null)
            identity_id = user.getCurrentIdentity().getId();
        Conversation theConversation = ChatDatabase.getInstance(this).getConversation(conversation.getConversation_id(), identity_id);
        if (message != null && theConversation != null) {
            theConversation.setLast_msg_row_id(message.getId());
            theConversation.setSearchResult(true);

            Intent intent = new Intent(this, ConversationActivity.class);
            // Called with the same intent before the conversation extra is put on it.
            WBSysUtils.handleUnreadMessage(this, theConversation, intent);
            intent.putExtra(
                    "conversation_object",
                    theConversation);
            startActivity(intent);
        }
    }

    /**
     * @return 返回图片的位置，查找不到则返回0
     */
    private int getImagePosition() {
        // Linear scan in list order. If the target id is absent the result is 0: with ids [7, 9,
        // 12] and target 12 it returns 2, and with target 5 it returns 0, the first image.
        for (int i = 0; i < messageIdList.size(); i++) {
            if (messageIdList.get(i) == conversationMessage.getMessage_id()) return i;
        }
        return 0;
    }

    private List<Integer> queryMessageIdList() {
        // Unlike chatLocation, this assumes a current user with a current identity.
        int identity_id = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        // The list is filtered by the "image" type, and its order becomes the page order.
        this.messageIdList = ChatDatabase.getInstance(this).listMessageIds(conversationMessage.getConversation_id(), identity_id, "image");
        return messageIdList;
    }

    @Override
    protected ImageUrl getCurrentImage(int position) {
        int identity_id = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        Integer messageId = messageIdList.get(position);
        //从数据库中查询最新数据
        ConversationMessage latestMessage = ChatDatabase.getInstance(this).getLatestMessage(messageId.toString(), identity_id);
        // In reply mode the database may have no row for the message, so the intent's message is
        // used instead; outside reply mode a missing row gives a null image.
        if (latestMessage == null && replyMode) latestMessage = conversationMessage;
        if (latestMessage == null) return null;
        ImageUrl imageUrl = new ImageUrl();
        String open_preview_url = latestMessage.getOpen_preview_url();
        String thumbnail_url = latestMessage.getThumbnail_url();
        String download_url = latestMessage.getDownload_url();
        imageUrl.setOriginal_image(latestMessage.isOriginal_image());
        imageUrl.setThumbnailUrl(thumbnail_url);
        imageUrl.setMessage_id(messageId);
        imageUrl.setMxFileId(latestMessage.getFile_id());

        // Remote choice: the normal URL is the preview URL, else the thumbnail; the original URL
        // is the download URL, else the preview, else the thumbnail. With an empty preview URL,
        // both become the thumbnail even if a download URL exists.
        if (open_preview_url == null || "".equals(open_preview_url)) {//没有普通大图
            imageUrl.setNormalUrl(thumbnail_url);
            imageUrl.setOrignalUrl(thumbnail_url);
        } else {//有普通大图
            imageUrl.setNormalUrl(open_preview_url);
            if (download_url != null && !"".equals(download_url))
                imageUrl.setOrignalUrl(download_url);
            else
                imageUrl.setOrignalUrl(open_preview_url);
        }

        //查看是否有本地对应的小图，如果有则使用本地的
        if (FileUtils2.isFileExists(latestMessage.getLocalThumbnail())) {
            imageUrl.setThumbnailUrl(latestMessage.getLocalThumbnail());
            imageUrl.setNormalUrl(latestMessage.getLocalThumbnail());
        }

        //查看是否有本地对应的原大图，如果有则使用本地的
        if (FileUtils2.isFileExists(latestMessage.getLocalOriginal())) {
            imageUrl.setOrignalUrl(latestMessage.getLocalOriginal());
            imageUrl.setNormalUrl(latestMessage.getLocalOriginal());
        }

        return imageUrl;
    }

    @Override
    public boolean isVisiablePageCount() {
        return false;
    }

    @Override
    protected int getImagesCount() {
        return messageIdList.size();
    }

    @Override
    protected void handleIntentData() {
        try {
            // Any exception here, such as a missing message extra, is printed and the remaining
            // steps in the block are skipped; cancelable is still read because it sits outside the
            // try.
            conversationMessage = (ConversationMessage) getIntent().getSerializableExtra(TARGET_CONVERSATION_MESSAGE);
            conversation = (Conversation) getIntent().getSerializableExtra(TARGET_CONVERSATION);
            replyMode = getIntent().getBooleanExtra(PREVIEW_REPLY_MODE, false);
            if (replyMode) {//回复模式，只展示对应的静态图片
                // Reply mode shows one page and leaves imagePosition at the base class's value.
                messageIdList.add(conversationMessage.getMessage_id());
            } else {
                messageIdList = queryMessageIdList();
                imagePosition = getImagePosition();
            }
            showFileAndImageDialog = getIntent().getBooleanExtra(SHOW_FILE_AND_IMAGE_DIALOG, false);
            mFileId = conversationMessage.getFile_id();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelable = getIntent().getBooleanExtra(
                "INTENT_KEY_CANCELABLE", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //将保存按钮隐藏
        saveButton.setVisibility(View.GONE);
    }

    /**
     * Reply mode returns the intent's message without a database lookup; otherwise the message is
     * reloaded by id and may be null.
     */
    private ConversationMessage getSelectedMessage() {
        if (replyMode) return conversationMessage;
        int position = selectedPosition >= 0 ? selectedPosition : imagePosition;
        int identity_id = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        return ChatDatabase.getInstance(this).getLatestMessage(messageIdList.get(position).toString(), identity_id);
    }

    @Override
    protected boolean isSecretResource() {
        return conversationMessage != null ? conversationMessage.isSecretChat() : false;
    }

    @Override
    protected void initLongPressListener() {
        // Secret resources and secrecy scenes get no long-press listener at all, not even the base
        // one.
        if (isSecretResource() || ChatMessageUtils.isSecrecyScene(conversation)) return;
        if (showFileAndImageDialog) {
            mLongClickListener = new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (fileAndImageDialog == null) {
                        fileAndImageDialog = new MessageActionPopup(v.getContext(), false);
                        fileAndImageDialog.setMessageActionListener(new MessageActionPopup.MessageActionListener() {
                            @Override
                            public void bookmark(View v, MessageActionPopup popup) {
                                popup.dismiss();
                                // Bookmark uses the selected image URL. Forward and chat location
                                // below use the message of the page that is showing.
                                collectMessage(selectedImageUrl);
                            }

                            @Override
                            public void preview(View v, MessageActionPopup popup) {
                                // Preview only dismisses the popup.
                                popup.dismiss();
                            }

                            @Override
                            public void forward(View v, MessageActionPopup popup) {
                                popup.dismiss();
                                ConversationMessage message = getSelectedMessage();
                                if (message != null) forwardSingleMessage(message);
                            }

                            @Override
                            public void chatLocation(View v, MessageActionPopup popup) {
                                popup.dismiss();
                                ConversationImageDetailActivity.this.chatLocation(getSelectedMessage());
                            }
                        });
                    }
                    final Dialog dialogs = fileAndImageDialog;
                    // Only shows the popup when it is not already showing, and returning true
                    // consumes the long press.
                    if (dialogs != null && !dialogs.isShowing()) {
                        fileAndImageDialog.show();
                    }
                    return true;
                }
            };
        } else super.initLongPressListener();
    }

    @Override
    public void setScreenOrientation() {

    }

    @Override
    public void markReadMessage(int position) {
        super.markReadMessage(position);
        int identity_id = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        Integer messageId = messageIdList.get(position);
        //从数据库中查询最新数据
        ConversationMessage latestMessage = ChatDatabase.getInstance(this).getLatestMessage(messageId.toString(), identity_id);
        if (latestMessage == null && replyMode) latestMessage = conversationMessage;
        if (latestMessage == null) return;
        boolean isSecretChat = latestMessage.isSecretChat();
        // This local variable shadows the field. It is looked up from the message's own
        // conversation id.
        Conversation conversation = ChatDatabase.getInstance(this).getConversation(latestMessage.getConversation_id(), identity_id);
        if (!isSecretChat) {
            if (conversation.isMultiUser()) {
                ChatController.getInstance().markReadMultiConversationMessage(this, latestMessage, conversation.isLarge_conv(), null);
            } else {
                MessageReadMarker.getInstance().markRead(this, latestMessage, conversation.isMultiUser(), latestMessage.isSecretChat(), conversation.isOCUConversation());
            }
        } else {
            if (MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()) {
                MessageReadMarker.getInstance().destroySyncAfterMarkRead(this, latestMessage, String.valueOf(latestMessage.getFile_id()), conversation.isMultiUser(), latestMessage.isSecretChat(), conversation.isOCUConversation());
            } else {
                MessageReadMarker.getInstance().markRead(this, latestMessage, conversation.isMultiUser(), latestMessage.isSecretChat(), conversation.isOCUConversation());
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Set after the base handling, so getSelectedMessage sees the page the user last swiped
        // to.
        selectedPosition = position;

    }
}
