/*
 * Renders a chat card for a file shared as a link. initLinkFile fills in the name, the size and an
 * icon chosen from the MIME type, then builds a row of equal-width action buttons (preview, edit,
 * download, transfer to cloud docs) from whichever URLs the card JSON carries. Each button's tag
 * holds a LinkFileOperationItem, which onClick reads to pick the action. Downloading takes two
 * steps: downloadLinkFile asks the server for the real file URL, stores it in
 * MXChatFileOperationHelper under "<userId>_<cardId>" and hands the stored file record to
 * WBSysUtils, and a tap during the download cancels it using that same key. Previewing, editing or
 * starting a download marks the message read unless the current user sent it.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MXChatFileOperationHelper;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.skin.MXThemeTextView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.CardMessageParser;
import unnamed.ChatDatabase;
import unnamed.CloudDocHelper;
import unnamed.ConversationService;
import unnamed.DownloadManager;
import unnamed.FileUtils2;
import unnamed.ImageUtil;

/**
 * Acts as the click listener for every action button it creates. The fields set by initLinkFile
 * must be in place before any click or download callback runs.
 */
public class MXChatLinkFileCardView extends FrameLayout implements View.OnClickListener {
    private RelativeLayout fileClickAreaLayout;
    private TextView fileNameView;
    private ImageView fileThumbView;
    private TextView fileSizeView;
    private ProgressBar downloadProgressView;
    private RelativeLayout operationLayout;
    /**
     * initLinkFile clears this container and refills it with buttons and divider views on each
     * bind.
     */
    private LinearLayout opeartionBtnLayout;

    private ConversationMessage message;
    /**
     * Used by markRead to look up the stored conversation record.
     */
    private int conversationId;
    private int senderId;
    private boolean multiChat;
    /**
     * Id of the signed-in identity, read once in initView. markRead compares it with senderId so
     * that a user's own messages are not marked read.
     */
    private int currentUserId;
    /**
     * Card id, also used as the download key. Joined with the message's user id it forms the key
     * shared with MXChatFileOperationHelper, and it names the partial file under the download
     * root.
     */
    private int cardId;

    /**
     * These are the LinkFileOperationItem.type values that onClick branches on.
     */
    public static final String PREVIEW_KEY = "preview";
    public static final String EDIT_KEY = "edit";
    public static final String DOWNLOAD_KEY = "download";
    public static final String TRANS_TO_KEY = "trans_to";

    public MXChatLinkFileCardView(@NonNull Context context) {
        super(context);
        initView();
    }

    public MXChatLinkFileCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MXChatLinkFileCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the card layout and caches its child views, but only when a user with a current
     * identity is cached. Otherwise it returns before inflating and leaves the view fields unset.
     */
    private void initView() {
        UserAccount ua = MXCacheManager.getInstance().getCurrentUser();
        if (ua == null || ua.getCurrentIdentity() == null) {
            return;
        }
        currentUserId = ua.getCurrentIdentity().getId();
        View view = View.inflate(getContext(), R.layout.mx_card_plugin_link_file_layout, null);
        fileClickAreaLayout = view.findViewById(R.id.file_click_area);
        fileNameView = view.findViewById(R.id.file_name);
        fileThumbView = view.findViewById(R.id.file_thumb);
        fileSizeView = view.findViewById(R.id.file_size);
        operationLayout = view.findViewById(R.id.mx_chat_receive_file_operation_layout);
        opeartionBtnLayout = view.findViewById(R.id.mx_file_normal_operation_layout);
        downloadProgressView = view.findViewById(R.id.mx_file_download_progress);
        addView(view);
    }

    /**
     * Returns early when the current user sent the message or no message is bound. Group chats are
     * marked through ChatController, which is told whether the stored conversation is a large one.
     * One-to-one chats go through MessageReadMarker with the secret-chat flag and the OCU flag. A
     * missing conversation record counts as neither large nor OCU.
     */
    private void markRead() {
        if (senderId == currentUserId || message == null) {
            return;
        }
        Conversation con = ChatDatabase.getInstance(getContext()).getConversation(conversationId,
                message.getCurrent_user_id());
        if (multiChat) {
            ChatController.getInstance().markReadMultiConversationMessage(getContext(), message,
                    con != null && con.isLarge_conv(), null);
        } else {
            boolean isOCUConversation = false;
            if (con != null) {
                isOCUConversation = con.isOCUConversation();
            }
            MessageReadMarker.getInstance().markRead(getContext(), message, false, message.isSecretChat(),
                    isOCUConversation);
        }
    }

    /**
     * Resolves a link URL to the real download URL through ConversationService and starts the
     * download on success. The resolved URL is stored under "<userId>_<cardId>" before the file
     * record is checked, so a later stop tap can find it. Nothing downloads if this card has no
     * file record, if the message is missing locally or if it has been revoked.
     */
    private void downloadLinkFile(String baseUrl) {
        ConversationService service = new ConversationService();
        service.fetchByUrl(getContext(), baseUrl, new WBViewCallBack(getContext()) {
            @Override
            public void failure(MXError mxError) {
                // Error display is left to WBViewCallBack.
                super.failure(mxError);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                if (data == null) {
                    return;
                }
                // The response is cast to a JSON object, and its "url" field holds the URL to
                // download.
                JSONObject obj = (JSONObject) data;
                String downloadUrl = obj.getString("url");
                UserAccount ua = MXCacheManager.getInstance().getCurrentUser();
                if (ua == null || ua.getCurrentIdentity() == null) {
                    return;
                }
                // This local shadows the field. The key and the record lookup use the message's
                // user id, while the latest-message lookup below uses the field through
                // MXChatLinkFileCardView.this.
                int currentUserId = message.getCurrent_user_id();
                String downloadKey = String.valueOf(cardId);
                ChatFileWrap file = ChatDatabase.getInstance(getContext()).getChatFileRecord(currentUserId, cardId);
                MXChatFileOperationHelper.getInstance().addChatFileLinkDownloadUrl(currentUserId + "_" + downloadKey,
                        downloadUrl);
                if (file != null) {
                    file.setDownload_url(downloadUrl);
                    int messageId = file.getMessage_id();
                    file.getCard_id();
                    // The message is re-read from the database so that a revoke made after binding
                    // stops the download.
                    ConversationMessage localMsg = ChatDatabase.getInstance(getContext()).getLatestMessage(
                            String.valueOf(messageId), MXChatLinkFileCardView.this.currentUserId);
                    if (localMsg == null) {
                        return;
                    }
                    String messageType = localMsg.getMessage_type();
                    if (TextUtils.equals(messageType, "revoked_message")) {
                        return;
                    }
                    // The record is given the fresh message and its parsed card body before it is
                    // passed to the downloader.
                    file.setMessage(localMsg);
                    file.setCardBody(CardMessageParser.getInstance().parseCardBody(getContext(), localMsg));
                    WBSysUtils.downloadConversationFile(getContext(), file, true);
                    markRead();
                }
            }
        });
    }

    /**
     * Binds one card. It stores the ids that clicks, markRead and downloadLinkFile use later,
     * fills in the name, size and icon, then rebuilds the action buttons. A button appears only
     * when its URL is non-empty, and the download button also needs the chat manager to allow
     * downloads. The deleted flag is copied to every item so that clicks can refuse them.
     */
    public void initLinkFile(int cardId, JSONObject content, ConversationMessage dbMsg,
                             int conversationId, int senderId, boolean multiChat) {
        this.cardId = cardId;
        this.message = dbMsg;
        this.conversationId = conversationId;
        this.senderId = senderId;
        this.multiChat = multiChat;

        String name = content.getString("name");
        String previewUrl = content.getString("preview_url");
        String editUrl = content.getString("edit_url");
        String downloadUrl = content.getString("download_url");
        String transUrl = content.getString("transfer_url");
        // getLongValue and getBooleanValue return 0 and false for missing keys, so an absent size
        // shows as zero and an absent deleted flag allows every action.
        long size = content.getLongValue("size");
        String type = content.getString("type");
        boolean deleted = content.getBooleanValue("deleted");

        fileNameView.setText(name);
        fileSizeView.setText(WBSysUtils.getFileSize(size));
        // Default hide downloadProgress
        downloadProgressView.setVisibility(GONE);
        //未读取到type时，防止crash
        if(TextUtils.isEmpty(type)){
            type = "unknow";
        }
        // 文件名没有扩展名时，补上type
        if(!name.contains(".")){
            // For example, "report" with type "pdf" becomes "report.pdf", which lets the MIME
            // lookup below pick an icon.
            name = name.concat(".").concat(type);
        }
        // The icon comes from the MIME type of the possibly extended name. That type is mapped to
        // an icon name, which is turned into an absolute URL.
        String mimeType = MimeUtils.getMimeType(name);
        String extension = FileUtils2.getFileIconName(mimeType);
        ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(extension), fileThumbView);

        boolean showDownload = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
        List<LinkFileOperationItem> operation = new ArrayList<>();
        if (!TextUtils.isEmpty(previewUrl)) {
            LinkFileOperationItem item = new LinkFileOperationItem();
            item.type = PREVIEW_KEY;
            item.label = getContext().getString(R.string.mx_chat_link_file_preview);
            item.url = previewUrl;
            item.deleted = deleted;
            operation.add(item);
        }

        if (!TextUtils.isEmpty(editUrl)) {
            LinkFileOperationItem item = new LinkFileOperationItem();
            item.type = EDIT_KEY;
            item.label = getContext().getString(R.string.mx_chat_link_file_edit);
            item.url = editUrl;
            item.deleted = deleted;
            operation.add(item);
        }

        if (!TextUtils.isEmpty(downloadUrl) && showDownload) {
            int currentUserId = dbMsg.getCurrent_user_id();
            String downloadKey = String.valueOf(cardId);
            // Uses the same user id and card id that the stop path in onClick uses.
            boolean isDownloading = MXChatFileOperationHelper.getInstance().isDownLoadFile(currentUserId, downloadKey);
            LinkFileOperationItem item = new LinkFileOperationItem();
            item.type = DOWNLOAD_KEY;
            item.deleted = deleted;
            // The label follows the download state. An active download shows stop plus its
            // progress, and a stopped one offers download again. An idle one offers to open the
            // file if a local copy already exists for this card and URL, and offers download
            // otherwise.
            if (isDownloading) {
                boolean isStop = MXChatFileOperationHelper.getInstance().isDownLoadStopFile(currentUserId, downloadKey);
                if (isStop) {
                    downloadProgressView.setVisibility(GONE);
                    item.label = getContext().getString(R.string.mx_chat_link_file_download);
                } else {
                    item.label = getContext().getString(R.string.mx_chat_link_file_button_stop_download);
                    Double progress = MXChatFileOperationHelper.getInstance().getDownLoadingFileProgress(currentUserId, downloadKey);
                    if (progress != null) {
                        double p = progress.doubleValue();
                        // The fractional part is dropped, so a progress of 42.9 is shown as 42.
                        downloadProgressView.setProgress((int) p);
                        downloadProgressView.setVisibility(VISIBLE);
                    }
                }
            } else {
                downloadProgressView.setVisibility(GONE);
                String path = FileUtils2.getLocalFilePath(getContext(), currentUserId, downloadKey, downloadUrl);
                if (!TextUtils.isEmpty(path)) {
                    item.label = getContext().getString(R.string.mx_chat_file_look);
                } else {
                    item.label = getContext().getString(R.string.mx_chat_link_file_download);
                }
            }
            item.url = downloadUrl;
            operation.add(item);
        }

        if (!TextUtils.isEmpty(transUrl)) {
            LinkFileOperationItem item = new LinkFileOperationItem();
            item.type = TRANS_TO_KEY;
            item.label = getContext().getString(R.string.mx_chat_link_file_trans_cloud_doc);
            item.url = transUrl;
            item.deleted = deleted;
            operation.add(item);
        }

        // Then set trigger operation button
        if (operation.isEmpty()) {
            // If the card carries no usable URL, the whole action area is hidden.
            operationLayout.setVisibility(GONE);
        } else {
            operationLayout.setVisibility(VISIBLE);
            // Clears the buttons from a previous bind before new ones are added.
            opeartionBtnLayout.removeAllViews();
            for (int i = 0; i < operation.size(); i++) {
                LinkFileOperationItem item = operation.get(i);
                // A divider 1dp wide and 6dp tall goes before every button except the first, so
                // three buttons get two dividers.
                if (i != 0) {
                    View view = new View(getContext());
                    view.setBackgroundColor(Color.parseColor("#EFEFF0"));
                    int verticalLineWidth = WindowUtils.dip2px(getContext(), 1.0F);
                    int verticalLineHeight = WindowUtils.dip2px(getContext(), 6.0F);
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(verticalLineWidth, verticalLineHeight);
                    opeartionBtnLayout.addView(view, lineParams);
                }
                MXThemeTextView preview = new MXThemeTextView(getContext());
                preview.setTextSize(12);
                preview.setGravity(Gravity.CENTER);
                preview.setText(item.label);
                preview.setTag(item);
                preview.setOnClickListener(this);
                // Zero width with weight 1 splits the row equally among the buttons, while the
                // dividers keep their fixed width.
                LinearLayout.LayoutParams pParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                pParams.weight = 1;
                opeartionBtnLayout.addView(preview, pParams);
            }
        }
    }

    /**
     * Runs the action stored in the tapped button's tag, and a deleted file only gets a toast. A
     * relative URL is first prefixed with the server URL, so "/files/1" becomes the server URL
     * followed by "/files/1". Preview and edit open the URL through UrlAppLaunchHelper and mark
     * the message read. Download either starts or stops a download, and transfer opens the cloud
     * doc app.
     */
    @Override
    public void onClick(View v) {
        LinkFileOperationItem item = (LinkFileOperationItem) v.getTag();
        if (item == null) {
            return;
        }
        if (item.deleted) {
            WBSysUtils.toast(getContext(), getContext().getResources().getString(R.string.mx_chat_card_file_auth_des_deleted), Toast.LENGTH_SHORT);
            return;
        }
        String type = item.type;
        String url = item.url;
        // 链接不以launchApp://，native://， http开头时，拼接服务器地址
        if(!url.startsWith("launchApp://") && !url.startsWith("native://") && !url.startsWith("http")){
            String baseUrl = MXKit.getInstance().getKitConfiguration().getServerUrl(getContext());
            url = baseUrl + url;
        }
        boolean isPrevOrEdit = TextUtils.equals(type, PREVIEW_KEY) || TextUtils.equals(type, EDIT_KEY);
        if (isPrevOrEdit) {
            NativeOperation op = new NativeOperation();
            op.construct(url);
            UrlAppLaunchHelper.getInstance().launchAnyUrl(getContext(), op, null, url, false);
            markRead();
        } else {
            if (TextUtils.equals(type, DOWNLOAD_KEY)) {
                int currentUserId = message.getCurrent_user_id();
                String downloadKey = String.valueOf(cardId);
                // If the helper still lists this card as downloading, the tap cancels that
                // download. Otherwise a new one is requested.
                boolean isDownload = MXChatFileOperationHelper.getInstance().isDownLoadFile(currentUserId, downloadKey);
                if (isDownload) {
                    // Stop download;
                    String fileKey = currentUserId + "_" + downloadKey;
                    // The value that downloadLinkFile stored under this key identifies the
                    // download to cancel.
                    String downloadId =
                            MXChatFileOperationHelper.getInstance().getChatFileLinkDownloadUrl(fileKey);
                    DownloadManager downloadManager = DownloadManager.getInstance(getContext());
                    downloadManager.cancelDownload2(downloadId);
                    MXChatFileOperationHelper.getInstance().removeDownLoadingFile(fileKey);
                    // The root and the card id are joined without a separator, so the root must
                    // end with one. The partial file is removed right away.
                    String tempFilePath =
                            MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + downloadKey;
                    File tempFile = new File(tempFilePath);
                    tempFile.delete();
                } else {
                    // First get real url for file, then start download
                    downloadLinkFile(url);
                }
            } else if (TextUtils.equals(type, TRANS_TO_KEY)) {
                // Opens the cloud doc app at its group list in dir mode. The extra params carry
                // the conversation id, the action name and the card's absolute URL. The URL is
                // URL-encoded so it stays a single parameter value.
                String transToCloudUrl =
                        "launchApp://" + CloudDocHelper.getInstance().getDocAppId() + "/#/mobile/yx/group-list?" +
                                "mode=dir";
                NativeOperation op = new NativeOperation();
                op.getExtParamMap().put("conversation_id", String.valueOf(message.getConversation_id()));
                op.getExtParamMap().put("open_action", "cloud_file_trans_to_cloud");
                op.getExtParamMap().put("operation_url", URLEncoder.encode(url));
                op.getExtParamMap().put("mxLayout", "0");
                op.getExtParamMap().put("OpenMode", "page");
                op.construct(transToCloudUrl);
                UrlAppLaunchHelper.getInstance().launchAnyUrl(getContext(), op, transToCloudUrl, null, false);
            }
        }
    }

    /**
     * Holds the data behind one action button and is stored as that button's tag. type selects the
     * branch in onClick, url is the target, label is the button text, and deleted blocks the
     * action with a toast.
     */
    static class LinkFileOperationItem {
        String label;
        String type;
        String url;
        boolean deleted;
    }

}
