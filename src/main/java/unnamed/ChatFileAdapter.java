/*
 * Backs a list of chat file entries, drawing plain file messages and card messages as rows, and
 * lets the user forward an entry into the conversation given to setConversation. getView binds
 * each row and wires its forward icon to a confirm dialog whose Yes button calls sendForward. File
 * messages are cloned, saved locally and resent through ConversationMessageSender with a
 * SendResultCallback. Card messages are cloned and stored by prepareForward, then sent with a
 * CardSendCallback.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.ArrayList;
import java.util.List;

public class ChatFileAdapter extends BaseAdapter {
    private Context context;
    private List<ChatFileWrap> files;
    /**
     * Forward target; while it is null updateForwardVisibility hides every forward icon, so
     * sendForward and prepareForward are only reached once it is set.
     */
    private Conversation conversation;

    public ChatFileAdapter(Context context, List<ChatFileWrap> files) {

        this.context = context;
        this.files = files;
    }

    /**
     * Static accessor through which SendResultCallback reads this adapter's context for toasts,
     * broadcasts and finishing the activity.
     */
    static Context getContext(ChatFileAdapter adapter) {
        return adapter.context;
    }

    /**
     * File messages are resent as a fresh clone from the current user. Card messages go through
     * prepareForward and then sendSelectedConversations with a single message and conversation
     * pair. Any other message type matches neither branch and nothing is sent.
     */
    private void sendForward(final ConversationMessage msg, DialogInterface dialog, int which) {
        if (msg.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE || msg.getMessageMode() == ConversationMessage.Mode.SENDER_FILE) {

            ConversationMessage conversationMessage = msg.clone();
            // The clone gets a new a_-prefixed local id, a creation time of now in milliseconds
            // and send state 1, so it is stored as a new outgoing message.
            conversationMessage.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
            conversationMessage.setSender_id(conversation.getCurrent_user_id());
            conversationMessage.setCreated_at(String.valueOf(System.currentTimeMillis()));
            conversationMessage.setMessageSendState(1);
            // The message id comes from the clone's hashCode, taken only after the fields above
            // have been set.
            conversationMessage.setMessage_id(conversationMessage.hashCode());
            // For example, file id 42 gives uploaded_file:42.
            String conversationMessage_json = String.format("uploaded_file:%d", conversationMessage.getFile_id());
            conversationMessage.setLocalAttach_json(conversationMessage_json);
            // The clone is saved and shown in the chat before the send starts; SendResultCallback
            // reports the outcome.
            ChatMessageUtils.saveAndDisplayMessage(context, conversationMessage.getCurrent_user_id(), conversationMessage, conversation);
            ConversationMessageSender.getInstance().sendNormal(context, conversation, conversationMessage,
                    new SendResultCallback(this));
        } else if (TextUtils.equals(msg.getMessage_type(), "card_message")) {
            ConversationMessage cloneMsg = msg.clone();
            prepareForward(cloneMsg, conversation);
            List<ConversationSelecterActivity.MessageConversationPair> pairs = new ArrayList<ConversationSelecterActivity.MessageConversationPair>();
            ConversationSelecterActivity.MessageConversationPair pair = new ConversationSelecterActivity.MessageConversationPair(cloneMsg, conversation);
            pairs.add(pair);
            ConversationMessageSender.getInstance().sendSelectedConversations(context,
                    pairs, new CardSendCallback(this, context));

        }
    }

    private void showForwardDialog(final ConversationMessage msg, final View view) {

        WBSysUtils.showSystemDialog(
                context,
                null,
                context.getString(R.string.mx_send_current_chat_tip),
                context.getString(R.string.mx_common_yes),
                context.getString(R.string.mx_cancel),
                (dialog, which) -> sendForward(msg, dialog, which)
                , null
                , true
        );

    }

    /**
     * Card messages additionally hide the icon when isCardDeleted reports their linked file or
     * cloud doc as deleted; every other message shows it.
     */
    private void updateForwardVisibility(final ConversationMessage msg, final ChatFileWrap chatFileWrap, final ImageView forwardIcon) {

        if (conversation == null || conversation.isMineProhibited()) {
            forwardIcon.setVisibility(View.GONE);
            return;
        }

        if (TextUtils.equals(msg.getMessage_type(), "card_message")) {

            forwardIcon.setVisibility(isCardDeleted(chatFileWrap) ? View.GONE : View.VISIBLE);
        } else {
            forwardIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns a cloned card message into a new outgoing message in the target conversation and
     * persists it. When that conversation is the selected one, it is also added to MessageCache.
     * Does nothing if either argument is null.
     */
    private void prepareForward(ConversationMessage cloneMsg, Conversation conversation) {

        if (cloneMsg == null || conversation == null) return;

        String local_id = "a_" + WBSysUtils.getConversationMsgLocalId(15);
        cloneMsg.setLocal_id(local_id);
        cloneMsg.setConversation_id(conversation.getConversation_id());
        cloneMsg.setCurrent_user_id(conversation.getCurrent_user_id());
        cloneMsg.setSender_id(conversation.getCurrent_user_id());

        String currentTimeMillis = String.valueOf(System.currentTimeMillis());
        cloneMsg.setCreated_at(currentTimeMillis);
        cloneMsg.setMessageSendState(1);
        // This must run before the next line, which overwrites message_id; it keeps the original
        // id as the forwarded id.
        cloneMsg.setForwarded_message_id(cloneMsg.getMessage_id());
        cloneMsg.setMessage_id(cloneMsg.hashCode());
        //回复消息转发时，msg回复相关逻辑被重置
        cloneMsg.setReplyToMsgJson("");
        cloneMsg.setReplyToMsgId(0);
        saveMessageLocally(cloneMsg, conversation);
        //refresh ui
        int currentSelect = ChatSettings.getInstance().getSelectedIndex();
        // The cache is updated only when the selected index is not -999 and equals this
        // conversation's id; DESC order prepends, any other order appends.
        if (currentSelect != -999
                && conversation.getConversation_id() == currentSelect) {
            if ("DESC".equalsIgnoreCase(conversation.getMessage_order())) {
                MessageCache.getInstance().prepend(cloneMsg);
            } else {
                MessageCache.getInstance().append(cloneMsg);
            }
        }
    }

    /**
     * Returns true only when the parsed plugin content has key link_file or cloud_doc and its
     * contents object has deleted set to true. A null parse result, another key, a missing
     * contents object or a missing flag all give false.
     */
    private boolean isCardDeleted(final ChatFileWrap chatFileWrap) {

        JSONObject contentsObj = JSON.parseObject(chatFileWrap.getCardBody().getPluginContent().getPluginContent());
        if (contentsObj == null)
            return false;

        String key = contentsObj.getString("key");
        if (TextUtils.equals("link_file", key) || TextUtils.equals("cloud_doc", key)) {

            JSONObject contents = contentsObj.getJSONObject("contents");
            if (contents != null)
                return contents.getBooleanValue("deleted");
        }
        return false;
    }

    /**
     * save message locally and update the target conversation.
     */
    private void saveMessageLocally(ConversationMessage msg, Conversation targetConversation) {
        // Works on msg itself rather than a copy: the local sort id is cleared and the row id
        // returned by insertMessage is written back onto it.
        ConversationMessage messageToSend = msg;
        messageToSend.setLocalSortId(null);
        ChatDatabase db = ChatDatabase.getInstance(ContextProvider.getContext());
        messageToSend.setId(db.insertMessage(messageToSend));
        // update conversation
        db.updateConversationLastMessage(messageToSend, targetConversation.getConversation_id(),
                messageToSend.getCurrent_user_id());

        // A target conversation in state 2 is moved to state 3, and that change is persisted too.
        if (targetConversation.getState() == 2) {
            targetConversation.setState(3);
            db.updateConversationState(targetConversation);
        }
    }

    public void setConversation(final Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public int getCount() {
        return this.files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int index) {
        return files.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Row ids are positions, so they change whenever files changes.
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and keeps its views in a ViewHolder stored as the tag; a
        // recycled row reuses that holder. Every view bound below must therefore be set on each
        // call, or values from the previous row remain.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.mx_net_file_complex_item, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.file_thumbnail);
            holder.downloadedFlag = (ImageView) convertView.findViewById(R.id.file_downloaded_flag);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            holder.nameView = (MXVariableTextView) convertView.findViewById(R.id.file_name);
            holder.sizeView = (MXVariableTextView) convertView.findViewById(R.id.file_size);
            holder.creatorView = (MXVariableTextView) convertView.findViewById(R.id.file_creator);
            holder.dateView = (MXVariableTextView) convertView.findViewById(R.id.file_create_date);
            holder.forwardIcon = (ImageView) convertView.findViewById(R.id.mx_forward_chat_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChatFileWrap file = files.get(position);
        final ConversationMessage msg = file.getMessage();

        // The placeholder is set first so a recycled row does not keep the old image; the
        // thumbnail URL is the server host joined to the thumbnail path.
        if (msg.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE || msg.getMessageMode() == ConversationMessage.Mode.SENDER_FILE) {
            // receive file.
            holder.thumbnail.setImageResource(R.drawable.mx_default_icon_attach);
            ImageLoader.getInstance().displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + msg.getThumbnail_url(), holder.thumbnail,
                    ImageLoader.DEFAULT_OPTIONS.clone().placeholder(R.drawable.mx_default_icon_attach).error(R.drawable.mx_default_icon_attach));
            holder.nameView.setText(msg.getName());
            holder.sizeView.setText(WBSysUtils.getFileSize(msg.getSize()));
        } else if (TextUtils.equals(msg.getMessage_type(), "card_message")) {
            // card message
            String fileName = file.getFile_name();
            String fileType = file.getFile_type();
            // The MIME type is looked up by file name, with .type appended when the name has no
            // dot. For example, report with type pdf looks up report.pdf, while a.docx is used as
            // is. An empty type becomes unknow, and type folder overrides the result with folder.
            if (TextUtils.isEmpty(fileType)) fileType = "unknow";
            String mimeType = MimeUtils.getMimeTypeByFileName(fileName.contains(".") ? fileName
                    : fileName.concat(".").concat(fileType));
            if (!TextUtils.isEmpty(fileType) && "folder".equals(fileType)) {
                mimeType = "folder";
            }
            JSONObject contentsObj = JSON.parseObject(file.getCardBody().getPluginContent().getPluginContent());

            if (contentsObj != null) {
                String key = contentsObj.getString("key");
                // Cloud docs take the cloud doc icon for the MIME type; any other key takes the
                // file icon. Both paths are made absolute before loading.
                if (TextUtils.equals("cloud_doc", key)) {
                    // cloud

                    String iconPath = FileUtils2.getCloudDocIcon(mimeType);
                    ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(iconPath),
                            holder.thumbnail);
                } else {
                    String iconPath = FileUtils2.getFileIcon(mimeType);
                    ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(iconPath),
                            holder.thumbnail);
                }
            }

            holder.nameView.setText(fileName);
            holder.sizeView.setText(WBSysUtils.getFileSize(file.getFile_size()));
        }

        // created_at must be epoch milliseconds as a decimal string, as the forwarding code writes
        // it; any other text makes parseLong throw.
        String date = DateUtils2.formatTodayYesterday(this.context, Long.parseLong(msg.getCreated_at()));
        holder.dateView.setText(date);

        MXCacheManager cacheManager = MXCacheManager.getInstance();
        // The user's own messages show their identity name. Other senders are looked up in the
        // person cache, and the name is left blank when not found.
        if (msg.getSender_id() == cacheManager.getCurrentUser().getCurrentIdentity().getId()) {
            //current is sender
            String currentName = cacheManager.getCurrentUser().getCurrentIdentity().getName();
            holder.creatorView.setText(currentName);

        } else {

            CachePerson sender = MXPersonCacheHolder.getInstance().getCachePersonByID(this.context, msg.getSender_id());
            if (sender != null) {
                holder.creatorView.setText(sender.getName());
                holder.creatorView.setVisibility(View.VISIBLE);
            } else {
                holder.creatorView.setText("");
            }
        }

        // The visibility and listener are reset on every bind, so a recycled row forwards its
        // current message.
        updateForwardVisibility(msg, file, holder.forwardIcon);
        holder.forwardIcon.setOnClickListener(view -> showForwardDialog(msg, view));
        return convertView;
    }

    /**
     * Replaces the list reference only; callers must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setFiles(List<ChatFileWrap> files) {
        this.files = files;
    }

    public List<ChatFileWrap> getFiles() {
        return files;
    }

    class ViewHolder {
        public ImageView thumbnail;

        public ImageView downloadedFlag;
        public ProgressBar progressBar;

        public MXVariableTextView nameView;
        public MXVariableTextView sizeView;
        public MXVariableTextView creatorView;
        public MXVariableTextView dateView;

        public ImageView forwardIcon;
    }
}
