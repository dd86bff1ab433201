/*
 * Binds each ForwardItem of a forwarded-message detail list into the layout registered for its
 * type: convert calls one binder per type, then fills sender name, avatar, time and divider for
 * all rows except plugin and type 0 rows. The conversation and origin message from the setters,
 * and the message list given at construction, are read at bind time by the file, graph, card and
 * composite binders, so changes show only after a rebind such as refresh. File rows get download
 * and cloud-document buttons whose state lives in MXChatFileOperationHelper, and downloads ask for
 * storage permission first. Text rows get a long-press copy menu through the helper classes.
 */
package com.welbefen.kit.internal.im.adapter.messageforward;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.CardMessageConfig;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageBody;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageConfig;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphBody;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtility;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MXChatFileOperationHelper;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChatMessageUtils;
import unnamed.CloudDocHelper;
import unnamed.CardMessageParser;
import unnamed.CardViewFactory;
import unnamed.DateUtils2;
import unnamed.DialogHelper;
import unnamed.DownloadManager;
import unnamed.EmojiUtils;
import unnamed.FileDownloader3;
import unnamed.FileUtils2;
import unnamed.ForwardItem;
import unnamed.GraphMessageSender;
import unnamed.HighlightSpan;
import unnamed.ItemData2;
import unnamed.ItemViewCreator;
import unnamed.ItemViewRegistry;
import unnamed.MessageGraphCache;
import unnamed.MessageJsonConverter;
import unnamed.MessageViewFactory;
import unnamed.MXUrlUtils;
import unnamed.StoragePaths;

/**
 * Item layouts are picked by ForwardItem.getItemType, so every type code that convert handles must
 * be registered with addItemType in the constructor.
 */
public class MessageForwardDetailAdapter extends BaseMultiItemQuickAdapter<ForwardItem, BaseViewHolder> {

    /**
     * May be null; binders then treat the chat as single-user, and the graph binder falls through
     * to its receiver-side text even for the current identity's own messages.
     */
    private Conversation conversation;

    /**
     * When null, card and composite configs fall back to the item's own message as their origin.
     */
    private ConversationMessage originMessage;
    /**
     * Never null after construction; passed to ChatMessageUtils for the latest-message and AI-card
     * flags of card and composite rows.
     */
    private List<ConversationMessage> forwardMessages;

    /**
     * Bound to the main looper so refresh always runs notifyDataSetChanged on the UI thread.
     */
    private final Handler handler;
    /**
     * Plugin row views are built by the creator this registry returns for the item's plugin key.
     */
    private ItemViewRegistry pluginRegistry;

    /**
     * Registers one layout per type code; codes 1 and 10, 3 and 9, and 5 and 7 share layouts and
     * are told apart only by the binder convert calls for them.
     */
    public MessageForwardDetailAdapter(List<ForwardItem> data, List<ConversationMessage> mMessages) {
        super(data);
        forwardMessages = mMessages;
        // A null list is replaced by an empty one so forwardMessages is never null for the card
        // and composite binders.
        if (forwardMessages == null) {
            forwardMessages = new ArrayList<>();
        }
        handler = new Handler(Looper.getMainLooper());
        pluginRegistry = new ItemViewRegistry();
        // Type 0 gets the unknown layout; convert binds nothing into it and bindSenderInfo returns
        // early for it.
        addItemType(0, R.layout.combine_forward_list_item_type_unknown);

        addItemType(1, R.layout.combine_forward_list_item_type_text_message);

        addItemType(2, R.layout.combine_forward_list_item_type_file);
        addItemType(3, R.layout.combine_forward_list_item_type_image);
        addItemType(9, R.layout.combine_forward_list_item_type_image);
        addItemType(4, R.layout.combine_forward_list_item_type_video);
        addItemType(5, R.layout.combine_forward_list_item_type_share_link);
        addItemType(6, R.layout.combine_forward_list_item_type_combine_forward);
        addItemType(7, R.layout.combine_forward_list_item_type_share_link);
        addItemType(8, R.layout.combine_forward_list_item_type_plugin);

        addItemType(10, R.layout.combine_forward_list_item_type_text_message);
        addItemType(11, R.layout.combine_forward_list_item_type_card_message);
        addItemType(12, R.layout.combine_forward_list_item_type_graph);
        addItemType(13, R.layout.combine_forward_list_item_type_composite_message);
    }

    /**
     * Fills a file row with thumbnail, display name and formatted size, then hands the row to
     * bindFileOperations for its download and cloud buttons.
     */
    private void bindFileItem(BaseViewHolder helper, ForwardItem forwardItem) {
        final ConversationMessage message = forwardItem.getMessage();
        String messageType = message.getMessage_type();
        View rlFileShowContent = helper.getView(R.id.rl_file_show_content);
        rlFileShowContent.setBackgroundResource(R.drawable.mx_chat_cloud_doc_plugin_msg_bg);
        String thumbnail_url = MXUrlUtils.resolveUrl(message.getThumbnail_url());
        //图标
        ImageLoader.getInstance().displayImage(thumbnail_url, (ImageView) helper.getView(R.id.iv_file_thumb), ImageLoader
                .ARTICLE_BIG_OPTIONS, new ImageLoadingListener.Impl() {
            @Override
            public void onLoadCompleted(ImageView view, Drawable drawable) {
                view.setImageDrawable(drawable);
            }

            // When the thumbnail cannot load, the icon is chosen from the MIME type derived from
            // the file name's extension; an empty name leaves the image unchanged.
            @Override
            public void onLoadFailed(ImageView view) {
                String file_name = message.getName();
                if (!TextUtils.isEmpty(file_name)) {
                    view.setImageResource(FileUtils2.getFileIconRes(MimeUtility.getMimeTypeByExtension(file_name)));
                }
            }
        });
        //name
        String fileName = message.getName();
        // Folder messages are shown without a trailing .zip, matched case-insensitively:
        // "Report.Zip" (10 chars) becomes substring(0, 6), "Report"; other message types keep the
        // full name.
        if ("folder".equals(messageType) && fileName != null && fileName.toLowerCase().endsWith(".zip")) {
            fileName = fileName.substring(0, fileName.length() - 4);
        }

        helper.setText(R.id.tv_file_name, fileName);
        helper.setText(R.id.tv_file_size, WBSysUtils.getFileSize(message.getSize()));
        // With no conversation set, the file is handled as coming from a single-user chat.
        bindFileOperations(getContext(), helper, message, conversation != null ? conversation.isMultiUser() : false);
    }

    /**
     * Shows a graph message's image, title and description, then a line saying what permission a
     * party has on it. Returns without touching the views when there is no current identity or the
     * graph cannot be resolved from the message.
     */
    private void bindGraphItem(BaseViewHolder helper, ForwardItem forwardItem) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }

        // This identity ID is compared below with the sender ID to choose between the sender-side
        // and receiver-side permission text.
        int current_user_id = user.getCurrentIdentity().getId();
        final ConversationMessage message = forwardItem.getMessage();
        MXChatMessageGraph messageGraph = MessageGraphCache.getInstance().resolveMessageGraph(message);
        if (messageGraph == null) {
            return;
        }
        final String image_url = messageGraph.getImage_url();
        final String name = messageGraph.getTitle();
        ImageLoader.getInstance().displayImage(image_url, (ImageView) helper.getView(R.id.iv_file_thumb), ImageLoader
                .ARTICLE_BIG_OPTIONS, new ImageLoadingListener.Impl() {
            @Override
            public void onLoadCompleted(ImageView view, Drawable drawable) {
                view.setImageDrawable(drawable);
            }

            @Override
            public void onLoadFailed(ImageView view) {
                // Falls back to an icon chosen from the extension of the graph title.
                if (!TextUtils.isEmpty(name)) {
                    view.setImageResource(FileUtils2.getFileIconRes(MimeUtility.getMimeTypeByExtension(name)));
                }
            }
        });

        helper.setText(R.id.tv_file_name, name);
        String creator_name = messageGraph.getDescription();
        MXChatMessageGraphBody body = messageGraph.getBody();
        TextView tv_file_creator = (TextView) helper.getView(R.id.tv_file_creator);
        // An empty description hides the creator line instead of showing it blank.
        if (TextUtils.isEmpty(creator_name)) {
            tv_file_creator.setVisibility(View.GONE);
        } else {
            tv_file_creator.setVisibility(View.VISIBLE);
            tv_file_creator.setText(creator_name);
        }

        // Without a body no permission text is written, so the text view keeps its current text.
        if (body == null) {
            return;
        }
        int type = body.getStatus();
        TextView mx_graph_des_body_text = (TextView) helper.getView(R.id.mx_graph_des_body_text);
        // Status 2 shows the deleted text and skips every permission check.
        if (type == 2) {
            mx_graph_des_body_text.setText(R.string.mx_chat_graph_auth_des_deleted);
            return;
        }
        // The sender-side text describes what the other side may do. It is used only when the
        // current identity sent the message and a conversation is set; otherwise the receiver-side
        // branch describes the current identity's own permission.
        if (current_user_id == message.getSender_id() && conversation != null) {
            MXChatMessageGraphAuth mxChatMessageGraphAuth = body.getAuth();
            // In group chats the message's conversation ID is looked up in the edit list first, so
            // an ID present in both lists reads as can-edit; a null auth writes nothing.
            if (conversation.isMultiUser()) {
                if (mxChatMessageGraphAuth != null) {
                    List<Integer> edit_conversation_ids = mxChatMessageGraphAuth.getEdit_conversation_ids();
                    List<Integer> view_conversation_ids = mxChatMessageGraphAuth.getView_conversation_ids();
                    int conversation_id = message.getConversation_id();
                    if (containsId(conversation_id, edit_conversation_ids)) {
                        mx_graph_des_body_text.setText(getContext().getString(R.string
                                .mx_group_chat_send_graph_auth_des_subject).concat(getContext().getString(R.string
                                .mx_chat_graph_auth_des_can_edit)));
                    } else if (containsId(conversation_id, view_conversation_ids)) {
                        mx_graph_des_body_text.setText(getContext().getString(R.string
                                .mx_group_chat_send_graph_auth_des_subject).concat(getContext().getString(R.string
                                .mx_chat_graph_auth_des_can_view)));
                    } else {
                        mx_graph_des_body_text.setText(getContext().getString(R.string
                                .mx_group_chat_send_graph_auth_des_subject).concat(getContext().getString(R.string
                                .mx_chat_graph_auth_des_can_not_view)));
                    }
                }
            } else {
                // Single chats other than OCU conversations need the peer's user ID to look up its
                // edit and view rights.
                if (conversation.isOCUConversation() == false && mxChatMessageGraphAuth != null) {
                    List<Integer> edit_user_ids = mxChatMessageGraphAuth.getEdit_user_ids();
                    List<Integer> view_user_ids = mxChatMessageGraphAuth.getView_user_ids();
                    String temp_user_id = conversation.getInterlocutor_user_ids();
                    int receive_user_id = 0;
                    // The interlocutor string is either one numeric ID or a comma-separated pair,
                    // and the entry that is not the current identity is taken: with current ID 17,
                    // "17,42" has ids[0] equal to "17" so 42 is taken, and "42,17" gives 42
                    // directly from ids[0].
                    if (TextUtils.isDigitsOnly(temp_user_id)) {
                        receive_user_id = Integer.parseInt(temp_user_id);
                    } else {
                        String[] ids = temp_user_id.split(",");
                        if (TextUtils.equals("" + current_user_id, ids[0])) {
                            receive_user_id = Integer.parseInt(ids[1]);
                        } else {
                            receive_user_id = Integer.parseInt(ids[0]);
                        }
                    }
                    // An ID of 0 writes no text, and a person missing from the cache also leaves
                    // the text unchanged.
                    if (receive_user_id != 0) {
                        CachePerson user_cache_info = MXPersonCacheHolder.getInstance().getCachePersonByID
                                (getContext(), receive_user_id);
                        if (user_cache_info != null) {
                            String receive_user_name = user_cache_info.getName();
                            // Edit rights are checked before view rights; the text is the peer's
                            // cached name followed by the permission phrase.
                            if (containsId(receive_user_id, edit_user_ids)) {
                                mx_graph_des_body_text.setText(receive_user_name.concat(getContext().getString(R
                                        .string.mx_chat_graph_auth_des_can_edit)));
                            } else if (containsId(receive_user_id, view_user_ids)) {
                                mx_graph_des_body_text.setText(receive_user_name.concat(getContext().getString(R
                                        .string.mx_chat_graph_auth_des_can_view)));
                            } else {
                                mx_graph_des_body_text.setText(receive_user_name.concat(getContext().getString(R
                                        .string.mx_chat_graph_auth_des_can_not_view)));
                            }
                        }

                    }

                }
            }

        } else {
            // Receiver side: the current identity's entry in the graph's user auth list decides
            // the text, with auth 2 reading as can-edit, 1 as can-view and any other value as
            // cannot-view. No matching entry writes nothing, while a missing list reads as
            // cannot-view.
            List<MXChatGraphUserAuth> authList = messageGraph.getUserAuths();
            if (authList != null) {
                GraphMessageSender graphMessageSender = GraphMessageSender.getInstance();
                MXChatGraphUserAuth auth = graphMessageSender.findAuthByUserId(current_user_id, authList);
                if (auth != null) {
                    int userAuth = auth.getAuth();
                    if (userAuth == 2) {
                        mx_graph_des_body_text.setText(getContext().getString(R.string
                                .mx_chat_receive_graph_auth_des_subject).concat(getContext().getString(R.string
                                .mx_chat_graph_auth_des_can_edit)));
                    } else if (userAuth == 1) {
                        mx_graph_des_body_text.setText(getContext().getString(R.string
                                .mx_chat_receive_graph_auth_des_subject).concat(getContext().getString(R.string
                                .mx_chat_graph_auth_des_can_view)));
                    } else {
                        mx_graph_des_body_text.setText(getContext().getString(R.string
                                .mx_chat_receive_graph_auth_des_subject).concat(getContext().getString(R.string
                                .mx_chat_graph_auth_des_can_not_view)));
                    }
                }
            } else {
                mx_graph_des_body_text.setText(getContext().getString(R.string.mx_chat_receive_graph_auth_des_subject)
                        .concat(getContext().getString(R.string.mx_chat_graph_auth_des_can_not_view)));
            }


        }


    }

    /**
     * Builds a plugin row by asking the registry for the creator keyed by the plugin data's "key"
     * string; missing data, an empty key or a key with no creator leave the container as it was.
     */
    private void bindPluginItem(BaseViewHolder helper, ForwardItem forwardItem) {
        JSONObject data = forwardItem.getPluginData();
        if (data == null) {
            return;
        }
        String itemPos = data.getString("key");
        if (!TextUtils.isEmpty(itemPos)) {
            ItemViewCreator viewCreator = pluginRegistry.findCreator(itemPos);
            if (viewCreator != null) {
                ViewGroup container = helper.getView(R.id.container);
                // Holders are reused, so the previous plugin view is removed before the new one is
                // added; otherwise views would pile up in the container.
                container.removeAllViews();
                // ItemData2 hands the creator the adapter, the item and the holder together.
                ItemData2 itemData = new ItemData2(this, forwardItem, helper);
                View itemView = viewCreator.createView(LayoutInflater.from(container.getContext()),
                        container, itemData);
                container.addView(itemView);
            }
        }
    }

    /**
     * Binds a share-link row; types 5 and 7 both come here.
     */
    private void bindLinkItem(BaseViewHolder helper, ForwardItem forwardItem) {
        final ConversationMessage message = forwardItem.getMessage();
        String thumbnail_url = MXUrlUtils.resolveUrl(message.getThumbnail_url());
        // The icon is hidden when there is no resolved thumbnail URL and shown again otherwise, so
        // a reused row never keeps a stale icon.
        if (!TextUtils.isEmpty(thumbnail_url)) {
            helper.setGone(R.id.iv_link_icon, false);
            ImageLoader.getInstance().displayImage(thumbnail_url, (ImageView) helper.getView(R.id.iv_link_icon), ImageLoader
                    .ARTICLE_SMALL_OPTIONS);
        } else {
            helper.setGone(R.id.iv_link_icon, true);
        }

        ShareLink shareLink = message.getShareLink();
        String title = message.getTitle();
        // The message title wins; the share link's title is the fallback, and with neither the
        // name view gets null.
        if (TextUtils.isEmpty(title)) {
            title = shareLink != null ? shareLink.getTitle() : null;
        }
        helper.setText(R.id.tv_link_name, title);
    }

    /**
     * Shows the body as unrich text and installs the long-press copy menu; the listener is created
     * on each bind so it refers to this row's text view.
     */
    private void bindTextItem(BaseViewHolder helper, ForwardItem forwardItem) {
        final SpannableTextView tvContent = (SpannableTextView) helper.getView(R.id.tv_text_content);
        tvContent.setUnRichText(forwardItem.getMessage().getBody_text());
        // 长按复制
        Context context = tvContent.getContext();
        DialogHelper.create(context).attach(tvContent);
        tvContent.setOnLongClickListener(new LongClickCopyListener(this, context, tvContent));
    }

    /**
     * Video rows show only the resolved thumbnail.
     */
    private void bindVideoItem(BaseViewHolder helper, ForwardItem forwardItem) {
        String thumbnail_url = MXUrlUtils.resolveUrl(forwardItem.getMessage().getThumbnail_url());
        ImageLoader.getInstance().displayImage(thumbnail_url, (ImageView) helper.getView(R.id.iv_video_thumb));
    }

    /**
     * Voice rows show a fixed label string in place of any message body.
     */
    private void bindVoiceItem(BaseViewHolder helper, ForwardItem forwardItem) {
        ((SpannableTextView) helper.getView(R.id.tv_text_content)).setText(R.string.mx_label_msg_type_voice);
    }

    /**
     * These static accessors let the helper classes and anonymous listeners reach private members
     * of a given adapter; getConversation is read when a download completes, so it returns the
     * conversation set at that moment rather than at bind time.
     */
    static Conversation getConversation(MessageForwardDetailAdapter adapter) {
        return adapter.conversation;
    }

    /**
     * Called from the permission callback once storage access is granted.
     */
    static void downloadFileOnGranted(MessageForwardDetailAdapter adapter, Context context,
                                      boolean is_multi_user_conversation, ConversationMessage message) {
        adapter.downloadFile(context, is_multi_user_conversation, message);
    }

    /**
     * MenuCallback goes through this to reach highlightSpans.
     */
    static void setHighlightColor(MessageForwardDetailAdapter adapter, TextView textView, int color) {
        adapter.highlightSpans(textView, color);
    }

    /**
     * Flips a file between downloading and stopped. A file marked stopped is requested again,
     * relabelled stop and unmarked; otherwise its download is cancelled by URL, it is marked
     * stopped and the button reads continue. The mark is keyed by user ID and the file ID as a
     * string, the same key bindFileOperations reads on the next bind.
     */
    private void toggleFileDownload(int current_user_id, int file_id, Context context, ConversationMessage message,
                                    boolean multuser, TextView stop_download, View view) {
        String assist_key = String.valueOf(file_id);
        if (MXChatFileOperationHelper.getInstance().isDownLoadStopFile(current_user_id, assist_key)) {
            requestFileDownload(context, message, multuser);
            stop_download.setText(R.string.mx_button_stop_download);

            MXChatFileOperationHelper.getInstance().removeDownLoadStopFile(current_user_id, assist_key);
        } else {
            String url = message.getDownload_url();
            DownloadManager.getInstance(context).cancelDownload2(url);
            MXChatFileOperationHelper.getInstance().addDownLoadStopFile(current_user_id, assist_key);
            stop_download.setText(R.string.mx_button_continue_download);
        }
    }

    /**
     * Configures the file row's cloud-document and download buttons. When both features are off,
     * the container is hidden and nothing else is set. A file that MXChatFileOperationHelper
     * reports as downloading gets a stop/continue toggle; any other file gets a view or download
     * label whose click requests the download.
     */
    public void bindFileOperations(final Context context, BaseViewHolder helper, final ConversationMessage message,
                                   final boolean is_multi_user_conversation) {
        // Views are looked up before the null check, so a null message leaves them untouched.
        RelativeLayout rl_file_operation_container = (RelativeLayout) helper.getView(R.id
                .mx_chat_receive_file_operation_layout);
        final TextView stop_download = (TextView) helper.getView(R.id.mx_chat_receive_file_down_btn);
        final TextView trans_cloud = (TextView) helper.getView(R.id.mx_chat_receive_file_trans_cloud_btn);

        if (message == null) {
            return;
        }
        boolean isEnableFileDownload = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
        boolean isEnableCloudDoc = MXFeatureEngine.getInstance(context).isCloudDocEnable();

        if (isEnableFileDownload || isEnableCloudDoc) {
            rl_file_operation_container.setVisibility(View.VISIBLE);
        } else {
            rl_file_operation_container.setVisibility(View.GONE);
            return;
        }

        // The user ID comes from the message itself and keys every MXChatFileOperationHelper
        // lookup here and in toggleFileDownload.
        int current_user_id = message.getCurrent_user_id();
        final int file_id = message.getFile_id();
        final String assist_key = String.valueOf(file_id);

        // Each disabled feature hides only its own button; the container stays visible for the
        // other one.
        if (!isEnableCloudDoc) {
            trans_cloud.setVisibility(View.GONE);
        }
        trans_cloud.setText(R.string.mx_chat_local_file_trans_cloud_doc);
        // A click opens the cloud document app with this file's ID and conversation.
        trans_cloud.setOnClickListener(v -> openInCloudDoc(file_id, message, context, v));

        if (!isEnableFileDownload) {
            stop_download.setVisibility(View.GONE);
        }
        boolean is_file_downloading = MXChatFileOperationHelper.getInstance().isDownLoadFile(current_user_id,
                String.valueOf(file_id));
        rl_file_operation_container.setVisibility(View.VISIBLE);
        if (is_file_downloading) {
            // A paused download offers continue; a running one offers stop.
            if (MXChatFileOperationHelper.getInstance().isDownLoadStopFile(current_user_id, assist_key)) {
                stop_download.setText(R.string.mx_button_continue_download);
            } else {
                stop_download.setText(R.string.mx_button_stop_download);
                MXChatFileOperationHelper.getInstance().getDownLoadingFileProgress(current_user_id, assist_key);
            }
            // The tag marks which message the listener was attached for; a view tagged with this
            // message keeps its existing listener.
            if (stop_download.getTag() != message) {
                stop_download.setOnClickListener(view -> {
                    toggleFileDownload(current_user_id, file_id, context, message, is_multi_user_conversation,
                            stop_download, view);
                });
                stop_download.setTag(message);
            }

        } else {

            // The local path is looked up by the message's user ID, file ID and download URL; any
            // non-empty result counts as the file being present.
            String new_file_path = FileUtils2.getLocalFilePath(context, message.getCurrent_user_id(), String
                    .valueOf(file_id), message.getDownload_url());

            boolean is_new_file_exists = !TextUtils.isEmpty(new_file_path) ? true : false;
            if ((!TextUtils.isEmpty(message.getDownload_url()) && message.getDownload_url().startsWith("file://"))
                    || is_new_file_exists) {
                stop_download.setText(R.string.mx_chat_file_look);
            } else {
                stop_download.setText(R.string.mx_ask_file_download);
            }

            stop_download.setOnClickListener(view -> onDownloadButtonClick(context, message,
                    is_multi_user_conversation, view));
            // Clearing the tag makes the downloading branch install its toggle listener again if
            // this reused view later binds a downloading message, because that branch skips a view
            // already tagged with the same message.
            stop_download.setTag(null);
        }
    }

    /**
     * Builds a launchApp URL from the cloud document app ID and passes the local file ID, the
     * conversation ID and fixed open parameters through the NativeOperation's extra map before
     * launching it.
     */
    private static void openInCloudDoc(int file_id, ConversationMessage message, Context context, View v) {
        String trans_cloud_doc_url = "launchApp://" + CloudDocHelper.getInstance().getDocAppId() + "/#/mobile/yx" +
                "/group-list?mode=dir";
        NativeOperation operation = new NativeOperation();
        operation.getExtParamMap().put("local_file_id", String.valueOf(file_id));
        operation.getExtParamMap().put("conversation_id", String.valueOf(message.getConversation_id()));
        operation.getExtParamMap().put("open_action", "local_file_trans_to_cloud");
        operation.getExtParamMap().put("mxLayout", "0");
        operation.getExtParamMap().put("OpenMode", "page");
        operation.construct(trans_cloud_doc_url);
        UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, trans_cloud_doc_url, null, false);
    }

    /**
     * Starts a download, first asking for the write-storage permission when PermissionRequest
     * names one. A null permission downloads at once. Otherwise the context is cast to Activity,
     * so this path needs an Activity context; a grant downloads, a denial does nothing, and a
     * rationale request shows a dialog built from the denied permissions.
     */
    private void requestFileDownload(Context context, ConversationMessage message, boolean is_multi_user_conversation) {
        String permission = PermissionRequest.getWriteExternalStoragePermission();
        if (permission == null) {
            downloadFile(context, is_multi_user_conversation, message);
            return;
        }
        Activity activity = (Activity) context;
        PermissionRequest permissionRequest = new PermissionRequest(activity);
        permissionRequest.requestPermissions(new String[]{permission}, new PermissionListener() {
            @Override
            public void onGranted() {
                MessageForwardDetailAdapter.downloadFileOnGranted(MessageForwardDetailAdapter.this, context,
                        is_multi_user_conversation, message);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {

            }

            @Override
            public void onShouldShowRationale(List<String> deniedPermissions) {
                PermissionRequest.showDialog(context, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
            }
        });
    }

    /**
     * Both the view and the download labels route here, so either click starts the permission
     * check and download.
     */
    private void onDownloadButtonClick(Context context, ConversationMessage message, boolean is_multi_user_conversation, View
            view) {
        requestFileDownload(context, message, is_multi_user_conversation);
    }

    /**
     * Downloads the file through WBSysUtils from a ChatFileWrap filled from the message; only
     * completion has an effect, which is marking the message read.
     */
    private void downloadFile(final Context context, final boolean is_multi_user_conversation,
                              final ConversationMessage message) {
        final ChatFileWrap fileWrap = new ChatFileWrap();
        fileWrap.chatFileMessageToThis(message);
        fileWrap.setMessage(message);
        WBSysUtils.downloadConversationFile(context, fileWrap, true, true, 0, 0, new FileDownloader3
                .DownloadListener() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onDuplicate(FilePO filePO, File duplicateFile) {

            }

            @Override
            public void onComplete(File file) {
                // Group messages are marked read through ChatController with the conversation's
                // large flag, others through MessageReadMarker with the secret-chat and OCU flags;
                // both read the adapter's conversation at completion time.
                if (is_multi_user_conversation == true) {
                    ChatController.getInstance().markReadMultiConversationMessage(context, message,
                            getConversation(MessageForwardDetailAdapter.this).isLarge_conv(), null);
                } else {
                    MessageReadMarker.getInstance().markRead(context, message, is_multi_user_conversation, message
                            .isSecretChat(), getConversation(MessageForwardDetailAdapter.this).isOCUConversation());
                }
            }

            @Override
            public void onProgress(long nNowLength, long nTotalLength) {

            }
        });
    }


    /**
     * Highlights the whole text by attaching one more BackgroundColorSpan in the given color and
     * recoloring every HighlightSpan already on it; text that is not Spannable is left alone.
     * Spans attached by earlier calls stay on the text; MenuCallback calls this with its highlight
     * color on show and with 0 on dismiss.
     */
    private void highlightSpans(TextView textView, @ColorInt int color) {
        // 兼容文本设置高亮
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            Spannable spannable = ((Spannable) text);

            BackgroundColorSpan whiteSpan = new BackgroundColorSpan(color);
            // SPAN_INCLUSIVE_INCLUSIVE lets the span extend over text inserted at either end.
            spannable.setSpan(whiteSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            HighlightSpan[] hightSpans = spannable.getSpans(0, text.length(), HighlightSpan.class);
            if (hightSpans != null) {
                for (HighlightSpan hs : hightSpans) {
                    hs.setBackgroundColor(color);
                }

            }
        }
    }

    /**
     * Fills the sender name, avatar, time and bottom divider for every type except 0.
     */
    private void bindSenderInfo(BaseViewHolder helper, ForwardItem forwardItem) {
        if (forwardItem.getItemType() == 0) {
            return;
        }
        Context context = helper.getView(R.id.userName).getContext();
        helper.setText(R.id.userName, forwardItem.getUserName());
        String avatarUrl = forwardItem.getAvatarUrl();
        // The literal BLANK_AVATAR hides the avatar instead of loading an image; any other value
        // sets the view visible again, because holders are reused.
        if (!TextUtils.equals(avatarUrl, "BLANK_AVATAR")) {
            helper.setVisible(R.id.userAvatar, true);
            ImageLoader.getInstance().displayImage(avatarUrl, (ImageView) helper.getView(R.id.userAvatar), MXKit
                    .getInstance().getAvatarDisplayImageOptions());
        } else {
            helper.setVisible(R.id.userAvatar, false);
        }
        String createdAt = forwardItem.getMessage().getCreated_at();
        // created_at is first parsed as a number; any exception, including one from a null or
        // non-numeric string, sends it to parseIso8601Plus8 instead.
        try {
            createdAt = DateUtils2.formateSmartDate(context, Long.parseLong(createdAt));
        } catch (Exception e) {
            createdAt = DateUtils2.formateSmartDate(context, DateUtils2.parseIso8601Plus8(createdAt));
        }
        helper.setText(R.id.createTime, createdAt);

        // Only the last row hides its divider: with 5 items the one at index 4 hides it, while
        // indices 0 to 3 show it.
        if (getItemPosition(forwardItem) == getData().size() - 1) {
            helper.setVisible(R.id.bottomDivider, false);
        } else {
            helper.setVisible(R.id.bottomDivider, true);
        }
    }

    // displayType 1 shows the gif view, any other value the static picture
    private void bindImageItem(BaseViewHolder helper, ForwardItem forwardItem, int displayType) {
        ConversationMessage message = forwardItem.getMessage();
        ImageView ivPic = (ImageView) helper.getView(R.id.iv_picture);
        LinearLayout llGif = (LinearLayout) helper.getView(R.id.gifContainer);
        // Both views get an explicit visibility so that exactly one of the picture and the gif
        // container shows.
        if (displayType != 1) {
            ivPic.setVisibility(View.VISIBLE);
            llGif.setVisibility(View.GONE);
            String thumbnail_url = MXUrlUtils.resolveUrl(message.getThumbnail_url());
            ImageLoader.getInstance().displayImage(thumbnail_url, ivPic);
        } else {
            ivPic.setVisibility(View.GONE);
            llGif.setVisibility(View.VISIBLE);
            ImageView ivGif = (ImageView) helper.getView(R.id.iv_gif);
            StoragePaths.loadGifIntoView(ivGif, message, null);
        }
    }

    /**
     * 刷新Adapter，线程安全
     */
    public void refresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns true if ids holds id; null or empty lists give false. ids.get(i) == id unboxes the
     * Integer, so values are compared rather than references.
     */
    private boolean containsId(int id, List<Integer> ids) {
        if (ids != null && !ids.isEmpty()) {
            for (int i = 0; i < ids.size(); i++) {
                if (ids.get(i) == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Read at bind time and when a download completes; rows already on screen change only after a
     * rebind such as refresh.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Passed to card and composite configs as their origin message; null means each item's own
     * message is used.
     */
    public void setOriginMessage(ConversationMessage originMessage) {
        this.originMessage = originMessage;
    }

    /**
     * Builds a card row through CardViewFactory; a message that CardMessageParser cannot parse
     * gets a plain text placeholder instead.
     */
    private void bindCardItem(BaseViewHolder helper, ForwardItem forwardItem) {
        FrameLayout cardLayout = helper.getView(R.id.card_layout_area);
        ConversationMessage conversationMessage = forwardItem.getMessage();
        CardMessageBody cardMessageBody = CardMessageParser.getInstance().parse(getContext(),
                conversationMessage);

        if (cardMessageBody == null) {
            // The container is cleared before the placeholder is added, because holders are
            // reused.
            cardLayout.removeAllViews();
            TextView textView = new TextView(getContext());
            textView.setText(getContext().getString(R.string.mx_label_msg_type_card));
            textView.setTextColor(getContext().getColor(R.color.mx_black));
            textView.setTextSize(15);
            cardLayout.addView(textView);
            return;
        }

        boolean isLatestMessage = ChatMessageUtils.isLatestMessage(forwardMessages, conversationMessage);

        boolean isAIConversationLastMessage = ChatMessageUtils.isCardInList(getContext(),
                forwardMessages, conversationMessage);

        // widthArray[0] sizes the card container and widthArray[1] goes to the config.
        int[] widthArray = ChatMessageUtils.getCardWidths(getContext(), cardMessageBody);

        ViewGroup.LayoutParams layoutParams = cardLayout.getLayoutParams();
        layoutParams.width = widthArray[0];
        cardLayout.setLayoutParams(layoutParams);

        // The group flag is false when no conversation is set.
        CardMessageConfig cardMessageConfig = new CardMessageConfig(conversation != null
                && conversation.isMultiUser(), widthArray[1], isLatestMessage);
        cardMessageConfig.setAIConversationLastMessage(isAIConversationLastMessage);
        cardMessageConfig.setOriginMessage(originMessage != null ? originMessage : conversationMessage);
        View cardView = CardViewFactory.getInstance().createView(getContext(), cardMessageConfig,
                conversationMessage);

        // Old card views are removed so only the view for this message stays.
        cardLayout.removeAllViews();
        cardLayout.addView(cardView);
    }

    /**
     * Shows a forwarded chat record as a title and content summary parsed from the body, or a
     * not-previewable text when the body is empty or cannot be parsed; the item's expanded flag
     * records which of the two is shown.
     */
    private void bindCombineForwardItem(BaseViewHolder helper, ForwardItem forwardItem) {
        SpannableTextView tvCombineForwardContent = (SpannableTextView) helper.getView(R.id
                .tv_combine_forward_content);
        // The link color follows the text color so links in the summary do not stand out.
        tvCombineForwardContent.setLinkColor(tvCombineForwardContent.getCurrentTextColor());
        TextView tvCombineForwardTitle = (TextView) helper.getView(R.id.tv_combine_forward_tile);
        Context context = tvCombineForwardContent.getContext();
        final ConversationMessage forwardItemMessage = forwardItem.getMessage();
        String bodyText = forwardItemMessage.getBody_text();
        String[] forwardSummary = ChatMessageUtils.parseForwardSummary(context, bodyText);
        if (!TextUtils.isEmpty(bodyText) && forwardSummary != null) {
            forwardItem.setExpanded(true);
            helper.setGone(R.id.ll_record_container, false);
            helper.setGone(R.id.tv_message_not_preview, true);
            // forwardSummary[0] is the title, with emoji parsed at the title's text size;
            // forwardSummary[1] is the content.
            tvCombineForwardTitle.setText(EmojiUtils.parseEmoji(context, forwardSummary[0],
                    tvCombineForwardTitle.getTextSize()));
            tvCombineForwardContent.setUnRichText(forwardSummary[1]);
            // Removing the movement method keeps the summary from handling link taps.
            tvCombineForwardContent.setMovementMethod(null);
        } else {
            forwardItem.setExpanded(false);
            helper.setGone(R.id.ll_record_container, true);
            helper.setGone(R.id.tv_message_not_preview, false);
            helper.setText(R.id.tv_message_not_preview, context.getString(R.string
                    .mx_conversation_combine_forward_not_support_preview));
        }
    }

    /**
     * Builds a composite row: the message is converted to JSON, turned into a
     * CompositeMessageBody, and its message list is rendered by MessageViewFactory.
     */
    private void bindCompositeItem(BaseViewHolder helper, ForwardItem forwardItem) {
        FrameLayout layoutArea = helper.getView(R.id.composite_layout_area);
        ConversationMessage mTempMessage = forwardItem.getMessage();
        JSONObject messageRecord = null;
        // A conversion failure is printed, and messageRecord stays null when it is passed on.
        try {
            messageRecord = MessageJsonConverter.getInstance().convertMessage(mTempMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CompositeMessageBody nativeCompositeBody = CompositeMessageBody.trans(messageRecord);
        List<ConversationMessage> mMessages = nativeCompositeBody.getMessageList();
        // A null or empty message list falls back to a plain text view with the message brief, or
        // empty text when the brief is null.
        if (mMessages != null && !mMessages.isEmpty()) {
            boolean isLatestMessage = ChatMessageUtils.isLatestMessage(forwardMessages, mTempMessage);
            boolean isAIConversationLastMessage = ChatMessageUtils.hasSameCardInComposite(getContext(), forwardMessages, mTempMessage.getMessage_id(), mTempMessage.getSender_id(), nativeCompositeBody);
            // widthArray[0] sizes the container and widthArray[1] goes to the config.
            int[] widthArray = ChatMessageUtils.getAvatarWidths(getContext());

            ViewGroup.LayoutParams layoutParams = layoutArea.getLayoutParams();
            layoutParams.width = widthArray[0];

            int compositeSize = mMessages.size();
            layoutArea.setLayoutParams(layoutParams);

            CompositeMessageConfig compositeMessageConfig = new CompositeMessageConfig(conversation != null && conversation.isMultiUser(), widthArray[1], isLatestMessage);
            compositeMessageConfig.setAIConversationLastMessage(isAIConversationLastMessage);
            compositeMessageConfig.setCompositeSize(compositeSize);
            compositeMessageConfig.setOriginMessage(originMessage != null ? originMessage : mTempMessage);

            // The item's adapter position is passed along with the config and the body.
            View view = MessageViewFactory.getInstance().createView(getContext(), getItemPosition(forwardItem), compositeMessageConfig, nativeCompositeBody);

            layoutArea.removeAllViews();
            layoutArea.addView(view);
        } else {
            layoutArea.removeAllViews();
            TextView textView = new TextView(getContext());
            String brief = mTempMessage.getBrief();
            textView.setText(brief == null ? "" : brief);
            textView.setTextColor(getContext().getColor(R.color.mx_black));
            textView.setTextSize(15);
            layoutArea.addView(textView);
        }
    }

    private void bindEmojiItem(BaseViewHolder helper, ForwardItem forwardItem) {
        SpannableTextView textView = helper.getView(R.id.tv_text_content);
        Context context = textView.getContext();
        ((SpannableTextView) helper.getView(R.id.tv_text_content)).setUnRichText(context.getResources().getString
                (R.string.mx_label_msg_type_emoji));
    }

    @Override
    protected void convert(BaseViewHolder helper, final ForwardItem forwardItem) {
        // Runs on each bind; the item type picks exactly one binder, and types with no case,
        // including 0, bind nothing here.
        int itemType = forwardItem.getItemType();
        switch (itemType) {
            case 1:
                bindTextItem(helper, forwardItem);
                break;
            case 10:
                bindVoiceItem(helper, forwardItem);
                break;
            case 2:
                bindFileItem(helper, forwardItem);
                break;
            case 3:
                bindImageItem(helper, forwardItem, 0);
                break;
            case 9:
                bindImageItem(helper, forwardItem, 1);
                break;
            case 4:
                bindVideoItem(helper, forwardItem);
                break;
            case 5:
            case 7:
                bindLinkItem(helper, forwardItem);
                break;
            case 6:
                bindCombineForwardItem(helper, forwardItem);
                break;
            case 8:
                bindPluginItem(helper, forwardItem);
                break;
            case 11:
                bindCardItem(helper, forwardItem);
                break;
            case 12:
                bindGraphItem(helper, forwardItem);
                break;
            case 13:
                bindCompositeItem(helper, forwardItem);
                break;
            default:
                break;
        }
        // Plugin rows (type 8) skip the shared sender info; bindSenderInfo itself skips type 0.
        if (itemType != 8) {
            bindSenderInfo(helper, forwardItem);
        }
    }

}
