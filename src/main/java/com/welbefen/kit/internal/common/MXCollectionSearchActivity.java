/*
 * Runs a search screen over the user's saved collection items. Typed text is debounced and sent as
 * a first-page server search, and scrolling to the bottom fetches more pages keyed by the last
 * result's id. Results live in collections and are copied into displayedObjects, the list the
 * adapter draws, by syncAndNotifyAdapter. Tapping an item opens it by message type, and a long
 * press offers deletion; deleted ids are kept in removedIds and returned as the activity result.
 * Voice clips play through the shared AudioMediaManager, and the proximity sensor switches
 * playback mode, keyguard and a black overlay while the phone is near.
 */
package com.welbefen.kit.internal.common;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXConstants;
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
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.FileCollectionBottomDialog;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.DateUtils2;
import unnamed.DownloadListener;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.FileViewTool;
import unnamed.CollectionListAdapter;
import unnamed.MessageCollectionApi;
import unnamed.StoragePaths;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jakewharton.rxbinding2.widget.RxTextView;

public class MXCollectionSearchActivity extends BaseActivity implements SensorEventListener {
    /**
     * The list handed to the adapter. Only syncAndNotifyAdapter changes it, copying collections on
     * the UI thread, so the adapter never sees a half-built list.
     */
    private List<CollectionObject> displayedObjects = new ArrayList<>();
    /**
     * Search results in server order. Click and long-click positions index into it, and the id of
     * its last element is the paging cursor for fetchPage.
     */
    private List<CollectionObject> collections = new ArrayList<>();
    private SensorManager sensorManager;
    private ImageButton titleLeftButton = null;
    private TextView titleName = null;
    private LinearLayout noDataLayout;
    private EditText searchInput = null;
    private ImageView removeIcon = null;
    private ProgressBar loadingProgress = null;
    private ListView listView = null;
    private UserAccount currentUser;
    private MessageCollectionApi collectionService = null;
    private CollectionListAdapter adapter = null;
    /**
     * Whether another page may exist. It is set from the size of the last page and cleared by the
     * scroll listener as soon as a fetch starts.
     */
    private boolean hasMore = true;
    private BroadcastReceiver refreshReceiver;
    private DownloadManager fileDownloader = null;
    private FileCollectionBottomDialog bottomDialog = null;
    /**
     * These are ids deleted on this screen. The title back button and the back key return them to
     * the caller.
     */
    private List<Integer> removedIds = new ArrayList<>();
    /**
     * Used with the keyguard lock and the black placeholder view to switch into near-ear mode
     * while a voice clip plays.
     */
    private Sensor proximitySensor;
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    private View blackPlaceHolder = null;
    /**
     * Kept so onDestroy can stop the debounced search after the screen is gone.
     */
    private Disposable searchDisposable;

    /**
     * The search subscriber uses removeIcon and adapter, which are assigned later: removeIcon
     * below and adapter in onCreate. textChanges emits the current, empty text on subscribe. That
     * emission passes the 500 ms debounce and is delivered on the main thread, so it runs only
     * after onCreate has returned and both fields are set.
     */
    @SuppressLint("CheckResult")
    private void initView() {
        setContentView(R.layout.mx_collections_search_list);
        blackPlaceHolder = findViewById(R.id.black_place_holder);
        noDataLayout = findViewById(R.id.nodata);
        loadingProgress = findViewById(R.id.firstloading);
        listView = findViewById(R.id.list);

        searchInput = findViewById(R.id.search_input);

        // 输入停止 500ms 后在主线程执行搜索
        searchDisposable = RxTextView.textChanges(searchInput)
                .debounce(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence keyword) {
                        // Trimming makes input of only spaces count as empty, and "  ab " searches
                        // for "ab".
                        String search = keyword == null ? "" : keyword.toString().trim();

                        removeIcon.setVisibility(search.isEmpty() ? View.GONE : View.VISIBLE);

                        // An empty keyword clears the results locally instead of querying the
                        // server. The no-data view is left as it was.
                        if (search.isEmpty()) {
                            adapter.setSearchKeyword(null);
                            collections.clear();
                            syncAndNotifyAdapter();
                        } else {
                            adapter.setSearchKeyword(search);
                            // searchFromStart reads the text field again rather than taking this
                            // value.
                            searchFromStart();
                        }
                    }
                });
        removeIcon = findViewById(R.id.remove_icon);
        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the debounced subscriber, which clears again after
                // 500 ms. Clearing here empties the list at once.
                searchInput.setText("");
                collections.clear();
                syncAndNotifyAdapter();
            }
        });
        initTitleBar();

    }

    private void initTitleBar() {
        titleLeftButton = this.findViewById(R.id.title_left_button);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning a result only when something was deleted lets the caller skip work on
                // a plain back.
                if (!removedIds.isEmpty()) {
                    finishWithResult();
                } else {
                    finish();
                }
            }
        });
        titleName = (TextView) this.findViewById(R.id.title_name);
        titleName.setText(R.string.mx_common_search);
    }

    /**
     * Requests the first page for the current text, with -1 as the cursor, and replaces
     * collections with the reply. On failure the no-data view appears only if no earlier results
     * are still listed.
     */
    private void searchFromStart() {
        loadingProgress.setVisibility(View.VISIBLE);
        String keyword = searchInput.getText().toString().trim();
        collectionService.searchCollections(keyword, -1, new WBViewCallBack(MXCollectionSearchActivity.this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                loadingProgress.setVisibility(View.GONE);
                noDataLayout.setVisibility(collections.size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void success(Object object) {
                loadingProgress.setVisibility(View.GONE);
                List<CollectionObject> list = (List<CollectionObject>) object;
                collections.clear();
                // Cleared first so that a null or empty reply leaves paging off.
                hasMore = false;
                if (list != null && !list.isEmpty()) {
                    collections.addAll(list);
                    // Pages hold 20 items. A shorter page means the server has nothing further, so
                    // 13 results clear hasMore and 20 set it.
                    hasMore = list.size() >= 20;
                }
                // The no-data view is updated right after the copy to displayedObjects is posted.
                // It follows collections, not the adapter list.
                syncAndNotifyAdapter();
                noDataLayout.setVisibility(collections.size() > 0 ? View.GONE : View.VISIBLE);
            }
        });

    }

    /**
     * Requests the page after the last listed item, using its id as the cursor. With no results
     * the cursor is -1, the same request as a first page. The lock covers only issuing the
     * request; the callback runs later.
     */
    private synchronized void fetchPage() {
        int lastId = -1;
        if (!collections.isEmpty()) {
            lastId = collections.get(collections.size() - 1).getId();
        }
        loadingProgress.setVisibility(View.VISIBLE);
        final String keyword = searchInput.getText().toString().trim();
        collectionService.searchCollections(keyword, lastId, new WBViewCallBack(MXCollectionSearchActivity.this) {
            @Override
            public void failure(MXError error) {
                // A failed page stops further paging until a new first-page search sets hasMore
                // again.
                hasMore = false;
                super.failure(error);
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public void success(Object object) {
                loadingProgress.setVisibility(View.GONE);
                // The reply is dropped if the text has changed since the request. Example: a page
                // asked for "ab" arrives after the user typed "abc". Appending it would mix
                // results of two keywords. hasMore keeps the value the scroll listener left.
                if (!keyword.equals(searchInput.getText().toString().trim())) {
                    return;
                }
                if (object != null) {
                    List<CollectionObject> list = (List<CollectionObject>) object;
                    if (!list.isEmpty()) {
                        collections.addAll(list);
                        syncAndNotifyAdapter();
                        // Same rule as the first page: fewer than 20 items means the last page.
                        if (list.size() < 20) {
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
     * Wires item taps, long presses and scrolling. Taps dispatch on the item's message_type. Types
     * not matched below are ignored.
     */
    private void initListeners() {
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new ItemLongClickListener(MXCollectionSearchActivity.this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the result count lies past the last result, so it is ignored
                // instead of indexing out of range.
                if (position == collections.size()) {
                    return;
                }
                final CollectionObject collectionObject = collections.get(position);
                String messageType = collectionObject.getMessage_type();
                // An image opens ImageDetailsActivity with a one-element list at position 0.
                if ("image".equals(messageType)) {
                    Intent intent = new Intent(MXCollectionSearchActivity.this, ImageDetailsActivity.class);
                    List<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
                    ImageUrl iu = new ImageUrl();
                    // The normal-size URL is the thumbnail URL with "/1280x1280" appended, or null
                    // without a thumbnail. Example: thumbnail "t" with an empty download URL gives
                    // normal and original both "t/1280x1280".
                    String normalUrl = TextUtils.isEmpty(collectionObject.getThumbnail_url()) ? null
                            : collectionObject.getThumbnail_url() + "/1280x1280";
                    String thumbnailUrl = collectionObject.getThumbnail_url();
                    String orignalUrl = collectionObject.getDownload_url();
                    iu.setThumbnailUrl(thumbnailUrl);
                    // Without a thumbnail, normal and original both fall back to the thumbnail
                    // value. Otherwise the original is the download URL when present and the
                    // normal URL when not.
                    if (normalUrl == null || "".equals(normalUrl)) {
                        iu.setNormalUrl(thumbnailUrl);
                        iu.setOrignalUrl(thumbnailUrl);
                    } else {
                        iu.setNormalUrl(normalUrl);
                        if (orignalUrl == null || "".equals(orignalUrl)) {
                            iu.setOrignalUrl(normalUrl);
                        } else {
                            iu.setOrignalUrl(orignalUrl);
                        }
                    }
                    imageUrls.add(iu);
                    intent.putExtra("image_position", 0);
                    intent.putExtra("image_urls", (Serializable) imageUrls);
                    intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
                    startActivity(intent);
                } else if ("file".equals(messageType)) {
                    // A file acts only when it has a download URL. The branches depend on three
                    // things: whether chat file download is enabled, whether the item has an owa
                    // URL, and whether the save-to-cloud option is displayed. Each dialog is built
                    // with a different pair of codes for its options.
                    if (collectionObject.getDownload_url() != null && !"".equals(collectionObject.getDownload_url())) {
                        boolean chatFileDowloadEnable = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                        if (chatFileDowloadEnable && !TextUtils.isEmpty(collectionObject.getOwa_url())) {// 当前文件在外链协同编辑或在线预览
                            if (WBSysUtils.isDisplaySaveToCloudDiskOption(MXCollectionSearchActivity.this)) {
                                bottomDialog = new FileCollectionBottomDialog(MXCollectionSearchActivity.this,
                                        collectionObject, currentUser.getCurrentIdentity().getId(),
                                        5, 1);
                                if (!bottomDialog.isShowing()) {
                                    bottomDialog.show();
                                }
                            } else {
                                bottomDialog = new FileCollectionBottomDialog(MXCollectionSearchActivity.this,
                                        collectionObject, currentUser.getCurrentIdentity().getId(),
                                        6, 1);
                                if (!bottomDialog.isShowing()) {
                                    bottomDialog.show();
                                }
                            }

                        } else if (!TextUtils.isEmpty(collectionObject.getOwa_url())) {// 不允许下载但可在线预览
                            if (WBSysUtils.isDisplaySaveToCloudDiskOption(MXCollectionSearchActivity.this)) {
                                bottomDialog = new FileCollectionBottomDialog(MXCollectionSearchActivity.this,
                                        collectionObject, currentUser.getCurrentIdentity().getId(),
                                        5,
                                        2);
                                if (!bottomDialog.isShowing()) {
                                    bottomDialog.show();
                                }
                            } else {
                                // Without the cloud option, online preview goes straight to a web
                                // page at the server host followed by the owa path.
                                String serverUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
                                String TargetUrl = serverUrl + collectionObject.getOwa_url();
                                MXWebActivity.loadUrl(MXCollectionSearchActivity.this, TargetUrl);
                            }
                        } else {
                            if (WBSysUtils.isDisplaySaveToCloudDiskOption(MXCollectionSearchActivity.this)) {
                                if (chatFileDowloadEnable) {// 允许下载，显示下载，保存到云盘
                                    bottomDialog = new FileCollectionBottomDialog(MXCollectionSearchActivity.this,
                                            collectionObject, currentUser.getCurrentIdentity().getId(),
                                            5,
                                            3);
                                    if (!bottomDialog.isShowing()) {
                                        bottomDialog.show();
                                    }
                                } else {// 不允许下载，只显示保存到云盘
                                    bottomDialog = new FileCollectionBottomDialog(MXCollectionSearchActivity.this,
                                            collectionObject, currentUser.getCurrentIdentity().getId(),
                                            5,
                                            7);
                                    if (!bottomDialog.isShowing()) {
                                        bottomDialog.show();
                                    }
                                }

                            } else {
                                if (chatFileDowloadEnable) {
                                    FileViewTool fileViewTool = new FileViewTool(MXCollectionSearchActivity.this);
                                    if (collectionObject.getDownload_url().startsWith("file://")) {
                                        fileViewTool.showFileByType(
                                                collectionObject.getDownload_url().replaceFirst("file://", ""),
                                                collectionObject.getContent_type(), MXCollectionSearchActivity.this);
                                    } else {
                                        FilePO filePO = new FilePO();
                                        filePO.setName(collectionObject.getFile_name());
                                        // created_at is parsed as a long and formatted as ISO
                                        // 8601. A non-numeric value throws NumberFormatException.
                                        filePO.setCreated_at(
                                                DateUtils2.formatIso8601(Long.parseLong(collectionObject.getCreated_at())));
                                        filePO.setDownload_url(collectionObject.getDownload_url());
                                        filePO.setThumbnail_url(collectionObject.getThumbnail_url());
                                        filePO.setSize(collectionObject.getFile_size());
                                        filePO.setContent_type(collectionObject.getContent_type());
                                        filePO.setCreator_id(collectionObject.getSender_id());
                                        WBSysUtils.downloadFile(MXCollectionSearchActivity.this, filePO, true);
                                    }

                                } else {
                                    WBSysUtils.toast(MXCollectionSearchActivity.this, R.string.mx_error_file_download_forbidden,
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }

                } else if ("video".equals(messageType)) {
                    // A video needs a download URL. An http or https thumbnail is used as is, and
                    // any other thumbnail is prefixed with the server host. The download URL is
                    // always prefixed with the host.
                    if (collectionObject.getDownload_url() != null && !"".equals(collectionObject.getDownload_url())) {
                        String thumbUrl = "";
                        if (collectionObject.getThumbnail_url().startsWith("http://") ||
                                collectionObject.getThumbnail_url().startsWith("https://")) {
                            thumbUrl = collectionObject.getThumbnail_url();
                        } else {
                            thumbUrl = MXKit.getInstance().getKitConfiguration().getServerHost() +
                                    collectionObject.getThumbnail_url();
                        }
                        String serverUrl = MXKit.getInstance().getKitConfiguration().getServerHost() +
                                collectionObject.getDownload_url();
                        StreamingMediaActivity.start(MXCollectionSearchActivity.this, serverUrl, thumbUrl);
                    }

                } else if ("voice_file".equals(messageType)) {
                    // Voice items are handed to the adapter by position. PlayHandler, given to the
                    // adapter in onCreate, plays an item by position.
                    adapter.toggleVoice(position);
                } else if ("link".equals(messageType) ||
                        "thread".equals(messageType)) {
                    // An item with a positive message_id goes to the registered share-link
                    // listener, and nothing happens when none is registered. Other items open
                    // their URL in MXWebActivity when it is non-empty.
                    if (collectionObject.getMessage_id() > 0) {
                        ShareLink link = new ShareLink();
                        link.setTitle(collectionObject.getTitle());
                        link.setThumbnail(collectionObject.getThumbnail_url());
                        link.setUrl(collectionObject.getUrl());
                        link.setAppUrl(collectionObject.getApp_url());
                        MXDataPlugin.MXShareLinkListener linkListener = MXDataPlugin.getInstance().getMXShareLinkListener();
                        if (linkListener != null) {
                            linkListener.onLinkClicked(MXCollectionSearchActivity.this, link);
                        }
                    } else {
                        if (collectionObject.getUrl() != null && !"".equals(collectionObject.getUrl())) {
                            Intent intent = new Intent(MXCollectionSearchActivity.this, MXWebActivity.class);
                            intent.putExtra("MXKIT_WEB_LAUNCH_URL", collectionObject.getUrl());
                            startActivity(intent);
                        }
                    }

                } else if ("interact_message".equals(messageType)) {
                    // Builds a NativeOperation from the app URL, with flags marking it as a
                    // conversation topic message of this conversation. It is then launched with
                    // both the app URL and the web URL available.
                    String appUrl = collectionObject.getApp_url();
                    String url = collectionObject.getUrl();

                    NativeOperation nativeOperation = new NativeOperation();
                    nativeOperation.getExtParamMap().put("isConversationTopicMessage", "true");
                    nativeOperation.getExtParamMap().put("conversation_id",
                            String.valueOf(collectionObject.getConversation_id()));
                    nativeOperation.construct(appUrl);
                    nativeOperation.setScenarioId(1303);

                    UrlAppLaunchHelper.getInstance().launchAnyUrl(MXCollectionSearchActivity.this, nativeOperation,
                            appUrl, url, false);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling stops with the last row visible.
                if (scrollState == SCROLL_STATE_IDLE &&
                        listView.getLastVisiblePosition() == listView.getCount() - 1) {
                    if (hasMore) {
                        fetchPage();
                        // Cleared right after the request so that further idle events at the
                        // bottom do not send it again before the reply. fetchPage's callback sets
                        // the real value.
                        hasMore = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Toggles voice playback. Nothing happens while another use holds the audio. If anything is
     * playing it is stopped, whichever item was tapped. Otherwise the cached "<file_id>.amr" clip
     * is played, or downloaded first when missing.
     */
    private void playCollection(CollectionObject collectionObject) {
        boolean isOccupied = AudioMediaManager.getInstance().checkOccupyAudio(this);
        if (isOccupied) {
            return;
        }
        if (AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stopAudio();
            adapter.setVoicePlaying(false);
            syncAndNotifyAdapter();
        } else {
            final File voiceFile = new File(
                    StoragePaths.getAudioDir() + File.separator + collectionObject.getFile_id() + ".amr");
            if (voiceFile.exists()) {
                // On completion the adapter's playing state is reset and audio focus is released
                // with false, undoing the true passed before playback.
                AudioMediaManager.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        adapter.setVoicePlaying(false);
                        AudioMediaManager.getInstance().stopBackgroundAudioFocus(MXCollectionSearchActivity.this, false);
                        syncAndNotifyAdapter();

                        adapter.stopBackgroundAudio();
                    }
                });
                AudioMediaManager.getInstance().setAudioFile(voiceFile);
                adapter.setVoicePlaying(true);

                // Called with true before playback, the reverse of the completion listener's
                // false.
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(this, true);

                // Starts from position 0. onSensorChanged passes the current position in this
                // argument to continue a clip.
                AudioMediaManager.getInstance().playAudio(3, 0);

            } else {
                // The download's completion calls playCollection again, which then finds the file
                // and plays it.
                downloadAudio(collectionObject);
            }
            // Refreshes the rows for both the play and the download case.
            syncAndNotifyAdapter();
        }
    }

    /**
     * The clip is saved as "<file_id>.amr", the name playCollection looks for, whatever the file
     * name's suffix.
     */
    private void downloadAudio(final CollectionObject collectionObject) {
        final String fileSuffix = ".amr";
        fileDownloader.downloadWithListener(collectionObject.getDownload_url(),
                collectionObject.getFile_id() + fileSuffix,
                StoragePaths.getAudioDir() + File.separator, true, new DownloadListener.NoOpDownloadListener() {
                    @Override
                    public void finishDownload(DownloadTask task) {
                        // Only finishDownload is overridden, so other download events get the base
                        // listener's handling. The file is set before playCollection runs, and
                        // playCollection sets it again once it finds the file.
                        AudioMediaManager.getInstance().setAudioFile(new File(
                                StoragePaths.getAudioDir() + File.separator + collectionObject.getFile_id() + fileSuffix));
                        playCollection(collectionObject);
                    }
                });
    }

    /**
     * Created in onCreate with the no-argument constructor, so it runs on the main looper.
     * Messages with what 1 play the collection at the position carried in obj.
     */
    class PlayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // obj must be a String holding a decimal position. A non-numeric String throws
                // NumberFormatException, and a position outside collections throws
                // IndexOutOfBoundsException.
                int position = Integer.parseInt((String) msg.obj);
                CollectionObject collectionObject = collections.get(position);
                playCollection(collectionObject);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested here because initView calls setContentView, and Android
        // requires requestWindowFeature to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The keyboard stays hidden when the window appears and the layout is not resized for it.
        // The delayed task at the end of onCreate then opens it explicitly for the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        currentUser = MXCacheManager.getInstance().getCurrentUser();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock(this.getClass().getName());
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        IntentFilter filter = new IntentFilter();
        // The refresh broadcast only redraws the rows. The result lists are not reloaded.
        filter.addAction("com.welbefen.action.message.graph_refresh");

        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.welbefen.action.message.graph_refresh".equals(intent.getAction())) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };

        // Registered with the app's signature permission, so only senders holding that permission
        // reach the receiver, even though it is exported.
        registerReceiver(refreshReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null,
                Context.RECEIVER_EXPORTED);
        initView();
        fileDownloader = DownloadManager.getInstance(this);
        collectionService = new MessageCollectionApi();
        // The adapter holds displayedObjects, not collections. Changes reach it only through
        // syncAndNotifyAdapter.
        adapter = new CollectionListAdapter(this, displayedObjects);
        adapter.setVoiceHandler(new PlayHandler());
        listView.setAdapter(adapter);
        initListeners();
        // The keyboard is requested 200 ms after creation, once the layout has been set up, rather
        // than in the same pass.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchInput, 2);
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops a pending debounced search from touching views after destruction.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        super.onDestroy();
        // Unregistering is wrapped so a failure is only printed and does not interrupt
        // destruction.
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends playback and undoes near-ear mode. onResume registers the sensor
        // again.
        sensorManager.unregisterListener(this);
        AudioMediaManager.getInstance().stopAudio();
        restoreKeyguard();
        super.onPause();
    }

    @Override
    protected void onResume() {
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Same rule as the title back button: deletions are returned only when there are any.
        if (!removedIds.isEmpty()) {
            finishWithResult();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * values[0] is the reported distance. A reading at or above the sensor's maximum range counts
     * as far: playback continues from the current position and the keyguard is restored. A nearer
     * reading disables the keyguard, hides the keyboard, shows the black overlay and restarts
     * playback from 0. Example: with a maximum of 5.0, a reading of 5.0 is far and 0.0 is near.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float range = sensorEvent.values[0];
        // While nothing plays, every reading just undoes near-ear mode.
        if (!AudioMediaManager.getInstance().isPlaying()) {
            restoreKeyguard();
            return;
        }
        if (range >= proximitySensor.getMaximumRange()) {
            AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
            AudioMediaManager.getInstance().stopBackgroundAudioFocus(MXCollectionSearchActivity.this, true);
            AudioMediaManager.getInstance().playAudio(3,
                    AudioMediaManager.getInstance().getCurrentAudioPosition());
            restoreKeyguard();
        } else {
            try {
                suppressKeyguard();
                AudioMediaManager.getInstance().setBackgroundPlayFlag(true);

                AudioMediaManager.getInstance().stopBackgroundAudioFocus(MXCollectionSearchActivity.this, true);
                AudioMediaManager.getInstance().playAudio(0, 0);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            } catch (Throwable e) {
                MXLog.e("mx_app_warning", e);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * All list updates go through here. runOnUiThread runs at once on the main thread and posts
     * otherwise, so the copy and the notify always happen together on the UI thread.
     */
    private void syncAndNotifyAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayedObjects.clear();
                displayedObjects.addAll(collections);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void finishWithResult() {
        Intent resultIntent = new Intent();
        // The caller reads the deleted ids under "collections_search_removed_result".
        resultIntent.putExtra("collections_search_removed_result", (Serializable) removedIds);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Entered when the phone is near during playback. The keyboard is hidden only when some view
     * has focus, since hideSoftInputFromWindow needs that view's window token.
     */
    private void suppressKeyguard() {
        keyguardLock.disableKeyguard();
        // 隐藏软键盘
        if (getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            0);
        blackPlaceHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Also called when the keyguard was never disabled, for example from onPause and from sensor
     * readings while idle. Errors from re-enabling are ignored, and the overlay is always hidden.
     */
    private void restoreKeyguard() {
        try {
            keyguardLock.reenableKeyguard();
        } catch (Throwable e) {
        }
        blackPlaceHolder.setVisibility(View.GONE);
    }

    /**
     * The positive button of the delete dialog. It sends the delete by item id and dismisses the
     * dialog at once, without waiting for the server.
     */
    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        final ItemLongClickListener longClickListener;

        final CollectionObject collectionObject;

        DeleteConfirmListener(ItemLongClickListener itemLongClickListener, CollectionObject collectionObject) {
            this.longClickListener = itemLongClickListener;
            this.collectionObject = collectionObject;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            collectionService.deleteCollection(collectionObject.getId(),
                    new DeleteCallback(this, longClickListener.activity));
            dialogInterface.dismiss();
        }
    }

    /**
     * The negative button only closes the dialog. The list is left unchanged.
     */
    class CancelListener implements DialogInterface.OnClickListener {
        final ItemLongClickListener longClickListener;

        CancelListener(ItemLongClickListener longClickListener) {
            this.longClickListener = longClickListener;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    /**
     * A long press on a listed item asks whether to delete it. The listener passes itself to the
     * dialog buttons, and the delete callback takes its context from the activity it holds.
     */
    class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        final MXCollectionSearchActivity activity;

        ItemLongClickListener(MXCollectionSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long l) {
            // A position past the last result is consumed without a dialog.
            if (index == collections.size()) {
                return true;
            }
            MXDialog.Builder builder = new MXDialog.Builder(MXCollectionSearchActivity.this);
            CollectionObject collection = collections.get(index);
            if (collection != null) {
                builder.setMessage(R.string.mx_collections_ask_delete);
                builder.setPositiveButton(R.string.mx_ok, new MXCollectionSearchActivity.DeleteConfirmListener(this, collection));
                builder.setNegativeButton(R.string.mx_cancel, new MXCollectionSearchActivity.CancelListener(this));
                builder.create().show();
                return true;
            } else {
                // Returning false for a null item leaves the long press unconsumed.
                return false;
            }
        }

    }

    /**
     * Only success is overridden, so failures get WBViewCallBack's base handling and the item
     * stays listed.
     */
    class DeleteCallback extends WBViewCallBack {
        final MXCollectionSearchActivity.DeleteConfirmListener confirmListener;

        DeleteCallback(MXCollectionSearchActivity.DeleteConfirmListener deleteConfirmListener, Context context) {
            super(context);
            this.confirmListener = deleteConfirmListener;
        }

        @Override
        public void success(Object object) {
            // The id is recorded for the caller before the item is removed from collections and
            // the rows are refreshed.
            removedIds.add(confirmListener.collectionObject.getId());
            collections.remove(confirmListener.collectionObject);
            syncAndNotifyAdapter();
        }
    }
}
