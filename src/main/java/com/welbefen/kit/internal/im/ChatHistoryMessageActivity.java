/*
 * Shows a read-only list of selected messages from one conversation, given a conversation id and a
 * message-id string through launch. onCreate resolves the current user and the stored conversation
 * and stops before any view setup if either is missing. Otherwise it builds the views, fetches the
 * messages, registers a refresh broadcast receiver, and registers a file-download listener keyed
 * by this instance's hashCode. Fetched messages fill the shared messages list, and
 * buildMessageItems turns them into ForwardItem rows in listItems, which the adapter reads. When
 * senders are missing from the person cache it fetches them once and then rebuilds without
 * fetching again. Taps are routed by view type to file, image, video, link, graph or
 * nested-forward viewers, and scroll requests from ConversationEventBus are wired in onResume and
 * removed in onPause.
 */
package com.welbefen.kit.internal.im;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.FileCollectionBottomDialog;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.messageforward.MessageForwardDetailAdapter;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MessageForwardDetailParams;
import com.welbefen.kit.internal.im.bean.MessageForwardSourceInfo;
import com.welbefen.kit.internal.im.bean.MessageForwardUserInfo;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConversationEventBus;
import unnamed.ConversationService;
import unnamed.ChatDatabase;
import unnamed.DateUtils2;
import unnamed.FileViewTool;
import unnamed.ForwardItem;
import unnamed.ImagePreviewLauncher;
import unnamed.MessageGraphCache;
import unnamed.MXUrlUtils;
import unnamed.RecyclerItemClickListener;

public class ChatHistoryMessageActivity extends BaseActivity {

    private Conversation conversation;
    private ImageButton backButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private ProgressBar loadingView;
    private LinearLayoutManager layoutManager;
    private MessageForwardDetailAdapter forwardAdapter;
    private BroadcastReceiver refreshReceiver;
    /**
     * Read from the "conversation_id" extra, with -1 when it is absent; it is also the key for the
     * ConversationEventBus listeners.
     */
    private int conversationId;
    /**
     * Passed unchanged to ConversationService.getMessagesByIds.
     */
    private String messageIds;

    /**
     * These two list instances are handed to the adapter in initViews. They are only cleared and
     * refilled, never reassigned, because a new list would no longer be the one the adapter reads.
     */
    private List<ForwardItem> listItems = new ArrayList<>();
    private List<ConversationMessage> messages = new ArrayList<>();


    /**
     * Puts the two extras under the same keys that onCreate reads back.
     */
    public static void launch(Context context, int conversationId, String messageIds) {
        Intent intent=new Intent(context,ChatHistoryMessageActivity.class);
        intent.putExtra("conversation_id",conversationId);
        intent.putExtra("message_ids",messageIds);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_chat_history_message_detail_layout);

        conversationId=getIntent().getIntExtra("conversation_id",-1);
        messageIds=getIntent().getStringExtra("message_ids");


        UserAccount userAccount= MXCacheManager.getInstance().getCurrentUser();
        // Returning here leaves only the bare layout; initViews, loadMessages, the refresh
        // receiver and the download listener are all skipped.
        if(userAccount==null || userAccount.getCurrentIdentity()==null)return;
        int userId=userAccount.getCurrentIdentity().getId();

        // The lookup is scoped by both the conversation id and the current identity's id.
        conversation = ChatDatabase.getInstance(ChatHistoryMessageActivity.this).getConversation(conversationId, userId);
        if(conversation==null)return;

        initViews();

        loadMessages();

        setupRefreshReceiver();

        // The key is this activity's hashCode as a string, and onDestroy removes the listener with
        // the same expression, so the two must stay identical.
        MXUIEngine.getInstance().getChatManager().addOnChatFileDownLoadListener(String.valueOf(hashCode()), new ActivityDownloadListener(this));

    }

    private void initViews(){
        backButton=(ImageButton) findViewById(R.id.title_left_button);
        titleView=(TextView) findViewById(R.id.title_name);
        loadingView=(ProgressBar) findViewById(R.id.mx_loading_view);


        backButton.setOnClickListener(v -> finish());


        String conversationName = conversation.getConversation_name();
        // A null or empty conversation name falls back to the multi-chat string resource.
        if (TextUtils.isEmpty(conversationName)) {
            titleView.setText(R.string.mx_multi_chat);
        } else {
            titleView.setText(conversationName);
        }

        recyclerView=(RecyclerView) findViewById(R.id.recyclerView);
        layoutManager=new LinearLayoutManager(ChatHistoryMessageActivity.this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the live listItems and messages lists, so filling them and calling
        // notifyDataSetChanged is how the rows change.
        forwardAdapter=new MessageForwardDetailAdapter(listItems, messages);
        forwardAdapter.setConversation(conversation);
        recyclerView.setAdapter(forwardAdapter);

        forwardAdapter.setOnItemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                dispatchItemClick(adapter, position);
            }
        });
    }


    /**
     * Shows the spinner until the callback arrives. On failure it only hides the spinner; on
     * success it refills messages and rebuilds the rows with a sender lookup allowed.
     */
    private void loadMessages(){
        loadingView.setVisibility(View.VISIBLE);
        ConversationService conversationService=new ConversationService();
        conversationService.getMessagesByIds(conversationId, messageIds, new WBViewCallBack(ChatHistoryMessageActivity.this){

            @Override
            public void failure(MXError error) {
                super.failure(error);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                loadingView.setVisibility(View.GONE);

                // When data is not a List, messages keep their previous contents (empty on a first
                // load), and the rows are still rebuilt from them.
                if(data instanceof List){
                    List tempList=(List)data;
                    messages.clear();
                    messages.addAll(tempList);
                }

                buildMessageItems(true);
            }
        });
    }


    /**
     * Holds the activity only through a WeakReference, so registering with the chat manager does
     * not keep the activity reachable. Start, progress, completion and error events all do the
     * same thing: redraw every row, which happens once for each progress event received.
     */
    static class ActivityDownloadListener implements ChatManager.OnChatFileDownLoadListener {
        private WeakReference<ChatHistoryMessageActivity> activityRef;
        public ActivityDownloadListener(ChatHistoryMessageActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFileDownLoadComplete(String fileId) {
            // 检查 Activity 是否还存活
            ChatHistoryMessageActivity activity = activityRef.get();
            // Events that arrive after the activity has been collected, destroyed or started
            // finishing are dropped without touching the adapter.
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            MessageForwardDetailAdapter adapter = activity.getForwardAdapter();
            if (adapter != null) {
                adapter.refresh();
            }
        }

        @Override
        public void onFileDownLoadError(String fileId) {
            // 检查 Activity 是否还存活
            ChatHistoryMessageActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }

            MessageForwardDetailAdapter adapter = activity.getForwardAdapter();
            if (adapter != null) {
                adapter.refresh();
            }
        }

        @Override
        public void onFileDownLoadProgress(String fileId, double downLoadPrecent) {
            // 检查 Activity 是否还存活
            ChatHistoryMessageActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            MessageForwardDetailAdapter adapter = activity.getForwardAdapter();
            if (adapter != null) {
                adapter.refresh();
            }
        }

        @Override
        public void onFileDownLoadStart(String fileId) {
            ChatHistoryMessageActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            MessageForwardDetailAdapter adapter = activity.getForwardAdapter();
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }

    /**
     * View types not listed fall to default and do nothing; types 5 and 7 share the link handler.
     */
    private void dispatchItemClick(BaseQuickAdapter adapter, int position) {
        int itemType = adapter.getItemViewType(position);
        switch (itemType) {
            case 2:
                // 开启文件预览
                openFileMessage(adapter, position);
                break;
            case 4:
                // 视频预览
                openVideoPreview(adapter, position);
                break;
            case 3:
                // 图片预览
                openImagePreview(adapter, position);
                break;
            case 5:
            case 7:
                // 处理分享链接
                openShareLink(adapter, position);
                break;
            case 12:
                // 处理分享图
                openGraphMessage2(adapter, position);
                break;
            case 6:
                // 组合消息
                openCombinedForward(adapter, position);
                break;
            default:
                break;
        }
    }


    /**
     * Does nothing without a download URL. With downloads enabled, a non-empty owa_url opens the
     * collection bottom sheet; with downloads disabled, a non-empty owa_url opens the server host
     * plus owa_url in the web view. Without an owa_url, an enabled download either shows a local
     * file or downloads a remote one, and a disabled one only shows a toast.
     */
    private void openFileMessage(BaseQuickAdapter adapter, int position) {
        ForwardItem item = (ForwardItem) adapter.getData().get(position);
        CollectionObject object = toCollectionObject(item.getMessage());
        if (object.getDownload_url() == null || "".equals(object.getDownload_url())) {
            return;
        }
        boolean isFileDownloadEnabled = (MXUIEngine.getInstance().getChatManager()).isFileDownloadEnabled();
        if (isFileDownloadEnabled) {
            if (!TextUtils.isEmpty(object.getOwa_url())) {
                UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                Dialog fileCollectionDialog = (Dialog) new FileCollectionBottomDialog(ChatHistoryMessageActivity.this, object, account.getCurrentIdentity().getId(), 6, 1);
                if (!fileCollectionDialog.isShowing()) {
                    fileCollectionDialog.show();
                }
                return;
            }
        } else if (!TextUtils.isEmpty(object.getOwa_url())) {
            MXWebActivity.loadUrl(this, MXKit.getInstance().getKitConfiguration().getServerHost() + object.getOwa_url());
            return;
        }
        if (isFileDownloadEnabled) {
            FileViewTool fileViewTool = new FileViewTool((Context) this);
            if (object.getDownload_url().startsWith("file://")) {
                String filePath = object.getDownload_url().replaceFirst("file://", "");
                fileViewTool.showFileByType(filePath, object.getContent_type(), (Context) this);
            } else {
                FilePO fileVO = new FilePO();
                fileVO.setName(object.getFile_name());
                // toCollectionObject always stores created_at as String.valueOf of a long, so this
                // parse reads that same number back before it is formatted as ISO-8601.
                fileVO.setCreated_at(DateUtils2.formatIso8601(Long.parseLong(object.getCreated_at())));
                fileVO.setDownload_url(object.getDownload_url());
                fileVO.setThumbnail_url(object.getThumbnail_url());
                fileVO.setSize(object.getFile_size());
                fileVO.setContent_type(object.getContent_type());
                fileVO.setCreator_id(object.getSender_id());
                WBSysUtils.downloadFile((Context) this, fileVO, true);
            }
        } else {
            WBSysUtils.toast((Context) this, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
        }
    }


    /**
     * Only nested rows that carry a graph open anything; the multi-user flag comes from this
     * screen's conversation, not from the message.
     */
    private void openGraphMessage2(BaseQuickAdapter adapter, int position) {
        ForwardItem item = (ForwardItem) adapter.getData().get(position);
        if (item.isNested()) {
            ConversationMessage message = item.getMessage();
            MXChatMessageGraph graph = message.getMessageGraph();
            if (graph != null) {
                ChatController.getInstance().openGraphMessage(this, graph, message.getConversation_id(), conversation.isMultiUser());
            }
        }
    }


    /**
     * Opens another forward-detail screen for a nested combined message. The body text is passed
     * as messageJson, the same message as both message and originMessage, and conversationId as a
     * string; rows that are not nested are ignored.
     */
    private void openCombinedForward(BaseQuickAdapter adapter, int position) {
        ForwardItem item = (ForwardItem) adapter.getData().get(position);
        if (item.isNested()) {
            ConversationMessage message = item.getMessage();
            Bundle bundle = new Bundle();
            MessageForwardDetailParams params = new MessageForwardDetailParams();
            params.messageJson = message.getBody_text();
            params.includeMore = true;
            params.messageId = String.valueOf(message.getMessage_id());
            params.message = message;
            params.originMessage = message;
            bundle.putSerializable("KEY_COMBINE_FORWARD_PARAMS", params);
            bundle.putString("KEY_COMBINE_FORWARD_CONVERSATION_ID", String.valueOf(conversationId));
            MessageForwardDetailActivity.start(this, bundle);
        }
    }


    private void openImagePreview(BaseQuickAdapter adapter, int position) {
        ForwardItem item = (ForwardItem) adapter.getData().get(position);

        ConversationMessage message = item.getMessage();

        // The preview gets the whole message with collecting turned off and extra operations on,
        // along with the thumbnail URL, full URL and original-image flag.
        Bundle intentBundle = new Bundle();
        intentBundle.putSerializable("INTENT_KEY_NORMAL_MODE", item.getMessage());
        intentBundle.putBoolean("INTENT_KEY_COLLECTION_ENABLED", false);
        intentBundle.putBoolean("has_extra_ops", true);

        ImagePreviewLauncher.showImageWithSize(this, message.getThumbnail_url(),
                message.getDownload_url(), message.isOriginal_image(), intentBundle);
    }


    /**
     * Does nothing without a download URL; the preview's file name is the file id plus the
     * original name's extension.
     */
    private void openVideoPreview(BaseQuickAdapter adapter, int position) {
        ForwardItem item = (ForwardItem) adapter.getData().get(position);
        CollectionObject object = toCollectionObject(item.getMessage());
        if (object.getDownload_url() == null || "".equals(object.getDownload_url())) {
            return;
        }
        Intent intent = new Intent(this, ConversationMessageRecordPreviewActivity.class);
        String oriName = object.getFile_name();
        int index = oriName.lastIndexOf(".");
        // lastIndexOf keeps the dot, so a name of "clip.mp4" with file id "f9" gives "f9.mp4", and
        // a name with no dot gives just "f9".
        String extension = index >= 0 ? oriName.substring(index, oriName.length()) : "";

        intent.putExtra("fileName", object.getFile_id() + extension);
        intent.putExtra("is_preview", false);
        intent.putExtra("message_id", object.getMessage_id());
        intent.putExtra("video_donwload_url", object.getDownload_url());
        // The file size is sent as a double under the "video_length" key.
        intent.putExtra("video_length", (double) object.getFile_size());
        intent.putExtra("has_extra_ops", true);

        startActivity(intent);
    }


    /**
     * Builds a ShareLink from the message's own fields when the message carries none.
     */
    private void openShareLink(BaseQuickAdapter adapter, int position) {
        ForwardItem item = (ForwardItem) adapter.getData().get(position);

        ConversationMessage message = item.getMessage();
        CollectionObject object = toCollectionObject(message);
        ShareLink graph = message.getShareLink();
        if (graph == null) {
            graph = new ShareLink();
            graph.setUrl(message.getUrl());
            graph.setAppUrl(message.getApp_url());
            graph.setDesc(message.getDescription());
            graph.setThumbnail(message.getThumbnail_url());
            graph.setTitle(message.getTitle());
        }
        String link = graph.getUrl();

        // For a message with a positive id, a registered share-link listener gets the first chance
        // to handle the tap. If no listener is set or it returns false, the app URL is tried
        // through UrlAppLaunchHelper, and only when that fails and a web URL exists does the web
        // view open with the graph and extra parameters. A message id of zero or less just opens a
        // non-empty URL in a plain web view.
        if (object.getMessage_id() > 0) {
            MXDataPlugin mxDataFormat = MXDataPlugin.getInstance();
            MXDataPlugin.MXShareLinkListener linkListener = mxDataFormat.getMXShareLinkListener();
            if (linkListener == null || !linkListener.onLinkClicked(this, graph)) {
                NativeOperation operation = new NativeOperation();
                operation.construct(graph.getAppUrl());
                operation.setScenarioId(1002);
                boolean opened = UrlAppLaunchHelper.getInstance().launchAnyUrl(this, operation, graph.getAppUrl(), graph.getUrl(), true);
                if (!opened && graph.getUrl() != null && !"".equals(graph.getUrl())) {
                    Intent intent = new Intent(this, MXWebActivity.class);
                    intent.putExtra("MXKIT_WEB_LAUNCH_URL", link);
                    intent.putExtra("MXKIT_WEB_SHARE_GRAPH", graph);
                    intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
                    startActivity(intent);
                }
            }
        } else if (!TextUtils.isEmpty(link)) {
            Intent intent = new Intent(this, MXWebActivity.class);
            intent.putExtra("MXKIT_WEB_LAUNCH_URL", link);
            startActivity(intent);
        }
    }


    /**
     * Runs in two passes when senders are missing. With loadFromServer true, it fetches those
     * users and, on success, calls itself with false; fillSenderInfo then reads the person cache
     * again. The second pass builds rows even if some ids are still missing, and those rows get a
     * null avatar and an empty name. If the fetch fails, no rows are built and listItems keeps its
     * old contents.
     */
    private void buildMessageItems(final boolean loadFromServer) {
        List<ForwardItem> result = new ArrayList<>();

        //用户ID到用户信息缓存
        SparseArray<MessageForwardUserInfo> userInfoMap = new SparseArray<>();
        //用户信息列表
        List<MessageForwardUserInfo> senderInfos = new ArrayList<>();
        //待查询的图文缓存
        List<MXChatMessageGraph> missingGraphs = new ArrayList<>();

        List<String> missingSenderIds = fillSenderInfo(userInfoMap, senderInfos, messages);
        if (missingSenderIds.isEmpty() || !loadFromServer) {
            // Only consecutive runs share an avatar: senders 7, 7, 9, 7 give an avatar,
            // "BLANK_AVATAR", an avatar and an avatar. Starting at -1 makes the first message
            // always get an avatar.
            int previousAvatarCode = -1;
            for (ConversationMessage message : messages) {
                ForwardItem item = new ForwardItem(message, new MessageForwardSourceInfo(true));
                int senderId = message.getSender_id();
                MessageForwardUserInfo senderInfo = userInfoMap.get(senderId);
                if (senderId != previousAvatarCode) {
                    item.setAvatarUrl(senderInfo == null ? null : MXUrlUtils.resolveUrl(senderInfo.getAvatarUrl()));
                    previousAvatarCode = senderId;
                } else {
                    //同一发送者的连续消息使用空白头像
                    item.setAvatarUrl("BLANK_AVATAR");
                }
                //获取原始消息数据
                JSONObject messageJson = null;
                // A body that fails to parse is swallowed, which leaves messageJson null and
                // dataJson null as well.
                try {
                    messageJson = JSON.parseObject(message.getBody_text());

                } catch (Exception e) {
                }
                JSONObject dataJson = null;
                if (messageJson != null) {
                    String dataStr = messageJson.getString("data");

                    // The "data" value is parsed again as its own JSON object; any exception
                    // leaves dataJson null.
                    try {
                        dataJson = JSON.parseObject(dataStr);
                    } catch (Exception e) {
                    }

                }
                item.setMessageJson(messageJson);
                item.setDataJson(dataJson);
                item.setSenderName(senderInfo == null ? "" : senderInfo.getName());
                // Every row gets the same senderInfos list instance.
                item.setUserInfos(senderInfos);
                result.add(item);
                //排除不存在的图文
                if (message.getMessage_type().equals("graph_message")) {
                    MXChatMessageGraph graph = message.getMessageGraph();
                    if (graph == null) {
                        continue;
                    }
                    missingGraphs.add(graph);
                }
            }
            if (!missingGraphs.isEmpty()) {
                MessageGraphCache.getInstance().fetchMissingGraphs(this, missingGraphs);
            }
            // The list contents are replaced in place and the whole list is redrawn, because the
            // adapter holds this same list.
            listItems.clear();
            listItems.addAll(result);
            forwardAdapter.notifyDataSetChanged();
        } else {
            userInfoMap.clear();
            senderInfos.clear();
            // 查询用户信息
            StringBuilder sb = new StringBuilder();
            // Joins the ids with commas, so ["12", "40"] becomes "12,40"; the ids are not
            // deduplicated first.
            for (int i = 0; i < missingSenderIds.size(); i++) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(missingSenderIds.get(i));
            }

            ConversationService.fetchMembersByUserIds(sb.toString(), new WBViewCallBack(this) {
                @Override
                public void success(final Object object) {
                    super.success(object);
                    buildMessageItems(false);
                }

                @Override
                public void failure(final MXError error) {
                    super.failure(error);
                }
            });
        }
    }


    /**
     * The download listener is removed with the same hashCode key used in onCreate.
     * unregisterReceiver throws when the receiver was never registered, as on the early-return
     * paths of onCreate, so that exception is caught and only printed.
     */
    @Override
    protected void onDestroy() {
        MXUIEngine.getInstance().getChatManager().removeChatFileDownLoadListener(String.valueOf(hashCode()));
        super.onDestroy();
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MessageForwardDetailAdapter getForwardAdapter() {
        return forwardAdapter;
    }


    /**
     * Copies the message fields needed by the file, video and link handlers. created_at may be
     * plain digits or ISO-8601 text: "12345" stays 12345, while text that is not a number goes
     * through DateUtils2.parseIso8601Plus8. Either way the result is stored as a decimal string.
     */
    private CollectionObject toCollectionObject(ConversationMessage message) {
        CollectionObject object = new CollectionObject();
        object.setFile_id(message.getFile_id());
        object.setOwa_url(message.getOwa_url());
        object.setDownload_url(message.getDownload_url());
        object.setFile_name(message.getName());
        object.setContent_type(message.getContent_type());
        String createdAt = message.getCreated_at();
        long createdAtValue;
        try {
            createdAtValue = Long.parseLong(createdAt);
        } catch (NumberFormatException e) {
            createdAtValue = DateUtils2.parseIso8601Plus8(createdAt);
        }
        object.setCreated_at(String.valueOf(createdAtValue));
        object.setThumbnail_url(message.getThumbnail_url());
        object.setFile_size(message.getSize());
        object.setSender_id(message.getSender_id());
        object.setMessage_id(message.getMessage_id());
        object.setMessage_type(message.getMessage_type());
        return object;
    }


    /**
     * The receiver only redraws the existing rows and does not reload the messages. Because the
     * permission from getAppSignaturePermission is passed, only senders holding it are delivered.
     */
    private void setupRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if ("com.welbefen.action.message.refresh".equals(intent.getAction())) {
                    MessageForwardDetailAdapter adapter = getForwardAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.action.message.refresh");
        registerReceiver(refreshReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null, Context.RECEIVER_EXPORTED);
    }


    /**
     * Skips null messages. A cached sender is added to senderInfos once per message and overwrites
     * its map entry, while an uncached one adds its id once per message: two messages from
     * uncached sender 5 give ["5", "5"].
     */
    private List<String> fillSenderInfo(SparseArray<MessageForwardUserInfo> userInfoMap, List<MessageForwardUserInfo> senderInfos, List<ConversationMessage> messages) {
        List<String> missingSenderIds = new ArrayList<String>();
        for (ConversationMessage message : messages) {
            if (message == null) {
                continue;
            }
            int senderId = message.getSender_id();
            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(ChatHistoryMessageActivity.this, senderId);
            if (cachePerson == null) {
                missingSenderIds.add(String.valueOf(senderId));
                continue;
            }
            MessageForwardUserInfo senderInfo = new MessageForwardUserInfo();
            senderInfo.setId(senderId);
            senderInfo.setName(cachePerson.getName());
            senderInfo.setAvatarUrl(cachePerson.getAvatar_url());
            userInfoMap.put(senderId, senderInfo);
            senderInfos.add(senderInfo);
        }
        return missingSenderIds;
    }


    /**
     * Removes the bus listeners for this conversation id, which pairs with the registration in
     * onResume, so scroll requests are only acted on while the screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ConversationEventBus.getInstance().removeListeners(conversationId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ConversationEventBus.getInstance().addScrollToBottomListener(conversationId, new ConversationEventBus.ScrollListener() {
            @Override
            public void onScrollToPosition(int position) {

            }

            @Override
            public void onScrollToBottom() {
                runOnUiThread(() -> {
                    // Targets the last row, which is position -1 when the adapter is empty. The
                    // offset is minus that row's height, or minus 99999 when the row has no view
                    // holder yet.
                    int position = forwardAdapter.getItemCount() - 1;
                    RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
                    int itemHeight = (vh == null) ? 99999 : vh.itemView.getHeight();
                    layoutManager.scrollToPositionWithOffset(position, -itemHeight);
                });
            }
        });
        ConversationEventBus.getInstance().addScrollToPositionListener(conversationId, new ConversationEventBus.ScrollListener() {
            @Override
            public void onScrollToPosition(int position) {
                runOnUiThread(() -> {
                    // The requested position is passed on as given, with no range check here.
                    recyclerView.scrollToPosition(position);
                });
            }

            @Override
            public void onScrollToBottom() {

            }
        });
    }

}
