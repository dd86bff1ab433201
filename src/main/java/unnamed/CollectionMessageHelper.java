/*
 * Turns saved collection items (CollectionObject) into chat ConversationMessage objects, decides
 * what happens when an item is tapped, and fills list-item views for combined-forward, card, chat
 * and service-contact entries. openCollectionItem branches on the item's message type string,
 * often building a message through convertToMessage, and for voice items hands off to
 * toggleVoicePlay with a PlayVoiceEngine the caller owns. The two Glide RequestOptions are built
 * once in the private constructor and shared by every caller of the singleton. A single boolean
 * flag is kept in the "msg_state" SharedPreferences by isMsgSendEnd and saveMsgSendEnd. Each bind
 * method clears its target layout before adding the new view, so repeated binds never stack views.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.collection.CollectionTextDetailActivity;
import com.welbefen.kit.internal.collection.adapter.CollectionImageAdapter;
import com.welbefen.kit.internal.collection.widget.MXCommonMaskImageView;
import com.welbefen.kit.internal.common.StreamingMediaActivity;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.FileCollectionBottomDialog;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.MessageForwardDetailActivity;
import com.welbefen.kit.internal.im.bean.LocationData;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphRuby;
import com.welbefen.kit.internal.im.bean.MessageForwardDetailParams;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.LocationShowActivity;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXChatAllScreenView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Lazily created process-wide singleton; besides the shared image options it keeps only the file
 * bottom dialog most recently created by openCollectionItem.
 */
public class CollectionMessageHelper {
    /**
     * volatile is required by the double-checked locking in getInstance, so a thread that sees a
     * non-null reference also sees a fully constructed object.
     */
    private static volatile CollectionMessageHelper instance;

    /**
     * Options for attachment thumbnails; the corner radius is converted from dp, so it scales with
     * screen density.
     */
    private final RequestOptions attachOptions;
    /**
     * Replaced with a new dialog each time a file item with an online preview URL is opened while
     * downloads are enabled; only the latest one is referenced.
     */
    private FileCollectionBottomDialog bottomDialog;
    /**
     * Exposed both as a public field and through getAvatarOptions; set once in the constructor and
     * never reassigned.
     */
    public final RequestOptions avatarOptions;

    public static final String ACTION_COLLECTION_DELETE = "com.welbefen.action.collection.delete";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_LINK = "link";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_FORWARD_MESSAGE = "forward_message";
    public static final int IMAGE_LIST_LIMIT = 10;
    public static final int IMAGE_GRID_SPAN = 10;
    public static final String FORUM_PIC_PATH = "/demo_forum/pic/";

    /**
     * Stateless and static, so one instance is shared by every image grid; returning true claims
     * each gesture for the RecyclerView itself, so its child cells never receive touch events.
     */
    private static final RecyclerView.OnItemTouchListener INTERCEPT_ALL_TOUCH = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return true; //拦截所有触摸事件
        }
    };

    /**
     * Uses the system display metrics, so no Context is needed; the float result is truncated
     * toward zero, e.g. 8dp at density 2.625 gives 21.0 and then 21, and 1.5dp at density 1.5
     * gives 2.25 and then 2.
     */
    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    private CollectionMessageHelper() {
        // The avatar corner radius of 8 is passed straight through as pixels, unlike
        // attachOptions, so on dense screens avatar corners look smaller; DiskCacheStrategy.DATA
        // caches the original source data rather than the transformed image.
        avatarOptions = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.mx_default_icon_avatar)
                .placeholder(R.drawable.mx_default_icon_avatar)
                .transform(new RoundedCornersTransformation(8, 0));

        // Here the same radius goes through dpToPx first, e.g. 8dp becomes 16px at density 2.0.
        attachOptions = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.mx_default_icon_attach)
                .placeholder(R.drawable.mx_default_icon_attach)
                .transform(new RoundedCornersTransformation(dpToPx(8), 0));
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static CollectionMessageHelper getInstance() {
        if (instance == null) {
            synchronized (CollectionMessageHelper.class) {
                if (instance == null) {
                    instance = new CollectionMessageHelper();
                }
            }
        }
        return instance;
    }

    public RequestOptions getAvatarOptions() {
        return this.avatarOptions;
    }

    public RequestOptions getAttachOptions() {
        return this.attachOptions;
    }

    /**
     * 有过滤关键词时先对文本做关键词处理，再转换为 Html 文本。
     */
    public static Spanned buildHtmlText(Context context, String filter, String text) {
        // The highlighted string is used only when non-empty; with no filter, or when the
        // highlighter yields null or empty, the raw text is used instead, so the text is parsed as
        // HTML in every case.
        String highlighted;
        if (!TextUtils.isEmpty(filter)) {
            highlighted = StringUtils2.highlightFirstMatch(context, new StringBuilder(text), filter);
        } else {
            highlighted = null;
        }
        return Html.fromHtml(!TextUtils.isEmpty(highlighted) ? highlighted : text);
    }

    /**
     * Produces the preview line for one message of a combined forward; the wording comes entirely
     * from MessageContentFactory.
     */
    private String getMessageText(Context context, ConversationMessage msg) {
        return MessageContentFactory.getInstance().getPlainText(context, msg);
    }

    /**
     * Fills type-specific content first, then copies the common fields for every type; the
     * collection's graph, when present, is set last, after any convertShareGraphJson call in the
     * link branch.
     */
    public ConversationMessage convertToMessage(CollectionObject collectionObject) {
        ConversationMessage message = new ConversationMessage();
        // The title holds HTML-escaped JSON; Html.fromHtml unescapes it before parsing, and only a
        // plugin with key "mx_location" gets a body, so other plugin keys leave the body text
        // unset.
        if (TextUtils.equals(collectionObject.getMessage_type(), "plugin_message")) {
            String contents = collectionObject.getTitle();
            if (!TextUtils.isEmpty(contents)) {
                String resContents = Html.fromHtml(contents).toString();
                JSONObject json = JSON.parseObject(resContents);
                if (json != null && ((String) json.get("key")).equals("mx_location")) {
                    message.setBody_text(resContents);
                }
            }
        } else if (TextUtils.equals(collectionObject.getMessage_type(), "link") ||
                TextUtils.equals(collectionObject.getMessage_type(), "graph_message") ||
                TextUtils.equals(collectionObject.getMessage_type(), "thread")) {
            // Link, graph and thread items are carried as a ShareLink, which convertShareGraphJson
            // then turns into the message's graph form.
            ShareLink shareLink = new ShareLink();

            String sourceType = collectionObject.getSource_type();
            shareLink.setSource_type(collectionObject.getSource_type());
            shareLink.setSource_id(collectionObject.getSource_id());

            // For thread sources the title becomes a fixed localized label and the collection
            // title moves into the description; other sources copy title and description
            // unchanged.
            if (TextUtils.equals(sourceType, "thread")) {
                shareLink.setTitle(MXKit.getApp().getString(R.string.mx_share_update));
                shareLink.setDesc(collectionObject.getTitle());
            } else {
                shareLink.setTitle(collectionObject.getTitle());
                shareLink.setDesc(collectionObject.getDescription());
            }

            shareLink.setUrl(collectionObject.getUrl());
            shareLink.setThumbnail(collectionObject.getThumbnail_url());
            shareLink.setAppUrl(collectionObject.getApp_url());

            message.setShareLink(shareLink);
            message.convertShareGraphJson();
        } else if (TextUtils.equals(collectionObject.getMessage_type(), "card_message")) {
            // A card body is required; without it neither body text nor card id is set, though the
            // common fields below are still copied.
            CardMessageBody cardBody = collectionObject.getCardBody();
            if (cardBody != null) {
                message.setBody_text(collectionObject.getCardMessageInfo());
                message.setCardId(String.valueOf(cardBody.getId()));
            }
        } else {
            // Every other type, including text, file and image items, uses the collection title as
            // the body text.
            message.setBody_text(collectionObject.getTitle());
        }
        message.setMessage_id(collectionObject.getMessage_id());
        message.setMessage_type(collectionObject.getMessage_type());
        message.setUrl(collectionObject.getUrl());
        message.setApp_url(collectionObject.getApp_url());
        message.setSender_id(collectionObject.getSender_id());
        message.setCreated_at(collectionObject.getCreated_at());
        message.setFile_id(collectionObject.getFile_id());
        message.setName(collectionObject.getFile_name());
        message.setSize(collectionObject.getFile_size());
        message.setDuration(collectionObject.getDuration());
        message.setContent_type(collectionObject.getContent_type());
        message.setDownload_url(collectionObject.getDownload_url());
        message.setThumbnail_url(collectionObject.getThumbnail_url());
        message.setOwa_url(collectionObject.getOwa_url());
        // The conversation id is stored as a string; it is parsed only when non-empty, and a
        // non-numeric value throws NumberFormatException out of this method.
        String conversationId = collectionObject.getConversation_id();
        if (!TextUtils.isEmpty(conversationId)) {
            message.setConversation_id(Integer.parseInt(conversationId));
        }
        MXChatMessageGraphRuby graphRuby = collectionObject.getGraph();
        if (graphRuby != null) {
            message.setMessageGraph(graphRuby.mergeToGraph());
            message.setGraphMessageJson(graphRuby.toJson());
        }
        return message;
    }

    /**
     * Maps a localized filter label back to a type constant by comparing it with the current
     * locale's strings, so the label must come from the same resources, as getFilterTypeNames
     * does; the "all" label and any unknown label give null.
     */
    public String toMessageType(Context context, String type) {
        if (TextUtils.equals(type, context.getString(R.string.mx_collection_file))) {
            return TYPE_FILE;
        }

        if (TextUtils.equals(type, context.getString(R.string.mx_collection_image))) {
            return TYPE_IMAGE;
        }

        if (TextUtils.equals(type, context.getString(R.string.mx_collection_video))) {
            return TYPE_VIDEO;
        }

        if (TextUtils.equals(type, context.getString(R.string.mx_collection_voice))) {
            return TYPE_AUDIO;
        }

        if (TextUtils.equals(type, context.getString(R.string.mx_collection_combine_forward))) {
            return TYPE_FORWARD_MESSAGE;
        }

        if (TextUtils.equals(type, context.getString(R.string.mx_collection_link))) {
            return TYPE_LINK;
        }
        return null;
    }

    public String[] getFilterTypeNames(Context context) {
        // Index 0 is the "all" label, which toMessageType maps to null; the remaining six follow
        // the same order as the checks in toMessageType.
        String[] typeNames = {
                context.getString(R.string.mx_all),
                context.getString(R.string.mx_collection_file),
                context.getString(R.string.mx_collection_image),
                context.getString(R.string.mx_collection_video),
                context.getString(R.string.mx_collection_voice),
                context.getString(R.string.mx_collection_combine_forward),
                context.getString(R.string.mx_collection_link)
        };
        return typeNames;
    }

    /**
     * Converts one to one and keeps order; an empty list yields an empty list.
     */
    public List<ConversationMessage> convertToMessages(List<CollectionObject> collateIdList) {
        List<ConversationMessage> messageList = new ArrayList<>();
        for (int i = 0; i < collateIdList.size(); i++) {
            messageList.add(convertToMessage(collateIdList.get(i)));
        }
        return messageList;
    }

    /**
     * Four cases: tapping the playing item stops it; tapping the current but stopped item plays
     * it; tapping another item stops any playback and starts the new one. Example: item 3 playing
     * and item 5 tapped, so 3 stops and 5 plays; tapping 5 again stops it.
     */
    public void toggleVoicePlay(int position, PlayVoiceEngine mPlayVoiceEngine) {
        if (mPlayVoiceEngine == null) return;

        if (mPlayVoiceEngine.getPlayingVoicePosition() == position) {
            if (mPlayVoiceEngine.isPlaying()) {
                mPlayVoiceEngine.stopPlayVoice();
            } else {
                mPlayVoiceEngine.playVoice(position);
            }
        } else {
            if (mPlayVoiceEngine.isPlaying()) {
                mPlayVoiceEngine.stopPlayVoice();
                mPlayVoiceEngine.playVoice(position);
            } else {
                mPlayVoiceEngine.playVoice(position);
            }
        }
    }

    /**
     * Dispatches on the item's message type; a type matched by no branch does nothing. topView is
     * used only for text items and mPlayVoiceEngine only for voice items.
     */
    public void openCollectionItem(Context context, int position, CollectionObject collectionObject, PlayVoiceEngine mPlayVoiceEngine, boolean topView) {
        String msgType = collectionObject.getMessage_type();
        // Read once up front; the file branch dereferences it directly, while the graph branch
        // checks it for null first.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();

        // Text items open the detail screen with serialized params; the conversation id string is
        // fixed at -999 rather than taken from the item.
        if (TextUtils.equals(msgType, "text_message")) {
            Bundle bundle = new Bundle();
            MessageForwardDetailParams params = new MessageForwardDetailParams();
            params.message = convertToMessage(collectionObject);
            params.collectionObject = collectionObject;
            params.messageId = String.valueOf(collectionObject.getMessage_id());
            params.includeMore = true;
            params.isCollected = true;
            params.position = position;
            bundle.putSerializable("KEY_COMBINE_FORWARD_PARAMS", params);
            bundle.putString("KEY_COMBINE_FORWARD_CONVERSATION_ID", String.valueOf(-999));
            bundle.putBoolean("topView", topView);
            CollectionTextDetailActivity.start(context, bundle);
        } else if (TextUtils.equals(msgType, "file")) {
            // A file with no download URL is not opened at all, even if it has a preview URL.
            if (collectionObject.getDownload_url() == null || "".equals(collectionObject.getDownload_url())) {
                return;
            }
            // Decision order: downloads enabled with a preview URL shows the bottom dialog; a
            // preview URL alone opens it in the web view; downloads enabled alone opens or
            // downloads the file; neither shows a toast.
            boolean fileDownloadEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
            if (fileDownloadEnabled && !TextUtils.isEmpty(collectionObject.getOwa_url())) {
                bottomDialog = new FileCollectionBottomDialog(context, collectionObject, userAccount.getCurrentIdentity().getId(), 6, 1);
                if (!bottomDialog.isShowing()) {
                    bottomDialog.show();
                }
            } else if (!TextUtils.isEmpty(collectionObject.getOwa_url())) {
                // The preview URL is a path, so the server host is prefixed, e.g. host plus
                // "/owa/x".
                MXWebActivity.loadUrl(context, MXKit.getInstance().getKitConfiguration().getServerHost() + collectionObject.getOwa_url());
            } else if (fileDownloadEnabled) {
                FileViewTool fileViewTool_ = new FileViewTool(context);
                if (collectionObject.getDownload_url().startsWith("file://")) {
                    fileViewTool_.showFileByType(collectionObject.getDownload_url().replaceFirst("file://", ""), collectionObject.getContent_type(), context);
                    return;
                }
                FilePO filePO = new FilePO();
                filePO.setName(collectionObject.getFile_name());
                // created_at must be a numeric string; anything else throws NumberFormatException
                // before the download starts.
                filePO.setCreated_at(DateUtils2.formatIso8601(Long.parseLong(collectionObject.getCreated_at())));
                filePO.setDownload_url(collectionObject.getDownload_url());
                filePO.setThumbnail_url(collectionObject.getThumbnail_url());
                filePO.setSize(collectionObject.getFile_size());
                filePO.setContent_type(collectionObject.getContent_type());
                filePO.setCreator_id(collectionObject.getSender_id());
                WBSysUtils.downloadFile(context, filePO, true);
            } else {
                WBSysUtils.toast(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
            }
        } else if (TextUtils.equals(msgType, "image")) {
            ImagePreviewLauncher.showImage(context, collectionObject.getThumbnail_url(), collectionObject.getDownload_url());
        } else if (TextUtils.equals(msgType, "video")) {
            if (collectionObject.getDownload_url() == null || "".equals(collectionObject.getDownload_url())) {
                return;
            }
            String thumb_url = collectionObject.getThumbnail_url();

            if (!collectionObject.getThumbnail_url().startsWith("http://") && !collectionObject.getThumbnail_url().startsWith("https://")) {
                thumb_url = MXKit.getInstance().getKitConfiguration().getServerHost() + collectionObject.getThumbnail_url();
            }
            // The download URL is always prefixed with the server host, with no absolute-URL check
            // as there is for the thumbnail.
            StreamingMediaActivity.start(context, MXKit.getInstance().getKitConfiguration().getServerHost() + collectionObject.getDownload_url(), thumb_url);
        } else if (TextUtils.equals(msgType, "voice_file")) {
            toggleVoicePlay(position, mPlayVoiceEngine);
        } else if (TextUtils.equals(msgType, "link") || TextUtils.equals(msgType, "thread")) {
            ShareLink shareGraph = new ShareLink();
            shareGraph.setTitle(collectionObject.getTitle());
            shareGraph.setThumbnail(collectionObject.getThumbnail_url());
            shareGraph.setUrl(collectionObject.getUrl());
            shareGraph.setAppUrl(collectionObject.getApp_url());

            MXDataPlugin.MXShareLinkListener linkListener = MXDataPlugin.getInstance().getMXShareLinkListener();
            // A registered share-link listener gets the first chance; if it is absent or returns
            // false, the app-URL launcher is tried, and only if that fails and a URL exists does
            // the in-app web view open with the share graph and extra parameters taken from the
            // app URL.
            if (linkListener == null || !linkListener.onLinkClicked(context, shareGraph)) {
                NativeOperation operation = new NativeOperation();
                operation.construct(shareGraph.getAppUrl());
                if (!UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, shareGraph.getAppUrl(), shareGraph.getUrl(), true)) {

                    if (shareGraph.getUrl() != null && !"".equals(shareGraph.getUrl())) {
                        Intent linkIntent = new Intent(context, MXWebActivity.class);
                        linkIntent.putExtra("MXKIT_WEB_LAUNCH_URL", shareGraph.getUrl());
                        linkIntent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareGraph);
                        linkIntent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
                        context.startActivity(linkIntent);
                    }
                }
            }

        } else if (TextUtils.equals(msgType, "plugin_message")) {
            // The title is unescaped from HTML and parsed as JSON; only the "mx_location" key
            // leads to an action.
            String contents = collectionObject.getTitle();
            JSONObject myJSONObject = JSON.parseObject(String.valueOf(Html.fromHtml(contents)));
            String actKey = (String) myJSONObject.get("key");
            if (actKey.equals("mx_location")) {
                String values = myJSONObject.getString("data");
                JSONObject myData = JSON.parseObject(values);
                // If the "data" object is missing, the screen still opens with coordinates 0,0 and
                // null name, address and image.
                double longitude = 0;
                double latitude = 0;
                String name = null;
                String address = null;
                String base64 = null;
                if (myData != null) {
                    longitude = myData.getDoubleValue("MXLongitude");
                    latitude = myData.getDoubleValue("MXLatitude");
                    name = myData.getString("MXLocationName");
                    address = myData.getString("MXLocationAddress");
                    base64 = myData.getString("MXLocationImage");
                }

                int msgID = collectionObject.getMessage_id();
                Intent sendIntent = new Intent(context, LocationShowActivity.class);
                LocationData myDataStu = new LocationData();
                myDataStu.latitude = latitude;
                myDataStu.longitude = longitude;
                myDataStu.name = name;
                myDataStu.address = address;
                myDataStu.base64Img = base64;
                myDataStu.msgId = msgID;
                // The whole LocationData object travels under the single "intent_params" extra.
                sendIntent.putExtra("intent_params", myDataStu);
                context.startActivity(sendIntent);
            }
        } else if (TextUtils.equals(msgType, "text_message")) {
            String text = collectionObject.getTitle();
            if (!TextUtils.isEmpty(text)) {
                if (URLUtil.isValidUrl(text)) {
                    MXWebActivity.loadUrl(context, text);
                } else if (StringUtils2.isValidEmail(text)) {
                    WBSysUtils.handleSpecialTextClick(context, Uri.parse("mailto:" + text));
                } else if (StringUtils2.isChinaMobileNumber(text)) {
                    WBSysUtils.handleSpecialTextClick(context, Uri.parse("tel:" + text));
                }
            }
        } else if (TextUtils.equals(msgType, "forward_message")) {
            // The title holds the forward's JSON; stripForwardImages gets the parsed object and
            // any return value is ignored, so messageJson carries only changes made to that object
            // itself.
            JSONObject json = JSON.parseObject(collectionObject.getTitle());
            new ConversationParser().stripForwardImages(json);

            String messageJson = json.toJSONString();

            Bundle bundle = new Bundle();
            MessageForwardDetailParams params = new MessageForwardDetailParams();
            params.message = convertToMessage(collectionObject);
            params.collectionObject = collectionObject;
            params.messageId = String.valueOf(collectionObject.getMessage_id());
            params.includeMore = true;
            params.messageJson = messageJson;
            params.isCollected = true;
            params.position = position;

            // The clone gets conversation id -999, the same value passed as the conversation id
            // string below.
            ConversationMessage originMessage = params.message.clone();
            originMessage.setConversation_id(-999);
            params.originMessage = originMessage;
            bundle.putSerializable("KEY_COMBINE_FORWARD_PARAMS", params);
            bundle.putString("KEY_COMBINE_FORWARD_CONVERSATION_ID", String.valueOf(-999));
            MessageForwardDetailActivity.start(context, bundle);
        } else if ("graph_message".equals(msgType) && userAccount != null && userAccount.getCurrentIdentity() != null) { // 预览图文消息界面
            ConversationMessage message = convertToMessage(collectionObject);
            MXChatMessageGraphRuby graphRuby = collectionObject.getGraph();
            if (graphRuby != null) {
                MXChatMessageGraph graph = graphRuby.mergeToGraph();
                ChatController.getInstance().openGraphMessage(context, graph, message.getConversation_id(), null);
            }
        }
    }

    /**
     * True only for items whose source type is exactly "thread".
     */
    public boolean isThreadSource(CollectionObject collectionObject) {
        if (TextUtils.equals(collectionObject.getSource_type(), "thread")) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when the flag has never been saved.
     */
    public Boolean isMsgSendEnd(Context context) {
        SharedPreferences sp = context.getSharedPreferences("msg_state", Context.MODE_PRIVATE);
        return sp.getBoolean("msg_sendstate_end", false);
    }

    /**
     * commit writes synchronously, so the value is stored before this returns; status must not be
     * null because it is unboxed for putBoolean.
     */
    public void saveMsgSendEnd(Context context, Boolean status) {
        SharedPreferences sp = context.getSharedPreferences("msg_state", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("msg_sendstate_end", status);
        editor.commit();
    }

    /**
     * 构建聊天合并转发消息布局。
     *
     * @param context          上下文
     * @param filter           过滤关键词
     * @param cacheView        条目视图
     * @param collectionObject 收藏对象
     */
    public void bindCombineForwardView(Context context, String filter, View cacheView, CollectionObject collectionObject) {
        // An empty title returns at once, so a recycled view keeps whatever it showed before.
        if (TextUtils.isEmpty(collectionObject.getTitle())) return;
        // Any parse failure or missing view ends in the catch below, leaving the view only partly
        // bound.
        try {
            MXCommonMaskImageView ivCommonMask = cacheView.findViewById(R.id.ivCommonMask);
            View llCombineCommon = cacheView.findViewById(R.id.llCombineCommon);
            TextView tvName01 = cacheView.findViewById(R.id.tvName01);
            TextView tvContent01 = cacheView.findViewById(R.id.tvContent01);
            TextView tvName02 = cacheView.findViewById(R.id.tvName02);
            TextView tvContent02 = cacheView.findViewById(R.id.tvContent02);
            RecyclerView rvImages = cacheView.findViewById(R.id.rvImages);

            // Stage 0 means no text line is filled yet, 1 means the first line is filled, 2 means
            // both lines are filled.
            final int STAGE_NORMAL = 0;
            final int STAGE_NORMAL_2 = 1;
            final int STAGE_NORMAL_IMAGES_VIDEO = 2;

            // The second line starts hidden, so a forward with a single text message shows one
            // line.
            tvName02.setVisibility(View.GONE);
            tvContent02.setVisibility(View.GONE);

            // The title JSON is expected to hold a "forward_senders" array of id and name pairs
            // and a "body_text" array of messages.
            JSONObject messageJson = JSON.parseObject(collectionObject.getTitle());
            String bodyText = null;

            JSONArray senders = messageJson.getJSONArray("forward_senders");
            JSONArray body_text = messageJson.getJSONArray("body_text");

            // Sender names are looked up by id; an id missing from the array gives null, shown as
            // "null:".
            SparseArray<String> forwardSenders = new SparseArray<>();
            int length = senders.size();
            for (int i = 0; i < length; i++) {
                JSONObject item = senders.getJSONObject(i);
                forwardSenders.put(item.getIntValue("id"), item.getString("name"));
            }

            int stage = STAGE_NORMAL;
            ConversationMessage imageOrVideo = null;
            // Stays true only while every message seen so far is an image or video; the first text
            // message clears it.
            boolean bImageOrVideo = true;

            // Example [image, textA, textB]: the image is kept, textA fills line one, textB fills
            // line two and the loop breaks because a media item exists. Example [text, text,
            // text]: two lines filled, the third text changes nothing. Example [image, image]: the
            // flag stays true, so the grid is shown.
            for (int i = 0; i < body_text.size(); i++) {
                JSONObject item = body_text.getJSONObject(i);
                ConversationParser parser = new ConversationParser();
                ConversationMessage msg = parser.parseMessageWithReplies(item);
                String type = msg.getMessage_type();
                if (TextUtils.equals(type, TYPE_IMAGE) || TextUtils.equals(type, TYPE_VIDEO)) {
                    // 在多张视频或者图片时，取第一张
                    if (imageOrVideo == null) {
                        imageOrVideo = msg;
                    }
                    // Once both lines are filled, the first image or video is recorded and the
                    // loop stops.
                    if (stage == STAGE_NORMAL_IMAGES_VIDEO) {
                        break;
                    }
                } else {
                    if (stage == STAGE_NORMAL) {
                        tvName01.setText(forwardSenders.get(msg.getSender_id()) + ":");
                        bodyText = getMessageText(context, msg);
                        if ("folder".equals(msg.getContent_type()) && bodyText != null && bodyText.toLowerCase().endsWith(".zip")) {
                            bodyText = bodyText.substring(0, bodyText.length() - 4);
                        }
                        tvContent01.setText(EmojiUtils.parseEmoji(context, buildHtmlText(context, filter, bodyText), tvContent01.getTextSize()));
                        stage = STAGE_NORMAL_2;
                    } else if (stage == STAGE_NORMAL_2) {
                        tvName02.setVisibility(View.VISIBLE);
                        tvContent02.setVisibility(View.VISIBLE);

                        tvName02.setText(forwardSenders.get(msg.getSender_id()) + ":");
                        bodyText = getMessageText(context, msg);
                        if ("folder".equals(msg.getContent_type()) && bodyText != null && bodyText.toLowerCase().endsWith(".zip")) {
                            bodyText = bodyText.substring(0, bodyText.length() - 4);
                        }
                        tvContent02.setText(EmojiUtils.parseEmoji(context, buildHtmlText(context, filter, bodyText), tvContent02.getTextSize()));
                        if (imageOrVideo != null) {
                            bImageOrVideo = false;
                            break;
                        }
                        stage = STAGE_NORMAL_IMAGES_VIDEO;
                    }
                    bImageOrVideo = false;
                }
            }

            // The masked thumbnail appears only for mixed forwards holding at least one text and
            // one media item, marked as video when the first media item is a video.
            if (imageOrVideo != null && bImageOrVideo == false) {
                ivCommonMask.setVisibility(View.VISIBLE);
                ivCommonMask.setImage(imageOrVideo.getThumbnail_url(), TextUtils.equals(imageOrVideo.getMessage_type(), TYPE_VIDEO));
            } else {
                ivCommonMask.setVisibility(View.GONE);
            }

            // A forward made only of media shows an image grid in place of the text lines.
            if (bImageOrVideo) {
                llCombineCommon.setVisibility(View.GONE);
                rvImages.setVisibility(View.VISIBLE);
                // Intercepting every touch keeps the grid cells from handling taps. The shared
                // listener is removed before it is added, so the RecyclerView holds it only once.
                rvImages.removeOnItemTouchListener(INTERCEPT_ALL_TOUCH);
                rvImages.addOnItemTouchListener(INTERCEPT_ALL_TOUCH);
                // The grid reparses body_text directly into messages rather than going through
                // ConversationParser.
                List<ConversationMessage> messageArray = JSON.parseArray(body_text.toString(), ConversationMessage.class);
                CollectionImageAdapter adapter = new CollectionImageAdapter();
                rvImages.setAdapter(adapter);
                int size = messageArray.size();
                // A blank message pads the layout: 4 items in 3 columns become [a,b,blank,c,d],
                // two per visible row; 5 or more use 4 columns, are capped at 6, and get a blank
                // at index 3, e.g. [a,b,c,blank,d,e,f]; 1 to 3 items fit one row of 3.
                if (size == 4) {
                    setGridColumns(rvImages, 3);
                    messageArray.add(2, new ConversationMessage());
                } else if (size > 4) {
                    setGridColumns(rvImages, 4);
                    if (size > 6) {
                        messageArray = messageArray.subList(0, 6);
                    }
                    messageArray.add(3, new ConversationMessage());
                } else {
                    setGridColumns(rvImages, 3);
                }
                adapter.setNewData(messageArray);
            } else {
                llCombineCommon.setVisibility(View.VISIBLE);
                rvImages.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            //捕获异常，目前无具体处理
        }
    }

    /**
     * 设置网格布局的列数
     */
    public static void setGridColumns(RecyclerView recyclerView, int column) {
        // A null RecyclerView is ignored; otherwise a new GridLayoutManager replaces the previous
        // one on each call.
        if (recyclerView == null) return;
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), column);
        recyclerView.hasFixedSize();
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The layout is cleared before parsing, so on invalid or empty JSON it is left empty.
     */
    public void bindCardView(Context context, String text, LinearLayout layout) {
        layout.removeAllViews();
        JSONObject json = null;
        try {
            json = JSON.parseObject(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (json == null) {
            return;
        }

        View itemView = LayoutInflater.from(context).inflate(R.layout.mx_chat_plugin_card, null);
        TextView name = (TextView) itemView.findViewById(R.id.name);
        TextView phone = (TextView) itemView.findViewById(R.id.phone);
        TextView type = (TextView) itemView.findViewById(R.id.type);
        ImageView avatar = (ImageView) itemView.findViewById(R.id.avatar);
        // An empty businessCardType means a phone contact card with a fixed icon whose tap adds
        // the contact or dials; otherwise it is a business card with a loaded avatar, a hidden
        // phone number and a tap that opens the person's profile.
        if (TextUtils.isEmpty(json.getString("businessCardType"))) {
            String jsonName = json.getString("name");
            String jsonMobile = json.getString("mobile");
            name.setText(jsonName);
            phone.setText(jsonMobile);
            type.setText(context.getString(R.string.mx_chat_card_telephone));
            phone.setVisibility(View.VISIBLE);
            avatar.setVisibility(View.VISIBLE);
            avatar.setImageResource(R.drawable.mx_default_icon_card_telephone);
            // json is assigned twice above, so it is not effectively final and the anonymous
            // listener needs this final copy.
            final JSONObject cardJson = json;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WBSysUtils.addPhoneToContactOrDial(context, cardJson);
                }
            });
        } else {
            String jsonAvatar = json.getString("avatar");
            String jsonName = json.getString("name");
            String jsonMobile = json.getString("mobile");
            String personID = json.getString("personID");
            name.setText(jsonName);
            phone.setText(jsonMobile);
            type.setText(context.getString(R.string.mx_chat_card_business));
            avatar.setVisibility(View.VISIBLE);
            phone.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(jsonAvatar), avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing personID does nothing; a non-numeric one is swallowed by the
                    // catch, so the tap has no effect.
                    if (!TextUtils.isEmpty(personID)) {
                        try {
                            int personIDInt = Integer.parseInt(personID);
                            WBSysUtils.viewPersonInfo(context, personIDInt);
                        } catch (Exception e) {
                        }

                    }
                }
            });
        }
        layout.addView(itemView);
    }

    /**
     * Views are cached by message id and reused, so the filter only takes effect when the view is
     * first created; later binds show the original highlighting.
     */
    public void bindChatView(Context context, String filter, CollectionObject collectionObject, LinearLayout layout) {
        layout.removeAllViews();
        ConversationMessage msg = collectionObject.getConversationMessage();
        int msgId = msg.getMessage_id();
        View itemView = MessageCache.getInstance().get(String.valueOf(msgId));
        if (itemView == null) {
            MXChatAllScreenView chatView = new MXChatAllScreenView(context, filter, msgId, msg, 0);
            itemView = chatView;
            MessageCache.getInstance().put(String.valueOf(msgId), chatView);
        }
        // A View can have only one parent, so a cached view still attached elsewhere is detached
        // first, otherwise addView would throw IllegalStateException.
        ViewGroup p = (ViewGroup) itemView.getParent();
        if (p != null) {
            p.removeView(itemView);
        }
        layout.addView(itemView);
    }

    /**
     * Reuses the card layout with service-contact styling; parse failures are logged and leave the
     * layout empty.
     */
    public void bindServiceContactView(Context context, String text, LinearLayout layout) {
        layout.removeAllViews();
        JSONObject json = null;
        try {
            json = JSON.parseObject(text);
        } catch (Exception e) {
            MXLog.e("mxdebug", e);
        }

        if (json == null) {
            return;
        }

        View itemView = LayoutInflater.from(context).inflate(R.layout.mx_chat_plugin_card, null);
        TextView name = (TextView) itemView.findViewById(R.id.name);
        TextView phone = (TextView) itemView.findViewById(R.id.phone);
        TextView type = (TextView) itemView.findViewById(R.id.type);
        ImageView avatar = (ImageView) itemView.findViewById(R.id.avatar);
        //重置样式
        name.setVisibility(View.VISIBLE);
        phone.setVisibility(View.GONE);
        avatar.setVisibility(View.VISIBLE);
        type.setText(context.getString(R.string.mx_service_contact));
        //获取数据
        String serviceId = json.getString("id");
        String serviceName = json.getString("name");
        String serviceUrl = json.getString("avatar_url");
        //设置名称
        if (!TextUtils.isEmpty(serviceName)) {
            name.setText(serviceName);
        }
        //设置头像
        if (!TextUtils.isEmpty(serviceUrl)) {
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(serviceUrl), avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
        }
        //点击事件
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or non-numeric serviceId is logged and the info screen is not opened.
                try {
                    WBSysUtils.viewPublicInfo(context, Integer.valueOf(serviceId));
                } catch (NumberFormatException e) {
                    MXLog.e("mxdebug", e);
                }
            }
        });

        layout.addView(itemView);
    }

}
