package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.card.node.MXCardDataNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuMenu;
import com.welbefen.kit.internal.common.bean.im.LastCardFAQMessageInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.NoScrollGridView;
import com.welbefen.kit.internal.common.view.WrapContentHeightViewPager;
import com.welbefen.kit.internal.contact.GraphGroupConversationActivity;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationSmileyViewPagerAdapter;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPanelAdapter;
import unnamed.BackgroundScheduler;
import unnamed.CacheEngine;
import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.CloudDocHelper;
import unnamed.CloudFileDownloader;
import unnamed.ContactService;
import unnamed.ConversationMessageAdapter;
import unnamed.ConversationService;
import unnamed.DateUtils2;
import unnamed.MainScheduler;
import unnamed.MessageEncryptor;
import unnamed.MessageJsonConverter;
import unnamed.Observable3;
import unnamed.SafetyDepositBoxService;
import unnamed.SpeechRecognizeHandler;
import unnamed.XToast;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {
    private static final int SCENARIO_ID = 9994;
    private static final int MESSAGE_LIST_START_INDEX = 10;
    private AlertDialog confirmDialog;
    private TextView sceneNameView;
    private ImageView titleIconView;
    private int selectedIndex;
    private CloudFileDownloader cloudFileDownloader;
    private String pendingText;
    private PermissionRequest permissionRequest;
    protected ConversationMessageAdapter messageAdapter;
    protected Conversation conversation;
    private TextView titleView;
    private SpeechRecognizeHandler speechRecognizeHandler;
    private TextView subTitleView;
    private String lastInputText;
    private boolean graphVisible;
    private final String instanceTag;
    private Button sendButton;
    private Handler refreshHandler;
    private Handler refreshHandler2;
    private ViewStub stubView;
    private RelativeLayout bottomBar3;
    private ImageView backgroundImage;
    private TextView graphTitle;
    private TextView countView;
    private ImageView avatarImage;
    private FrameLayout emojiContainer;
    private RelativeLayout bottomLayout;
    private WrapContentHeightViewPager viewPager;
    private LinearLayout appPanelDots;
    private List<View> appPanelViews;
    private List<ImageView> appPanelDotViews;
    private boolean panelShowing;
    protected ConversationEditText inputEditText;
    protected int currentUserId;
    private ConversationService chatHelper;
    private final Object lock;
    private boolean refreshPending;
    private boolean graphClicked;
    private LinearLayout bottomTipLayout;
    private boolean keyboardShown;
    private boolean historyLoaded;
    private SafetyDepositBoxService safetyBoxService;
    private int unreadCount;
    private boolean scrolledToBottom;
    private int scrollOffset;

    class DraftSaveTask implements Runnable {

        private Editable newCs = null;

        void setNewCs(Editable cs) {
            newCs = cs;
        }

        @Override
        public void run() {
            // The field is read once into a local, so a concurrent setNewCs cannot swap the text
            // between the null check and its use. When nothing was set, the task does nothing.
            Editable cs = newCs;
            if (cs != null) {
                ConversationActivity.showHint(ConversationActivity.this, cs.toString());
            }
        }

    }

    /**
     * 检查最后一条FAQ卡片消息，不存在或已过期时重新请求
     */
    private void checkLastCardFAQ(int conversationId, int userId, String text) {
        LastCardFAQMessageInfo info = ChatDatabase.getInstance(this).getLastCardFAQMessageInfo(conversationId, userId);
        // With no stored FAQ card record for this conversation and user, a new FAQ is requested at
        // once with -1 and the given text.
        if (info == null) {
            new ConversationService().requestFAQ(-1, text, new WBViewCallBack(this));
        } else {
            // Once the record is marked used, nothing is re-requested, whatever its expiry.
            if (info.isUsed()) {
                return;
            }
            int messageId = info.getMessageInfo().getMessageId();
            ConversationMessage message = ChatDatabase.getInstance(this).getMessageById(String.valueOf(messageId), conversationId);
            // If the referenced message is gone from the local database, the check stops and no
            // request is made.
            if (message == null) {
                return;
            }
            // 以服务器时间为准的当前时间
            long now = ((Integer) MXAPI.readObj("SYNC_SERVER_TIME")).intValue() * 1000L + System.currentTimeMillis();
            String message_type = message.getMessage_type();
            // expireAt stays 0 unless a FAQ paragraph card supplies it. A value of 0 counts as
            // never expiring and never triggers a new request.
            long expireAt;
            if (TextUtils.equals(message_type, "card_message")) {
                MXCardNode node = ChatMessageUtils.parseCardNode(this, message);
                if (node instanceof ParagraphNode) {
                    MXCardDataNode dataNode = ((ParagraphNode) node).getDataNode();
                    // A paragraph card without a data node ends the whole check, not just this
                    // branch.
                    if (dataNode == null) {
                        return;
                    }
                    if (TextUtils.equals(dataNode.getSubtype(), "FAQ")) {
                        expireAt = dataNode.getExpireAt();
                    } else {
                        expireAt = 0L;
                    }
                } else {
                    expireAt = 0L;
                }
            } else {
                expireAt = 0L;
            }
            // A composite message fails the card_message test above, so expireAt is still 0 here.
            // Only a FAQ sub-card found below can set it.
            if (TextUtils.equals(message_type, "composite_message")) {
                JSONObject object;
                try {
                    object = MessageJsonConverter.getInstance().toJsonObject(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    object = null;
                }
                List<ConversationMessage> messageList = CompositeMessageBody.trans(object).getMessageList();
                if (messageList == null || messageList.isEmpty()) {
                    return;
                }
                // Each FAQ sub-card overwrites expireAt, so the last FAQ sub-card in the list
                // decides the expiry.
                for (int i = 0; i < messageList.size(); i++) {
                    ConversationMessage subMessage = messageList.get(i);
                    if (subMessage != null) {
                        MXCardNode node = ChatMessageUtils.parseCardNode(this, subMessage);
                        if (node instanceof ParagraphNode) {
                            MXCardDataNode dataNode = ((ParagraphNode) node).getDataNode();
                            // A sub-card paragraph without a data node aborts the whole check,
                            // even if an earlier sub-card already set an expiry.
                            if (dataNode == null) {
                                return;
                            }
                            if (TextUtils.equals(dataNode.getSubtype(), "FAQ")) {
                                expireAt = dataNode.getExpireAt();
                            }
                        }
                    }
                }
            }
            // A new FAQ is requested only when an expiry is known and the synced time is past it.
            // The record is then updated so the same card is not acted on again.
            if (expireAt > 0L && now > expireAt) {
                new ConversationService().requestFAQ(-1, text, new WBViewCallBack(this));
                ChatDatabase.getInstance(this).updateLastCardFAQMessageInfo(info);
            }
        }
    }

    /**
     * 加载个人信息扩展
     */
    private void loadPersonExtension(String[] member_ids) {
        // Extra person details are loaded only for a one-on-one, non-OCU conversation with exactly
        // one member id. Integer.valueOf throws NumberFormatException if that id is not numeric.
        if (!conversation.isMultiUser()) {
            if (!conversation.isOCUConversation() && null != member_ids && member_ids.length == 1) {
                // Failures are ignored on purpose, and a null result changes nothing.
                WBViewCallBack cb = new WBViewCallBack(this) {
                    @Override
                    public void failure(MXError error) {
                    }

                    @Override
                    public void success(Object data) {
                        if (null != data) {
                            ConversationActivity activity = ConversationActivity.this;
                            WBPersonExtension extension = (WBPersonExtension) data;
                            ConversationActivity.setPersonExtension(activity, extension);
                            ConversationActivity.applyPersonExtension(activity, extension);
                        }
                    }
                };
                new ContactService().loadPersonDetail(Integer.valueOf(member_ids[0]), currentUserId, cb);
            }
        }
    }

    /**
     * 检查消息是否为草稿消息，如果是则清空草稿
     */
    private void sendDraftIfNeeded(ConversationMessage message) {
        if (conversation == null) return;
        // Clearing the draft also moves update_at to now, in epoch milliseconds as a string. Both
        // fields are set before the database write so that the stored row carries them, and then
        // the settings are marked dirty.
        if (isDraftMessage(message)) {
            conversation.setDraftText("");
            MXLog.log("mxdebug", "[ConversationActivity][checkSendDraftMessage](update_at) c time {} ", DateUtils2.formatSmartDate(this, System.currentTimeMillis()));
            conversation.setUpdate_at(System.currentTimeMillis() + "");
            ChatDatabase.getInstance(this).updateConversationDraft(conversation);
            ChatSettings.getInstance().markDirty();
        }
    }

    static boolean isPanelShowing(ConversationActivity activity) {
        return activity.panelShowing;
    }

    static void setRefreshPending(ConversationActivity activity, boolean pending) {
        activity.refreshPending = pending;
    }

    static void handleOcuMenu(ConversationActivity activity, ConversationOcuMenu menu) {
        activity.showOcuMenu(menu);
    }

    /**
     * 场景群显示场景名称
     */
    private void updateSceneName() {
        // The scene name shows only when the feature is enabled, the conversation is a scene
        // group, a config exists and it is not suppressed. The title layout is refreshed in every
        // case, because the view's visibility may have changed.
        if (MXFeatureEngine.getInstance(this).isSceneGroupEnable() && ChatMessageUtils.isSceneGroup(conversation)) {
            ChatScenesConfig conv_scene_config = conversation.getConv_scene_config();
            if (conv_scene_config != null && !shouldHideSceneName()) {
                String conv_scene_template_short_name = conv_scene_config.getConv_scene_template_short_name();
                sceneNameView.setText(conv_scene_template_short_name);
                sceneNameView.setVisibility(View.VISIBLE);
            } else {
                sceneNameView.setVisibility(View.GONE);
            }
        } else {
            sceneNameView.setVisibility(View.GONE);
        }
        updateTitleLayout(sceneNameView);
    }

    /**
     * The new avatar is pushed to every holder in turn: API, person cache, conversation rows and
     * message rows. The pending entry for this user is cleared last. person must not be null.
     */
    private void updateUserAvatar(int userId, String avatarUrl, CachePerson person) {
        MXAPI.getInstance(this).updateConversationAvatar(this, userId, avatarUrl, currentUserId);
        person.setAvatar_url(avatarUrl);
        CacheEngine.getInstance(this).updatePerson(person);
        ChatDatabase.getInstance(this).updateConversationAvatar(currentUserId, userId, avatarUrl);
        ChatDatabase.getInstance(this).updateMessageAvatar(currentUserId, userId, avatarUrl);
        MXPreferenceEngine.getInstance(this).savePreferenceValue("pending_avatar_user_" + userId, "");
    }

    private void showOutBoxDialog(final String[] items, final Account[] accounts) {

        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(getString(com.welbefen.kit.R.string.mx_mail_select_out_box));
        // Both arrays go to the listener, which is handed the same items that are shown in the
        // dialog.
        builder.setItems(items, new OutBoxSelectListener(accounts, items));
        builder.show();
    }

    /**
     * 底部应用面板设置
     */
    @TargetApi(9)
    private void setupAppPanel(List<ConversationMenuInfo> menuList) {

        emojiContainer = (FrameLayout) findViewById(com.welbefen.kit.R.id.message_bottom_panel);
        bottomLayout = (RelativeLayout) findViewById(com.welbefen.kit.R.id.app_panel);
        viewPager = (WrapContentHeightViewPager) findViewById(com.welbefen.kit.R.id.app_panel_flipper);
        appPanelDots = (LinearLayout) findViewById(com.welbefen.kit.R.id.app_panel_dot);


        // This reorders menuList in place, so the caller's list changes too. An mxcall entry
        // already at index 0 is left where it is.
        boolean changePlaceSuccess = false;


        int index = 0;
        for (; index < menuList.size(); index++) {
            if (menuList.get(index).getAppInfo() != null && "mxcall".equals(menuList.get(index).getAppInfo().getApp_id())) {
                changePlaceSuccess = true;
                break;
            }
        }
        if (changePlaceSuccess && index != 0) {
            ConversationMenuInfo tsy = menuList.remove(index);// 把mxcall元素删除掉
            // add(2, …) needs at least two other entries left after the removal; otherwise it
            // throws IndexOutOfBoundsException.
            menuList.add(2, tsy);// 再添加到索引为2的位置，此时mxcall元素就排在了第3位
        }


        List<ConversationMenuInfo> appPanelAppList = null;
        List<List<ConversationMenuInfo>> groupList = new ArrayList<List<ConversationMenuInfo>>();
        // 每8个一组，遍历到最后一个元素时不满8个的也要存到groupList中
        for (int i = 0, index2 = 0; i < menuList.size(); i++) {
            if (index2 == 0) {
                appPanelAppList = new ArrayList<ConversationMenuInfo>();
            }
            if (index2 < 8 && appPanelAppList != null) {
                appPanelAppList.add(menuList.get(i));
                index2++;
            }
            // 当index2==8 或者当前i已经循环到了最后一个元素时，此时底部面板里的元素应该存到groupList中
            if (index2 == 8 || i == menuList.size() - 1 && !appPanelAppList.isEmpty()) {
                groupList.add(appPanelAppList);
                index2 = 0;
            }

        }
        // A transparent placeholder page sits at each end, so real pages occupy positions
        // 1..groupList.size(). appPanelViews ends up holding groupList.size() + 2 views.
        View view = new View(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        appPanelViews.add(view);
        for (int i = 0; i < groupList.size(); i++) {
            NoScrollGridView noScrollGridView = new NoScrollGridView(ConversationActivity.this);


            AppPanelAdapter apda = new AppPanelAdapter(this, groupList.get(i), conversation.isMultiUser());
            apda.setHandler(refreshHandler2);
            noScrollGridView.setAdapter(apda);
            noScrollGridView.setNumColumns(4);
            noScrollGridView.setHorizontalSpacing(1);
            noScrollGridView.setVerticalSpacing(1);
            noScrollGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            noScrollGridView.setCacheColorHint(Color.TRANSPARENT);
            noScrollGridView.setPadding(0, 30, 0, 0);
            noScrollGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 点击item时去掉背景
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            noScrollGridView.setLayoutParams(params);
            noScrollGridView.setGravity(Gravity.CENTER);
            appPanelViews.add(noScrollGridView);
        }
        View view1 = new View(this);
        view1.setBackgroundColor(Color.TRANSPARENT);
        appPanelViews.add(view1);

        /**
         * 点的数量
         */
        appPanelDotViews = new ArrayList<ImageView>();
        // There is one dot per view, placeholders included, so dot indexes line up with pager
        // positions. The two placeholder dots are hidden, and dot 1 starts highlighted to match
        // setCurrentItem(1) below.
        for (int i = 0; i < appPanelViews.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(com.welbefen.kit.R.drawable.mx_d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            appPanelDots.addView(imageView, layoutParams);
            if (i == 0 || i == appPanelViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (i == 1) {
                imageView.setBackgroundResource(com.welbefen.kit.R.drawable.mx_d2);
            }
            appPanelDotViews.add(imageView);

        }
        viewPager.setAdapter(new ConversationSmileyViewPagerAdapter(appPanelViews));
        // The pager starts on the first real page, not the leading placeholder.
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ConversationActivity.setMultiSelectCount(ConversationActivity.this, position);
                List views = ConversationActivity.getAppPanelViews(ConversationActivity.this);
                if (views != null && views.size() != 0) {
                    // Landing on a placeholder page bounces the pager back to the adjacent real
                    // page. The dot list and the view list have the same size, so size() - 1 is
                    // the trailing placeholder.
                    if (position == ConversationActivity.getImageViewList(ConversationActivity.this).size() - 1 || position == 0) {
                        if (position == 0) {
                            ConversationActivity.getViewPager(ConversationActivity.this).setCurrentItem(position + 1);
                            ((ImageView) ConversationActivity.getImageViewList(ConversationActivity.this).get(1)).setBackgroundResource(com.welbefen.kit.R.drawable.mx_d2);
                        } else {
                            ConversationActivity.getViewPager(ConversationActivity.this).setCurrentItem(position - 1);
                            ((ImageView) ConversationActivity.getImageViewList(ConversationActivity.this).get(position - 1)).setBackgroundResource(com.welbefen.kit.R.drawable.mx_d2);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With zero or one real page, the dots are hidden. INVISIBLE rather than GONE keeps their
        // space in the layout.
        if (groupList.isEmpty() || groupList.size() == 1) {
            // 如果只有一页，那就都不显示。
            appPanelDots.setVisibility(View.INVISIBLE);
        } else {
            appPanelDots.setVisibility(View.VISIBLE);
        }
    }

    static LinearLayout getBottomTipLayout(ConversationActivity activity) {
        return activity.bottomTipLayout;
    }

    static void setLastInputText(ConversationActivity activity, String text) {
        activity.lastInputText = text;
    }

    static void requestReload(ConversationActivity activity, WeakReference reference) {
        activity.reloadWhenReady(reference);
    }

    private void setupGraphLayout() {
        // The graph bar is set up only when a graph id is non-empty and graph info is present.
        // Otherwise the layout stays as it is.
        if (conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id())) {
            final ConversationGraph graph = conversation.getGraphInfo();
            if (graph == null) {
                return;
            }
            bottomBar3 = (RelativeLayout) findViewById(com.welbefen.kit.R.id.graph_layout);
            bottomBar3.setVisibility(View.VISIBLE);
            graphVisible = true;
            graphClicked = true;
            initAnimations();


            backgroundImage = (ImageView) findViewById(com.welbefen.kit.R.id.graph_image);
            graphTitle = (TextView) findViewById(com.welbefen.kit.R.id.graph_title);
            countView = (TextView) findViewById(com.welbefen.kit.R.id.graph_content);
            avatarImage = (ImageView) findViewById(com.welbefen.kit.R.id.graph_btn);

            // A background image is loaded only for values starting with "http"; anything else
            // hides the image view.
            if (graph.getImage() != null && !"".equals(graph.getImage()) && graph.getImage().startsWith("http")) {
                backgroundImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(graph.getImage(), backgroundImage, Constant.IMAGE_OPTIONS_RGB565_ERROR);
            } else {
                backgroundImage.setVisibility(View.GONE);
            }
            graphTitle.setText(graph.getTitle());
            countView.setText(graph.getDescription());

            // The bar is clickable only when the graph has a URL.
            if (graph.getUrl() != null && !"".equals(graph.getUrl())) {

                bottomBar3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MXDataPlugin.MXGraphClickListener listener = MXDataPlugin.getInstance().getGraphListener();
                        // A registered plugin listener gets the first chance. Returning true
                        // consumes the click, and the built-in web page opens only when there is
                        // no listener or it returns false.
                        if (listener == null || !listener.onGraphClicked(ConversationActivity.this, graph)) {
                            Intent it = new Intent(ConversationActivity.this, MXWebActivity.class);
                            it.putExtra("MXKIT_WEB_LAUNCH_URL", graph.getUrl());
                            it.putExtra("conversation_webview_title", graph.getTitle());
                            // The OCU owner is attached only for OCU conversations and only when
                            // it is non-null.
                            if (conversation.isOCUConversation()) {
                                ConversationOCUOwner owner = ConversationActivity.getOcuOwner(ConversationActivity.this);
                                if (owner != null) {
                                    it.putExtra("conversation_ocu", owner);
                                }
                            }
                            startActivity(it);
                        }
                    }
                });
            }

            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConversationActivity.this, GraphGroupConversationActivity.class);
                    intent.putExtra("intent_graph_id", graph.getId());
                    startActivity(intent);
                }
            });

        }
    }

    private void viewUserInfo(int userId, boolean isPublic) {
        if (isPublic) {
            WBSysUtils.viewPublicInfo(this, userId);
        } else {
            WBSysUtils.viewPersonInfo(this, userId);
        }
    }

    /**
     * 显示保存企信云出错信息
     */
    private boolean showSaveCloudError(MXError error, String fileId, String fileName) {
        //错误信息
        String code = error.getStatusCode();
        String message = error.getMessage();
        //申请权限所需参数
        String conversationType = conversation.isMultiUser() ? "group" : "single";
        String conversationName = conversation.getConversation_name();
        if (TextUtils.isEmpty(conversationName)) {
            conversationName = conversation.getInterlocutor_user_name();
        }
        if (TextUtils.isEmpty(conversationName)) {
            conversation.convertInterlocutor_user_name(ConversationActivity.this);
            conversationName = conversation.getInterlocutor_user_name();
        }
        final String finalConversationName = conversationName;
        // Status code 40302 swaps in the no-permission text. The apply-permission button appears
        // only for 40302 and only with a non-empty file id; any other error shows the server
        // message without a button.
        XToast.makeWithMessageType(ConversationActivity.this, TextUtils.equals("40302", code) ? getString(com.welbefen.kit.R.string.mx_conversation_save_cloud_doc_no_permission) : message, 1)
                .setFlagIconRes(com.welbefen.kit.R.drawable.mx_toast_failure_flag_icon)
                .setButtonVisibility(TextUtils.equals("40302", code) && !TextUtils.isEmpty(fileId) ? View.VISIBLE : View.GONE)
                .setButtonText(getString(com.welbefen.kit.R.string.mx_conversation_save_cloud_error_permission))
                .setButtonColor(MXThemeSkinPreferenceUtil.getThemeColor(ConversationActivity.this))
                .setOnClickListener(new XToast.OnClickListener() {
                    @Override
                    public void onClick2(XToast toast) {
                        String launchedUrl = "launchApp://" + CloudDocHelper.getInstance().getDocAppId() + "/#/apply-for-permission";
                        NativeOperation operation = new NativeOperation();
                        operation.getExtParamMap().put("file_id", fileId);
                        operation.getExtParamMap().put("file_name", fileName);
                        operation.getExtParamMap().put("conversation_name", finalConversationName);
                        operation.getExtParamMap().put("conversation_type", conversationType);
                        operation.getExtParamMap().put("is_preview", "false");
                        operation.getExtParamMap().put("is_show_refresh_btn", "false");
                        operation.construct(launchedUrl);
                        operation.setScenarioId(ConversationActivity.getScenarioId(ConversationActivity.this));
                        UrlAppLaunchHelper.getInstance().launchAnyUrl(ConversationActivity.this, operation, launchedUrl, null, false);
                    }
                }).show();
        // This always returns false, whichever message is shown.
        return false;
    }

    /**
     * 检查会话消息前缀，如果是#号开头。
     */
    private void updateTopicHint() {

        // Topic colouring applies only to non-OCU group chats, when the text starts with "#" but
        // not "# ", is longer than one character, and the chat is not secret. For example, "#abc"
        // gets the topic colour, while "#", "# abc" and "abc" stay black.
        if (!conversation.isOCUConversation() && conversation.isMultiUser() && inputEditText.getText().toString().startsWith("#")) {
            if (!inputEditText.getText().toString().startsWith("# ")) {
                if (inputEditText.getText().toString().length() > 1) {
                    if (!conversation.isSecretChat()) {
                        inputEditText.setTextColor(getResources().getColor(com.welbefen.kit.R.color.mx_conversation_topic_color));
                        if (MXSharePreferenceEngine.isConversationTopicQuickHintShow(this)) {
                            // The explanation dialog is not stacked while one is already showing.
                            // It keeps appearing on later input until the user confirms with OK,
                            // which turns the hint off.
                            if (confirmDialog == null || (confirmDialog != null && !confirmDialog.isShowing())) {

                                MXDialog.Builder builder = new MXDialog.Builder(this);
                                builder.setTitle(getResources().getString(com.welbefen.kit.R.string.mx_conversation_topic_quick_desc_title));
                                builder.setMessage(getResources().getString(com.welbefen.kit.R.string.mx_conversation_topic_quick_desc_content));
                                builder.setPositiveButton(com.welbefen.kit.R.string.mx_ok, new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        MXSharePreferenceEngine.setConversationTopicQuickHintInvisible(ConversationActivity.this);
                                        dialog.dismiss();
                                    }
                                });
                                confirmDialog = builder.create();
                                // The dialog cannot be cancelled, so it closes only through OK,
                                // which is the only path that turns the hint off.
                                confirmDialog.setCancelable(false);
                                confirmDialog.show();
                            }
                        }
                    } else {
                        inputEditText.setTextColor(getResources().getColor(com.welbefen.kit.R.color.mx_black));
                    }
                } else {
                    inputEditText.setTextColor(getResources().getColor(com.welbefen.kit.R.color.mx_black));
                }
            } else {
                inputEditText.setTextColor(getResources().getColor(com.welbefen.kit.R.color.mx_black));
            }
        } else {
            inputEditText.setTextColor(getResources().getColor(com.welbefen.kit.R.color.mx_black));
        }

    }

    /**
     * 后台线程处理消息列表，主线程回调结果
     */
    @SuppressLint("CheckResult")
    private void loadMessagesInBackground(String text) {
        // The adapter's list is captured at call time. It is collected on an IO thread and applied
        // on the main thread with that same list reference. The subscription is not kept, so it is
        // never disposed here.
        List list = messageAdapter.getMessages();
        ConversationActivity activity = this;
        Observable3.create(emitter -> activity.collectMessages(list, emitter))
                .subscribeOn(BackgroundScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(result -> activity.applyLoadedMessages(list, text, result));
    }

    static Button getSendButton(ConversationActivity activity) {
        return activity.sendButton;
    }

    static void setScrollOffset(ConversationActivity activity, int offset) {
        activity.scrollOffset = offset;
    }

    static void dispatchMessagesLoaded(ConversationActivity activity, List list, String text) {
        activity.onMessagesLoaded(list, text);
    }

    private void saveToSafetyDepositBox(ConversationMessage message) {
        MXLog.log("mxdebug", "[ConversationActivity][saveToSafetyDepositBox] save conversation message to deposit box");
        // A single message is wrapped in a list because the encryptor takes a list. The success
        // toast appears only after the save callback succeeds, and failures go to the default
        // handling.
        List<ConversationMessage> list = new ArrayList<>();
        list.add(message);
        String encrypted = MessageEncryptor.getInstance().encryptMessages(this, list);
        MXLog.log("mxdebug", "[ConversationActivity][saveToSafetyDepositBox] encrypt message is {} ", encrypted);
        safetyBoxService.save(encrypted, new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                Context context = ConversationActivity.this;
                WBSysUtils.toast(context,
                        context.getResources().getString(com.welbefen.kit.R.string.mx_conversation_save_to_safety_deposit_box), 0);
            }
        });
    }
}
