/*
 * Click handler with two modes, chosen by the constructor used. In popup mode it obtains
 * write-storage permission if the platform requires one, then opens or downloads through the
 * popup. In chat-list mode it toggles a conversation file's download: an in-progress download is
 * cancelled, and otherwise a download starts. Card messages carrying a link_file plugin are first
 * resolved to a real URL on the server. The icon view shows downloading, done or not-downloaded
 * drawables, and the adapter, when given, is refreshed.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.internal.MXChatFileOperationHelper;
import java.io.File;

public class FileDownloadClickListener implements View.OnClickListener {

    /**
     * Non-null only in popup mode; onClick tests it to choose the mode. It is package-visible so
     * StoragePermissionListener can read it.
     */
    final FileClickPopupMenu popupMenu;
    final Context context;
    final CollectionObject collectionObject;
    private final ImageView iconView;
    private final ChatFileWrap fileWrap;
    private final int userId;
    private final String fileName;
    private final ConversationMessage message;
    private final BaseAdapter adapter;

    /**
     * Chat-list mode; the popup and collection object stay null.
     */
    public FileDownloadClickListener(Context context, ImageView iconView, ChatFileWrap msgWrap, int userId, String fileName, ConversationMessage message, BaseAdapter adapter) {
        this.context = context;
        this.userId = userId;
        this.fileName = fileName;
        this.fileWrap = msgWrap;
        this.iconView = iconView;
        this.message = message;
        this.adapter = adapter;
        this.popupMenu = null;
        this.collectionObject = null;
    }

    /**
     * Popup mode; the chat-list fields are null or zero, and onClick returns before any code that
     * reads them.
     */
    FileDownloadClickListener(FileClickPopupMenu menu, Context ctx, CollectionObject collectionObject) {
        this.popupMenu = menu;
        this.context = ctx;
        this.collectionObject = collectionObject;
        this.iconView = null;
        this.fileWrap = null;
        this.userId = 0;
        this.fileName = null;
        this.message = null;
        this.adapter = null;
    }

    /**
     * Progress and duplicate callbacks are ignored. Completion shows the done icon and an error
     * restores the download icon; either way the adapter is refreshed if present.
     */
    private void downloadFile(final Context context, final ChatFileWrap fileWrap, final ImageView iconView) {
        WBSysUtils.downloadConversationFile(context, fileWrap, true, true, 0, 0, new FileDownloader3.DownloadListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {

            }

            @Override
            public void onComplete(File file) {
                iconView.setImageResource(R.drawable.mx_search_chat_file_down_view_icon);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String msg) {
                iconView.setImageResource(R.drawable.mx_search_chat_file_down_load_icon);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDuplicate(FilePO filePO, File file) {

            }
        });
    }

    /**
     * The server's JSON reply must carry the real link in "url". That link is cached under the
     * user and card id before the stored chat file record for the card is updated.
     */
    private void fetchDownloadLink(final Context context, final ConversationMessage msg, final int cardId, String downloadLink, final int userId, final ImageView iconView) {
        ConversationService conversationService = new ConversationService();
        conversationService.fetchByUrl(context, downloadLink, new WBViewCallBack(context) {

            @Override
            public void failure(MXError error) {
                super.failure(error);
                iconView.setImageResource(R.drawable.mx_search_chat_file_down_load_icon);
            }

            @Override
            public void success(Object obj) {
                super.success(obj);
                if ((obj == null)) {
                    return;
                }
                JSONObject jsonObject = (JSONObject) obj;
                String url = jsonObject.getString("url");

                UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();

                // With no current user or identity, nothing is cached or downloaded.
                if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                    final int currentUserId = msg.getCurrent_user_id();
                    final String cardIdStr = String.valueOf(cardId);
                    ChatDatabase chatDatabase = ChatDatabase.getInstance(getContext());
                    // 增加下载的连接
                    ChatFileWrap chatFileWrap = chatDatabase.getChatFileRecord(currentUserId, cardId);
                    // The cache key joins user id and card id with an underscore; user 12 and card
                    // 345 give "12_345".
                    MXChatFileOperationHelper.getInstance().addChatFileLinkDownloadUrl(currentUserId + "_" + cardIdStr, url);

                    if (chatFileWrap != null) {
                        chatFileWrap.setDownload_url(url);

                        // 修改文件消息对应的显示
                        int messageId = chatFileWrap.getMessage_id();
                        String fileCardId = chatFileWrap.getCard_id();

                        ChatDatabase chatDB = ChatDatabase.getInstance(getContext());
                        // The message lookup uses the userId argument, not the message's current
                        // user id read above.
                        ConversationMessage message = chatDB.getLatestMessage(String.valueOf(messageId), userId);

                        // Downloading stops if the message is gone or has been revoked.
                        if (message == null)
                            return;
                        if (TextUtils.equals(message.getMessage_type(), "revoked_message")) {
                            return;
                        }
                        chatFileWrap.setMessage(message);
                        CardMessageBody body = CardMessageParser.getInstance().parseCardMessage(getContext(), message);
                        chatFileWrap.setCardBody(body);
                        downloadFile(context, chatFileWrap, iconView);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (popupMenu != null) {
            // A null permission means none is needed, so the action runs at once and the popup is
            // not dismissed here. Otherwise the request's result is delivered to
            // StoragePermissionListener and the popup closes immediately.
            String permission = PermissionRequest.getWriteExternalStoragePermission();
            if (permission == null) {
                FileClickPopupMenu.handleFileAction(popupMenu, context, collectionObject);
                return;
            }

            FileClickPopupMenu.getPermissionRequest(popupMenu).requestPermissions(
                    new String[]{permission}, new StoragePermissionListener(this));
            popupMenu.dismiss();
            return;
        }
        // The in-progress check and the cache key both use user id and file name, so user 7 and
        // "a.pdf" use key "7_a.pdf".
        boolean isFileLoading = MXChatFileOperationHelper.getInstance().isDownLoadFile(userId, fileName);
        String key = userId + "_" + fileName;

        String url = MXChatFileOperationHelper.getInstance().getChatFileLinkDownloadUrl(key);

        // Cancelling stops the download by its cached URL and drops the in-progress entry.
        // deleteOnExit only schedules the local file for removal when the JVM ends. The icon is
        // then reset.
        if (isFileLoading) {
            // 取消下载
            DownloadManager.getInstance(context).cancelDownload2(url);
            // 从正在下载中的缓存里移除数据
            MXChatFileOperationHelper.getInstance().removeDownLoadingFile(key);
            String localFilePath = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + fileName;
            File fileAttach = new File(localFilePath);
            fileAttach.deleteOnExit();
            iconView.setImageResource(R.drawable.mx_search_chat_file_down_load_icon);
        } else {
            // For a link_file card, the deleted flag and download_url come from the "contents"
            // object of the plugin JSON. A deleted file only shows a toast.
            if (TextUtils.equals(message.getMessage_type(), "card_message")) {
                final CardMessageBody cardMessageBody = fileWrap.getCardBody();
                CardMessageBody body = CardMessageParser.getInstance().parseCardBody(context, cardMessageBody);

                int card_id = body.getId();
                CardMessageBody.PluginContentBean pluginContentBean = body.getPluginContent();
                if (pluginContentBean != null) {
                    String key2 = pluginContentBean.getPluginKey();
                    if (TextUtils.equals("link_file", key2)) {
                        final String pluginContent = pluginContentBean.getPluginContent();
                        JSONObject jsonObject = JSON.parseObject(pluginContent);
                        if (jsonObject != null) {
                            jsonObject = jsonObject.getJSONObject("contents");
                            String downloadLink = jsonObject.getString("download_url");
                            boolean deleted = jsonObject.getBooleanValue("deleted");
                            if (deleted) {
                                WBSysUtils.toast(context, context.getResources().getString(R.string.mx_chat_card_file_auth_des_deleted), Toast.LENGTH_SHORT);
                                return;
                            }
                            iconView.setImageResource(R.drawable.mx_search_chat_file_downloading_view_icon);
                            fetchDownloadLink(context, message, card_id, downloadLink, userId, iconView);
                        }
                        // Link-file cards always return here, so they never fall through to the
                        // direct download below.
                        return;
                    }
                }
            }

            // Every other message downloads the wrapped file directly.
            iconView.setImageResource(R.drawable.mx_search_chat_file_downloading_view_icon);
            downloadFile(context, fileWrap, iconView);
        }
    }
}
