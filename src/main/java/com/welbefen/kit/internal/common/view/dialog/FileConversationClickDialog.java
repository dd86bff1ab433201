/*
 * Builds the bottom menu shown when a file message, or a file inside a card message, is tapped in
 * a conversation, offering preview, download-or-open and save to cloud drive. onCreate first
 * resolves the preview URL, the download URL and a local file key from the plain message, a plugin
 * card's contents, or the matching file component of a JSON card, then uses that key to decide
 * whether the file is already local. Preview and download clicks request permissions, run their
 * action and mark the message read, using the multi-user, large and OCU flags given through the
 * setters. Link-file plugin cards first fetch a real download URL from the server and reload the
 * message, refusing revoked ones, before downloading.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MXChatFileOperationHelper;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

import java.io.File;
import java.util.List;

import unnamed.CardMessageParser;
import unnamed.ChatDatabase;
import unnamed.ConversationService;
import unnamed.FileDownloader3;
import unnamed.FileUtils2;

/**
 * 处理会话列表或者卡片点击文件消息的弹出菜单
 */
public class FileConversationClickDialog extends ContentVerticalBaseBottomDialog {

    /**
     * Message taken from chatFileWrap at construction; used for URLs, read marking and the cloud
     * drive file id.
     */
    private ConversationMessage chatMessage;

    private ChatFileWrap chatFileWrap;

    /**
     * Read-marking flags stay false until their setters run; they are read when a preview opens or
     * a download completes.
     */
    private boolean isMultiUser = false;

    private boolean isLargeConversation;

    private boolean isOCUConversation;

    private Context mContext;

    /**
     * Resolved in onCreate; both stay null when the message is neither a file message nor a
     * recognised card.
     */
    private String downloadUrl;

    /**
     * The preview handler overwrites this field with the absolute URL when it is relative.
     */
    private String previewUrl;

    /**
     * Menu layout code: 1 adds preview then download, 2 preview only, 3 download only, 4 download
     * with the view label; any other value adds neither.
     */
    private int tag = 0;

    private int isShowSaveToCloud;

    private PermissionRequest mPermissionRequest;

    /**
     * The context must be an Activity because it is cast for the permission helper, and
     * chatFileWrap must be non-null since its message is read here.
     */
    public FileConversationClickDialog(Context context, ChatFileWrap chatFileWrap, int
            isShowSaveToCloud, int isShowEdit) {
        super(context);
        this.mContext = context;
        mPermissionRequest = new PermissionRequest((Activity) context);
        this.chatFileWrap = chatFileWrap;
        this.chatMessage = chatFileWrap.getMessage();
        this.isShowSaveToCloud = isShowSaveToCloud;
        this.tag = isShowEdit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Key for the local copy: the file id for file messages, the card id for plugin cards,
        // "cardId-componentId" for JSON cards, and empty otherwise.
        String realFileId = "";
        if (chatMessage.getMessageMode() == ConversationMessage.Mode.SENDER_FILE || chatMessage.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE) {
            previewUrl = chatMessage.getOwa_url();
            downloadUrl = chatMessage.getDownload_url();
            realFileId = String.valueOf(chatMessage.getFile_id());
        } else if (TextUtils.equals(chatMessage.getMessage_type(), "card_message")) {
            CardMessageBody cardBody = chatFileWrap.getCardBody();
            CardMessageBody parsedCardBody = CardMessageParser.getInstance().parseCardBody(mContext, cardBody);
            int cardId = parsedCardBody.getId();
            String realType = parsedCardBody.getRealContentType();
            if (TextUtils.equals(realType, "plugin")) {
                CardMessageBody.PluginContentBean plugin = parsedCardBody.getPluginContent();
                // Only the keys link_file and cloud_doc supply URLs, read from the "contents"
                // object; if parsing yields null the URLs stay unset but the card id is still used
                // as the key.
                JSONObject jsonObject = JSON.parseObject(plugin.getPluginContent());
                if (jsonObject != null) {
                    String key = jsonObject.getString("key");
                    if (TextUtils.equals("link_file", key) || (TextUtils.equals("cloud_doc", key))) {
                        JSONObject content = jsonObject.getJSONObject("contents");
                        if (content != null) {
                            previewUrl = content.getString("preview_url");
                            downloadUrl = content.getString("download_url");
                        }
                    }
                }
                realFileId = String.valueOf(cardId);
            } else if (TextUtils.equals(realType, "json")) {
                String card_component_id = chatFileWrap.getCard_component_id();
                JSONArray contentArray = JSON.parseArray(parsedCardBody.getJsonContent().getJsonContent());
                int size = contentArray.size();
                // 从后往前查找与当前组件ID匹配的文件组件
                for (int i = size - 1; i >= 0; i--) {
                    JSONObject contentObject = contentArray.getJSONObject(i);
                    if (contentObject != null) {
                        // The backward search means that when several file components share the id
                        // the last one wins; with no match both URLs stay null.
                        if (TextUtils.equals("file", contentObject.getString("type"))) {
                            String id = contentObject.getString("id");
                            if (TextUtils.equals(card_component_id, id)) {
                                previewUrl = contentObject.getString("preview_url");
                                downloadUrl = contentObject.getString("download_url");
                                break;
                            }
                        }
                    }
                }
                // For example card 12 and component "c3" give the key "12-c3".
                realFileId = cardId + "-" + card_component_id;
            }
        }

        TextView tv_download = this.makeTextView();
        tv_download.setText(R.string.mx_ask_file_download);
        // A non-empty path means a downloaded copy exists for this user and key.
        String path = FileUtils2.getLocalFilePath(mContext, chatFileWrap.getCurrent_user_id(), realFileId, downloadUrl);
        if ((!TextUtils.isEmpty(downloadUrl) && downloadUrl.startsWith("file://")) || (!TextUtils.isEmpty(path))) {
            tv_download.setText(R.string.mx_chat_file_look);
        }
        if (tag == 1) {
            addPreviewTextView();
            addView(tv_download);
        } else if (tag == 2) {
            addPreviewTextView();
        } else if (tag == 3) {
            addView(tv_download);
        } else if (tag == 4) {
            addView(tv_download);
            // Layout 4 forces the view label even when no local copy was found.
            tv_download.setText(R.string.mx_chat_file_look);
        }

        // Only the value 5 adds the save-to-cloud button, placed after preview and download.
        if (isShowSaveToCloud == 5) {
            addStorageTextView();
        }

        tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means no storage permission is needed, so the download starts at
                // once; otherwise it waits for onGranted.
                String neededPermission = PermissionRequest.getWriteExternalStoragePermission();
                if (neededPermission == null) {
                    clickDownloadButton();
                    dismiss();
                    return;
                } else {
                    mPermissionRequest.requestPermissions(new String[]{neededPermission}, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            clickDownloadButton();
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissionList) {

                        }

                        @Override
                        public void onShouldShowRationale(List<String> deniedPermissionList) {
                            PermissionRequest.showDialog(getContext(), PermissionRequest.deniedPermissionToMsg
                                    (deniedPermissionList));
                        }

                    });
                }
                // Dismissal happens as soon as the request is issued, not after the user answers
                // it.
                dismiss();
            }

        });
    }

    /**
     * 添加预览按钮
     */
    private void addPreviewTextView() {
        addTextView(R.string.mx_ask_file_remote_view, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPermissionRequest.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        new PermissionListener() {
                            @Override
                            public void onGranted() {
                                // A relative path gets the server host prepended, e.g. "/view/9"
                                // becomes host + "/view/9"; the result is stored back into the
                                // field, and empty values pass unchanged.
                                if (!TextUtils.isEmpty(previewUrl) && !previewUrl.startsWith("http")) {
                                    previewUrl = MXKit.getInstance().getKitConfiguration()
                                            .getServerHost() + previewUrl;
                                }
                                MXWebActivity.loadUrl(getContext(), previewUrl);
                                // Multi-user conversations go through ChatController with the
                                // large-conversation flag; all others go through MessageReadMarker
                                // with the secret and OCU flags.
                                if (isMultiUser) {
                                    ChatController.getInstance().markReadMultiConversationMessage(getContext(), chatMessage, isLargeConversation, null);
                                } else {
                                    MessageReadMarker.getInstance().markRead(mContext, chatMessage,
                                            isMultiUser, chatMessage.isSecretChat(), isOCUConversation);
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissionList) {

                            }

                            @Override
                            public void onShouldShowRationale(List<String> deniedPermissionList) {
                                PermissionRequest.showDialog(getContext(), PermissionRequest.deniedPermissionToMsg
                                        (deniedPermissionList));
                            }
                        });

                dismiss();
            }
        });
    }

    /**
     * 添加存储至企业云盘按钮
     */
    private void addStorageTextView() {
        addTextView(R.string.mx_storage_save, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Source code for the cloud drive app: 1000 when no conversation is found, 1002
                // for a multi-user conversation, 1001 otherwise.
                int appFrom = 1000;
                if (chatMessage != null) {
                    Conversation conversation = ChatDatabase.getInstance(getContext()).getConversation(
                            chatMessage.getConversation_id(), chatMessage.getCurrent_user_id()
                    );
                    if (conversation != null) {
                        appFrom = conversation.isMultiUser() ? 1002 : 1001;
                    }

                }
                UrlAppLaunchHelper.getInstance().launchCloudDriveApp(getContext(), chatMessage.getFile_id(), appFrom);

                dismiss();
            }
        });
    }


    private void clickDownloadButton() {
        // Only plugin cards whose plugin key is link_file take the server round trip; other cards,
        // including cloud_doc, and plain file messages go straight to startRealDownloadFile.
        if (TextUtils.equals(chatFileWrap.getMessage_type(), "card_message")) {
            CardMessageBody cardMessageBody = chatFileWrap.getCardBody();
            CardMessageBody parsedBody = CardMessageParser.getInstance().parseCardBody(mContext, cardMessageBody);
            int cardId = parsedBody.getId();
            CardMessageBody.PluginContentBean pluginContent = parsedBody.getPluginContent();
            if (pluginContent != null && TextUtils.equals("link_file", pluginContent.getPluginKey())) {
                JSONObject jsonObject = JSON.parseObject(pluginContent.getPluginContent());
                if (jsonObject != null) {
                    String downloadUrl = jsonObject.getJSONObject("contents").getString
                            ("download_url");
                    downloadLinkFile(mContext, chatFileWrap.getMessage(), cardId, downloadUrl, chatFileWrap
                            .getCurrent_user_id());
                }
                // Returns even when the content fails to parse, so a link-file card never falls
                // through to a direct download.
                return;
            }
        }
        startRealDownloadFile(chatFileWrap);
    }

    /**
     * The parameters shadow the fields, and the ChatFileWrap loaded below is a database record
     * rather than the dialog's own wrap.
     */
    private void downloadLinkFile(final Context context, final ConversationMessage chatMessage, final int cardId,
                                  final String url, final int userId) {
        ConversationService cs = new ConversationService();
        // Asks the server to resolve the link; failures are left to the base callback.
        cs.fetchByUrl(context, url, new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object obj) {
                super.success(obj);
                if (obj != null) {
                    // The success result must be a JSONObject whose "url" field holds the real
                    // download URL.
                    JSONObject jsonObject = (JSONObject) obj;
                    String downloadUrl = jsonObject.getString("url");
                    final UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                    // Stops without downloading when there is no signed-in user with a current
                    // identity.
                    if (account == null || account.getCurrentIdentity() == null) {
                        return;
                    }
                    final int current_user_id = chatMessage.getCurrent_user_id();
                    String linkUrl = "";

                    linkUrl = String.valueOf(cardId);
                    ChatFileWrap chatFileWrap = ChatDatabase.getInstance(getContext()).getChatFileRecord(current_user_id, cardId);
                    // Caches the resolved URL under "userId_cardId", e.g. user 7 and card 12 give
                    // "7_12"; this happens even when no file record exists.
                    MXChatFileOperationHelper.getInstance().addChatFileLinkDownloadUrl(current_user_id + "_" + linkUrl,
                            downloadUrl);
                    if (chatFileWrap != null) {
                        chatFileWrap.setDownload_url(downloadUrl);
                        int message_id = chatFileWrap.getMessage_id();
                        chatFileWrap.getCard_id();
                        // Reloads the message by id for userId so that its latest state, such as a
                        // revocation, is checked before downloading.
                        final ConversationMessage latestMessage = ChatDatabase.getInstance(getContext()).getLatestMessage(String.valueOf(message_id), userId);
                        if (latestMessage == null) {
                            return;
                        }
                        // 已经被撤销，不允许执行下载动作
                        if (TextUtils.equals(latestMessage.getMessage_type(), "revoked_message")) {
                            return;
                        }
                        // The record gets the reloaded message and a card body re-parsed from it
                        // before the download starts.
                        chatFileWrap.setMessage(latestMessage);
                        chatFileWrap.setCardBody(CardMessageParser.getInstance().parseMessageCardBody(getContext(), latestMessage));
                        startRealDownloadFile(chatFileWrap);
                    }
                }
            }
        });
    }

    private void startRealDownloadFile(ChatFileWrap chatFileWrap) {
        // Only completion has an effect: it marks the dialog's own chatMessage read the same way a
        // preview does, while the progress, error and duplicate callbacks take no action.
        WBSysUtils.downloadConversationFile(mContext, chatFileWrap, true, true, 0, 0, new FileDownloader3
                .DownloadListener() {
            @Override
            public void onComplete(File downloadedFile) {
                if (isMultiUser) {
                    ChatController.getInstance().markReadMultiConversationMessage(getContext(), chatMessage, isLargeConversation, null);
                } else {
                    MessageReadMarker.getInstance().markRead(mContext, chatMessage,
                            isMultiUser, chatMessage.isSecretChat(), isOCUConversation);
                }
            }

            @Override
            public void onProgress(long progress, long max) {

            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onDuplicate(FilePO duplicateConversationFile, File dupworkFile) {
            }
        });
    }

    /**
     * Call the setters before the user taps, since the flags are read only when a preview opens or
     * a download completes.
     */
    public void setMultiUser(boolean multiUser) {
        isMultiUser = multiUser;
    }

    public void setLargeConversation(boolean largeConversation) {
        isLargeConversation = largeConversation;
    }

    public boolean isLargeConversation() {
        return isLargeConversation;
    }

    public void setOCUConversation(boolean OCUConversation) {
        isOCUConversation = OCUConversation;
    }
}
