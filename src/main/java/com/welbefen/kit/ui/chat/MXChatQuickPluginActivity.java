/*
 * Shows a conversation's quick plugins in two groups: a horizontal strip of plugins already added
 * and a vertical list of plugins not yet added. onCreate reads the conversation and the
 * group/single flag from the intent, binds the views and gives the adapter the shared not-added
 * list. It fetches plugin data only when a current user with an identity exists. A successful load
 * goes through showPluginViewOf into showPluginView, which splits the apps into the two lists and
 * then calls refreshView. A RESULT_OK from another screen reloads the data from the server and
 * fetches the list again.
 */
package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.MXChatQuickAppEditActivity;
import com.welbefen.kit.internal.im.adapter.MXChatQuickPluginNotAddAdapter;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MXChatQuickAppHelper;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.ImageUtil;
import unnamed.StringUtils2;

/**
 * Plugin picker screen. Tapping an added plugin opens it directly. A tap in the not-added list
 * reaches openPluginApp only through a message to EventHandler.
 */
public class MXChatQuickPluginActivity extends BaseActivity {

    /**
     * Plugins shown in the horizontal strip. In a group chat they are sorted by sort_num; in a
     * single chat they keep the order of the IDs stored in preferences. showPluginView clears and
     * refills this list.
     */
    private List<MXChatQuickApp> addedQuickAppList = new ArrayList<>();

    /**
     * This same instance is given to the adapter in onCreate, so it is only cleared and refilled,
     * never reassigned; otherwise the adapter would keep showing an old list.
     */
    private List<MXChatQuickApp> notAddedQuickAppList = new ArrayList<>();

    /**
     * Read from the intent extra in onCreate and passed on when a plugin or the edit screen is
     * opened.
     */
    private Conversation conversation;

    private boolean multiChat;

    /**
     * Set only in onCreate, from hasAdminAuthority, when a current identity and a conversation
     * exist. In a group chat it decides whether the edit tile and the empty-view click are
     * available.
     */
    private boolean creator = false;

    private ImageButton closeBtn;

    private TextView titleView;

    private HorizontalScrollView addPluginScrollView;

    private LinearLayout addPluginListLayout;

    private TextView addEmptyView;

    private RecyclerView notAddPluginView;

    private TextView notAddEmptyView;

    private MXChatQuickPluginNotAddAdapter notAddAdapter;

    private RequestOptions avatarDisplayImageOptions;

    private EventHandler eventHandler;

    /**
     * Linear scan that compares the given id string with String.valueOf(getId()) and returns the
     * first match. Null entries are skipped, and a null or empty list returns null. Callers use it
     * to skip duplicate ids.
     */
    private MXChatQuickApp getChatQuickAppById(List<MXChatQuickApp> appList, String id) {
        if (appList != null && !appList.isEmpty()) {

            for (int i = 0; i < appList.size(); i++) {
                MXChatQuickApp chatApp = appList.get(i);
                if (chatApp != null && TextUtils.equals(id, String.valueOf(chatApp.getId()))) {
                    return chatApp;
                }
            }

        }
        return null;
    }

    /**
     * Same scan, but an app whose isSupportPlatform is false counts as absent. A stored id that
     * points to an unsupported app therefore never reaches the single-chat strip.
     */
    private MXChatQuickApp getSingleChatQuickAppById(List<MXChatQuickApp> appList, String id) {
        if (appList != null && !appList.isEmpty()) {

            for (int i = 0; i < appList.size(); i++) {
                MXChatQuickApp chatApp = appList.get(i);
                if (chatApp != null && chatApp.isSupportPlatform() && TextUtils.equals(id, String.valueOf(chatApp.getId()))) {
                    return chatApp;
                }
            }

        }
        return null;
    }

    /**
     * Static bridge that lets EventHandler reach the private openPluginApp.
     */
    static void openPluginForActivity(MXChatQuickPluginActivity activity, MXChatQuickApp app) {
        activity.openPluginApp(app);
    }

    /**
     * Static bridge used by the load callback to reach the private showPluginView.
     */
    static void showPluginViewOf(MXChatQuickPluginActivity activity, List<MXChatQuickApp> appList) {
        activity.showPluginView(appList);
    }

    private void openPluginApp(MXChatQuickApp app) {
        ChatController.getInstance().openChatPluginApp(this, app, conversation);
    }

    /**
     * Rebuilds the strip from scratch on every call, because removeAllViews comes first, so
     * repeated loads do not duplicate items. The not-added part only toggles visibility and
     * notifies the adapter.
     */
    private void refreshView() {
        if (addedQuickAppList.isEmpty()) {
            addEmptyView.setVisibility(View.VISIBLE);
            addPluginScrollView.setVisibility(View.GONE);
        } else {
            addEmptyView.setVisibility(View.GONE);
            addPluginScrollView.setVisibility(View.VISIBLE);
            addPluginListLayout.removeAllViews();
            for (int i = 0; i < addedQuickAppList.size(); i++) {
                final MXChatQuickApp app = addedQuickAppList.get(i);
                if (app != null) {
                    View itemView = View.inflate(this, R.layout.mx_chat_quick_plugin_add_item_layout, null);
                    ImageView confPluginIconView = itemView.findViewById(R.id.quick_plugin_avatar_view);
                    TextView confPluginNameView = itemView.findViewById(R.id.quick_plugin_name_view);
                    ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(app.getMore_plugin_icon()),
                            confPluginIconView, avatarDisplayImageOptions);

                    String appName = app.getName();
                    // Names longer than four characters keep their first three plus "...". For
                    // example, "Calendar" (8 chars) shows as "Cal...", while a 4-char name such as
                    // "Docs" stays whole.
                    if (!TextUtils.isEmpty(appName) && appName.length() > 4) {
                        appName = appName.substring(0, 3).concat("...");
                    }
                    confPluginNameView.setText(appName);
                    itemView.setOnClickListener(v -> openPluginApp(app));
                    addPluginListLayout.addView(itemView);
                }
            }
            // The edit tile is appended after the apps. It always appears in a single chat, but in
            // a group chat only for the creator. It is drawn only when the strip has apps; when
            // the strip is empty, addEmptyView's click uses the same gate.
            if (!multiChat || creator) {
                View itemView = View.inflate(this, R.layout.mx_chat_quick_plugin_add_item_layout, null);
                ImageView confPluginIconView = itemView.findViewById(R.id.quick_plugin_avatar_view);
                TextView confPluginNameView = itemView.findViewById(R.id.quick_plugin_name_view);
                int themeColor = MXThemeSkinPreferenceUtil.getThemeColor(this);
                // mutate() gives this drawable its own state, so the theme tint does not spread to
                // other users of the same resource.
                Drawable drawable = getResources().getDrawable(R.drawable.mx_chat_quick_edit_icon).mutate();
                drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                confPluginIconView.setImageDrawable(drawable);
                confPluginNameView.setText(R.string.mx_common_edit);
                confPluginNameView.setTextColor(themeColor);
                itemView.setOnClickListener(v -> MXChatQuickAppEditActivity.launch(this, conversation, multiChat));
                addPluginListLayout.addView(itemView);
            }
        }
        // The adapter holds notAddedQuickAppList itself, so notifyDataSetChanged is enough to show
        // the refilled contents.
        if (notAddedQuickAppList.isEmpty()) {
            notAddEmptyView.setVisibility(View.VISIBLE);
            notAddPluginView.setVisibility(View.GONE);
        } else {
            notAddEmptyView.setVisibility(View.GONE);
            notAddPluginView.setVisibility(View.VISIBLE);
            if (notAddAdapter != null) {
                notAddAdapter.notifyDataSetChanged();
            }
        }

    }

    private void requestQuickPluginList() {
        // Errors are ignored, so after a failed load the screen keeps whatever it last showed.
        MXChatQuickAppHelper.getInstance().loadChatPluginData(this, conversation, new MXCommonCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Unchecked cast; the helper's success data is treated as a List of
                // MXChatQuickApp.
                List<MXChatQuickApp> appList = (List<MXChatQuickApp>) data;
                MXChatQuickPluginActivity.showPluginViewOf(MXChatQuickPluginActivity.this, appList);
            }

            @Override
            public void mxError(Object error) {

            }
        });
    }

    /**
     * For null or empty input, the lists are not cleared, so refreshView redraws what was there
     * before. On the first load this shows both empty views.
     */
    private void showPluginView(List<MXChatQuickApp> quickAppList) {
        if (quickAppList != null && !quickAppList.isEmpty()) {
            addedQuickAppList.clear();
            notAddedQuickAppList.clear();
            if (multiChat) {
                for (int i = 0; i < quickAppList.size(); i++) {
                    MXChatQuickApp chatApp = quickAppList.get(i);
                    if (chatApp != null && chatApp.isSupportPlatform()) {
                        // Apps whose place is "annex" go to the strip and all others go to the
                        // not-added list. In each list, only the first app with a given id is
                        // kept. Apps that fail isSupportPlatform are dropped entirely.
                        boolean isAdded = TextUtils.equals(chatApp.getPlace(), "annex");
                        if (isAdded) {
                            String id = String.valueOf(chatApp.getId());
                            if (getChatQuickAppById(addedQuickAppList, id) == null) {
                                addedQuickAppList.add(chatApp);
                            }
                        } else {
                            String id = String.valueOf(chatApp.getId());
                            if (getChatQuickAppById(notAddedQuickAppList, id) == null) {
                                notAddedQuickAppList.add(chatApp);
                            }
                        }
                    }
                }
                // Ascending by sort_num; for example, apps with 3, 1, 2 end up ordered 1, 2, 3.
                // The not-added list is not sorted and keeps the server's order.
                Collections.sort(addedQuickAppList, (o1, o2) -> {
                    if (o1 != null && o2 != null) {
                        int sort1 = o1.getSort_num();
                        int sort2 = o2.getSort_num();
                        if (sort1 > sort2) {
                            return 1;
                        } else if (sort1 < sort2) {
                            return -1;
                        } else {
                            return 0;
                        }
                    } else if (o1 == null) {
                        return -1;
                    } else if (o2 == null) {
                        return -1;
                    } else {
                        return -1;
                    }
                });
            } else {
                UserAccount crrentUser = MXCacheManager.getInstance().getCurrentUser();
                if (crrentUser != null && crrentUser.getCurrentIdentity() != null) {
                    int navigationId = crrentUser.getCurrentIdentity().getId();
                    // The stored value is a comma-separated ID string kept per identity id, and
                    // its order sets the strip order. For example, "7,3" puts app 7 before app 3.
                    // IDs with no supported match in quickAppList are ignored.
                    String operationId = MXPreferenceEngine.getInstance(this).getSingleChatQuickAppList(navigationId);
                    String[] array = operationId.split(",");
                    List<String> idList = StringUtils2.arrayToList(array);
                    List<MXChatQuickApp> addAppList = new ArrayList<>();

                    for (int i = 0; i < idList.size(); i++) {
                        String item = idList.get(i);
                        MXChatQuickApp addApp = getSingleChatQuickAppById(quickAppList, item);
                        if (addApp != null) {
                            addAppList.add(addApp);
                        }
                    }
                    addedQuickAppList.addAll(addAppList);
                    // This removes the added apps from the caller's own list, so whatever remains
                    // in it is the candidate set for the not-added list.
                    quickAppList.removeAll(addAppList);
                    for (int i = 0; i < quickAppList.size(); i++) {
                        MXChatQuickApp chatApp = quickAppList.get(i);
                        if (chatApp != null && chatApp.isSupportPlatform()) {
                            String id = String.valueOf(chatApp.getId());
                            if (getSingleChatQuickAppById(notAddedQuickAppList, id) == null) {
                                notAddedQuickAppList.add(chatApp);
                            }
                        }
                    }

                } else {
                    // With no current identity there is no preference key, so it returns without
                    // calling refreshView.
                    return;
                }
            }
            refreshView();
        } else {
            refreshView();
        }
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a closed screen alive. It is
     * created in onCreate and is given to the adapter.
     */
    static class EventHandler extends Handler {

        WeakReference<MXChatQuickPluginActivity> activityRef;

        EventHandler(MXChatQuickPluginActivity a) {
            activityRef = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MXChatQuickPluginActivity activity = activityRef.get();
            // Acts only while the activity is alive and only for what == 1, treating obj as the
            // plugin to open.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && msg.what == 1) {
                MXChatQuickApp app = (MXChatQuickApp) msg.obj;
                openPluginForActivity(activity, app);
            }
        }
    }


    /**
     * The extra keys match the ones onCreate reads. The animation extra asks for a bottom-to-top
     * entrance.
     */
    public static void start(Context context, Conversation conversation, boolean multiChat) {
        Intent intent = new Intent(context, MXChatQuickPluginActivity.class);
        intent.putExtra("conversation", conversation);
        intent.putExtra("multi_chat", multiChat);
        intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. The helper first reloads data from the server for this
        // user and conversation, and then the list is fetched again.
        if (resultCode == Activity.RESULT_OK) {
            MXChatQuickAppHelper.getInstance().addLoadDataFromServer(this,
                    conversation.getCurrent_user_id(), conversation.getConversation_id());
            requestQuickPluginList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background together with the dim layout lets the screen below
        // show through.
        this.setIsAddStatusBarPlaceHolderView(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.mx_chat_quick_plugin_dim_layout);
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        multiChat = getIntent().getBooleanExtra("multi_chat", false);
        // Plugin icons get 8dp rounded corners, the default avatar as placeholder and error image,
        // and source-data disk caching.
        avatarDisplayImageOptions = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.mx_default_icon_avatar)
                .placeholder(R.drawable.mx_default_icon_avatar)
                .transform(new RoundedCornersTransformation(WindowUtils.dip2px(this, 8.0F), 0));
        closeBtn = (ImageButton) findViewById(R.id.title_left_button);
        titleView = findViewById(R.id.tv_title);
        closeBtn.setOnClickListener(v -> MXChatQuickPluginActivity.this.finish());
        if (multiChat) {
            titleView.setText(R.string.mx_chat_quick_plugin_header_title);
        } else {
            titleView.setText(R.string.mx_single_chat_quick_plugin_header_title);
        }

        addPluginScrollView = findViewById(R.id.mx_quick_plugin_add_list);
        addPluginListLayout = findViewById(R.id.mx_quick_plugin_add_list_layout);
        addEmptyView = findViewById(R.id.mx_quick_app_add_empty_btn);
        notAddPluginView = findViewById(R.id.mx_quick_plugin_no_add_list);
        notAddEmptyView = findViewById(R.id.mx_quick_app_not_add_empty_btn);
        addEmptyView.setOnClickListener(v -> {
            // Same gate as the edit tile: always allowed in a single chat, but in a group chat
            // only for the creator.
            if (!multiChat || creator) {
                MXChatQuickAppEditActivity.launch(MXChatQuickPluginActivity.this, conversation, multiChat);
            }
        });
        notAddPluginView.setLayoutManager(new LinearLayoutManager(this));
        eventHandler = new EventHandler(this);
        // The adapter receives the very list that showPluginView refills, and it sends its taps to
        // eventHandler.
        notAddAdapter = new MXChatQuickPluginNotAddAdapter(notAddedQuickAppList);
        notAddAdapter.setHandler(eventHandler);
        notAddPluginView.setAdapter(notAddAdapter);
        UserAccount crrentUser = MXCacheManager.getInstance().getCurrentUser();
        // Without a current identity, nothing is loaded and the empty-strip text is left as the
        // layout sets it.
        if (crrentUser != null && crrentUser.getCurrentIdentity() != null) {
            crrentUser.getCurrentIdentity().getId();
            if (conversation != null) {
                // If the conversation is null, creator stays false, so group-chat editing stays
                // hidden.
                creator = conversation.hasAdminAuthority();
            }
            if (creator) {
                addEmptyView.setText(R.string.mx_chat_quick_plugin_add_empty_tip);
            } else {
                addEmptyView.setText(R.string.mx_chat_normal_quick_plugin_add_empty_tip);
            }
            requestQuickPluginList();
        }
    }

}
