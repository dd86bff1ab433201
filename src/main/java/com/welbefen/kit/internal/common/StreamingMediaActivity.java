/*
 * Plays a video or audio stream whose URL arrives in the launching intent, with a thumbnail shown
 * until the first frame renders. Remote URLs are played through a local caching proxy while the
 * original URL is probed on a background thread, so server-side failures can be reported. Player
 * errors and probe failures both end in showError, where a one-shot flag lets only the first error
 * stop playback, get logged and show a toast. A long press either opens a message action popup
 * (forward, favourite, jump to the chat), when launched with a conversation and message, or offers
 * to save the cached local file. The playback position is saved in onPause and sought back to in
 * onStart.
 */
package com.welbefen.kit.internal.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarTextCompoundDrawableTextView;
import com.welbefen.kit.ui.widget.streamingMedia.LYunVideoController;
import com.welbefen.kit.ui.widget.streamingMedia.LYunVideoView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ChatMessageUtils;
import unnamed.CacheAvailableListener;
import unnamed.DownloadProxy;
import unnamed.FileUtils2;
import unnamed.MXUrlUtils;
import unnamed.MessageActionPopup;
import unnamed.MessageCollectionApi;

/**
 * 直接播放HTTP串流音/視頻
 */
public class StreamingMediaActivity extends BaseActivity implements CacheAvailableListener {
    /**
     * Bound in initView. The lifecycle methods and showError stop, pause and seek it.
     */
    private LYunVideoView videoView;
    private ImageButton backButton = null;
    /**
     * Position in milliseconds taken in onPause and restored in onStart when above 0. It is reset
     * to 0 in onDestroy.
     */
    private int playbackPosition = 0;
    private LYunVideoController mediaController;
    // 視頻連結
    private String streamUrl;
    // 快取
    private String proxyUrl;
    /**
     * Hidden when the first video frame renders or when an error is shown.
     */
    private ProgressBar progressBar;
    // fileId，用於儲存到網盤
    private int fileId;
    /**
     * Latch set by the first showError call. Later errors from the player or the probe are
     * dropped.
     */
    private boolean errorShown;

    /**
     * Created on first use in showMoreOptions and reused for later long presses.
     */
    private MessageActionPopup moreOptionsDialog;
    /**
     * Together with conversationMessage, selects the long-press behaviour: the action popup needs
     * both to be non-null, otherwise the save flow runs.
     */
    private Conversation conversation;
    private ConversationMessage conversationMessage;

    /**
     * Intent extra keys shared by the start helpers and by onCreate and initView, which read them
     * back.
     */
    public static final String STREAM_URL_EXTRA = "streamingMediaUrl";
    public static final String THUMB_URL_EXTRA = "streamingMediaThumbUrl";
    public final static String FILE_ID_EXTRA = "fileId";
    public static final String SHOW_MORE_CONVERSATION_EXTRA = "INTENT_SHOW_MORE_OPTIONS_CONVERSATION";
    public static final String SHOW_MORE_MESSAGE_EXTRA = "INTENT_SHOW_MORE_OPTIONS_MESSAGE";

    /**
     * Start StreamingMediaActivity
     *
     * @param streamUrl 影片串流位址
     * @param thumbUrl  縮圖位址
     */
    public static void start(Context context, String streamUrl, String thumbUrl) {
        // No fileId extra is added, so initView reads the default of 0.
        Intent intent = new Intent(context, StreamingMediaActivity.class);
        intent.putExtra(STREAM_URL_EXTRA, streamUrl);
        intent.putExtra(THUMB_URL_EXTRA, thumbUrl);
        context.startActivity(intent);
    }

    /**
     * @param fileId 用於儲存文件到網盤
     */
    public static void startWithFileId(Context context, String streamUrl, String thumbUrl, int fileId) {
        Intent intent = new Intent(context, StreamingMediaActivity.class);
        intent.putExtra(STREAM_URL_EXTRA, streamUrl);
        intent.putExtra(THUMB_URL_EXTRA, thumbUrl);
        intent.putExtra(FILE_ID_EXTRA, fileId);
        context.startActivity(intent);
    }

    /**
     * Start StreamingMediaActivity with more options for the given conversation message
     */
    public static void startWithConversation(Context context,
                                             String streamUrl,
                                             String thumbUrl,
                                             int fileId,
                                             Conversation conversation,
                                             ConversationMessage message) {
        // The conversation and message are read back in onCreate with getSerializableExtra and
        // cast, so they must arrive as Serializable extras.
        Intent intent = new Intent(context, StreamingMediaActivity.class);
        intent.putExtra(STREAM_URL_EXTRA, streamUrl);
        intent.putExtra(THUMB_URL_EXTRA, thumbUrl);
        intent.putExtra(FILE_ID_EXTRA, fileId);
        intent.putExtra(SHOW_MORE_CONVERSATION_EXTRA, conversation);
        intent.putExtra(SHOW_MORE_MESSAGE_EXTRA, message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streaming_media);
        // These are null when the activity is launched through start or startWithFileId, which
        // sends long presses to the save flow instead of the popup.
        this.conversation = (Conversation) getIntent().getSerializableExtra(StreamingMediaActivity.SHOW_MORE_CONVERSATION_EXTRA);
        this.conversationMessage = (ConversationMessage) getIntent().getSerializableExtra(StreamingMediaActivity.SHOW_MORE_MESSAGE_EXTRA);
        initView();
    }

    /**
     * The thumbnail view is passed in so the info listener can hide it once rendering begins.
     */
    private void attachPlayerListeners(final ImageView thumbView) {
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no default error
                // dialog and only the toast from showError appears.
                showErrorMessage("what=" + what + ", extra=" + extra);
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // A prepared stream that reports a duration of 0 or less, such as -1 for an
                // unknown length, is treated as unplayable and reported.
                if (player.getDuration() <= 0) {
                    showErrorMessage("invalid duration: " + player.getDuration());
                }
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer player, int what, int extra) {
                // The spinner and thumbnail stay over the surface until the first frame is
                // actually drawn, not just when preparation finishes.
                if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                    progressBar.setVisibility(View.GONE);
                    thumbView.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playbackPosition = 0;
        videoView.stopPlayback();
        MXKit.getInstance().getProxy(this).unregister(this);
    }

    @Override
    protected void onPause() {
        // The position must be read before pausing so that onStart can seek back to the same point
        // after the activity returns.
        playbackPosition = videoView.getCurrentPosition();
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onStart() {
        // On the first start the position is still 0, so no seek happens. Later starts resume
        // where onPause left off.
        if (videoView != null && playbackPosition > 0) {
            videoView.seekTo(playbackPosition);
        }
        super.onStart();
    }

    /**
     * 顯示儲存到網盤和相簿選項
     */
    private void showSaveOptions(final File file) {
        // When file download is disabled, no dialog appears at all.
        if (!MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
            return;
        }
        List<String> items = new ArrayList<>();
        // The album option is always at index 0, and the cloud-disk option is at index 1 only in
        // the first branch. This is why the click handler checks only which == 0.
        if (WBSysUtils.isDisplaySaveToCloudDiskOption(this)) {
            items.add(getResources().getString(R.string.mx_album_save));
            items.add(getResources().getString(R.string.mx_storage_save));
        } else {
            items.add(getResources().getString(R.string.mx_album_save));
        }
        CharSequence[] itemsCharSequence = items.toArray(new CharSequence[items.size()]);
        MXDialog.Builder builder = new MXDialog.Builder(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Existence and a non-zero length are checked again at click time, because the
                    // dialog may stay open while the file changes.
                    if (file.exists() && file.length() > 0) {
                        FileUtils2.saveFile(StreamingMediaActivity.this, file);
                    }
                } else {
                    // Uses the fileId read from the intent in initView, which is 0 when the
                    // launcher supplied none.
                    UrlAppLaunchHelper.getInstance()
                            .launchCloudDriveApp(StreamingMediaActivity.this, fileId, 1000);
                }
                dialog.dismiss();
            }
        };
        builder.setItems(itemsCharSequence, listener).show();
    }

    /**
     * One-shot error handler, run on the UI thread. It does nothing once an error has been shown
     * or while the activity is finishing, so repeated player and probe callbacks show a single
     * toast.
     */
    private void showError(String reason, String serverMessage) {
        if (errorShown || isFinishing()) {
            return;
        }
        errorShown = true;
        MXLog.log("error", "[StreamingMediaActivity] {}, url={}, proxyUrl={}, serverMessage={}",
                reason, this.streamUrl, this.proxyUrl, serverMessage);
        VideoView view = this.videoView;
        if (view != null) {
            view.stopPlayback();
        }
        ProgressBar bar = this.progressBar;
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
        // A message taken from the server's response body wins over the generic failure string.
        // Player-side errors pass null and so always get the generic string.
        if (!TextUtils.isEmpty(serverMessage)) {
            WBSysUtils.toast(this, serverMessage, 0);
        } else {
            WBSysUtils.toast(this, R.string.mx_toast_video_read_fail_send_fail, 0);
        }
    }

    @Override
    public void onCacheAvailable(File file, String url, int percents) {
        String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percents, file, url);
    }

    /**
     * The checks run in order. In a secrecy conversation the long press is consumed with no
     * action. With conversation data the popup opens. Otherwise a save dialog is offered only when
     * the stream is fully available as a local file, and false is returned so the event is not
     * consumed.
     */
    private boolean onVideoLongClick(View view) {
        if (ChatMessageUtils.isSecrecyScene(MXUIEngine.getInstance().getChatManager()
                .getCurrentOpenConversation())) {
            return true;
        }
        if (conversation != null && conversationMessage != null) {
            showMoreOptions();
            return true;
        }
        proxyUrl = MXKit.getInstance().getProxy(this).getLocalUrl(this.streamUrl);
        String filePath = null;
        if (proxyUrl != null && proxyUrl.startsWith("file://")) {
            filePath = proxyUrl.replace("file://", "");
        }
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                showSaveOptions(file);
            }
        }
        return false;
    }

    /**
     * The probe runs on a pool thread, so showError, which touches views, is posted to the UI
     * thread. Note the argument order (serverMessage, reason), which is the reverse of showError.
     */
    private void postErrorToUiThread(final String serverMessage, final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showError(reason, serverMessage);
            }
        });
    }

    /**
     * Before opening the conversation screen, it stores the message id on the conversation and
     * sets its search-result flag. The conversation is then passed in the "conversation_object"
     * extra.
     */
    protected void openConversationLocation(Conversation conversation, ConversationMessage message) {
        if (message == null ||
                conversation == null) {
            return;
        }
        conversation.setLast_msg_row_id(message.getId());
        conversation.setSearchResult(true);
        Intent intent = new Intent(this, ConversationActivity.class);
        WBSysUtils.handleUnreadMessage(this, conversation, intent);
        intent.putExtra("conversation_object", conversation);
        startActivity(intent);
    }

    /**
     * Sends the message id to the collection API. Only the success path is handled here, and it
     * shows a confirmation toast.
     */
    protected void addToFavorites(ConversationMessage conversationMessage) {
        MessageCollectionApi api = new MessageCollectionApi();
        api.collectMessage(conversationMessage.getMessage_id(), new WBViewCallBack(this,
                true,
                getString(R.string.mx_warning_dialog_title),
                getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object data) {
                WBSysUtils.toast(StreamingMediaActivity.this, R.string.mx_work_circle_message_fav, 0);
            }
        });
    }

    /**
     * Forwards a one-element message list to the conversation picker, as data type 5 with single
     * choice.
     */
    protected void forwardMessage(ConversationMessage conversationMessage) {
        ArrayList<ConversationMessage> selectedMessages = new ArrayList<ConversationMessage>();
        selectedMessages.add(conversationMessage);
        Intent intent = new Intent(this, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 5);
        intent.putExtra("ismultichoice", false);
        Bundle datas = new Bundle();
        datas.putSerializable("forward_messages", selectedMessages);
        intent.putExtras(datas);
        startActivity(intent);
    }

    /**
     * The listener is replaced on every call so that its callbacks use the current message and
     * conversation fields. show is skipped while the popup is already visible.
     */
    private void showMoreOptions() {
        if (moreOptionsDialog == null) {
            moreOptionsDialog = new MessageActionPopup(this, false);
        }
        moreOptionsDialog.setActionListener(new MessageActionPopup.MessageActionListener() {
            @Override
            public void preview(View view, MessageActionPopup popup) {
                // Preview only closes the popup, since the video is already being shown.
                popup.dismiss();
            }

            @Override
            public void forward(View view, MessageActionPopup popup) {
                popup.dismiss();
                forwardMessage(conversationMessage);
            }

            @Override
            public void bookmark(View view, MessageActionPopup popup) {
                popup.dismiss();
                addToFavorites(conversationMessage);
            }

            @Override
            public void chatLocation(View view, MessageActionPopup popup) {
                popup.dismiss();
                openConversationLocation(conversation, conversationMessage);
            }
        });
        if (moreOptionsDialog.isShowing() == false) {
            moreOptionsDialog.show();
        }
    }

    private void showErrorMessage(final String reason) {
        showError(reason, null);
    }

    /**
     * 探測串流連結是否可用，失敗時顯示錯誤
     */
    private void probeStreamUrl(final String url) {
        // Only http and https URLs are probed. Empty or other schemes return without starting any
        // background work.
        if (TextUtils.isEmpty(url)
                || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        // The network request runs on the global pool, off the UI thread. Every outcome that
        // reaches the UI goes through postErrorToUiThread.
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = openProbeConnection(url);
                    int code = connection.getResponseCode();
                    // Both 200 and 206 are accepted: the probe sends "Range: bytes=0-0", which
                    // servers that support ranges answer with 206.
                    if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                        String body = readResponseBody(connection, code);
                        String serverMessage = extractErrorMessage(body);
                        String reason = "http probe failed, code=" + code + (TextUtils.isEmpty(body) ? "" : ", body=" + body);
                        postErrorToUiThread(serverMessage, reason);
                        return;
                    }
                    String contentType = connection.getContentType();
                    // A missing content type passes the check. For example, "text/html;
                    // charset=utf-8" contains none of the accepted markers, so the body is read
                    // for a server message and playback is stopped.
                    if (!TextUtils.isEmpty(contentType)
                            && !contentType.toLowerCase().contains("video")
                            && !contentType.toLowerCase().contains("octet-stream")
                            && !contentType.toLowerCase().contains("application/mp4")) {
                        String body = readResponseBody(connection, code);
                        String serverMessage = extractErrorMessage(body);
                        String reason = "unexpected content-type: " + contentType + (TextUtils.isEmpty(body) ? "" : ", body=" + body);
                        postErrorToUiThread(serverMessage, reason);
                    }
                } catch (Exception ex) {
                    // Covers connect and read timeouts, I/O failures and URL parsing errors, which
                    // have no server message.
                    postErrorToUiThread(null, "http probe error: " + ex.getMessage());
                } finally {
                    // The connection is always released, including after the early return on a bad
                    // status code.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Builds the GET request used by the probe. Server URLs carry the session headers, while other
     * hosts get only the range, user-agent and timeout settings. The caller is responsible for
     * disconnecting it.
     */
    private HttpURLConnection openProbeConnection(String url) throws IOException {
        HttpURLConnection connection;
        boolean vpnEnable = MXKit.getInstance().getKitConfiguration().isVpnEnable(this);
        String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
        if (serverHost != null && url.contains(serverHost) && vpnEnable) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress("127.0.0.1", MXKit.getInstance().getProxyPort()));
            connection = (HttpURLConnection) new URL(url).openConnection(proxy);
        } else {
            connection = (HttpURLConnection) new URL(url).openConnection();
        }
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Range", "bytes=0-0");
        connection.setRequestProperty("User-Agent", MXKit.getInstance().getUseragent());
        // Foreign hosts receive no identity or token headers. They get only the 10-second
        // timeouts.
        if (!isServerUrl(url)) {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            return connection;
        }
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            // The network id comes from the user's current identity. The domain header is added
            // only for a positive domain id.
            connection.setRequestProperty("NETWORK-ID", String.valueOf(currentUser.getCurrentIdentity().getNetwork_id()));
            int domainId = MXKit.getInstance().getCurrentDomainId(this);
            if (domainId > 0) {
                connection.setRequestProperty("DOMAIN-ID", String.valueOf(domainId));
            }
        }
        UserToken token = MXPreferenceEngine.getInstance(this).getUserToken();
        // The bearer header is sent only when a non-empty access token is stored.
        if (token != null && token.getAccess_token() != null && !"".equals(token.getAccess_token())) {
            connection.setRequestProperty("AUTHORIZATION", "Bearer " + token.getAccess_token());
        }
        try {
            // The file-hash header is added only for URLs that MXUrlUtils treats as versioned file
            // paths. The URL was already parsed above, so the catch only satisfies the checked
            // exception.
            if (MXUrlUtils.isVersionedFilePath(new URL(url))) {
                connection.setRequestProperty("MX-FILE-HASH", MXKit.getInstance().getOrCreateFileRequestHash());
            }
        } catch (MalformedURLException ignored) {
        }
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private boolean isServerUrl(String url) {
        String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
        if (TextUtils.isEmpty(serverHost)) {
            return false;
        }
        try {
            String host = new URL(url).getHost();
            String expected = serverHost.contains("://")
                    ? new URL(serverHost).getHost()
                    : Uri.parse("http://" + serverHost).getHost();
            return host != null && expected != null && host.equalsIgnoreCase(expected);
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Reads the error stream for status 400 or above and the input stream otherwise. It falls back
     * to the input stream when there is no error stream. Lines are joined without separators and
     * decoded as UTF-8. Any failure is logged and returns null.
     */
    private String readResponseBody(HttpURLConnection connection, int code) {
        InputStream inputStream = null;
        try {
            if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                inputStream = connection.getErrorStream();
            } else {
                inputStream = connection.getInputStream();
            }
            if (inputStream == null) {
                inputStream = connection.getInputStream();
            }
            if (inputStream == null) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            return content.toString();
        } catch (Exception ex) {
            MXLog.log("error", "[StreamingMediaActivity] read response body error: {}", ex.getMessage());
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Tries, in order, errors.message, msg and message from a JSON object. Next it tries an
     * unescaped JSON string literal, and finally the trimmed body itself. For example,
     * {"errors":{"message":"expired"}} gives "expired", and plain "Forbidden" gives "Forbidden". A
     * JSON object without those keys returns its whole text.
     */
    private String extractErrorMessage(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(trimmed);
                JSONObject errors = json.optJSONObject("errors");
                if (errors != null) {
                    String message = errors.optString("message");
                    if (!TextUtils.isEmpty(message)) {
                        return message;
                    }
                }
                String msg = json.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    return msg;
                }
                String message = json.optString("message");
                if (!TextUtils.isEmpty(message)) {
                    return message;
                }
            } catch (Exception ignored) {
            }
        }
        if (trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
            try {
                JSONObject json = new JSONObject("{\"_m_\":" + trimmed + "}");
                return json.getString("_m_");
            } catch (Exception ignored) {
                // If parsing fails, only the outer quotes are stripped: "\"bad\"" becomes "bad".
                return trimmed.length() >= 2 ? trimmed.substring(1, trimmed.length() - 1) : trimmed;
            }
        }
        return trimmed;
    }

    /**
     * Order matters here. The views and listeners are bound, the extras are read, and the playback
     * URI is chosen. The controller and player listeners are attached before setVideoURI and
     * start, so errors raised during preparation already reach showError.
     */
    private void initView() {
        this.videoView = (LYunVideoView) findViewById(R.id.main_video_view);
        this.videoView.setOnLongClickListener(StreamingMediaActivity.this::onVideoLongClick);
        this.backButton = (ImageButton) findViewById(R.id.title_left_button);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        final ImageView thumbView = (ImageView) findViewById(R.id.thumb);
        ImageView imageClick = (ImageView) findViewById(R.id.image_click);
        imageClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay image toggles the playback controller, because taps land on it
                // rather than on the video view.
                if (mediaController != null) {
                    if (mediaController.isShowing()) {
                        mediaController.hide();
                    } else {
                        mediaController.show();
                    }
                }
            }
        });
        MXThemeTitleBarTextCompoundDrawableTextView title =
                (MXThemeTitleBarTextCompoundDrawableTextView) findViewById(R.id.title_name);
        title.setText(R.string.mx_conversation_record_preview_title);
        this.streamUrl = getIntent().getStringExtra(STREAM_URL_EXTRA);
        String thumbUrl = getIntent().getStringExtra(THUMB_URL_EXTRA);
        this.fileId = getIntent().getIntExtra(FILE_ID_EXTRA, 0);
        if (TextUtils.isEmpty(thumbUrl)) {
            thumbView.setVisibility(View.GONE);
        } else {
            // RGB_565 uses 2 bytes per pixel instead of 4, and the disk cache keeps the decoded
            // resource for this preview-sized thumbnail.
            RequestOptions options = new RequestOptions()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(false);
            ImageLoader.getInstance().displayImage(thumbUrl, thumbView, options);
        }
        if (!streamUrl.startsWith("file://")) {
            DownloadProxy proxy = MXKit.getInstance().getProxy(this);
            proxy.register(this, this.streamUrl);
            proxyUrl = proxy.getLocalUrl(this.streamUrl);
            probeStreamUrl(streamUrl);
        } else {
            proxyUrl = streamUrl;
        }
        mediaController = new LYunVideoController(this, false);
        this.videoView.setMediaController(mediaController);
        attachPlayerListeners(thumbView);
        this.videoView.setVideoURI(Uri.parse(proxyUrl));
        this.videoView.start();
    }
}
