/*
 * Shows the signed-in user's saved messages as a paged list, opens each saved item by its message
 * type, and plays saved voice clips. onCreate resolves the user and the target conversation,
 * builds the views and adapter, then asks the server for the first page; scrolling to the bottom
 * requests the next page using the last item's id as a cursor. Server results collect in
 * collectionItems and are copied into displayedItems, the list the adapter draws, by
 * refreshCollectionList on the UI thread. Voice playback runs through the shared
 * AudioMediaManager, and the proximity sensor switches it between speaker and earpiece while a
 * screen-off wake lock is held.
 */
package com.welbefen.kit.internal.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.FileCollectionBottomDialog;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.MessageForwardDetailActivity;
import com.welbefen.kit.internal.im.bean.LocationData;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphRuby;
import com.welbefen.kit.internal.im.bean.MessageForwardDetailParams;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.LocationShowActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.CollectionListAdapter;
import unnamed.ConversationParser;
import unnamed.DateUtils2;
import unnamed.DownloadListener;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.FileViewTool;
import unnamed.ImagePreviewLauncher;
import unnamed.MessageCollectionApi;
import unnamed.StoragePaths;
import unnamed.StringUtils2;

/**
 * Listens to the proximity sensor so that a playing voice clip can move to the earpiece when the
 * phone is held to the ear.
 */
public class MXCollectionActivity extends BaseActivity implements SensorEventListener {

    private final String logTag = "MXCollectionActivity";

    /**
     * Conversation handed to the adapter when forwarding is enabled; it comes from the local
     * database or is built as a draft from the target user id.
     */
    private Conversation conversation;
    private String conversationId;
    private boolean supportForward;
    private String targetUserId;

    /**
     * 每页加载的收藏数量
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Request code that links the result of the search screen back to onActivityResult.
     */
    private static final int SEARCH_REQUEST_CODE = 9981; // 搜索收藏

    /**
     * Receiver for graph refresh broadcasts; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver graphRefreshReceiver;

    /**
     * List the adapter draws; it is only overwritten with a copy of collectionItems inside
     * refreshCollectionList.
     */
    protected List<CollectionObject> displayedItems = new ArrayList<CollectionObject>();
    /**
     * Master list of loaded items, in server order; pages are appended here, and deletions and
     * search removals are taken out of it.
     */
    protected List<CollectionObject> collectionItems = new ArrayList<CollectionObject>();

    /**
     * 收藏列表的ListView
     */
    protected ListView listView = null;
    /**
     * 收藏列表界面的标题
     */
    protected TextView titleView = null;
    /**
     * 收藏列表界面的返回按钮
     */
    private ImageButton backButton = null;
    /**
     * 搜索收藏的按钮
     */
    protected LinearLayout searchButton = null;
    /**
     * 无收藏信息时显示的图片
     */
    protected ImageView emptyImage = null;
    /**
     * 加载的Progressbar
     */
    protected ProgressBar loadingBar = null;
    /**
     * 查询收藏信息的api
     */
    private MessageCollectionApi collectionApi = null;
    /**
     * 收藏信息的adapter
     */
    protected CollectionListAdapter collectionAdapter = null;
    /**
     * 是否还有更多数据可加载
     */
    protected boolean hasMore = true;

    /**
     * Shared downloader that fetches voice files which are not yet in the local audio folder.
     */
    private DownloadManager fileDownloader = null;

    private FileCollectionBottomDialog fileDialog = null;
    private UserAccount currentUser;
    /**
     * 占位视图
     */
    private View placeholderView;

    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private PowerManager powerManager;
    /**
     * Proximity wake lock that turns the screen off while audio plays through the earpiece; it is
     * null after releaseWakeLock.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Copies a saved item into a chat message so that the forward detail and graph screens can
     * show it; the graph fields are set only when the item carries a graph.
     */
    private ConversationMessage buildMessage(CollectionObject collection) {
        ConversationMessage msg = new ConversationMessage();
        msg.setBody_text(collection.getTitle());
        msg.setMessage_id(collection.getMessage_id());
        msg.setMessage_type(collection.getMessage_type());
        msg.setUrl(collection.getUrl());
        msg.setApp_url(collection.getApp_url());
        msg.setSender_id(collection.getSender_id());
        msg.setCreated_at(collection.getCreated_at());
        msg.setFile_id(collection.getFile_id());
        msg.setName(collection.getFile_name());
        msg.setSize(collection.getFile_size());
        msg.setDuration(collection.getDuration());
        msg.setContent_type(collection.getContent_type());
        msg.setDownload_url(collection.getDownload_url());
        msg.setThumbnail_url(collection.getThumbnail_url());
        msg.setOwa_url(collection.getOwa_url());
        // The conversation id is stored as a string, so a value that is not numeric makes
        // Integer.parseInt throw NumberFormatException.
        msg.setConversation_id(Integer.parseInt(collection.getConversation_id()));
        MXChatMessageGraphRuby graph = collection.getGraph();
        if (graph != null) {
            msg.setMessageGraph(graph.mergeToGraph());
            msg.setGraphMessageJson(graph.toJson());
        }
        return msg;
    }

    /**
     * Receives voice play requests from the adapter through the handler given to it in onCreate.
     */
    class CollectionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled; msg.obj carries the row position as a String, for example
            // "3" plays collectionItems.get(3).
            if (msg.what == 1) {
                // msg.obj 为语音收藏在列表中的位置
                int indexVoice = Integer.parseInt((String) msg.obj);
                CollectionObject collection = collectionItems.get(indexVoice);
                playCollection(collection);
            }
        }
    }

    /**
     * Works as a toggle: a second tap while anything plays stops playback, otherwise it plays the
     * cached .amr file or downloads it first.
     */
    private void playCollection(final CollectionObject finaCollectionObject) {
        // Returns at once when checkOccupyAudio reports that the audio channel is taken.
        if (AudioMediaManager.getInstance().checkOccupyAudio(this)) {
            return;
        } else {
            // Stopping clears the adapter's playing flag so the row's playing state is redrawn.
            if (AudioMediaManager.getInstance().isPlaying()) {
                AudioMediaManager.getInstance().stopAudio();
                collectionAdapter.setVoicePlaying(false);
                refreshCollectionList();
                return;
            } else {
                // Cached voice files are named by file id, for example file id 42 maps to the
                // audio folder plus "42.amr"; the download path below uses the same name.
                File fileVoice = new File(StoragePaths.getAudioDir() + File.separator + finaCollectionObject.getFile_id() + ".amr");
                if (fileVoice.exists()) {
                    // On completion, background audio focus is given back and the playing state is
                    // cleared.
                    AudioMediaManager.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            AudioMediaManager.getInstance().stopBackgroundAudioFocus(MXCollectionActivity.this, false);
                            collectionAdapter.setVoicePlaying(false);
                            refreshCollectionList();
                            collectionAdapter.stopBackgroundAudio();
                        }
                    });
                    AudioMediaManager.getInstance().setAudioFile(fileVoice);
                    collectionAdapter.setVoicePlaying(true);
                    AudioMediaManager.getInstance().stopBackgroundAudioFocus(MXCollectionActivity.this, true);
                    AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, 0);
                } else {
                    // When the file is missing, the download callback calls playCollection again,
                    // and by then the file exists.
                    downloadAndPlayVoice(finaCollectionObject);
                }
            }
            // Redraws the rows after playback starts or a download begins.
            refreshCollectionList();
        }

    }

    /**
     * Creates a new lock when releaseWakeLock has already dropped the previous one.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MXCollectionActivity");
        }
        wakeLock.acquire();
    }

    private void downloadAndPlayVoice(final CollectionObject collection) {
        // Writes to the same folder and file name that playCollection checks, so the next play
        // finds the cached file.
        fileDownloader.downloadWithListener(collection.getDownload_url(), collection.getFile_id() + ".amr", StoragePaths.getAudioDir() + File.separator, true, new DownloadListener.NoOpDownloadListener() {

            @Override
            public void finishDownload(DownloadTask task) {
                File fileVoice = new File(StoragePaths.getAudioDir() + File.separator + collection.getFile_id() + ".amr");
                AudioMediaManager.getInstance().setAudioFile(fileVoice);
                playCollection(collection);
            }
        });

    }

    /**
     * Back button closes the screen; the title is fixed to the saved messages string.
     */
    private void initTitleBar() {
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_work_circle_pop_my_favmessage);
    }

    /**
     * 用收藏数据刷新列表界面
     */
    private void refreshCollectionList() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Replaces the adapter's list with a full copy, so additions and removals on
                // collectionItems only show after this runs.
                displayedItems.clear();
                displayedItems.addAll(collectionItems);
                // The search button is hidden when nothing is saved and the empty image is shown
                // instead.
                if (displayedItems.isEmpty()) {
                    emptyImage.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.GONE);
                } else {
                    emptyImage.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                }
                collectionAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Turns off reference counting before releasing, so a single release frees the lock however
     * many times acquire ran, and then clears the field.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Looks up the views from the layout and wires the search button, which opens the search
     * screen for a result.
     */
    private void initView() {
        setContentView(R.layout.mx_collections_list);
        placeholderView = findViewById(R.id.black_place_holder);
        emptyImage = (ImageView) findViewById(R.id.nodata);
        loadingBar = (ProgressBar) findViewById(R.id.firstloading);
        listView = (ListView) findViewById(R.id.list);
        searchButton = (LinearLayout) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MXCollectionActivity.this, MXCollectionSearchActivity.class);
                startActivityForResult(intent, SEARCH_REQUEST_CODE);
            }
        });

        initTitleBar();
    }

    /**
     * 弹出收藏删除确认
     *
     * @param collection 要删除的收藏对象
     */
    protected void showDeleteDialog(final CollectionObject collection) {
        // Asks for confirmation before deleting; cancel only closes the dialog.
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setMessage(R.string.mx_collections_ask_delete);
        builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The item is removed locally only after the server confirms the delete, and the
                // dialog closes right away without waiting for the reply.
                collectionApi.deleteCollection(collection.getId(), new WBViewCallBack(MXCollectionActivity.this) {

                    @Override
                    public void success(Object result) {
                        collectionItems.remove(collection);
                        refreshCollectionList();
                    }
                });
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * 打开图片文件进行浏览
     *
     * @param collection 对应的收藏对象
     */
    protected void openImage(CollectionObject collection) {
        // Hands both the thumbnail URL and the full image URL to the preview.
        ImagePreviewLauncher.showImage(this, collection.getThumbnail_url(), collection.getDownload_url());
    }

    /**
     * 打开视频进行浏览
     *
     * @param collection 对应的收藏对象
     */
    protected void openVideo(CollectionObject collection) {
        // Without a download URL there is nothing to stream, so the tap does nothing.
        if (collection.getDownload_url() == null || "".equals(collection.getDownload_url())) {
            return;
        }
        String thumbnail_url = collection.getThumbnail_url();
        // A relative thumbnail such as "/thumb/1.jpg" becomes the server host plus "/thumb/1.jpg";
        // absolute http or https URLs stay as they are.
        if (!thumbnail_url.startsWith("http://") && !thumbnail_url.startsWith("https://")) {
            // 相对地址需要拼接服务器地址
            thumbnail_url = MXKit.getInstance().getKitConfiguration().getServerHost() + thumbnail_url;
        }
        // The download URL is always joined to the server host, so it is expected to be a relative
        // path.
        StreamingMediaActivity.start(this, MXKit.getInstance().getKitConfiguration().getServerHost() + collection.getDownload_url(), thumbnail_url);
    }

    /**
     * 初始化收藏listView及其监听
     */
    protected void initListeners() {
        // Sets up three listeners: long press deletes, tap opens by message type, and scroll loads
        // the next page.
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A position equal to the item count lies past the data (for example 20 with 20
                // items) and is consumed without action.
                if (position == collectionItems.size()) {
                    // the blank pos
                    return true;
                }
                CollectionObject collection = collectionItems.get(position);
                if (collection != null) {
                    showDeleteDialog(collection);
                    return true;
                }
                return false;
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == collectionItems.size()) {
                    // the blank pos
                    return;
                }
                final CollectionObject collection = collectionItems.get(position);

                String messageType = collection.getMessage_type();
                final int messageId = collection.getMessage_id();
                // Files choose among four paths: the bottom dialog, online preview, local open or
                // download, or a toast when downloads are forbidden.
                if ("file".equals(messageType)) {
                    if (collection.getDownload_url() == null || "".equals(collection.getDownload_url())) {
                        return;
                    }

                    // The chat manager's setting decides whether files may be downloaded at all.
                    final boolean fileDownloadEnable = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();

                    // With downloads allowed and an online preview URL, the bottom dialog offers
                    // the choices.
                    if (fileDownloadEnable && !TextUtils.isEmpty(collection.getOwa_url())) {
                        fileDialog = new FileCollectionBottomDialog(MXCollectionActivity.this, collection, currentUser.getCurrentIdentity().getId(), 6, 1);
                        if (!fileDialog.isShowing()) {
                            fileDialog.show();
                        }
                    } else if (!TextUtils.isEmpty(collection.getOwa_url())) {
                        // Without download permission, an online preview URL is opened in the web
                        // screen after the server host is prefixed.
                        String server = MXKit.getInstance().getKitConfiguration().getServerHost();
                        String url = server + collection.getOwa_url();
                        MXWebActivity.loadUrl(MXCollectionActivity.this, url);
                    } else if (fileDownloadEnable) {
                        FileViewTool fileTool = new FileViewTool(MXCollectionActivity.this);
                        if (collection.getDownload_url().startsWith("file://")) {
                            fileTool.showFileByType(collection.getDownload_url().replaceFirst("file://", ""), collection.getContent_type(), MXCollectionActivity.this);
                        } else {
                            FilePO file = new FilePO();
                            file.setName(collection.getFile_name());
                            // created_at holds epoch milliseconds as a string and is turned into
                            // an ISO 8601 date for the file record.
                            file.setCreated_at(DateUtils2.formatIso8601(Long.parseLong(collection.getCreated_at())));
                            file.setDownload_url(collection.getDownload_url());
                            file.setThumbnail_url(collection.getThumbnail_url());
                            file.setSize(collection.getFile_size());
                            file.setContent_type(collection.getContent_type());
                            file.setCreator_id(collection.getSender_id());

                            WBSysUtils.downloadFile(MXCollectionActivity.this, file, true);
                        }
                    } else {
                        // Neither an online preview nor a download is allowed, so the user only
                        // sees a toast.
                        WBSysUtils.toast(MXCollectionActivity.this, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                    }
                } else if ("image".equals(messageType)) {
                    openImage(collection);
                } else if ("video".equals(messageType)) {
                    openVideo(collection);
                } else if ("voice_file".equals(messageType)) {
                    // 播放语音消息
                    collectionAdapter.toggleVoice(position);
                } else if ("link".equals(messageType) || "thread".equals(messageType)) {
                    // Items tied to a message (id above zero) go through the share link flow;
                    // others simply open their URL.
                    if (collection.getMessage_id() > 0) {
                        ShareLink link = new ShareLink();
                        link.setTitle(collection.getTitle());
                        link.setThumbnail(collection.getThumbnail_url());
                        link.setUrl(collection.getUrl());
                        link.setAppUrl(collection.getApp_url());

                        MXDataPlugin.MXShareLinkListener shareLinkListener = MXDataPlugin.getInstance().getMXShareLinkListener();
                        // A registered share link listener may take the click; when it returns
                        // false, or none is set, the app URL is tried.
                        if (shareLinkListener == null || !shareLinkListener.onLinkClicked(MXCollectionActivity.this, link)) {
                            NativeOperation operation = new NativeOperation();
                            operation.construct(link.getAppUrl());
                            operation.setScenarioId(1303);

                            // When no handler launches the app URL, the plain URL, if present,
                            // opens in the web screen together with the link and the operation's
                            // extra parameters.
                            if (!UrlAppLaunchHelper.getInstance().launchAnyUrl(MXCollectionActivity.this, operation, link.getAppUrl(), link.getUrl(), true)) {
                                if (link.getUrl() != null && !"".equals(link.getUrl())) {
                                    Intent mxkitIntent = new Intent(MXCollectionActivity.this, MXWebActivity.class);
                                    mxkitIntent.putExtra("MXKIT_WEB_LAUNCH_URL", link.getUrl());
                                    mxkitIntent.putExtra("MXKIT_WEB_SHARE_GRAPH", link);
                                    mxkitIntent.putExtra("mxkit_event_scenario_id", 1303);
                                    mxkitIntent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
                                    startActivity(mxkitIntent);
                                }
                            }
                        }

                    } else {
                        // Opens the raw URL only when it is non-empty.
                        if (collection.getUrl() != null && !"".equals(collection.getUrl())) {
                            Intent intent = new Intent(MXCollectionActivity.this, MXWebActivity.class);
                            intent.putExtra("MXKIT_WEB_LAUNCH_URL", collection.getUrl());
                            intent.putExtra("mxkit_event_scenario_id", 1303);
                            startActivity(intent);
                        }
                    }
                } else if ("plugin_message".equals(messageType)) {

                    String titleJson = collection.getTitle();
                    // The title holds HTML-escaped JSON, so Html.fromHtml unescapes it before
                    // parsing.
                    JSONObject data = JSON.parseObject(String.valueOf(Html.fromHtml(titleJson)));
                    String key = (String) data.get("key");

                    // Only location plugin messages are handled; other keys do nothing.
                    if (key.equals("mx_location")) {
                        String value = data.getString("data");

                        JSONObject valueMap = JSON.parseObject(value);

                        // If the inner data does not parse, the location opens with zero
                        // coordinates and null text fields.
                        double longitude = 0;
                        double latitude = 0;
                        String name = null;
                        String address = null;
                        String imgBase64 = null;
                        if (valueMap != null) {
                            longitude = valueMap.getDoubleValue("MXLongitude");
                            latitude = valueMap.getDoubleValue("MXLatitude");
                            name = valueMap.getString("MXLocationName");
                            address = valueMap.getString("MXLocationAddress");
                            imgBase64 = valueMap.getString("MXLocationImage");
                        }

                        Intent intent = new Intent(view.getContext(), LocationShowActivity.class);
                        LocationData locationData = new LocationData();
                        locationData.latitude = latitude;
                        locationData.longitude = longitude;
                        locationData.name = name;
                        locationData.address = address;
                        locationData.base64Img = imgBase64;
                        locationData.msgId = messageId;
                        intent.putExtra("intent_params", locationData);
                        startActivity(intent);
                    }
                } else if ("interact_message".equals(messageType)) {
                    String appUrl = collection.getApp_url();
                    String actionUrl = collection.getUrl();
                    NativeOperation operation = new NativeOperation();
                    // The extra parameters are set before construct so the launched operation
                    // carries the topic flag and the conversation id.
                    operation.getExtParamMap().put("isConversationTopicMessage", "true");
                    operation.getExtParamMap().put("conversation_id", String.valueOf(collection.getConversation_id()));
                    operation.construct(appUrl);
                    operation.setScenarioId(1303);
                    UrlAppLaunchHelper.getInstance().launchAnyUrl(MXCollectionActivity.this, operation, appUrl, actionUrl, false);
                } else if ("text_message".equals(messageType)) {
                    String content = collection.getTitle();
                    // Checks run in order URL, email, phone number; the first match decides the
                    // action and other text is ignored.
                    if (!TextUtils.isEmpty(content)) {
                        // 用户点击的文本是一个链接
                        if (URLUtil.isValidUrl(content)) {
                            MXWebActivity.loadUrl(getApplicationContext(), content);
                        }
                        // 用户点击的文本是一个邮件地址
                        else if (StringUtils2.isValidEmail(content)) {
                            WBSysUtils.handleSpecialTextClick(view.getContext(), Uri.parse("mailto:" + content));
                        }
                        // 用户点击的文本是一个电话号码
                        else if (StringUtils2.isChinaMobileNumber(content)) {
                            WBSysUtils.handleSpecialTextClick(view.getContext(), Uri.parse("tel:" + content));
                        }
                    }
                } else if ("forward_message".equals(messageType)) {
                    String jsonTitle = collection.getTitle();
                    JSONObject jsonObject = JSON.parseObject(jsonTitle);
                    // Images are stripped from the forwarded JSON before it is passed on.
                    new ConversationParser().stripForwardImages(jsonObject);
                    String messageJson = jsonObject.toJSONString();
                    Bundle bundle = new Bundle();
                    MessageForwardDetailParams params = new MessageForwardDetailParams();
                    // The same built message serves as both the shown message and the origin
                    // message.
                    params.message = buildMessage(collection);
                    params.messageId = String.valueOf(collection.getMessage_id());
                    params.includeMore = true;
                    params.messageJson = messageJson;
                    params.originMessage = params.message;
                    bundle.putSerializable("KEY_COMBINE_FORWARD_PARAMS", params);
                    MessageForwardDetailActivity.start(MXCollectionActivity.this, bundle);
                } else if ("graph_message".equals(messageType)) {
                    UserAccount userAccount = currentUser;
                    // Graph messages need a current identity; without one the tap is ignored.
                    if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                        return;
                    }
                    int currentUserId = currentUser.getCurrentIdentity().getId();
                    ConversationMessage message = buildMessage(collection);
                    MXChatMessageGraphRuby graphRuby = collection.getGraph();
                    // Only items that carry a graph open; the conversation id comes from the
                    // message built from the item.
                    if (graphRuby != null) {
                        MXChatMessageGraph graph = graphRuby.mergeToGraph();
                        ChatController.getInstance().openGraphMessage(MXCollectionActivity.this, graph, message.getConversation_id(), null);
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only once scrolling stops and the last row is visible.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                        if (hasMore) {
                            // 加载更多功能的代码
                            loadMore();
                            // Cleared right after the request starts so later idle events cannot
                            // send a second request before the reply arrives; success sets it
                            // again when a full page comes back.
                            hasMore = false;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 加载更多收藏信息
     */
    protected synchronized void loadMore() {
        // Uses the id of the last loaded item as the paging cursor, or -1 when the list is empty,
        // the same value reloadCollections sends.
        int lastId = -1;
        if (!collectionItems.isEmpty()) {
            lastId = collectionItems.get(collectionItems.size() - 1).getId();
        }
        loadingBar.setVisibility(View.VISIBLE);
        collectionApi.searchCollections(null, lastId, new WBViewCallBack(this) {

            @Override
            public void failure(MXError error) {
                // A failed page stops further paging until the screen is recreated.
                hasMore = false;
                super.failure(error);
                loadingBar.setVisibility(View.GONE);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object result) {
                loadingBar.setVisibility(View.GONE);
                if (result != null) {
                    // The callback's result is cast to a list of saved items.
                    List<CollectionObject> l = (List<CollectionObject>) result;
                    if (!l.isEmpty()) {
                        collectionItems.addAll(l);
                        refreshCollectionList();
                        // A short page ends paging: 20 items means more may follow, while 13 means
                        // this was the last page.
                        if (l.size() < PAGE_SIZE) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                    } else {
                        hasMore = false;
                    }
                } else {
                    hasMore = false;
                }
            }
        });
    }

    /**
     * 加载收藏信息
     */
    protected void reloadCollections() {
        // Loads the first page (cursor -1) and replaces whatever the list held.
        loadingBar.setVisibility(View.VISIBLE);
        collectionApi.searchCollections(null, -1, new WBViewCallBack(this) {

            @Override
            public void failure(MXError error) {
                // On failure the screen shows the empty state.
                super.failure(error);
                loadingBar.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object result) {
                loadingBar.setVisibility(View.GONE);
                if (result != null) {
                    List<CollectionObject> l = (List<CollectionObject>) result;
                    // An empty or null first page leaves the list untouched and shows the empty
                    // image.
                    if (!l.isEmpty()) {
                        searchButton.setVisibility(View.VISIBLE);
                        collectionItems.clear();
                        collectionItems.addAll(l);
                        refreshCollectionList();
                        // hasMore starts as true, so it only needs clearing when the first page is
                        // short.
                        if (l.size() < PAGE_SIZE) {
                            hasMore = false;
                        }
                    } else {
                        emptyImage.setVisibility(View.VISIBLE);
                        searchButton.setVisibility(View.GONE);
                    }
                } else {
                    emptyImage.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result (for example when search is closed without a result) leaves the list as it
        // is.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case SEARCH_REQUEST_CODE:
                // The search screen returns the ids of items deleted there, and they are removed
                // here so both lists agree.
                List<Integer> removedIds = (List<Integer>) data.getSerializableExtra("collections_search_removed_result");
                if (removedIds != null && !removedIds.isEmpty()) {
                    for (int i = 0; i < removedIds.size(); i++) {
                        int id = removedIds.get(i);
                        CollectionObject collection = new CollectionObject();
                        collection.setId(id);
                        // List.remove relies on equals, so an entry leaves the list only if
                        // CollectionObject equality matches on the id alone.
                        collectionItems.remove(collection);
                    }
                    refreshCollectionList();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which initView calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentUser = MXCacheManager.getInstance().getCurrentUser();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Created up front; acquireWakeLock recreates it after a release.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MXCollectionActivity");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.action.message.graph_refresh");
        graphRefreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.welbefen.action.message.graph_refresh".equals(action)) {
                    if (collectionAdapter != null) {
                        collectionAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        // Registered with the app's signature permission, so only senders holding that permission
        // are delivered; it is registered before the user check so onDestroy always has something
        // to unregister.
        registerReceiver(graphRefreshReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null, Context.RECEIVER_EXPORTED);

        UserAccount current = MXCacheManager.getInstance().getCurrentUser();
        // Without a current identity onCreate stops here, before the layout, adapter and first
        // load are set up.
        if (current == null || current.getCurrentIdentity() == null) {
            return;
        }
        int currentUserId = current.getCurrentIdentity().getId();
        supportForward = getIntent().getBooleanExtra("support_forward", false);
        conversationId = getIntent().getStringExtra("Conversation_id");
        targetUserId = getIntent().getStringExtra("target_user_id");
        // A given conversation id is looked up in the local database for the current user.
        if (!TextUtils.isEmpty(conversationId)) {
            conversation = ChatDatabase.getInstance(this).queryConversation(conversationId, String.valueOf(currentUserId));
        } else {
            // With only a target user, a draft one-to-one conversation is built in memory using
            // the id from ChatSettings.
            if (!TextUtils.isEmpty(targetUserId)) {
                int conversationId = ChatSettings.getInstance().getSelectedIndex();
                conversation = new Conversation();
                conversation.setMulti_user("false");
                conversation.setInterlocutor_user_ids(targetUserId);
                conversation.setCreator_id(currentUser.getCurrentIdentity().getId());
                conversation.setTop_at("");
                conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                conversation.setDraft("true");
                conversation.setCurrent_user_id(currentUser.getCurrentIdentity().getId());
                conversation.setConversation_id(conversationId);
            }
        }

        initView();
        fileDownloader = DownloadManager.getInstance(this);
        collectionApi = new MessageCollectionApi();
        collectionAdapter = new CollectionListAdapter(this, displayedItems);
        // The adapter gets the conversation only when the caller asked for forwarding support.
        if (supportForward) {
            collectionAdapter.setConversation(conversation);
        }
        // Voice rows report play requests through this handler, which leads to playCollection.
        collectionAdapter.setVoiceHandler(new CollectionHandler());
        listView.setAdapter(collectionAdapter);

        // The first load is asynchronous, so the listeners below are attached before its results
        // arrive.
        reloadCollections();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors from unregistering are caught and printed so that closing the screen does not
        // crash.
        try {
            unregisterReceiver(graphRefreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops sensor events and playback and frees the wake lock, so no audio
        // goes on in the background.
        sensorManager.unregisterListener(this);
        AudioMediaManager.getInstance().stopAudio();
        releaseWakeLock();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The listener is registered in onResume and removed in onPause, so sensor events arrive
        // only while the screen is in front.
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the proximity distance; a reading of 0 is treated as the phone being held
        // near the ear.
        float value = event.values[0];
        if (AudioMediaManager.getInstance().isPlaying()) {
            // Near and not at maximum range: playback restarts from its current position on the
            // voice call stream and the screen-off lock is taken.
            if (value == 0.0 && value != proximitySensor.getMaximumRange()) {
                AudioMediaManager.getInstance().setBackgroundPlayFlag(true);
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(MXCollectionActivity.this, true);
                AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_VOICE_CALL, AudioMediaManager.getInstance().getCurrentAudioPosition());
                AudioMediaManager.getInstance().setPlayVoiceMode(this, true);
                acquireWakeLock();
            } else {
                // Far away: playback returns to the music stream at the same position and the wake
                // lock is released.
                AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(MXCollectionActivity.this, true);
                AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, AudioMediaManager.getInstance().getCurrentAudioPosition());
                AudioMediaManager.getInstance().setPlayVoiceMode(this, false);
                releaseWakeLock();
            }
        } else {
            // 未处于播放状态，又重新靠近手机
            if (value == proximitySensor.getMaximumRange()) {
                // When nothing is playing and the sensor reads maximum range, voice mode is
                // switched off and the lock is freed.
                AudioMediaManager.getInstance().setPlayVoiceMode(this, false);
                releaseWakeLock();
            }
        }
    }
}
