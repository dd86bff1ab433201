/*
 * Runs the circle message feed screen: a pull-to-refresh list of group messages under a toolbar
 * header whose colour fades with scrolling, plus a user banner, a group switch popup and a banner
 * background changer. The list is seeded from a cache keyed by identity and group, or fetched
 * fresh. It is then kept current by onRefresh, which merges new messages into the adapter or
 * replaces them, and by onLoadMore, which appends older pages; the list is written back to the
 * cache after changes. CircleManager holds the shared state: current group, query type, popup and
 * host listeners. Broadcasts, activity results and GroupHandler change that state and then reload
 * through initMessageList or the refresh helpers. After each fetch, messages from groups that are
 * neither joined nor public are filtered out, except in topic mode, which is on only when
 * isConversationTopics returns true.
 */
package com.welbefen.kit.ui.circle;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CirclePopCenter;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserGroupCategory;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadStatusPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.common.view.dialog.DeleteBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.MessageOptionBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.ShareBottomDialog;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.DoubleClickListener;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXToolBar;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.refresh.SwipeToLoadLayout;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import unnamed.CircleMessageAdapter;
import unnamed.CircleMessageApi;
import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.DateUtils2;
import unnamed.FileOperationPopup;
import unnamed.FileUploader2;
import unnamed.FileUtils2;
import unnamed.GroupService;
import unnamed.HttpLogger;
import unnamed.MessageActionClickListener;
import unnamed.MessageActionListener;
import unnamed.MessageShareHelper;
import unnamed.MotionListener;
import unnamed.PreferenceHelper;
import unnamed.StatusBarUtils;
import unnamed.TakeResult;
import unnamed.UploadChunker;
import unnamed.FileCollector;
import unnamed.UserService;

public class MXCircleActivity extends TakePhotoActivity implements SwipeToLoadLayout.OnRefreshListener, MessageActionListener, SwipeToLoadLayout.OnLoadMoreListener {

    private static final String TAG = "MXCircleActivity";
    /**
     * Request code for the single-image gallery pick; its result starts a square crop, whose own
     * result comes back as request code 6709.
     */
    private final static int REQUEST_CODE_IMAGE_PIC = 14;
    /**
     * Result of the create-group screen; onActivityResult creates the group from the returned name
     * and the chosen contacts.
     */
    public static final int REQUEST_NEW_GROUP_CODE = 10001;
    /**
     * Result of the group settings flow; when need_reload is set, the group is removed from the
     * cached identity and the feed reloads.
     */
    public static final int REQUEST_CHANGE_GROUP_CODE = 10002;
    /**
     * Handled like request codes 0 to 3: the returned data is applied to the shown list through
     * WBSysUtils.messageChange.
     */
    public static final int REQUEST_POST_ERROR = 10003;
    /**
     * Camera permission request code; onRequestPermissionsResult calls takePicture again when it
     * is granted.
     */
    public static final int REQUEST_CODE_CAMERA = 2003;
    /**
     * Pull gesture state written in onMove and read by onRelease and executeResetAnimation, so the
     * return animations start from where the finger stopped.
     */
    private int lastListViewTranslationY;
    private int lastRotation;
    private int lastTranslationY;
    /**
     * Pull distance at which the roll indicator is fully out: toolbar height plus the indicator's
     * own height, set once both are laid out.
     */
    private int maxRollTranslationY;
    private ListView listView;
    private CircleMessageAdapter adapter;
    private CircleHeaderView mCircleHeaderView;
    private CircleManager circleManager;
    private MessageOptionBottomDialog optionPopMenu;
    private DeleteBottomDialog popMenu;
    private CircleMessageApi messageService;
    private UserAccount currentUserInfo;
    /**
     * Span in pixels over which the header colour fades; the 200 default is replaced by toolbar
     * height minus status bar height after layout.
     */
    private int mScrollDistance = 200;
    private ShareBottomDialog sharePopMenu;
    private File targetFile;
    /**
     * Adapter size captured when load-more starts; the older page is inserted at this index.
     */
    private int currentSize = 0;
    /**
     * Message id of the last row, sent as the paging cursor by onLoadMore; -1 means no cursor.
     */
    private int older_than = -1;
    /**
     * Network id of the identity the feed was loaded for; onResume compares it with the cached
     * user to detect a network switch.
     */
    private int currentNetId = 0;
    /**
     * The one row currently flagged as the newest-unread marker, kept so the flag can be cleared
     * before another screen's result changes the list.
     */
    private MessagePO markNewMessage = null;
    /**
     * Time of the last handled configuration change; changes within one second of it are ignored.
     */
    private long lastTimeClick = 0l;
    private MXToolBar mToolBar;
    private SwipeToLoadLayout swipeLayout;
    private CircleManager.OnHeaderColorChangedListener mColorChangedListener;
    private ImageView rollView;
    /**
     * Page size for first loads and refreshes. It is also a threshold: cacheMessageList keeps at
     * most defaultLimit + 1 rows, and a refresh returning fewer than this many messages is merged
     * instead of replacing the list.
     */
    private int defaultLimit = 20;
    /**
     * Page size for onLoadMore.
     */
    private int loadmoreLimit = 10;
    /**
     * Personal dynamic conversation, written on a background thread by handleLatestMessage and
     * passed along when the latest-message area is tapped.
     */
    private Conversation mDynamicConversation;
    /**
     * Reacts to the actions registered in onCreate; every branch works on the current adapter and
     * CircleManager state.
     */
    private final BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Force refresh: jump to the top and refresh without the roll animation.
            if ("com.welbefen.forcerefresh".equals(intent.getAction())) {
                listView.setSelection(0);
                onRefresh();
            } else if ("com.welbefen.refreshhome".equals(intent.getAction())) {
                // While a switch group is pending in CircleManager nothing is done; otherwise the
                // feed refreshes with the roll animation.
                if (circleManager != null && circleManager.getSwitchGroup() != null) {
                } else {
                    forceRefreshWithAnimation();
                }
            } else if ("com.welbefen.refreshUserInfo".equals(intent.getAction())) {
                // User data changed: reload the cached user, close the group popup and rebuild the
                // banner and popup from the new data.
                currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
                CirclePopCenter circlePopCenter = circleManager.getCirclePopCenter();
                if (circlePopCenter != null && circlePopCenter.isShowing()) {
                    circlePopCenter.dismiss();
                }
                handleUserInfo();
                initMePop();
                if (circleManager.isAllGroupSelected()) {
                    refreshCurrentMessages();
                } else {
                    // A specific group is selected, so it stays only if the user still belongs to
                    // it.
                    List<String> joined_groups = currentUserInfo.getCurrentIdentity().getJoined_groups();
                    GroupPO currentGroup = circleManager.ensureCurrentGroup();
                    if (joined_groups != null && !joined_groups.isEmpty() && joined_groups.contains(String.valueOf(currentGroup.getId()))) {
                        refreshCurrentMessages();
                        // Swaps in the cached copy of the group with the same id, so the current
                        // group carries the refreshed data.
                        GroupPO group = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(currentGroup.getId()));
                        if (group != null) {
                            circleManager.changeCurrentGroup(group);
                        }
                    } else {
                        // Public groups stay readable without membership.
                        if (currentGroup.isPublic_group()) {
                            refreshCurrentMessages();
                            return;
                        }
                        // Membership of a private group was lost: empty the list, stop both swipe
                        // states, turn load-more off, hide the empty view and show circle_delete.
                        adapter.clearMessages();
                        adapter.notifyDataSetChanged();
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setLoadingMore(false);
                        swipeLayout.setLoadMoreEnabled(false);
                        if (mCircleHeaderView != null) {
                            mCircleHeaderView.showEmptyView(false);
                        }
                        circle_delete.setVisibility(View.VISIBLE);
                    }
                }
            } else if ("com.welbefen.kit.dispatch.unread".equals(intent.getAction())) {
                // Unread counts changed, so the banner's latest-message badge is reloaded.
                handleLatestMessage();
            } else if ("com.welbefen.action.CIRCLE_PART_REFRESH".equals(intent.getAction())) {
                // Forwards a result delivered by broadcast into onActivityResult; missing codes
                // become -1, which matches none of its branches.
                onActivityResult(intent.getIntExtra("request_code", -1), intent.getIntExtra("result_code", -1),
                        intent.getParcelableExtra("result_data"));
            }
        }
    };

    /**
     * Snapshots the adapter's rows into a new list under the cache key and writes it on the global
     * single-thread pool; since the rows are copied into a new list, later adds and removes on the
     * adapter do not change what is written. With more than defaultLimit rows only the first
     * defaultLimit + 1 are kept: 35 rows with a limit of 20 cache rows 0 to 20, 21 in all.
     */
    private void cacheMessageList(int userId) {
        String cacheKey = getCacheKey(userId);
        final List<MessagePO> messagePOList;
        if (adapter.getCount() > defaultLimit) {
            messagePOList = new ArrayList<>(adapter.getMessages().subList(0, defaultLimit + 1));
        } else {
            messagePOList = new ArrayList<>(adapter.getMessages());
        }
        ThreadPoolManager.getGlobalSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                MXCacheManager.getInstance().cacheMessageList(cacheKey, messagePOList);
            }
        });
    }

    /**
     * Replaces targetFile with a new timestamp-named .jpg under the kit cache root, deleting the
     * previous file first. When external storage is not mounted it returns early and targetFile
     * keeps its old value. A failed createNewFile is only printed; the File object is still
     * assigned and its path still used by callers.
     */
    public void checkTargetFile() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (targetFile != null) {
            targetFile.delete();
        }
        targetFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(), "" + System.currentTimeMillis() + ".jpg");
        try {
            targetFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the status bar mode from the header text colour: translucent, passing false, when the
     * theme title bar style is 1 or the colour is -1, which is Color.WHITE as an int; any other
     * colour passes true. The parent activity gets the same mode when this one is hosted inside
     * another, and topic mode skips all of it.
     */
    private void changeStatusBarMode(int headerTextIconColor) {
        boolean isTranslucentStatus = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this) == 1 || headerTextIconColor == -1;
        if (!isTranslucentStatus) {
            if (!isConversationTopics()) {
                if (getParent() != null) {
                    MXStatusBarUtils.setStatusBarMode(getParent(), true);
                }
                MXStatusBarUtils.setStatusBarMode(MXCircleActivity.this, true);
            }
        } else {
            if (!isConversationTopics()) {
                if (getParent() != null) {
                    MXStatusBarUtils.setStatusBarMode(getParent(), false);
                }
                MXStatusBarUtils.setStatusBarMode(MXCircleActivity.this, false);
            }
        }
    }

    /**
     * Uses a preference stored under the cache key itself as a once-only flag: while its value is
     * null or "false", the cached list for that key is removed and the flag set to "true", so
     * later calls keep the cache. onCreate calls it before initMessageList.
     */
    private void clearCachedMessages(int userId) {
        String cacheKey = getCacheKey(userId);
        MXPreferenceEngine preferenceEngine = MXPreferenceEngine.getInstance(this);
        String currentNetworkFirstLogin = preferenceEngine.readPreferenceValue(cacheKey);
        if (currentNetworkFirstLogin == null || "false".equals(currentNetworkFirstLogin)) {
            MXCacheManager.getInstance().removeCachedMessageList(cacheKey);
            preferenceEngine.savePreferenceValue(cacheKey, "true");
        }
    }

    /**
     * Animates the roll indicator back up over 500 ms from where the pull left it, starting no
     * lower than maxRollTranslationY; it stays visible only when the pull reached that limit. The
     * list slides back over 200 ms unless a refresh is running, in which case it keeps its offset.
     */
    private void executeResetAnimation() {
        int translationY = lastTranslationY;
        if (lastTranslationY >= maxRollTranslationY) {
            rollView.setVisibility(View.VISIBLE);
            translationY = maxRollTranslationY;
        } else {
            rollView.setVisibility(View.GONE);
        }
        // translationY 往上是负数，往下是正数
        ObjectAnimator.ofFloat(rollView, "translationY", translationY, 0f).setDuration(500).start();
        if (!swipeLayout.isRefreshing())
            ObjectAnimator.ofFloat(listView, "translationY", lastListViewTranslationY, 0f).setDuration(200).start();
    }

    /**
     * Does nothing in topic mode. Jumps to the top and turns load-more off before refreshing;
     * onLoad turns it back on once the refreshed list has rows.
     */
    private void forceRefreshWithAnimation() {
        if (isConversationTopics()) {
            return;
        }
        listView.setSelection(0);
        swipeLayout.setLoadMoreEnabled(false);
        onRefresh();
        userTriggerRefreshAnimation();
    }

    /**
     * Builds the cache key from the identity id and either the conversation id in topic mode or
     * the current group id: identity 42 in group 7 gives "42group7", in conversation 3 gives
     * "42topic3". clearCachedMessages also uses it as a preference key.
     */
    @NonNull
    private String getCacheKey(int userId) {
        String cacheKey;
        if (isConversationTopics()) {
            cacheKey = userId + "topic" + getConversationId();
        } else {
            cacheKey = userId + "group" + circleManager.ensureCurrentGroup().getId();
        }
        return cacheKey;
    }

    /**
     * 调整头部颜色
     */
    private void handleHeaderColor(int headColor, int headerTextIconColor, boolean isCollapsed) {
        // While the group popup is showing, the passed colours are overridden by the theme's
        // group-3 and group-1 colours. The toolbar background always takes the resulting colour;
        // the status bar mode changes only when isCollapsed is true, and the host's colour
        // listener, if set, receives both final colours.
        PopupWindow popupWindow = circleManager.getCirclePopCenter();
        if (popupWindow != null && popupWindow.isShowing()) {
            headColor = ThemeUtils.getThemeGroupColorInteger(MXCircleActivity.this, "group-3");
            headerTextIconColor = ThemeUtils.getThemeGroupColorInteger(MXCircleActivity.this, "group-1");
        }
        mToolBar.setBackgroundColor(headColor);
        if (isCollapsed) {
            changeStatusBarMode(headerTextIconColor);
        }
        if (mColorChangedListener != null) {
            mColorChangedListener.onColorChanged(headColor, headerTextIconColor);
        }
    }

    /**
     * Skipped in topic mode. Runs on the global pool: with no conversation or no unread messages
     * the badge is reset. With unread messages the most recent stored message is read, and if it
     * has articles its first article's picture is shown with the unread count. Header updates are
     * posted through runOnUiThread because this body runs off the main thread; a recent message
     * without articles leaves the badge as it was.
     */
    private void handleLatestMessage() {
        if (isConversationTopics()) {
            return;
        }
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                mDynamicConversation = MXUIEngine.getInstance().getChatManager().getPersonalDynamicConversation(MXCircleActivity.this);
                if (mDynamicConversation == null) {
                    resetLastMessage();
                    return;
                }
                int unreadCount = mDynamicConversation.getUnread_messages_count();
                if (unreadCount > 0) {
                    // 有新消息
                    ChatDatabase chatDatabase = ChatDatabase.getInstance(MXCircleActivity.this);
                    // Asks for a single recent message; any result size other than 1 leaves the
                    // badge unchanged.
                    List<ConversationMessage> messageList = chatDatabase.listRecentMessages(mDynamicConversation.getConversation_id(), mDynamicConversation.getCurrent_user_id(), 1, true);
                    if (messageList.size() == 1) {
                        ConversationMessage message = messageList.get(0);
                        if (message != null && message.getArticleList() != null && !message.getArticleList().isEmpty()) {
                            String pictureUrl = message.getArticleList().get(0).getPic_url();
                            updateLastMessage(pictureUrl, unreadCount);
                        }
                    }
                } else {
                    // 没有新消息
                    resetLastMessage();
                }
            }
        });
    }

    /**
     * Turns the chosen contacts into a comma-separated id list for createGroup. When exactly two
     * people were chosen and one of them is the current identity, that entry is removed from the
     * passed list itself, so ids 5 and 42 chosen by identity 42 give "5". With three or more
     * people all are kept. Returns null for a null or empty list.
     */
    private String handleNewGroupUsers(List<WBPersonPO> personPOList) {
        if (personPOList == null || personPOList.isEmpty()) {
            return null;
        }
        if (personPOList.size() == 2) {
            if (personPOList.get(0).getId() == currentUserInfo.getCurrentIdentity().getId()) {
                personPOList.remove(0);
            } else if (personPOList.get(1).getId() == currentUserInfo.getCurrentIdentity().getId()) {
                personPOList.remove(1);
            }
        }
        StringBuffer sb = new StringBuffer();
        for (WBPersonPO personPO : personPOList) {
            sb.append(personPO.getId());
            sb.append(",");
        }
        String members = sb.toString();
        // Drops the trailing comma: "5,9," becomes "5,9".
        if (members.indexOf(",") != -1) {
            members = members.substring(0, members.length() - 1);
        }
        return members;
    }

    /**
     * Removes the group id, as a string, from the identity's joined groups, displayed groups and
     * every display category, then stores the identity back under its network id and caches the
     * whole user, so later membership checks no longer see the group.
     */
    private void handleRemoveGroup(int groupId) {
        UserIdentity userIdentity = currentUserInfo.getCurrentIdentity();
        List<UserGroupCategory> categoryList = userIdentity.getDisplayGroupCategories();
        List<String> joinedGroups = userIdentity.getJoined_groups();
        joinedGroups.remove(String.valueOf(groupId));
        List<String> displayGroups = userIdentity.getDisplayGroups();
        displayGroups.remove(String.valueOf(groupId));
        if (categoryList != null && !categoryList.isEmpty()) {
            for (UserGroupCategory category : categoryList) {
                category.getGroups().remove(String.valueOf(groupId));
            }
            userIdentity.setDisplayGroupCategories(categoryList);
        }
        currentUserInfo.getIdentityMap().put(String.valueOf(userIdentity.getNetwork_id()), userIdentity);
        MXCacheManager.getInstance().cacheUser(currentUserInfo);
    }

    /**
     * Skipped in topic mode, which has no banner. Fills the banner with name, avatar, ornament and
     * background image from the cached current identity; nothing changes when the user or identity
     * is missing.
     */
    private void handleUserInfo() {
        if (isConversationTopics()) {
            return;
        }
        if (MXCacheManager.getInstance().getCurrentUser() != null && MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() != null) {
            UserIdentity curIdentity = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity();
            String userName = curIdentity.getName();
            String userImageUrl = curIdentity.getAvatar_url();
            String userBadge = curIdentity.getOrnament_url();
            String bgImageUrl = curIdentity.getWorkcircle_background_url();
            mCircleHeaderView.updateUserInfo(userName, userImageUrl, userBadge, bgImageUrl);
        }
    }

    /**
     * Creates the banner header, fills it, wires its three click actions and then loads the
     * latest-message badge; onCreate calls it before adding the banner to the list.
     */
    private void initCircleHeaderView() {
        mCircleHeaderView = new CircleHeaderView(this);
        handleUserInfo();
        mCircleHeaderView.setCallback(new CircleHeaderView.OnHeaderActionCallback() {

            @Override
            public void onAvatarClick(View v) {
                // Opens the personal circle page for the current identity with its id, background,
                // name, avatar and ornament.
                UserIdentity curIdentity = currentUserInfo.getCurrentIdentity();
                if (curIdentity == null) {
                    return;
                }
                Intent intent = new Intent(MXCircleActivity.this, PersonalCircleUI.class);
                intent.putExtra("person_id", curIdentity.getId());
                intent.putExtra("circle_bg_url", curIdentity.getWorkcircle_background_url());
                intent.putExtra("username", curIdentity.getName());
                intent.putExtra("avatar_url", curIdentity.getAvatar_url());
                intent.putExtra("mx_ornament_url", curIdentity.getOrnament_url());
                startActivity(intent);
            }

            @Override
            public void onBackgroundClick(View v) {
                // Offers album or camera for a new banner background. selectFromAlbum records the
                // choice, so a cancelled crop can reopen the album in onActivityResult.
                new MXDialog.Builder(MXCircleActivity.this)
                        .setTitle(R.string.mx_circle_change_bg)
                        .setItems(R.array.mx_circle_dialog_items,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int pos) {
                                        // pos 为所选项的位置
                                        switch (pos) {
                                            // Item 0 is the album; any other item uses the camera.
                                            case 0:
                                                selectFromAlbum = true;
                                                selectImageFromAlbum();
                                                break;
                                            default:
                                                selectFromAlbum = false;
                                                takePicture();
                                                break;
                                        }
                                        dialog.dismiss();
                                    }
                                }).show();
            }

            @Override
            public void onLatestMessageClick(View v) {
                // WBSysUtils.handleUnreadMessage works on the intent before it is sent;
                // mDynamicConversation is whatever handleLatestMessage last read, possibly null.
                Intent intent = new Intent(MXCircleActivity.this, PersonalDynamicUI.class);
                WBSysUtils.handleUnreadMessage(MXCircleActivity.this, mDynamicConversation, intent);
                intent.putExtra("conversation_object", mDynamicConversation);
                startActivity(intent);
            }
        });
        handleLatestMessage();
    }

    /**
     * Loads the feed for the given identity id. A cached list for the current key is shown at once
     * and then updated through onRefresh. Without one the list is cleared and, when online, the
     * first page of defaultLimit messages is fetched with every cursor at -1. Offline with no
     * cache, onLoad shows the empty view.
     */
    private void initMessageList(final int userId) {
        String cacheKey = getCacheKey(userId);
        List<MessagePO> cachedMessages = MXCacheManager.getInstance().cachedMessageList(cacheKey);
        // Load-more stays off until onLoad has seen the result.
        swipeLayout.setLoadMoreEnabled(false);
        if (cachedMessages != null && cachedMessages.size() > 0) {
            circle_delete.setVisibility(View.GONE);
            if (mCircleHeaderView != null) {
                mCircleHeaderView.showEmptyView(false);
            }
            adapter.replaceMessages(cachedMessages);
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
            onRefresh();
        } else {
            adapter.clearMessages();
            adapter.notifyDataSetChanged();
            if (!WBSysUtils.isNetworkConnected(this)) {
                onLoad();
                return;
            }
            int refId;
            if (isConversationTopics()) {
                refId = getConversationId();
            } else {
                refId = circleManager.ensureCurrentGroup().getId();
            }
            messageService.fetchMessages(isConversationTopics(), circleManager.getCurrentMessageQueryType(), refId, -1, -1, -1, -1, null, null, defaultLimit, disableShowAllReply, new WBViewCallBack(
                    this) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    swipeLayout.setRefreshing(false);
                }

                @Override
                public void success(Object res) {
                    swipeLayout.setRefreshing(false);
                    // A reply for an identity other than the one that asked is dropped, so an
                    // earlier identity's messages do not land in this list.
                    if (currentUserInfo.getCurrentIdentity().getId() != userId) {
                        return;
                    }
                    // A full replace means no row carries the newest marker.
                    markNewMessage = null;
                    ArrayList<MessagePO> messageItemPOList = (ArrayList<MessagePO>) res;
                    adapter.replaceMessages(messageItemPOList);
                    List<String> joined_groups = currentUserInfo.getCurrentIdentity().getJoined_groups();
                    List<MessagePO> removeList = new ArrayList<MessagePO>();
                    // Keeps rows without a group, from joined groups or from public groups; the
                    // rest are collected, and removed only outside topic mode.
                    for (MessagePO messagePO : adapter.getMessages()) {
                        if (messagePO.getGroupPO() == null) {
                            continue;
                        }
                        if (joined_groups.contains(String.valueOf(messagePO.getGroupPO().getId())) || messagePO.getGroupPO().isPublic_group()) {
                            messagePO.setNewsMarkItem(false);
                        } else {
                            removeList.add(messagePO);
                        }
                    }
                    if (!isConversationTopics()) {
                        adapter.removeMessages(removeList);
                    }
                    adapter.sortMessagesNaturally();
                    // The cache is written first; the redraw and scroll are posted to the main
                    // thread with runOnUiThread.
                    cacheMessageList(userId);
                    MXCircleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            listView.setSelection(0);
                            onLoad();
                        }
                    });
                    // A loaded feed counts as read, so the total unread mark is cleared.
                    clearUnreadMessageCount();
                }
            });
        }
    }

    /**
     * Returns true when all groups are selected, the current group is public, or its id is among
     * the joined groups. Otherwise it has a side effect: CircleManager is reset to the
     * my-attention query with a new default group, and false is returned. Callers depend on that
     * reset, so it is not a pure check.
     */
    private boolean isCurrentGroupJoined() {
        List<String> joined_groups = currentUserInfo.getCurrentIdentity().getJoined_groups();
        if (circleManager.isAllGroupSelected()) {
            return true;
        }
        // 判断是否有权限
        GroupPO currentGroup = circleManager.ensureCurrentGroup();
        if (currentGroup.isPublic_group()) {
            return true;
        }
        if (joined_groups != null && !joined_groups.isEmpty() && joined_groups.contains(String.valueOf(currentGroup.getId()))) {
            return true;
        }
        circleManager.changeMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION);
        GroupPO group = circleManager.createDefaultGroup();
        circleManager.changeCurrentGroup(group);
        return false;
    }

    /**
     * Decides whether a refresh result overlaps the list already shown. Among incoming rows whose
     * group the user may see, it finds the smallest thread id, then reports whether any current
     * row has that thread id. Example: visible incoming threads 58, 55 and 52, with 52 already
     * listed, give true. With no visible incoming row the minimum stays Integer.MAX_VALUE, and
     * only a row with that id would match.
     */
    private boolean isNewMsgExistsInOldMsgs(ArrayList<MessagePO> messagePOList, List<String> joined_groups) {
        int minThreadId = Integer.MAX_VALUE;
        for (MessagePO messagePO : messagePOList) {
            if (messagePO.getGroupPO() == null) {
                continue;
            }
            if (joined_groups.contains(String.valueOf(messagePO.getGroupPO().getId())) || messagePO.getGroupPO().isPublic_group()) {// 判断是否有权限
                WBThreadPO threadPO = messagePO.getThreadVO();
                if (threadPO != null && threadPO.getId() < minThreadId) {
                    minThreadId = threadPO.getId();
                }
            }
        }
        boolean isExistsInOldMsgs = false;
        for (MessagePO messagePO : adapter.getMessages()) {
            WBThreadPO threadPO = messagePO.getThreadVO();
            if (threadPO != null && threadPO.getId() == minThreadId) {
                isExistsInOldMsgs = true;
                break;
            }
        }
        return isExistsInOldMsgs;
    }

    /**
     * Merges a refresh result into the adapter and picks the newest marker. markThreadId is the
     * top row's thread id before merging, or -1 when the list is empty. Each incoming message with
     * an item replaces any row with the same thread id; deleted ones only remove it. After
     * sorting, rows from groups neither joined nor public are dropped outside topic mode, and at
     * most one remaining row is marked as new.
     */
    private void mergeNewMessage(ArrayList<MessagePO> messagePOList, boolean isThreadOrder, long updateTime) {
        int markThreadId = !adapter.isEmpty() ? ((MessagePO) adapter.getItem(0)).getThreadVO().getId() : -1;
        for (MessagePO messagePO : messagePOList) {
            if (messagePO.getMessageItemPO() != null) {
                MessagePO currentMessagePO = circleManager.getMessageByThreadId(adapter.getMessages(),
                        messagePO.getMessageItemPO().getThread_id());
                adapter.removeMessage(currentMessagePO);
                if (!messagePO.isDeleted()) {
                    adapter.addMessage(messagePO);
                }
            }
        }
        adapter.sortMessagesNaturally();
        List<String> joined_groups = currentUserInfo.getCurrentIdentity().getJoined_groups();
        List<MessagePO> removeList = new ArrayList<MessagePO>();
        MessagePO markMessagePO = null;
        // Walks in display order; each row that counts as new overwrites markMessagePO, so the
        // marker ends on the last new row. Example, thread order, top thread 50 before merging and
        // rows 53, 52, 50 after: 53 and 52 are new, 50 is not, and 52 gets the marker.
        for (int i = 0; i < adapter.getCount(); i++) {
            MessagePO currentMessagePO = (MessagePO) adapter.getItem(i);
            if (currentMessagePO.getGroupPO() == null) {
                continue;
            }
            if (joined_groups.contains(String.valueOf(currentMessagePO.getGroupPO().getId())) || currentMessagePO.getGroupPO().isPublic_group()) {
                // Thread order: a row whose thread id is not above the old top thread is not new.
                if (isThreadOrder) {
                    if (currentMessagePO.getThreadVO().getId() <= markThreadId) {
                        currentMessagePO.setNewsMarkItem(false);
                        continue;
                    }
                } else {
                    // Time order: the thread's time comes from updated_time, else from updated_at
                    // reformatted by DateUtils2 and parsed as a long, else 0; a row not updated
                    // after the refresh's reference time is not new.
                    long lastCommentUpdateTime;
                    if (currentMessagePO.getThreadVO().getUpdated_time() != 0) {
                        lastCommentUpdateTime = currentMessagePO.getThreadVO().getUpdated_time();
                    } else {
                        String selector = DateUtils2.reformatIsoString(currentMessagePO.getThreadVO().getUpdated_at(), null);
                        if (selector != null && !"".equals(selector)) {
                            lastCommentUpdateTime = Long.parseLong(selector);
                        } else {
                            lastCommentUpdateTime = 0;
                        }
                    }
                    if (lastCommentUpdateTime <= updateTime) {
                        currentMessagePO.setNewsMarkItem(false);
                        continue;
                    }
                    // Activity that is only the user's own is not new: their own post with no
                    // replies, or any thread whose last reply is theirs. A thread whose last reply
                    // is someone else's stays new.
                    List<MessagePO> replyList = currentMessagePO.getReplyList();
                    if (currentMessagePO.getMessageItemPO().getSender_id() == currentUserInfo.getCurrentIdentity().getId() || (replyList != null && !replyList.isEmpty())) {
                        if (replyList != null && replyList.size() > 0) {
                            if (replyList.get(replyList.size() - 1).getMessageItemPO().getSender_id() == currentUserInfo.getCurrentIdentity().getId()) {
                                currentMessagePO.setNewsMarkItem(false);
                                continue;
                            }
                        } else {
                            currentMessagePO.setNewsMarkItem(false);
                            continue;
                        }
                    }
                }
                markMessagePO = currentMessagePO;
            } else {
                removeList.add(currentMessagePO);
            }
        }
        if (!isConversationTopics()) {
            adapter.removeMessages(removeList);
        }
        // The marker is reset on every merge, so at most one row carries it afterwards.
        markNewMessage = null;
        if (markMessagePO != null) {
            markMessagePO.setNewsMarkItem(true);
            markNewMessage = markMessagePO;
        }
    }

    /**
     * Ends both swipe animations and sets the idle state from the list size: load-more on and the
     * empty view hidden when rows exist, load-more off and the empty view shown when empty.
     * circle_delete is hidden in both cases.
     */
    private void onLoad() {
        swipeLayout.setRefreshing(false);
        swipeLayout.setLoadingMore(false);
        if (adapter.getCount() > 0) {
            swipeLayout.setLoadMoreEnabled(true);
            if (mCircleHeaderView != null) {
                mCircleHeaderView.showEmptyView(false);
            }
            circle_delete.setVisibility(View.GONE);
        } else {
            swipeLayout.setLoadMoreEnabled(false);
            if (mCircleHeaderView != null) {
                mCircleHeaderView.showEmptyView(true);
            }
            circle_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Drops messages from groups that are neither joined nor public, clears the new marker on the
     * rest, then recaches and redraws. Messages without a group are kept, as in the other
     * filters.
     */
    private void refreshCurrentMessages() {
        List<String> joined_groups = currentUserInfo.getCurrentIdentity().getJoined_groups();
        List<MessagePO> removeList = new ArrayList<MessagePO>();
        for (MessagePO messagePO : adapter.getMessages()) {
            if (messagePO.getGroupPO() == null || joined_groups.contains(String.valueOf(messagePO.getGroupPO().getId())) || messagePO.getGroupPO().isPublic_group()) {// 判断是否有权限
                messagePO.setNewsMarkItem(false);
            } else {
                removeList.add(messagePO);
            }
        }
        // Unlike the filters in the fetch paths, this removal also runs in topic mode.
        adapter.removeMessages(removeList);
        // The key comes from the current identity and group, so the filtered list replaces that
        // group's cached copy.
        cacheMessageList(currentUserInfo.getCurrentIdentity().getId());
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the badge reset to the main thread, since handleLatestMessage calls it from its
     * background task.
     */
    private void resetLastMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCircleHeaderView.resetLatestMessage();
            }
        });
    }

    /**
     * Opens the single-pick gallery with image editing turned off, only when READ_MEDIA_IMAGES is
     * already granted; no permission request is made here. The new target file's path is parked in
     * ChatSettings' title so the crop and upload steps in onActivityResult can find it.
     */
    private void selectImageFromAlbum() {
        boolean hasPermission = FileUtils2.hasPermission(MXCircleActivity.this, Manifest.permission.READ_MEDIA_IMAGES);
        if (hasPermission) {
            checkTargetFile();
            ChatSettings.getInstance().setTitle(targetFile.getAbsolutePath());
            Intent imageIntent = new Intent(MXCircleActivity.this, GalleryActivity.class);
            imageIntent.putExtra("is_multi_select", false);
            imageIntent.putExtra("MX_NO_IMAGEEDIT", true);
            startActivityForResult(imageIntent, REQUEST_CODE_IMAGE_PIC);
        }
    }

    /**
     * Without camera permission it asks through the parent activity when hosted, else through this
     * one; onRequestPermissionsResult calls back here on a grant. With permission it captures
     * straight into a fresh target file whose path is parked in ChatSettings for takeSuccess and
     * the upload step.
     */
    private void takePicture() {
        int permissionCode = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCode != PackageManager.PERMISSION_GRANTED) {
            Activity currentView = getParent();
            ActivityCompat.requestPermissions(
                    currentView == null ? this : currentView,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        } else {
            checkTargetFile();
            ChatSettings.getInstance().setTitle(targetFile.getAbsolutePath());
            getTakePhoto().pickFromCapture(targetFile);
        }
    }

    /**
     * Posts the badge update to the main thread for handleLatestMessage's background task.
     */
    private void updateLastMessage(final String pictureUrl, final int unreadCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCircleHeaderView.updateLatestMessage(pictureUrl, unreadCount);
            }
        });
    }

    /**
     * Uploads the cropped image and then sets it as the banner background. FileCollector turns the
     * file into upload items tagged "circle_bg"; an empty result is reported as a missing file. A
     * non-cancellable progress dialog covers both network steps and is dismissed on their failure
     * and success paths.
     */
    private void uploadBackgroundImage(String uri) {
        CircleMessageApi api = new CircleMessageApi();
        List<UploadChunker> items = FileCollector.collect(this, uri, "circle_bg");
        if (items.isEmpty()) {
            WBSysUtils.toast(this, R.string.mx_file_not_exist, Toast.LENGTH_SHORT);
            return;
        }
        final ProgressDialog progresDialog = ProgressDialog.show(this, getString(R.string.mx_warning_dialog_title),
                getString(R.string.mx_warning_dialog_in_progress), true, false);
        progresDialog.show();
        api.uploadAttachments(MXCircleActivity.this, items, new FileUploader2.BatchUploadListener() {

            @Override
            public void onComplete(ArrayList<String> sessionIdArr, List<UploadChunker> failedItems) {
                String uploadedFile = sessionIdArr.get(0);
                if (TextUtils.isEmpty(uploadedFile)) {
                    progresDialog.dismiss();
                    return;
                }
                // The session id is split at colons and its second part sent: a value of the form
                // "a:b" sends "b".
                String[] tmp = uploadedFile.split(":");
                UserService api = new UserService();
                api.uploadCircleBackground(tmp[1], new WBViewCallBack(MXCircleActivity.this) {
                    @Override
                    public void failure(MXError error) {
                        progresDialog.dismiss();
                        super.failure(error);
                    }

                    @Override
                    public void success(Object res) {
                        progresDialog.dismiss();
                        WBSysUtils.toast(MXCircleActivity.this, R.string.mx_tip_handle_success, Toast.LENGTH_SHORT);
                        // Reloads the banner from the cached identity.
                        handleUserInfo();
                    }
                });
            }

            @Override
            public void onFail(UploadChunker itemInfo, MXError error) {
                progresDialog.dismiss();
            }

            @Override
            public void onProgress(UploadChunker itemInfo, int progress, String message) {

            }

        });
    }

    /**
     * Plays the refresh cue without a user pull: the header goes transparent, the roll indicator
     * jumps to its fully pulled position, spins from 540 to 0 degrees over one second and then
     * slides back up over 500 ms.
     */
    private void userTriggerRefreshAnimation() {
        handleHeaderColor(0, -1, false);
        ObjectAnimator anim = ObjectAnimator.ofFloat(rollView, "rotation", 540, 0);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rollView.setTranslationY(maxRollTranslationY);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator.ofFloat(rollView, "translationY", maxRollTranslationY, 0f).setDuration(500).start();
            }
        });
        anim.setDuration(1000).start();
    }

    /**
     * When the per-identity total unread mark is set, clears it and dispatches the unseen state as
     * false; with no mark nothing is sent.
     */
    public void clearUnreadMessageCount() {
        if (MXPreferenceEngine.getInstance(MXCircleActivity.this).checkCircleTotalUnreadMark(String.valueOf(currentUserInfo.getCurrentIdentity().getId()))) {
            MXPreferenceEngine.getInstance(MXCircleActivity.this).clearCircleTotalUnreadMark(String.valueOf(currentUserInfo.getCurrentIdentity().getId()));
            WBSysUtils.sendDispatchUnseen(MXCircleActivity.this, false);
        }
    }

    /**
     * Public entry to the protected onActivityResult for callers outside this class.
     */
    public void fakeOnActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Topic conversation id; -1 here, and read only where isConversationTopics returns true.
     */
    public int getConversationId() {
        return -1;
    }

    /**
     * Runs this activity's pause steps on demand, so CircleManager lets go of it and its network
     * listener.
     */
    public void goneOnScreen() {
        onPause();
    }

    /**
     * Places the header in the toolbar: CircleManager's header view normally, or a plain title bar
     * whose back button finishes in topic mode. A double tap on the toolbar forces a refresh, and
     * the measured toolbar height is applied once layout is done.
     */
    protected void initHeaderView() {
        View headerView;
        if (!isConversationTopics()) {
            headerView = circleManager.getHeaderView();
        } else {
            headerView = View.inflate(MXCircleActivity.this, R.layout.mx_system_title, null);
            TextView title_name = headerView.findViewById(R.id.title_name);
            View title_left_button = headerView.findViewById(R.id.title_left_button);
            title_left_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            title_name.setText(getString(R.string.mx_conversation_chat_topic_title));
        }
        if (headerView != null) {
            mToolBar.removeAllViews();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A view can have only one parent, so the header is detached from any previous one
            // before addView.
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            if (!isConversationTopics()) {
                headerView.setBackgroundColor(Color.TRANSPARENT);
            }
            mToolBar.addView(headerView, layoutParams);
            // 增加状态栏
            StatusBarUtils.addStatusBarPaddingAndHeight(MXCircleActivity.this, mToolBar);
        }

        mToolBar.setOnTouchListener(new DoubleClickListener() {
            @Override
            protected boolean onDoubleClick(View v) {
                forceRefreshWithAnimation();
                return true;
            }
        });
        // Heights are zero before layout, hence the posted task; the refresh trigger and the roll
        // limit both follow the toolbar height, and in topic mode the list is pushed below the
        // toolbar.
        mToolBar.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshTriggerOffset(mToolBar.getHeight());
                maxRollTranslationY = mToolBar.getHeight() + rollView.getHeight();
                if (isConversationTopics()) {
                    FrameLayout.LayoutParams swipeLayoutLayoutParam = (FrameLayout.LayoutParams) swipeLayout.getLayoutParams();
                    swipeLayoutLayoutParam.topMargin = mToolBar.getHeight();
                    swipeLayout.setLayoutParams(swipeLayoutLayoutParam);
                }
            }
        });
        // The group feed starts with a transparent header over the banner.
        if (!isConversationTopics()) {
            handleHeaderColor(0, -1, true);
        }
    }

    /**
     * Wires the current popup to the shared state listener and a new GroupHandler, then runs its
     * init; called again whenever the popup or the user's groups change.
     */
    public void initMePop() {
        CirclePopCenter circlePopCenter = circleManager.getCirclePopCenter();
        circlePopCenter.setOnStateChangedListener(mOnStateChangedListener);
        circlePopCenter.setswitchPopHandler(new GroupHandler(this));
        circlePopCenter.init();
    }

    /**
     * Redraws the rows; safe to call before the adapter exists.
     */
    @Override
    public void invalidateLayout() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs this activity's resume steps on demand: re-registering with CircleManager and
     * rechecking whether the feed must refresh.
     */
    public void invisibleOnScreen() {
        onResume();
    }

    /**
     * Topic mode switch; false here, so the group feed paths are taken.
     */
    public boolean isConversationTopics() {
        return false;
    }

    /**
     * A row changed in place: recache under the current identity and redraw.
     */
    @Override
    public void messageDataChange(Object message) {
        cacheMessageList(currentUserInfo.getCurrentIdentity().getId());
        adapter.notifyDataSetChanged();
    }

    /**
     * A new option sheet is built for each request, bound to the tapped message.
     */
    @Override
    public void messageMoreOption(MessagePO messagePO) {
        optionPopMenu = new MessageOptionBottomDialog(this, messagePO, new MessageActionClickListener(MXCircleActivity.this, isConversationTopics(), messagePO, MXCircleActivity.this));
        if (!optionPopMenu.isShowing())
            optionPopMenu.show();
    }

    /**
     * Asks for confirmation, deletes the post on the server behind a progress dialog and removes
     * the row only on success; the cache is rewritten outside topic mode.
     */
    @Override
    public void messageRemoved(final MessagePO messagePO) {
        WBSysUtils.showSystemDialog(MXCircleActivity.this, getString(R.string.mx_dialog_title_warning),
                getString(R.string.mx_dialog_message_delete), getString(R.string.mx_ok), getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageService.deleteMessage(messagePO.getMessageItemPO().getId(),
                                new WBViewCallBack(MXCircleActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                                        getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                                    @Override
                                    public void failure(MXError error) {
                                        super.failure(error);
                                    }

                                    @Override
                                    public void success(Object data) {
                                        adapter.removeMessage(messagePO);
                                        if (!MXCircleActivity.this.isConversationTopics()) {
                                            cacheMessageList(currentUserInfo.getCurrentIdentity().getId());
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                    }
                }, null, true);
    }

    /**
     * Deletes a reply without confirmation. On success the reply leaves its parent's list and the
     * parent's update count drops by one but not below zero: 3 becomes 2, 0 stays 0. Then the list
     * is recached and redrawn.
     */
    @Override
    public void messageReplyRemoved(final MessagePO parent, final MessagePO reply) {
        int replyId = reply.getMessageItemPO().getId();
        messageService.deleteMessage(replyId, new WBViewCallBack(MXCircleActivity.this, true, getResources()
                .getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object data) {
                parent.getReplyList().remove(reply);
                WBThreadStatusPO statusPO = parent.getThreadVO().getStats();
                int replyCount = statusPO.getUpdates() - 1;
                if (replyCount >= 0) {
                    statusPO.setUpdates(replyCount);
                } else {
                    statusPO.setUpdates(0);
                }
                cacheMessageList(currentUserInfo.getCurrentIdentity().getId());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A new share sheet is built for each message.
     */
    @Override
    public void messageShare(MessagePO message) {
        sharePopMenu = new ShareBottomDialog(this);
        sharePopMenu.setShareDataListener(new MessageShareHelper(this, message));
        if (!sharePopMenu.isShowing())
            sharePopMenu.show();
    }

    /**
     * Resets the screen for the cached user's current network; the argument is not read. Records
     * the new network id, returns to the my-attention feed with a default group, rebuilds the
     * popup and badge and reloads the list. Nothing happens when the user or identity is missing.
     */
    protected void netWorkChange(int netWorkId) {
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
            currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();
            circleManager.changeMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION);
            GroupPO group = circleManager.createDefaultGroup();
            circleManager.changeCurrentGroup(group);
            initMePop();
            handleLatestMessage();
            initMessageList(currentUserInfo.getCurrentIdentity().getId());
        }
    }

    /**
     * Dispatches on the request code; the broadcast receiver and fakeOnActivityResult also feed
     * results in here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 返回结果会改变列表中的消息
        if (requestCode == 0
                || requestCode == 1
                || requestCode == 2
                || requestCode == 3
                || requestCode == REQUEST_POST_ERROR) {
            // The old marker is cleared before the list is changed by the returned data.
            if (markNewMessage != null) {
                markNewMessage.setNewsMarkItem(false);
            }
            WBSysUtils.messageChange(MXCircleActivity.this, adapter.getMessages(), adapter, requestCode, resultCode, data,
                    circleManager.ensureCurrentGroup().getId());
            onLoad();

            // Caching needs an identity id, so it is skipped without one.
            if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
                return;
            }
            cacheMessageList(currentUserInfo.getCurrentIdentity().getId());
        } else if (requestCode == REQUEST_NEW_GROUP_CODE) {// 创建群组后的返回
            if (resultCode != RESULT_OK) {
                return;
            }
            // Create-group result: the open popup is closed before the group is created.
            CirclePopCenter circlePopCenter = circleManager.getCirclePopCenter();
            if (circlePopCenter != null && circlePopCenter.isShowing()) {
                circlePopCenter.dismiss();
            }

            // Group name and chosen contacts come from the create screen; a missing contacts
            // result gives null members.
            String path = data.getStringExtra("group_name");
            ContactsResult contactsResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
            List<WBPersonPO> personPOList = null;
            if (contactsResult != null) {
                personPOList = contactsResult.getPersonResult();
            }
            String members = handleNewGroupUsers(personPOList);
            GroupService groupService = new GroupService();
            groupService.createGroup(path, members, new WBViewCallBack(MXCircleActivity.this, true, getResources()
                    .getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object data) {
                    // The host's listener is optional, as where the current group changes.
                    if (circleManager.getOnGroupChangeListener() != null) {
                        circleManager.getOnGroupChangeListener().onGroupChange(null);
                    }
                    WBSysUtils.toast(MXCircleActivity.this, R.string.mx_message_group_created, Toast.LENGTH_SHORT);

                    // 重新初始化 MePop
                    Activity activity = MXUIEngine.getInstance().getCircleManager().getCustomActivity();
                    // A fresh popup replaces the old one so its group list is built again; it is
                    // attached to the host's custom activity when the engine provides one.
                    CirclePopCenter circlePopCenter;
                    if (activity != null) {
                        circlePopCenter = new CirclePopCenter(activity, LayoutInflater.from(MXCircleActivity.this).inflate(R.layout.mx_pop_work_circle, null),
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        circlePopCenter = new CirclePopCenter(MXCircleActivity.this, LayoutInflater.from(MXCircleActivity.this).inflate(R.layout.mx_pop_work_circle, null),
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    circleManager.updateCirclePopCenter(circlePopCenter);
                    initMePop();
                }
            });
        } else if (requestCode == REQUEST_CHANGE_GROUP_CODE) {
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data == null) {
                return;
            }
            CirclePopCenter circlePopCenter = circleManager.getCirclePopCenter();
            if (circlePopCenter != null && circlePopCenter.isShowing()) {
                circlePopCenter.dismiss();
            }
            // Without need_reload nothing else changes.
            boolean needReload = data.getBooleanExtra("need_reload", false);
            if (!needReload) {
                return;
            }
            // -1 means no group id was returned, so nothing is removed locally.
            int groupId = data.getIntExtra("group_id", -1);
            if (groupId != -1) {
                handleRemoveGroup(groupId);
            }
            initMePop();

            // 退出群组后刷新展示的 messages
            isCurrentGroupJoined();
            // The feed is then reset to my-attention with a default group whatever that check
            // returned, and reloaded for the current identity.
            if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
                circleManager.changeMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION);
                GroupPO group = circleManager.createDefaultGroup();
                circleManager.changeCurrentGroup(group);
                initMessageList(currentUserInfo.getCurrentIdentity().getId());
            }
            refreshCurrentMessages();
        } else if (requestCode == REQUEST_CODE_IMAGE_PIC || requestCode == 6709) {// 6709: 裁剪结果
            // A crop cancelled after an album pick reopens the album; any other cancel just
            // returns.
            if (resultCode != RESULT_OK && requestCode == 6709 && selectFromAlbum) {
                selectImageFromAlbum();
                return;
            } else if (resultCode != RESULT_OK) {
                return;
            }
            String filePath = ChatSettings.getInstance().getTitle();
            String file = data != null ? data.getStringExtra("single_path") : null;
            // A gallery pick is cropped to a square written to the parked target path; the crop
            // result then uploads that parked path.
            if (requestCode == REQUEST_CODE_IMAGE_PIC) {
                if (!TextUtils.isEmpty(file)) {
                    com.welbefen.kit.internal.common.view.crop.CropHelper.of(Uri.parse("file://" + file), Uri.parse("file://" + filePath)).asSquare().start(this);
                }
            } else if (requestCode == 6709) {
                uploadBackgroundImage(filePath);
            }
        }
    }

    /**
     * Changes within one second of the last handled one are ignored; otherwise the group popup is
     * closed and its all-group heights recomputed for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        long currentTime = System.currentTimeMillis();
        long tempTime = currentTime - lastTimeClick;
        if (tempTime < 1000) {
            return;
        }
        lastTimeClick = currentTime;
        CirclePopCenter circlePopCenter = circleManager.getCirclePopCenter();
        if (circlePopCenter != null) {
            if (circlePopCenter.isShowing()) {
                circlePopCenter.dismiss();
            }
            circlePopCenter.resetAllGroupHeight(this);
        }
    }

    /**
     * Items in group 0: item 0 copies the link span's plain text to the clipboard; item 1 hands
     * off to the engine's reply delete listener, if any. Returns false in every case, leaving the
     * item to normal menu processing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 0 && item.getItemId() == 0) {
            SpannableTextView.ContextInfo info = (SpannableTextView.ContextInfo) item.getMenuInfo();
            String text = info.spanView.getLinkPlainText();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
            WBSysUtils.toast(this, getString(R.string.mx_toast_have_copy_to_clipboard), Toast.LENGTH_SHORT);
        } else if (item.getGroupId() == 0 && item.getItemId() == 1) {
            // 回复中删除
            CircleManager.ReplyMessageDeleteListener listener = MXUIEngine.getInstance().getCircleManager().getReplyMessageDeleteListener();
            if (listener != null) {
                listener.onDelete();
            }
        }
        return false;
    }

    /**
     * Builds the screen in dependency order: managers and user, views, list and listeners, first
     * load, popup, receiver, and last the toolbar header, which needs the roll view and swipe
     * layout already found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When set, fetches ask the server not to include every reply.
        disableShowAllReply = PreferenceHelper.getBoolean(this, "mx_disable_circle_show_all_reply", false);
        defHeaderColor = ThemeUtils.getThemeGroupColorInteger(this, "group-3");
        defHeaderTextIconColor = ThemeUtils.getThemeGroupColorInteger(this, "group-1");
        // The status bar height bounds the header fade range in onScroll.
        statusBarHeight = MXStatusBarUtils.getStatusBarHeight(this);
        // 初始化管理器
        circleManager = MXUIEngine.getInstance().getCircleManager();
        if (circleManager != null)
        {
            // CircleManager holds this activity until onPause clears it.
            circleManager.setCircleActivity(this);
            // Topic mode does not report header colours to the host.
            if(!isConversationTopics()) {
                mColorChangedListener = circleManager.getColorChangedListener();
            }
        }
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();

        setIsAddStatusBarPlaceHolderView(false);
        setContentView(R.layout.mx_tab_new_circle);
        // A pending switch group is used once: cleared, then shown as a group message list;
        // otherwise the feed opens on my-attention with the current or default group.
        GroupPO switchGroup = circleManager.getSwitchGroup();
        if (switchGroup != null) {
            circleManager.setSwitchGroup(null);
            circleManager.changeMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST);
            circleManager.changeCurrentGroup(switchGroup);
        } else {
            circleManager.changeMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION);
            circleManager.changeCurrentGroup(circleManager.ensureCurrentGroup());
        }

        circle_delete = (ImageView) findViewById(R.id.circle_delete);
        // Recorded so onResume can detect a network switch.
        currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();

        circleManager.setSearchClickListener(new CircleManager.OnSearchClickListener() {
            @Override
            public void onSearchClick() {
                Intent intent = new Intent(MXCircleActivity.this, CircleSearchActivity.class);
                startActivity(intent);
            }
        });
        messageService = new CircleMessageApi();
        // 初始化 Popwindow
        Activity activity = MXUIEngine.getInstance().getCircleManager().getCustomActivity();
        CirclePopCenter circlePopCenter;
        // The popup is attached to the host's custom activity when the engine provides one.
        if (activity != null) {
            circlePopCenter = new CirclePopCenter(activity, LayoutInflater.from(MXCircleActivity.this).inflate(R.layout.mx_pop_work_circle, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }  else {
            circlePopCenter = new CirclePopCenter(MXCircleActivity.this, LayoutInflater.from(MXCircleActivity.this).inflate(R.layout.mx_pop_work_circle, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The listener keeps the header colour in step with the popup opening and closing.
        circlePopCenter.setOnStateChangedListener(mOnStateChangedListener);
        circleManager.setCirclePopCenter(circlePopCenter);

        mToolBar = findViewById(R.id.view_header);

        mToolBar.setClickable(true);
        // The header opens the group menu below it (its groups, my attention, a new circle) and closes it.
        mToolBar.setOnClickListener(v -> {
            CirclePopCenter groups = circleManager.getCirclePopCenter();
            if (groups.isShowing()) {
                groups.dismiss();
            } else {
                groups.show(mToolBar);
            }
        });
        swipeLayout = findViewById(R.id.swipeLayout);
        rollView = findViewById(R.id.rollView);
        // After layout the roll indicator is lifted above its place by its own height, so it
        // starts hidden, and the pull limits follow the measured heights.
        rollView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rollView
                        .getLayoutParams();
                layoutParams.topMargin = -rollView.getHeight();
                rollView.setLayoutParams(layoutParams);
                maxRollTranslationY = mToolBar.getHeight() + rollView.getHeight();
                swipeLayout.setRefreshTriggerOffset(mToolBar.getHeight());
                if (!isConversationTopics()) {
                    // Example: toolbar 200 px and status bar 60 px give a fade span of 140 px.
                    mScrollDistance = (mToolBar.getHeight() - statusBarHeight);
                }
            }
        });
        listView = (ListView) findViewById(R.id.swipe_target);
        if (!isConversationTopics()) {
            initCircleHeaderView();
            // The banner is a non-selectable list header; the negative top margin tucks its
            // retractable part under the toolbar.
            listView.addHeaderView(mCircleHeaderView, null, false);

            ViewGroup.MarginLayoutParams layoutParams = (SwipeToLoadLayout.LayoutParams) listView.getLayoutParams();
            layoutParams.topMargin = -mCircleHeaderView.getRetractHeight();
            listView.setLayoutParams(layoutParams);
        } else {
            // Topic mode uses a classic refresh header instead of the roll indicator.
            swipeLayout.setSwipeStyle(0);
            View classicHeader = getLayoutInflater().inflate(R.layout.mx_classic_header_layout, swipeLayout, false);
            swipeLayout.setRefreshHeaderView(classicHeader);
        }
        adapter = new CircleMessageAdapter(MXCircleActivity.this, this);
        // Rows are editable only in topic mode.
        adapter.setEditable(isConversationTopics());
        swipeLayout.setRefreshing(false);
        listView.setAdapter(adapter);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean scrollingUp = false;
            int lastOffset = Integer.MIN_VALUE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops on the last row with no content left below, load more
                // starts. Resting fully at the top restores the transparent header and swipe
                // style 1; any other first row gives style 0.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (!view.canScrollVertically(1)) {
                            swipeLayout.setLoadingMore(true);
                        }
                    }
                    if (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() == 0 && !isConversationTopics()) {
                        handleHeaderColor(0, -1, true);
                        swipeLayout.setSwipeStyle(1);
                    } else if (view.getFirstVisiblePosition() != 0 && !isConversationTopics()) {
                        swipeLayout.setSwipeStyle(0);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Drives the header fade while the banner is the first row. offset is the banner's
                // top plus its image height minus its retract height; between statusBarHeight and
                // the toolbar height the colour fades, above it the header is transparent, below
                // it the default colours apply. Comparing with lastOffset gives the direction.
                if (isConversationTopics()) {
                    return;
                }
                if (firstVisibleItem == 0) {
                    float alphaRatio;
                    String colorHexStr = "";
                    View firstChild = view.getChildAt(0);
                    int offset = 0;
                    if (firstChild != null) {
                        offset = firstChild.getTop() + mCircleHeaderView.getImageHeight() - mCircleHeaderView.getRetractHeight();
                        scrollingUp = lastOffset > offset;
                    }
                    //如果当前滑动距离处于headerscrollDistance之间
                    if (offset >= statusBarHeight && offset <= mToolBar.getHeight()) {
                        float integer;
                        // Scrolling up, with status bar 60, toolbar 200 and span 140, the
                        // reference is 140 + 60 + 70 = 270. At offset 200 the ratio is (270 − 200)
                        // / 140 = 0.5, giving alpha (int)(0.5 × 255) = 127; at offset 130 it is
                        // 1.0, fully opaque.
                        if (scrollingUp) {
                            integer = mScrollDistance + statusBarHeight + mScrollDistance * 1f / 2;
                            alphaRatio = (integer - offset) * 1.0f / mScrollDistance;
                            swipeLayout.setSwipeStyle(0);
                        } else {
                            integer = offset - statusBarHeight - (mScrollDistance * 1f / 2);
                            alphaRatio = (integer) * 1.0f / mScrollDistance;
                            swipeLayout.setSwipeStyle(1);
                        }

                        alphaRatio = Math.abs(alphaRatio);
                        // Ratios outside 0 to 1 after the absolute value leave the header as it
                        // was: scrolling up at offset 60 gives 210 / 140 = 1.5.
                        if (alphaRatio >= 0.0f && alphaRatio <= 1.0f) {
                            float value = alphaRatio;
                            if (!scrollingUp) {
                                value = (1 - alphaRatio);
                            }
                            int red = Color.red(defHeaderColor);
                            int green = Color.green(defHeaderColor);
                            int blue = Color.blue(defHeaderColor);
                            // The mask keeps the alpha within one byte.
                            int alpha = ((int) (value * 255)) & 0xff;
                            colorHexStr = String.format("%08x", Color.argb(alpha, red, green, blue));
                            // Written with eight digits, as "#AARRGGBB" needs. Example: alpha 0
                            // over 0x3366CC gives "003366cc".

                            if (colorHexStr.startsWith("00") && darkStatusBarFlag != 0) {
                                // A leading 00 is a fully transparent header; the status bar mode
                                // is switched only the first time, and darkStatusBarFlag blocks
                                // repeats.
                                MXStatusBarUtils.setStatusBarMode(MXCircleActivity.this, true);
                                darkStatusBarFlag = 0;
                            }
                            curHeaderColor = Color.parseColor("#" + colorHexStr);
                            // 字体颜色响应渐变
                            int headerTextIconColor = (int) (value * 255) & 0xff;
                            int textIconColor = Color.argb(headerTextIconColor, Color.red(defHeaderTextIconColor),
                                    Color.green(defHeaderTextIconColor), Color.blue(defHeaderTextIconColor));

                            try {
                                // toHexString drops leading zeros: alpha 0 over white gives
                                // "ffffff", padded to "00ffffff"; alpha 0x0a gives "affffff",
                                // padded to "0affffff".
                                String hex = Integer.toHexString(textIconColor);
                                if (hex.length() == 6) {
                                    hex = "00" + hex;
                                } else if (hex.length() == 7) {
                                    hex = "0" + hex;
                                }
                                textIconColor = Color.parseColor("#" + hex);
                            } catch (Exception e) {
                                // A parse failure falls back to the default text colour and is
                                // logged.
                                textIconColor = defHeaderTextIconColor;
                                HttpLogger.logPrint(TAG, "e -> " + e.getMessage(), e);
                            }
                            curHeaderTextIconColor = textIconColor;
                            handleHeaderColor(curHeaderColor, curHeaderTextIconColor, true);
                        }
                    } else if (offset > mToolBar.getHeight()) {
                        // Banner image scrolled past the toolbar height: transparent header.
                        handleHeaderColor(0, -1, false);
                    } else if (offset < statusBarHeight || offset == 0) {
                        handleHeaderColor(defHeaderColor, defHeaderTextIconColor, false);
                    }

                    lastOffset = offset;
                } else if (firstVisibleItem != 0 && !isConversationTopics()) {
                    handleHeaderColor(defHeaderColor, defHeaderTextIconColor, false);
                    swipeLayout.setSwipeStyle(0);
                }
            }
        });

        // Maps the pull gesture onto the roll indicator and the list.
        swipeLayout.setUserTrigger(new MotionListener.EmptyMotionListener() {

            @Override
            public void onMove(int distance, boolean isDrag, boolean isComplete) {
                // Upward moves and topic mode are ignored. While dragging, the indicator's
                // rotation in degrees equals the pull distance, and it is shown only once pulled
                // to maxRollTranslationY, where it stops moving; the list follows the finger.
                if (distance < 0 || isConversationTopics()) {
                    return;
                }
                if (!isComplete) {
                    rollView.setRotation(lastRotation = distance);
                    if (distance >= maxRollTranslationY) {
                        rollView.setTranslationY(maxRollTranslationY);
                        lastTranslationY = maxRollTranslationY;
                        rollView.setVisibility(View.VISIBLE);
                    } else {
                        rollView.setTranslationY(distance);
                        lastTranslationY = distance;
                        rollView.setVisibility(View.GONE);
                    }
                    listView.setTranslationY(lastListViewTranslationY = distance);
                }
            }

            @Override
            public void onRelease() {
                rollView.setVisibility(View.VISIBLE);
                // Released past the limit: spin on to −3 times the last rotation over four seconds
                // while the refresh runs; a shorter pull slides the indicator back up.
                if (lastTranslationY >= maxRollTranslationY) {
                    ObjectAnimator.ofFloat(rollView, "rotation", lastRotation, 0, -lastRotation, -(2 * lastRotation), -(3 * lastRotation))
                            .setDuration(4000).start();
                } else {
                    ObjectAnimator.ofFloat(rollView, "translationY", lastTranslationY, 0f).setDuration(500)
                            .start();
                }
                ObjectAnimator.ofFloat(listView, "translationY", lastListViewTranslationY, 0f).setDuration(200).start();
            }

            @Override
            public void onReset() {
                // A short pull resets here; a completed refresh resets through onComplete.
                if (lastTranslationY < maxRollTranslationY) {
                    executeResetAnimation();
                }
            }

            @Override
            public void onComplete() {
               executeResetAnimation();
            }
        });
        WBSysUtils.showWatermarkBackground(listView, WindowUtils.getDisplayMetrics(this).density);
        // First load: the once-only cache clear runs before initMessageList reads the cache.
        if (currentUserInfo != null) {
            int userId = currentUserInfo.getCurrentIdentity().getId();
            clearCachedMessages(userId);
            initMessageList(userId);
            if (!isConversationTopics()) {
                userTriggerRefreshAnimation();
            }
        }

        // Binds the popup to GroupHandler now that the list and user are set up.
        initMePop();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.refreshhome");
        filter.addAction("com.welbefen.refreshUserInfo");
        filter.addAction("com.welbefen.forcerefresh");
        filter.addAction("com.welbefen.kit.dispatch.unread");
        filter.addAction("com.welbefen.action.CIRCLE_PART_REFRESH");
        // Registered with the kit's app signature permission, so only senders holding it are
        // delivered; onDestroy unregisters it.
        registerReceiver(refreshBroadcastReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null,
                Context.RECEIVER_EXPORTED);
        // The first load above already covers a pending refresh, so the flag is cleared and
        // onResume does not refresh again for it.
        ChatSettings.getInstance().clearPendingRefresh();

        // Last, because it needs swipeLayout and rollView found above.
        initHeaderView();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(refreshBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Back in the group feed goes to the host's back listener and returns its answer; in topic
     * mode it finishes. In both cases super is not called for back, so without a listener the
     * group feed does not close here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isConversationTopics()) {
                CircleManager.HomeScreenBackListener backListener = circleManager.getBackListener();
                if (backListener != null) {
                    return backListener.onBack(this);
                }
            } else {
                finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, msg);
        }
    }

    /**
     * Fetches the next page of loadmoreLimit messages, sending the last row's message id as
     * older_than (-1 when empty), and inserts it after the existing rows before the natural sort.
     * Offline it only ends the loading state. A reply for a different identity is dropped.
     */
    @Override
    public void onLoadMore() {
        if (!WBSysUtils.isNetworkConnected(this)) {
            onLoad();
            return;
        }

        final int userId = currentUserInfo.getCurrentIdentity().getId();
        currentSize = adapter.getCount();
        if (currentSize > 0) {
            older_than = ((MessagePO) adapter.getItem(currentSize - 1)).getMessageItemPO().getId();
        } else {
            older_than = -1;
        }
        int refId;
        if (isConversationTopics()) {
            refId = getConversationId();
        } else {
            refId = circleManager.ensureCurrentGroup().getId();
        }
        messageService.fetchMessages(isConversationTopics(), circleManager.getCurrentMessageQueryType(), refId, -1, -1, older_than, -1, null, null, loadmoreLimit, disableShowAllReply, new WBViewCallBack(
                this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                swipeLayout.setLoadingMore(false);
            }

            @Override
            public void success(Object res) {
                if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
                    return;
                }
                if (currentUserInfo.getCurrentIdentity().getId() != userId) {
                    return;
                }
                ArrayList<MessagePO> messageItemPOList = (ArrayList<MessagePO>) res;
                if (messageItemPOList != null && !messageItemPOList.isEmpty()) {
                    adapter.addMessages(currentSize, messageItemPOList);
                    adapter.sortMessagesNaturally();
                    cacheMessageList(userId);
                    MXCircleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            onLoad();
                        }
                    });
                } else {
                    swipeLayout.setLoadingMore(false);
                    swipeLayout.setRefreshing(false);
                    // An empty page marks the end of the feed: load-more is turned off until
                    // onLoad sees rows again.
                    swipeLayout.setLoadMoreEnabled(false);
                    return;
                }
            }

        });
    }

    /**
     * Opening an attachment needs READ_PHONE_STATE. Without it the request goes through the parent
     * activity with code 2, and nothing happens when there is no parent; with it the file options
     * popup opens at the bottom, raised by the soft button bar height.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onMessageAttachClick(WBNormalMessageAttachmentPO attachmentPO, int messageIndex, int index) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (getParent() != null) {
                getParent().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        2);
            }
        } else {
            PopupWindow popupWindow = new FileOperationPopup(this, attachmentPO, messageIndex, index);
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(this));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        // CircleManager drops this activity and its network listener; onResume sets both again.
        if (circleManager != null) {
            circleManager.clearCircleActivity();
            circleManager.setNetworkSwitchListener(null);
        }
        super.onPause();
    }

    /**
     * Fetches the latest messages for the current feed, then merges them or replaces the list. The
     * cursors depend on the account's circle order: thread order sends each row's latest id, time
     * order sends the first non-draft row's latest id; both also send a last-modified time. Topic
     * mode clears both cursors. Each successful refresh reports its duration as
     * mx_circles_refresh.
     */
    @Override
    public void onRefresh() {
        final long startRefresh = System.currentTimeMillis();
        if (!WBSysUtils.isNetworkConnected(this)) {
            onLoad();
            return;
        }

        if (currentUserInfo == null) {
            return;
        }
        final int userId = currentUserInfo.getCurrentIdentity().getId();
        int tempOlderThan = -1;
        StringBuilder older_than_list = new StringBuilder();
        String lastModifiedAt = null;
        long updateTime = 0l;
        String orderPreference = MXPreferenceEngine.getInstance(MXCircleActivity.this).getCircleOrder(currentUserInfo.getAccount_id());
        // Thread order: older_than_list gets, for every row, its last reply's id or its own id,
        // each followed by a comma: rows 9 with no replies and 7 with last reply 12 give "9,12,".
        // At the first non-draft row, tempOlderThan becomes the second row's message id when there
        // are at least two rows, else that row's own id, and lastModifiedAt takes its thread's
        // last_modified_at.
        if (orderPreference != null && !"".equals(orderPreference) && "thread".equals(orderPreference)) {
            if (adapter.getCount() > 0) {
                List<MessagePO> messageItemPOList = adapter.getMessages();
                boolean isLocatingOldestReply = true;
                for (int i = 0; i < messageItemPOList.size(); i++) {
                    MessagePO messageItemPO = messageItemPOList.get(i);
                    if (!messageItemPO.isDraftItem() && isLocatingOldestReply) {
                        if (messageItemPOList.size() > 1) {
                            tempOlderThan = messageItemPOList.get(1).getMessageItemPO().getId();
                        } else {
                            tempOlderThan = messageItemPO.getMessageItemPO().getId();
                        }
                        lastModifiedAt = String.valueOf(messageItemPO.getThreadVO().getLast_modified_at());
                        isLocatingOldestReply = false;
                    }
                    if (messageItemPO.getReplyList() == null || messageItemPO.getReplyList().isEmpty()) {
                        older_than_list.append(messageItemPO.getMessageItemPO().getId());
                        older_than_list.append(",");
                    } else {
                        older_than_list.append(messageItemPO.getReplyList().get(messageItemPO.getReplyList().size() - 1).getMessageItemPO().getId());
                        older_than_list.append(",");
                    }
                }
            }
        } else {
            // Time order: the top row sets the reference time and the cursor comes from the first
            // non-draft row.
            if (adapter.getCount() > 0) {
                MessagePO newestMessage = adapter.getMessages().get(0);
                mFirstMessageId = newestMessage.getMessageItemPO().getId();
                // The top row, when the user posted it, is flagged as a draft so it is skipped as
                // a cursor; the flag stays set on the message.
                for (MessagePO currentMessage : adapter.getMessages()) {
                    if (mFirstMessageId == currentMessage.getMessageItemPO().getId() && currentMessage.getMessageItemPO().getSender_id() == currentUserInfo.getCurrentIdentity().getId()) {
                        // 自己发出的最新消息按草稿处理
                        currentMessage.setDraftItem(true);
                    }

                    if (!currentMessage.isDraftItem()) {//当前非草稿
                        if (currentMessage.getReplyList() == null || currentMessage.getReplyList().isEmpty()) {
                            tempOlderThan = currentMessage.getMessageItemPO().getId();
                        } else {
                            tempOlderThan = currentMessage.getReplyList().get(currentMessage.getReplyList().size() - 1).getMessageItemPO().getId();
                        }
                        break;
                    }
                }
                // Reference time for mergeNewMessage: updated_time, else updated_at reformatted
                // and parsed as a long, else 0.
                if (newestMessage.getThreadVO().getUpdated_time() != 0) {
                    updateTime = newestMessage.getThreadVO().getUpdated_time();
                } else {
                    String selector = DateUtils2.reformatIsoString(newestMessage.getThreadVO().getUpdated_at(), null);
                    if (selector != null && !"".equals(selector)) {
                        updateTime = Long.parseLong(selector);
                    }
                }
                // Sorts by last_modified_at, newest first, only to read the first non-draft row's
                // time, then restores the natural order.
                adapter.sortMessages(new Comparator<MessagePO>() {
                    @Override
                    public int compare(MessagePO lhs, MessagePO rhs) {
                        return (int) (rhs.getThreadVO().getLast_modified_at() - lhs.getThreadVO().getLast_modified_at());
                    }
                });
                for (MessagePO message : adapter.getMessages()) {
                    if (!message.isDraftItem()) {//当前非草稿
                        lastModifiedAt = String.valueOf(message.getThreadVO().getLast_modified_at());
                        break;
                    }
                }
                adapter.sortMessagesNaturally();
            }
        }
        int refId;
        // Topic mode sends an empty last-modified value and no older-than cursor.
        if (isConversationTopics()) {
            refId = getConversationId();
            lastModifiedAt = "";
            tempOlderThan = -1;
        } else {
            refId = circleManager.ensureCurrentGroup().getId();
        }
        // Copied into a final local for the callback.
        final long updateTimeCache = updateTime;
        messageService.fetchMessages(isConversationTopics(), circleManager.getCurrentMessageQueryType(), refId, -1, -1, -1, tempOlderThan, lastModifiedAt, older_than_list.toString(),
                defaultLimit, disableShowAllReply, new WBViewCallBack(MXCircleActivity.this) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        onLoad();
                    }

                    @Override
                    public void success(Object res) {
                        swipeLayout.setRefreshing(false);

                        long endRefresh = System.currentTimeMillis();

                        HashMap<String, String> attributes = new HashMap<String, String>();
                        MXKit.getInstance().callBackCountDurationEvent(context, "mx_circles_refresh", attributes, DateUtils2.secondsDiffBoxed(endRefresh, startRefresh));

                        // A reply for an identity other than the one that asked is dropped.
                        if (currentUserInfo.getCurrentIdentity().getId() != userId) {
                            return;
                        }

                        ArrayList<MessagePO> messageList = new ArrayList<MessagePO>();
                        @SuppressWarnings("unchecked")
                        ArrayList<MessagePO> dataList = (ArrayList<MessagePO>) res;
                        // Deleted messages are left out of the count and overlap check, but the
                        // full dataList goes to mergeNewMessage so their threads are removed.
                        for (int i = 0; i < dataList.size(); i++) {
                            if (!dataList.get(i).isDeleted()) {
                                messageList.add(dataList.get(i));
                            }
                        }
                        boolean isNewMessageExist;
                        String orderPreference = MXPreferenceEngine.getInstance(MXCircleActivity.this).getCircleOrder(currentUserInfo.getAccount_id());
                        boolean isThreadOrder = orderPreference != null && !"".equals(orderPreference) && "thread".equals(orderPreference);
                        List<String> joined_groups = currentUserInfo.getCurrentIdentity().getJoined_groups();
                        isNewMessageExist = isNewMsgExistsInOldMsgs(messageList, joined_groups);

                        // Fewer than defaultLimit messages, or a result overlapping the shown
                        // list, is merged; otherwise the list is replaced. Example: 20 messages
                        // with none of their threads shown replace the list with those 20, minus
                        // rows from groups neither joined nor public.
                        if (messageList.size() < defaultLimit || isNewMessageExist) {
                            mergeNewMessage(dataList, isThreadOrder, updateTimeCache);//合并 所有的最新消息 
                        } else {//取到一整页且其中最早的消息不在当前列表中时，用新消息替换列表
                            adapter.replaceMessages(messageList);
                            List<MessagePO> removeList = new ArrayList<MessagePO>();
                            for (int i = 0; i < adapter.getCount(); i++) {
                                MessagePO currentMessagePO = (MessagePO) adapter.getItem(i);
                                if (currentMessagePO.getGroupPO() == null) {
                                    continue;
                                }
                                if (!joined_groups.contains(String.valueOf(currentMessagePO.getGroupPO().getId()))
                                        && !currentMessagePO.getGroupPO().isPublic_group()) {
                                    removeList.add(currentMessagePO);
                                }
                            }
                            if (!isConversationTopics()) {
                                adapter.removeMessages(removeList);
                            }
                            adapter.sortMessagesNaturally();
                        }

                        // Load-more enters its loading state when 10 or more rows are shown;
                        // onLoad, posted below, ends it.
                        swipeLayout.setLoadingMore((adapter.getCount() >= 10));
                        cacheMessageList(userId);
                        MXCircleActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                listView.setSelection(0);
                                onLoad();
                            }
                        });
                        clearUnreadMessageCount();
                    }

                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled. A grant starts the capture; a denial does nothing.
        if (requestCode != REQUEST_CODE_CAMERA) return;

        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 相机权限已授予
            selectFromAlbum = false;
            takePicture();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the screen reloads the banner and the badge.
        handleUserInfo();
        handleLatestMessage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // -1 gives the translucent status bar mode.
        changeStatusBarMode(-1);
        if (circleManager != null) {
            circleManager.setCircleActivity(this);
            circleManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {

                @Override
                public void switchNetwork(int netWorkId) {
                    netWorkChange(netWorkId);
                }
            });
            // Tells the host which group is current.
            if (circleManager.getOnGroupChangeListener() != null) {
                circleManager.getOnGroupChangeListener().onGroupChange(circleManager.convertMXCircleGroup(circleManager.ensureCurrentGroup()));
            }
        }

        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();

        if ((currentUserInfo == null) || (currentUserInfo.getCurrentIdentity() == null)) {
            return;
        }

        // A network switch since the feed was loaded resets the screen unless the single-circle
        // preference is set.
        if (currentNetId != currentUserInfo.getCurrentIdentity().getNetwork_id()
                && !PreferenceHelper.getBoolean(this, "mx_show_single_circle", false)) {
            netWorkChange(currentNetId);
        }

        GroupPO switchGroup = circleManager.getSwitchGroup();
        // A pending switch group equal to the current one returns at once and stays pending; a
        // different one is used once and the feed reloaded for it.
        if (switchGroup != null) {
            GroupPO group = circleManager.ensureCurrentGroup();
            if (group != null && group.getId() == switchGroup.getId()) {
                return;
            }
            circleManager.setSwitchGroup(null);
            circleManager.changeMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST);
            circleManager.changeCurrentGroup(switchGroup);
            initMessageList(currentUserInfo.getCurrentIdentity().getId());
            return;
        }

        boolean isTotalUnreadMarkExists = MXPreferenceEngine.getInstance(MXCircleActivity.this)
                .checkCircleTotalUnreadMark(String.valueOf(currentUserInfo.getCurrentIdentity().getId()));
        boolean isPendingRefresh = ChatSettings.getInstance().isPendingRefresh();
        // Because of short-circuit evaluation, isCurrentGroupJoined runs only when neither the
        // unread mark nor a pending refresh is set; if it finds the group no longer joined it has
        // already reset the feed, and the forced refresh then loads it.
        if (!isTotalUnreadMarkExists && !isPendingRefresh && isCurrentGroupJoined()) {
            circleManager.isAllGroupSelected();
        } else {
            forceRefreshWithAnimation();
            ChatSettings.getInstance().clearPendingRefresh();
        }
    }

    /**
     * Moves a message's row to the top only when that row is the first visible one with its top
     * cut off; rows elsewhere are left alone.
     */
    @Override
    public void onScrollTo(MessagePO messagePO) {
        if (listView != null) {
            if (adapter != null) {
                List<MessagePO> messagePOList = adapter.getMessages();
                if (messagePOList.isEmpty()) {
                    return;
                }
                // 得到此消息对应的位置
                int position = messagePOList.indexOf(messagePO);
                if (position == -1) {
                    return;
                }
                // 跳过列表的 header view
                position++;
                if (listView.getFirstVisiblePosition() == position) {
                    // 该 item 顶部已部分滑出可见区域
                    if (listView.getChildAt(0).getTop() < 0) {
                        listView.setSelection(position);
                    }
                }
            }
        }
    }

    /**
     * Asks the parent activity for the write storage permission with code 2001 when it is needed
     * and missing; a null permission name means none is needed, and without a parent no request is
     * made.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onStart() {
        super.onStart();

        String permission = PermissionRequest.getWriteExternalStoragePermission();
        if (permission == null) return;

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (getParent() != null) {
                getParent().requestPermissions(new String[]{permission},
                        2001);
            }
        }
    }

    /**
     * The captured photo is cropped to a square into the parked target path; the crop result
     * arrives in onActivityResult as 6709, which uploads it.
     */
    @Override
    public void takeSuccess(TakeResult result) {
        ArrayList<TImage> images = result.getImages();
        if (images == null || images.isEmpty()) return;

        String filePath = images.get(0).getOriginalPath();
        String source = ChatSettings.getInstance().getTitle();
        if (!TextUtils.isEmpty(filePath)) {
            com.welbefen.kit.internal.common.view.crop.CropHelper.of(Uri.parse("file://" + filePath), Uri.parse("file://" + source)).asSquare().start(MXCircleActivity.this);
        }
    }

    /**
     * -1 until the first fully transparent header frame switches the status bar mode, then 0.
     */
    private int darkStatusBarFlag = -1;
    private ImageView circle_delete;
    private int toolbarResetFlag = -1;
    /**
     * Default header colours from the theme, set in onCreate; the fade in onScroll varies only
     * their alpha.
     */
    private int defHeaderColor = -1;
    private int defHeaderTextIconColor = Color.WHITE;
    /**
     * Last faded colours, restored when the popup closes mid-fade; -1 means no fade yet, and
     * curHeaderTextIconColor starts as Color.WHITE, which also equals -1.
     */
    private int curHeaderColor = -1;
    private int curHeaderTextIconColor = Color.WHITE;
    private int statusBarHeight;
    /**
     * Whether the banner image came from the album, so a cancelled crop knows to reopen it.
     */
    private boolean selectFromAlbum = true;
    /**
     * Read from preferences in onCreate and sent with every fetch.
     */
    private boolean disableShowAllReply;
    /**
     * Message id of the top row at the last time-ordered refresh.
     */
    private int mFirstMessageId;

    /**
     * Keeps the header colour in step with the popup. Opening with the banner first shows the
     * default colours. Closing restores transparent when the list rests at the top, or the last
     * fade colours mid-fade, and changes nothing when the banner has scrolled away.
     */
    private final CirclePopCenter.OnStateChangedListener mOnStateChangedListener = new CirclePopCenter.OnStateChangedListener() {
        @Override
        public void onDismiss() {
            if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0) {
                handleHeaderColor(0, -1, true);
            } else if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() != 0) {
                if (curHeaderColor != -1 && curHeaderTextIconColor != -1) {
                    handleHeaderColor(curHeaderColor, curHeaderTextIconColor, true);
                } else {
                    handleHeaderColor(0, -1, true);
                }
            }
        }

        @Override
        public void onOpen() {
            if (listView.getFirstVisiblePosition() == 0) {
                handleHeaderColor(defHeaderColor, defHeaderTextIconColor, true);
            }
        }
    };

    /**
     * Package-level accessors, used by DeleteMessageCallBack and DeleteMessageClickListener.
     */
    static CircleMessageAdapter getAdapter(MXCircleActivity activity) {
        return activity.adapter;
    }

    static UserAccount getCurrentUserInfo(MXCircleActivity activity) {
        return activity.currentUserInfo;
    }

    static CircleHeaderView getMCircleHeaderView(MXCircleActivity activity) {
        return activity.mCircleHeaderView;
    }

    static CircleMessageApi getMessageService(MXCircleActivity activity) {
        return activity.messageService;
    }

    /**
     * Lets package callers rewrite the cache after changing the list.
     */
    static void invokeCacheMessageList(MXCircleActivity activity, int userId) {
        activity.cacheMessageList(userId);
    }

    /**
     * Receives group choices from the popup. It holds the activity through a SoftReference, so a
     * queued message does not keep it reachable on its own; a cleared reference drops the message.
     */
    private static class GroupHandler extends Handler {

        final Reference<MXCircleActivity> activityRef;

        private GroupHandler(MXCircleActivity activity) {
            this.activityRef = new SoftReference<MXCircleActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MXCircleActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // what 0 selects my-attention with a default group; what 1 selects the group in obj as
            // a group message list; any other value only closes the popup and reloads the current
            // feed.
            switch (msg.what) {
                case 0:
                    activity.circleManager.changeMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION);
                    GroupPO group = activity.circleManager.createDefaultGroup();
                    activity.circleManager.changeCurrentGroup(group);
                    break;
                case 1:
                    GroupPO allGroupPo = (GroupPO) msg.obj;
                    activity.circleManager.changeMessageQueryType(MessageQueryType.MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST);
                    activity.circleManager.changeCurrentGroup(allGroupPo);
                    break;
                default:
                    break;
            }
            activity.circleManager.getCirclePopCenter().dismiss();
            activity.initMessageList(activity.currentUserInfo.getCurrentIdentity().getId());

        }
    }
}
