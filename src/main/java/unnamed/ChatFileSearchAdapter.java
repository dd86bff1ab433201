/*
 * Backs a list of chat file search results. getView fills each row and picks the download icon
 * from whether the file is already local, whether downloads are enabled and whether a download is
 * in progress; a click on the icon goes to downloadFile, which opens local files or hands the
 * click to a FileDownloadClickListener. Files are identified by a key that depends on the message
 * kind: file messages by file id, card messages by the id of their parsed card. The keyword from
 * setKeyword drives highlighting in rows bound after it is set.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.chat.internal.MXChatFileOperationHelper;

import org.apache.commons.text.StringEscapeUtils;

import java.util.List;

/**
 * Rows of the chat file search list: the file name with the keyword highlighted, the description
 * (size, sender, origin), the avatar, and a download icon showing whether the file is local,
 * downloading, or can be downloaded.
 */
public class ChatFileSearchAdapter extends BaseAdapter {
    private final Context context;
    private final List<ChatFileSearchItem> items;
    private String keyword;

    public ChatFileSearchAdapter(Context context, List<ChatFileSearchItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and its text, avatar and icon visibility are set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_chat_file_search_result_item, parent, false);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        TextView nameView = (TextView) convertView.findViewById(R.id.file_name_view);
        TextView descView = (TextView) convertView.findViewById(R.id.file_desc_view);
        final ImageView downloadIcon = (ImageView) convertView.findViewById(R.id.down_load_icon);
        ChatFileSearchItem item = items.get(position);
        String title = item.getTitle() == null ? "" : item.getTitle();
        // The title is HTML-escaped before highlighting, so a character such as < in a file name
        // shows literally once the result goes through Html.fromHtml; no keyword, or an empty
        // highlight result, shows the plain title.
        String highlighted = TextUtils.isEmpty(keyword) ? null
                : StringUtils2.highlightWithContext(context, new StringBuilder(StringEscapeUtils.escapeHtml3(title)), keyword, 0);
        if (TextUtils.isEmpty(highlighted)) {
            nameView.setText(title);
        } else {
            nameView.setText(Html.fromHtml(highlighted));
        }
        descView.setText(item.getStructureDesc());
        // The avatar url is made absolute before loading.
        ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(item.getAvatarUrl()), avatar);
        final ChatFileWrap fileWrap = item.getChatFileWrap();
        if (fileWrap == null || fileWrap.getMessage() == null) {
            downloadIcon.setVisibility(View.GONE);
            return convertView;
        }
        // A local file shows the view icon even when downloads are disabled; otherwise disabled
        // downloads hide the icon, and enabled ones show downloading or download by whether a
        // download is recorded for this user and file key.
        if (isLocalFile(fileWrap)) {
            downloadIcon.setVisibility(View.VISIBLE);
            downloadIcon.setImageResource(R.drawable.mx_search_chat_file_down_view_icon);
        } else if (!MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
            downloadIcon.setVisibility(View.GONE);
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
            if (MXChatFileOperationHelper.getInstance().isDownLoadFile(fileWrap.getCurrent_user_id(), fileKey(fileWrap))) {
                downloadIcon.setImageResource(R.drawable.mx_search_chat_file_downloading_view_icon);
            } else {
                downloadIcon.setImageResource(R.drawable.mx_search_chat_file_down_load_icon);
            }
        }
        // A new listener on each bind captures this row's fileWrap.
        downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFile(v, fileWrap);
            }
        });
        return convertView;
    }

    /**
     * A local file opens from its download; any other starts (or, while downloading, cancels) the
     * download, with the icon showing its state.
     */
    public void downloadFile(View view, ChatFileWrap fileWrap) {
        // A local file goes to downloadConversationFile without checking the download setting; a
        // remote one needs downloads enabled and the clicked view to be the ImageView icon, which
        // the listener is given.
        if (fileWrap == null || fileWrap.getMessage() == null) {
            return;
        }
        if (isLocalFile(fileWrap)) {
            WBSysUtils.downloadConversationFile(context, fileWrap, true);
            return;
        }
        if (!MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled() || !(view instanceof ImageView)) {
            return;
        }
        // A fresh listener is built for each click and run at once with this adapter passed to it.
        new FileDownloadClickListener(context, (ImageView) view, fileWrap, fileWrap.getCurrent_user_id(),
                fileKey(fileWrap), fileWrap.getMessage(), this).onClick(view);
    }

    private boolean isLocalFile(ChatFileWrap fileWrap) {
        String url = downloadUrl(fileWrap);
        if (!TextUtils.isEmpty(url) && url.startsWith("file://")) {
            return true;
        }
        return !TextUtils.isEmpty(FileUtils2.getLocalFilePath(context, fileWrap.getCurrent_user_id(), fileKey(fileWrap), url));
    }

    /**
     * File messages keep the url on the message and card messages on the wrapper; other kinds give
     * an empty string.
     */
    private String downloadUrl(ChatFileWrap fileWrap) {
        ConversationMessage message = fileWrap.getMessage();
        if (message.getMessageMode() == ConversationMessage.Mode.SENDER_FILE
                || message.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE) {
            return message.getDownload_url();
        } else if (TextUtils.equals(message.getMessage_type(), "card_message")) {
            return fileWrap.getDownload_url();
        }
        return "";
    }

    /**
     * The key of a file's download: the file id of a file message, the card id of a card message.
     */
    private String fileKey(ChatFileWrap fileWrap) {
        // For example a file message with file id 17 gives "17"; a card message uses the id of the
        // card parsed from the wrapper's card body, and other kinds give "".
        ConversationMessage message = fileWrap.getMessage();
        if (message.getMessageMode() == ConversationMessage.Mode.SENDER_FILE
                || message.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE) {
            return String.valueOf(message.getFile_id());
        } else if (TextUtils.equals(message.getMessage_type(), "card_message")) {
            return String.valueOf(CardMessageParser.getInstance().parseCardBody(context, fileWrap.getCardBody()).getId());
        }
        return "";
    }
}
