/*
 * Shows one person's circle message feed with a header that fades into the toolbar, a rotating
 * pull-to-refresh indicator, paging by message id, and a way for the owner to change the header
 * background. onCreate reads the signed-in identity and theme colors first, then the intent
 * extras, builds the views and adapter, and only then loads messages, because isSelf and the
 * adapter are needed by every later step. Refresh replaces the adapter contents and load-more
 * appends an older page; both then drop messages from groups the user has not joined, sort,
 * redraw, and reset the loading state through onLoading. A background change runs from a chooser
 * dialog to the gallery or camera, then to a square crop into a target file whose path is passed
 * through the ChatSettings title, then to a chunked upload and a server update that ends in
 * refreshUserInfo.
 */
package com.welbefen.kit.ui.circle;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadStatusPO;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.dialog.DeleteBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.MessageOptionBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.ShareBottomDialog;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.DoubleClickListener;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXToolBar;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.refresh.SwipeToLoadLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.CircleMessageAdapter;
import unnamed.CircleMessageApi;
import unnamed.CircleMessageView;
import unnamed.ChatSettings;
import unnamed.FileCollector;
import unnamed.FileOperationPopup;
import unnamed.FileUploader2;
import unnamed.FileUtils2;
import unnamed.HttpLogger;
import unnamed.MessageActionClickListener;
import unnamed.MessageActionListener;
import unnamed.MessageShareHelper;
import unnamed.MotionListener;
import unnamed.PreferenceUtils;
import unnamed.StatusBarUtils;
import unnamed.TakeResult;
import unnamed.UploadChunker;
import unnamed.UserService;

/**
 * Serves as the adapter's view callback and message-action listener, as the swipe layout's refresh
 * and load-more listener, and as the toolbar click listener, so all these callbacks work on the
 * same adapter, swipeLayout and header fields.
 */
public class PersonalCircleUI extends TakePhotoActivity implements CircleMessageView, SwipeToLoadLayout.OnRefreshListener, SwipeToLoadLayout.OnLoadMoreListener,
        MessageActionListener, View.OnClickListener {

    /**
     * Intent extra keys read by handleIntent; their values draw the header before any network data
     * arrives.
     */
    public static final String         CIRCLE_BG_URL           = "circle_bg_url";

    public static final String         USER_NAME               = "username";

    public static final String         AVATAR_URL              = "avatar_url";

    public static final String         ORNAMENT_URL            = "mx_ornament_url";

    /**
     * Request code for the gallery pick; onActivityResult sends this result to cropping, not to
     * upload.
     */
    private static final int REQUEST_CODE_IMAGE_PIC = 14;

    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult calls takePicture
     * again when access is granted.
     */
    public static final int REQUEST_CODE_CAMERA = 2003;

    private static final String        TAG                     = "PersonalCircleUI";

    /**
     * Empty file that checkTargetFile creates in the kit cache root as the crop output. Its path
     * travels through the ChatSettings title and is read back after the crop. Each new pick
     * deletes the previous file.
     */
    private File                       targetFile;

    private CircleMessageAdapter       adapter;

    private CircleMessageApi           service;

    private CircleHeaderView           mCircleHeaderView;

    private ImageView                  rollView;
    private TextView                   pageTitle;
    private DeleteBottomDialog         popMenu;
    private ListView                   listView;
    private ProgressBar                loadingView;

    private SwipeToLoadLayout          swipeLayout;

    private String                     circleBgUrl;

    private String                     username;

    private String                     avatarUrl;

    private String                     ornamentUrl;

    /**
     * Last pull state from the swipe trigger. The roll offset is capped at maxRollTranslationY,
     * while the list offset and the rotation take the raw pull distance. onRelease and
     * executeResetAnimation animate back from these values.
     */
    private int                        lastTranslationY;
    /**
     * Toolbar height plus roll view height, set after layout in setupSwipeLayout; it stays 0 until
     * then.
     */
    private int                        maxRollTranslationY;
    private int                        lastListViewTranslationY;
    private int                        lastRotation;

    private ImageButton                returnButton;

    /**
     * Scroll range over which the toolbar color blends. It is 200 until the post-layout runnable
     * sets it to toolbar height minus status bar height.
     */
    private int                        mScrollDistance         = 200;

    private MXToolBar                  mToolBar;

    private ImageButton                moreButton;

    private int                        statusBarHeight;

    /**
     * Number of messages requested for each refresh and each load-more page.
     */
    private final int                  mDefaultPageSize        = 10;

    /**
     * Value of the person_id extra, or -999 when that extra is absent; isSelf compares it with
     * selfId.
     */
    private int                        personId                = -999;

    /**
     * Id of the signed-in user's current identity, set in prepareSomething before any isSelf check
     * runs.
     */
    private int                        selfId                  = -999;

    private CircleManager              mCircleManager;

    /**
     * Set to 0 by the scroll listener once the blended header color has zero alpha.
     */
    private int                        darkStatusBarFlag       = -1;

    /**
     * Theme colors read from groups "group-3" (toolbar background) and "group-1" (text and icons);
     * they stay -1 until prepareSomething runs.
     */
    private int                        defHeaderColor          = -1;

    private int                        defHeaderTextIconColor  = -1;

    /**
     * Preference value passed unchanged to every fetch.
     */
    private boolean                    disableShowAllReply;

    /**
     * Paging state. currentSize is the adapter count when load-more starts and is used as the
     * insert position. olderThan is the id of the last message, or -1 for the newest page. groupId
     * stays -1 and is passed to every fetch.
     */
    private int                        currentSize             = 0;
    private int                        olderThan               = -1;
    private int                        groupId                 = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the status bar placeholder; initView adds status bar padding to the toolbar in
        // its place.
        setIsAddStatusBarPlaceHolderView(false);
        setContentView(R.layout.mx_personal_circle_activity);
        // Must run before initView, because isSelf needs selfId, and the header colors and service
        // are used by the views and the first fetch.
        prepareSomething();
        handleIntent();
        initView();
        // Depends on the adapter created in setupSwipeLayout, which initView calls.
        loadMessageList();
    }

    /**
     * Caches only the user's own circle. With more than 20 messages, the first 21 are copied into
     * a new list; otherwise the adapter's list is passed as it is. Example: 35 messages gives
     * sublist(0, 21), which holds 21 entries.
     */
    private void cacheMessageList(int personId) {
        if (!isSelf()) {
            return;
        }
        String key = getCacheKey(personId);
        List<MessagePO> messagePOs;
        if (adapter.getCount() > 20) {
            messagePOs = new ArrayList<MessagePO>(adapter.getMessages().subList(0, 21));
        } else {
            messagePOs = adapter.getMessages();
        }
        MXCacheManager.getInstance().cacheMessageList(key, messagePOs);
    }

    /**
     * Joins personId, a fixed text and the current group id, so person 42 in group 7 gives
     * "42personal_group7". Each group therefore has its own cache.
     */
    @NonNull
    private String getCacheKey(int personId) {
        return personId + "personal_group" + mCircleManager.ensureCurrentGroup().getId();
    }

    /**
     * Clears the cached list once per key and then stores "true" under that key, so later calls
     * keep the cache. Any positive personId returns at once, so only zero or negative ids reach
     * the clearing step.
     */
    private void clearCachedMessages(int personId) {
        if (personId > 0) {
            return;
        }
        String key = getCacheKey(personId);
        MXPreferenceEngine engine = MXPreferenceEngine.getInstance(this);
        String value = engine.readPreferenceValue(key);
        // A missing value or "false" means this key has not been cleared yet.
        if (value == null || "false".equals(value)) {
            MXCacheManager.getInstance().removeCachedMessageList(key);
            engine.savePreferenceValue(key, "true");
        }
    }

    /**
     * Slides the roll view up from its last offset, capped at the maximum, over 500 ms. The list
     * slides back over 200 ms only while no refresh is running.
     */
    private void executeResetAnimation() {
        int translationY = lastTranslationY;
        if (lastTranslationY >= maxRollTranslationY) {
            translationY = maxRollTranslationY;
        }
        ObjectAnimator rollViewAnimator = ObjectAnimator.ofFloat(rollView, "translationY", translationY, 0);
        rollViewAnimator.setDuration(500).start();
        if (!swipeLayout.isRefreshing()) {
            ObjectAnimator listViewAnimator = ObjectAnimator.ofFloat(listView, "translationY", lastListViewTranslationY, 0);
            listViewAnimator.setDuration(200).start();
        }
    }

    /**
     * Scrolls to the top, starts the fetch directly without a swipe gesture, and plays the
     * spinning roll animation. Used for the first load and for a toolbar double tap.
     */
    private void forceRefreshWithAnimation() {
        listView.setSelection(0);
        onRefresh();
        userTriggerRefreshAnimation();
    }

    /**
     * When isHander is false the title text turns transparent; the back and more icons always take
     * colorTextIcon.
     */
    private void handleHeaderColor(int color, int colorTextIcon, boolean isHander) {
        mToolBar.setBackgroundColor(color);
        pageTitle.setTextColor(isHander ? colorTextIcon : Color.TRANSPARENT);
        returnButton.setColorFilter(colorTextIcon);
        moreButton.setColorFilter(colorTextIcon);
    }

    /**
     * Missing string extras stay null and are passed to the header as they are.
     */
    private void handleIntent() {
        personId = getIntent().getIntExtra("person_id", -999);
        circleBgUrl = getIntent().getStringExtra(CIRCLE_BG_URL);
        username = getIntent().getStringExtra(USER_NAME);
        avatarUrl = getIntent().getStringExtra(AVATAR_URL);
        ornamentUrl = getIntent().getStringExtra(ORNAMENT_URL);
    }

    private void initView() {
        pageTitle = findViewById(R.id.title_name);
        pageTitle.setText(username);
        pageTitle.setTextColor(getResources().getColor(R.color.mx_transparent));
        returnButton = findViewById(R.id.title_left_button);
        returnButton.setOnClickListener(this);
        moreButton = findViewById(R.id.title_right_save_button);
        // The more button is wired only on the user's own circle; otherwise its visibility stays
        // as the layout sets it.
        if (isSelf()) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(this);
        }

        mToolBar = findViewById(R.id.toolbar);
        mToolBar.setClickable(true);
        // Gives the toolbar status bar padding and height, because onCreate disabled the
        // placeholder view.
        StatusBarUtils.addStatusBarPaddingAndHeight(this, mToolBar);
        // A double tap on the toolbar scrolls the list to the top and refreshes with the roll
        // animation.
        mToolBar.setOnTouchListener(new DoubleClickListener() {
            @Override
            protected boolean onDoubleClick(View v) {
                forceRefreshWithAnimation();
                return true;
            }
        });
        loadingView = findViewById(R.id.firstloading);
        listView = findViewById(R.id.swipe_target);
        swipeLayout = findViewById(R.id.swipeLayout);
        // Builds the header and adapter, so it must run after listView and swipeLayout are found.
        setupSwipeLayout();
    }

    private boolean isSelf() {
        return personId == selfId;
    }

    /**
     * On the user's own circle, clears the old cache once and shows any cached list at once
     * (filtered and sorted) before the network refresh. Every other path refreshes with an empty
     * list, so the first-loading spinner stays until onLoading runs.
     */
    private void loadMessageList() {
        if (isSelf()) {
            String key = getCacheKey(personId);
            clearCachedMessages(personId);
            List<MessagePO> messagePOList = MXCacheManager.getInstance().cachedMessageList(key);
            if (messagePOList != null && messagePOList.size() != 0) {
                adapter.replaceMessages(messagePOList);
                removeUnJoinedGroupMessage(messagePOList);
                adapter.sortMessagesNaturally();
                adapter.notifyDataSetChanged();
                // Hides the first-loading spinner and updates the empty view, since cached items
                // are already shown.
                onLoading();
                forceRefreshWithAnimation();
            } else {
                forceRefreshWithAnimation();
            }
        } else {
            forceRefreshWithAnimation();
        }
    }

    /**
     * Ends both the refresh and load-more indicators. Load more is enabled only when the adapter
     * holds items; otherwise the header shows its empty view.
     */
    private void onLoading() {
        loadingView.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
        swipeLayout.setLoadingMore(false);
        if (adapter.getCount() > 0) {
            mCircleHeaderView.showEmptyView(false);
            swipeLayout.setLoadMoreEnabled(true);
        } else {
            mCircleHeaderView.showEmptyView(true);
            swipeLayout.setLoadMoreEnabled(false);
        }
    }

    private void prepareSomething() {
        // Needs a signed-in user with a current identity; selfId becomes that identity's id.
        selfId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        disableShowAllReply = PreferenceUtils.getBoolean(getApplication(), "mx_disable_circle_show_all_reply", false);
        defHeaderColor = ThemeUtils.getThemeGroupColorInteger(this, "group-3");
        defHeaderTextIconColor = ThemeUtils.getThemeGroupColorInteger(this, "group-1");
        service = new CircleMessageApi();
        mCircleManager = MXUIEngine.getInstance().getCircleManager();
        statusBarHeight = MXStatusBarUtils.getStatusBarHeight(this);
    }

    /**
     * Redraws the header from the cached signed-in identity instead of the intent extras; called
     * from onRestart and after a background upload succeeds.
     */
    private void refreshUserInfo() {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        UserIdentity userIdentity = userAccount.getCurrentIdentity();
        mCircleHeaderView.updateUserInfo(userIdentity.getName(), userIdentity.getAvatar_url(), userIdentity.getOrnament_url(), userIdentity.getWorkcircle_background_url());
    }

    /**
     * Removes from the adapter each message whose group id, as a string, is not in the identity's
     * joined groups. The given list is only iterated; removal goes through adapter.removeMessages.
     * With no current user or identity, nothing is removed.
     */
    private void removeUnJoinedGroupMessage(List<MessagePO> messagePOs) {
        List<MessagePO> removeList = new ArrayList<>();
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        List<String> joinedList = userAccount.getCurrentIdentity().getJoined_groups();
        for (MessagePO messagePO : messagePOs) {
            if (!joinedList.contains(String.valueOf(messagePO.getGroupPO().getId()))) {
                removeList.add(messagePO);
            }
        }
        adapter.removeMessages(removeList);
    }

    /**
     * Runs only when media image permission is already held; otherwise it does nothing and asks
     * for nothing. It prepares a fresh target file, stores its path for onActivityResult, and
     * opens the gallery for a single image with editing turned off.
     */
    private void selectImageFromAlbum() {
        if (FileUtils2.hasPermission(this, Manifest.permission.READ_MEDIA_IMAGES)) {
            checkTargetFile();
            ChatSettings.getInstance().setTitle(targetFile.getAbsolutePath());
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("is_multi_select", false);
            intent.putExtra("MX_NO_IMAGEEDIT", true);
            startActivityForResult(intent, REQUEST_CODE_IMAGE_PIC);
        }
    }

    private void setupSwipeLayout() {
        mCircleHeaderView = new CircleHeaderView(PersonalCircleUI.this);
        // Draws the header first from the intent extras, before any network data arrives.
        mCircleHeaderView.updateUserInfo(username, avatarUrl, ornamentUrl, circleBgUrl);
        mCircleHeaderView.setCallback(new CircleHeaderView.OnHeaderActionCallback() {
            @Override
            public void onAvatarClick(View view) {
                WBSysUtils.viewPersonInfo(view.getContext(), personId);
            }

            @Override
            public void onBackgroundClick(View view) {
                // Only the owner of the circle can change its background.
                if (!isSelf()) {
                    return;
                }
                new MXDialog.Builder(PersonalCircleUI.this)
                        .setTitle(R.string.mx_circle_change_bg)
                        .setItems(R.array.mx_circle_dialog_items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 opens the album; any other item opens the camera.
                                if (which == 0) {
                                    selectImageFromAlbum();
                                } else {
                                    takePicture();
                                }
                                dialog.dismiss();
                            }
                        }).show();
            }

            @Override
            public void onPublishClick(View view) {
                CircleManager circleManager = MXUIEngine.getInstance().getCircleManager();
                circleManager.startSendText(PersonalCircleUI.this, getResources().getString(R.string.circle_menu_send_text));
            }
        });
        rollView = findViewById(R.id.rollView);
        // The view sizes are known only after layout, so this is posted. It hides the roll view
        // above its frame by its own height and sets the pull cap, the refresh trigger and the
        // fade distance. Example: toolbar 150 px, status bar 50, roll 60 gives a cap of 210, a
        // trigger of 150 and a distance of 100.
        rollView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rollView.getLayoutParams();
                layoutParams.topMargin = -rollView.getHeight();
                rollView.setLayoutParams(layoutParams);
                maxRollTranslationY = mToolBar.getHeight() + rollView.getHeight();
                swipeLayout.setRefreshTriggerOffset(mToolBar.getHeight());
                mScrollDistance = mToolBar.getHeight() - statusBarHeight;
            }
        });
        mCircleHeaderView.setupEntrance(isSelf());
        swipeLayout.setRefreshing(false);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setRefreshEnabled(true);
        // The header is added as a non-selectable row before setAdapter.
        listView.addHeaderView(mCircleHeaderView, null, false);
        adapter = new CircleMessageAdapter(this, this);
        listView.setAdapter(adapter);
        // While the header is the first visible row, where the header image bottom sits relative
        // to the toolbar picks the colors. Below the toolbar the header is transparent with white
        // icons, between the status bar and the toolbar bottom the color is blended, and above
        // that it is the opaque theme color. Once scrolled past the header, it is always opaque.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean scrollUp        = false;
            private int mLastBottom = Integer.MIN_VALUE;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem != 0) {
                    handleHeaderColor(defHeaderColor, defHeaderTextIconColor, true);
                    swipeLayout.setSwipeStyle(0);
                } else {
                    int imageBottom = 0;
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        // Image bottom in list coordinates is the header image height plus the
                        // header's top (negative when scrolled), minus the retract height that the
                        // list's negative top margin hides. Example: image 600, top -480, retract
                        // 100 gives 20.
                        imageBottom = mCircleHeaderView.getImageHeight() + childView.getTop() - mCircleHeaderView.getRetractHeight();
                        // True when the bottom moved up since the last event. mLastBottom starts
                        // at MIN_VALUE, so the first event never counts as up.
                        scrollUp = mLastBottom > imageBottom;
                        HttpLogger.logText(TAG, "image.bottom -> " + imageBottom + ", image.top -> " + childView.getTop() + ", distance -> " + mScrollDistance + ", toolbar height -> " + mToolBar.getHeight() + ", scrollUp = " + scrollUp);
                    }
                    // Example: toolbar 150, status bar 50, distance 100, bottom 80. Scrolling up
                    // gives offset 70, percent 0.7 and alpha 0.7. Scrolling down gives offset 30,
                    // percent 0.3 and alpha 1 - 0.3 = 0.7.
                    if (imageBottom >= statusBarHeight && imageBottom <= mToolBar.getHeight()) {
                        float toolbarOffsetY;
                        if (scrollUp) {
                            toolbarOffsetY = mToolBar.getHeight() - imageBottom;
                            swipeLayout.setSwipeStyle(0);
                        } else {
                            toolbarOffsetY = imageBottom - statusBarHeight;
                            swipeLayout.setSwipeStyle(1);
                        }
                        float percent = (1.0F * toolbarOffsetY) / mScrollDistance;
                        percent = Math.abs(percent);
                        HttpLogger.logText(TAG, "in the range of toolbar offset = " + toolbarOffsetY + ", percent = " + percent);
                        // A percent above 1, which happens when the offset exceeds
                        // mScrollDistance, leaves the colors unchanged.
                        if (percent >= 0.0F && percent <= 1.0F) {
                            float alpha = scrollUp ? percent : 1.0F - percent;
                            int red = Color.red(defHeaderColor);
                            int green = Color.green(defHeaderColor);
                            int blue = Color.blue(defHeaderColor);
                            // Masking with 255 keeps the alpha within one byte.
                            int prefixAlpha = (int) (alpha * 255.0F) & 255;
                            // pad the hex string to eight digits so the alpha part is kept
                            String prefixAlphaStr = String.format("%08x", Color.argb(prefixAlpha, red, green, blue));
                            // Example: alpha 0x05 with RGB ff3366 is written as "05ff3366" so
                            // parseColor reads it as AARRGGBB.

                            if (prefixAlphaStr.startsWith("00") && darkStatusBarFlag != 0) {
                                // Records that the blended header has reached full transparency.
                                darkStatusBarFlag = 0;
                            }
                            // Background color: the theme RGB with the computed alpha.
                            int transparentColor = Color.parseColor("#" + prefixAlphaStr);
                            // Text and icon color: the theme text RGB with the same alpha, so they
                            // fade together with the background.
                            int trancparentTextIconColor = Color.argb(prefixAlpha, Color.red(defHeaderTextIconColor), Color.green(defHeaderTextIconColor), Color.blue(defHeaderTextIconColor));

                            int colorTextIcon;
                            try {
                                // toHexString drops leading zeros, so a low alpha gives 6 or 7
                                // digits. Padding restores eight so parseColor reads AARRGGBB.
                                // Example: alpha 0 with white gives "ffffff", which becomes
                                // "00ffffff".
                                String prefixAlphaStrTextIcon = Integer.toHexString(trancparentTextIconColor);
                                if (prefixAlphaStrTextIcon.length() == 6) {
                                    prefixAlphaStrTextIcon = "00" + prefixAlphaStrTextIcon;
                                } else if (prefixAlphaStrTextIcon.length() == 7) {
                                    prefixAlphaStrTextIcon = "0" + prefixAlphaStrTextIcon;
                                }
                                colorTextIcon = Color.parseColor("#" + prefixAlphaStrTextIcon);
                            }catch (Exception e) {
                                // If parsing fails, falls back to the opaque theme text color and
                                // logs the error.
                                colorTextIcon = defHeaderTextIconColor;
                                HttpLogger.logPrint(TAG, "e -> " + e.getMessage(), e);
                            }

                            handleHeaderColor(transparentColor, colorTextIcon, true);
                        }
                    } else if (imageBottom > mToolBar.getHeight()) {
                        HttpLogger.logText(TAG, "below toolbar -> imageBottom: " + imageBottom);
                        // The image bottom is below the toolbar, so the header is fully shown with
                        // a transparent bar, white icons and a hidden title.
                        handleHeaderColor(Color.TRANSPARENT, Color.WHITE, false);
                    } else if (imageBottom < statusBarHeight || imageBottom == 0) {
                        HttpLogger.logText(TAG, "above toolbar -> imageBottom: " + imageBottom);
                        // The image has moved above the status bar, so the toolbar takes the
                        // opaque theme colors.
                        handleHeaderColor(defHeaderColor, defHeaderTextIconColor, true);
                    }
                    // Kept so the next scroll event can tell its direction.
                    mLastBottom = imageBottom;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only once scrolling has stopped.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    return;
                }
                // The last row is visible and nothing more can scroll down, so load more starts.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && !view.canScrollVertically(1)) {
                    swipeLayout.setLoadingMore(true);
                }
                // At the exact top, forces the transparent header and swipe style 1; any other
                // resting position uses style 0.
                if (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() == 0) {
                    handleHeaderColor(Color.TRANSPARENT, Color.WHITE, false);
                    swipeLayout.setSwipeStyle(1);
                } else {
                    swipeLayout.setSwipeStyle(0);
                }
            }
        });

        // A negative top margin equal to the header's retract height pulls the list up under the
        // toolbar; the image-bottom formula subtracts the same amount.
        SwipeToLoadLayout.LayoutParams layoutParams = (SwipeToLoadLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.topMargin = -mCircleHeaderView.getRetractHeight();
        listView.setLayoutParams(layoutParams);

        swipeLayout.setUserTrigger(new MotionListener.EmptyMotionListener() {
            @Override
            public void onMove(int y, boolean isComplete, boolean automatic) {
                // Only user drags move the roll, not automatic ones. Rotation follows the pull
                // distance in degrees, and the translation stops at the cap, where the toolbar
                // icons are hidden. The list follows the full distance. Example: cap 210, y 300
                // puts the roll at 210 with rotation 300 and the list at 300.
                if (y >= 0 && !automatic) {
                    PersonalCircleUI.this.rollView.setRotation((lastRotation = y));
                    if (y >= maxRollTranslationY) {
                        mToolBar.setIconTextColor(Color.TRANSPARENT);
                        rollView.setTranslationY(maxRollTranslationY);
                        lastTranslationY = maxRollTranslationY;
                    } else {
                        mToolBar.setIconTextColor(Color.WHITE);
                        rollView.setTranslationY(y);
                        lastTranslationY = y;
                    }
                    listView.setTranslationY(lastListViewTranslationY = y);
                }
            }

            @Override
            public void onRelease() {
                // Past the cap, the roll stays down and spins backward through 0, then -1, -2 and
                // -3 times the last rotation over 1.5 s. Example: 250 runs to 0, -250, -500, -750.
                // Below the cap, it slides back up over 500 ms.
                if (lastTranslationY >= maxRollTranslationY) {
                    int lastRotationNeg = -lastRotation;
                    ObjectAnimator animator = ObjectAnimator.ofFloat(rollView, "rotation", lastRotation, 0, lastRotationNeg, lastRotationNeg * 2, lastRotationNeg * 3);
                    animator.setDuration(1500).start();
                } else {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(rollView, "translationY", lastTranslationY, 0);
                    animator.setDuration(500).start();
                }
                // The list always slides back to 0 over 200 ms, whatever the roll does.
                ObjectAnimator animator = ObjectAnimator.ofFloat(listView, "translationY", lastListViewTranslationY, 0);
                animator.setDuration(200).start();
            }

            @Override
            public void onComplete() {
                // When the refresh finishes, the roll and the list move back to rest.
                executeResetAnimation();
            }

            @Override
            public void onReset() {
                // Resets only when the roll did not reach the cap.
                if (lastTranslationY < maxRollTranslationY) {
                    executeResetAnimation();
                }
            }
        });
        DisplayMetrics metrics = WindowUtils.getDisplayMetrics(this);
        // Draws the watermark behind the list, scaled by the screen density.
        WBSysUtils.showWatermarkBackground(listView, metrics.density);
        // Initial state: transparent bar, white icons, hidden title, to match the fully shown
        // header.
        handleHeaderColor(Color.TRANSPARENT, Color.WHITE, false);
    }

    private void takePicture() {
        // Without camera permission, asks for it (through the parent activity if this one is
        // embedded) and returns; onRequestPermissionsResult calls back here on grant. With
        // permission, prepares the target file and starts capture; the result arrives in
        // takeSuccess.
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            Activity activity = this.getParent() == null ? this : this.getParent();
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        } else {
            checkTargetFile();
            ChatSettings.getInstance().setTitle(targetFile.getAbsolutePath());
            getTakePhoto().pickFromCapture(targetFile);
        }
    }

    private void uploadBackgroundImage(String imagePath) {
        CircleMessageApi mCircleMessageApi = new CircleMessageApi();
        // Splits the cropped image into upload chunks tagged "circle_bg".
        List<UploadChunker> collectedChunks = FileCollector.collect(this, imagePath, "circle_bg");
        // No chunks are treated as a missing file: a toast is shown and no dialog opens.
        if (collectedChunks.isEmpty()) {
            WBSysUtils.toast(this, R.string.mx_file_not_exist, Toast.LENGTH_SHORT);
            return;
        }
        // An indeterminate, non-cancelable dialog covers both the upload and the server update. It
        // is dismissed on an empty id, on upload failure, on server failure and on success.
        final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress), true, false);
        dialog.show();

        mCircleMessageApi.uploadAttachments(this, collectedChunks, new FileUploader2.BatchUploadListener() {
            @Override
            public void onComplete(ArrayList<String> uploaded, List<UploadChunker> collected) {
                // Only the first uploaded id is used, since one image was collected.
                String uuid = uploaded.get(0);
                if (TextUtils.isEmpty(uuid)) {
                    dialog.dismiss();
                    return;
                }
                // The id must contain a colon; the second piece is sent, so "x:123" sends "123".
                String[] split = uuid.split(":");
                UserService service = new UserService();
                service.uploadCircleBackground(split[1], new WBViewCallBack(PersonalCircleUI.this) {
                    @Override
                    public void failure(MXError error) {
                        dialog.dismiss();
                        super.failure(error);
                    }

                    @Override
                    public void success(Object o) {
                        dialog.dismiss();
                        WBSysUtils.toast(PersonalCircleUI.this, R.string.mx_tip_handle_success, Toast.LENGTH_SHORT);
                        // Redraws the header from the cached identity after the server accepts the
                        // new background.
                        refreshUserInfo();
                    }
                });
            }

            @Override
            public void onFail(UploadChunker chunker, MXError error) {
                dialog.dismiss();
            }

            @Override
            public void onProgress(UploadChunker chunker, int taskId, String chunkId) {
            }
        });
    }

    private void userTriggerRefreshAnimation() {
        // Spins the roll from 540 degrees to 0 over 1.5 s.
        ObjectAnimator rollViewAnimator = ObjectAnimator.ofFloat(rollView, "rotation", 540, 0);
        rollViewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Drops the roll to its full offset as the spin starts, so it is visible while
                // spinning.
                rollView.setTranslationY(maxRollTranslationY);
                handleHeaderColor(Color.TRANSPARENT, Color.WHITE, false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the spin, slides the roll back up over 500 ms and keeps the header
                // transparent.
                ObjectAnimator rollViewAnimator = ObjectAnimator.ofFloat(rollView, "translationY", maxRollTranslationY, 0);
                rollViewAnimator.setDuration(500).start();
                handleHeaderColor(Color.TRANSPARENT, Color.WHITE, false);
            }
        });
        rollViewAnimator.setDuration(1500).start();
    }

    public void checkTargetFile() {
        // Does nothing unless external storage is mounted. Otherwise it deletes the previous
        // target file and creates an empty file named by the current time in milliseconds in the
        // kit cache root. A creation error is only printed.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (targetFile != null) {
            targetFile.delete();
        }
        targetFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(), System.currentTimeMillis() + ".jpg");
        try {
            targetFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Query type passed to every fetch; being protected, a subclass can return a different type.
     */
    protected MessageQueryType getType() {
        return MessageQueryType.MESSAGE_QUERY_TYPE_USER_MESSAGE_LIST;
    }

    @Override
    public void invalidateLayout() {

    }

    @Override
    public void messageDataChange(Object cursorIndex) {
        // Redraws the list, marks circle views for a refresh, and saves the unread mark for the
        // user's own id.
        adapter.notifyDataSetChanged();
        ChatSettings.getInstance().markPendingRefresh();
        MXPreferenceEngine.getInstance(this).saveCircleTotalUnreadMark(String.valueOf(selfId));
    }

    @Override
    public void messageMoreOption(MessagePO po) {
        // Opens a bottom dialog of options for the message, whose actions report back to this
        // activity.
        Dialog dialog = new MessageOptionBottomDialog(this, po, new MessageActionClickListener(this, false, po, this));
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void messageRemoved(final MessagePO po) {
        // Asks for confirmation first; the delete request runs only from the dialog's confirmation
        // callback. Failure gets only the default WBViewCallBack handling.
        popMenu = new DeleteBottomDialog(this);
        popMenu.setDataChangedListener(new DeleteBottomDialog.DataChangedListener() {
            @Override
            public void updateDataAfterChange() {
                service.deleteMessage(po.getMessageItemPO().getId(), new WBViewCallBack(PersonalCircleUI.this, true, PersonalCircleUI.this.getResources().getString(R.string.mx_warning_dialog_title), PersonalCircleUI.this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object arg0) {
                        // On success, removes the message locally, flags a refresh, saves the
                        // unread mark, and shows the empty view when no messages remain.
                        adapter.removeMessage(po);
                        adapter.notifyDataSetChanged();
                        ChatSettings.getInstance().markPendingRefresh();
                        MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(String.valueOf(selfId));
                        if (adapter.getCount() == 0) {
                            mCircleHeaderView.showEmptyView(true);
                        }
                    }
                });
            }
        });
        if (!popMenu.isShowing()) {
            popMenu.show();
        }
    }

    @Override
    public void messageReplyRemoved(final MessagePO parent, final MessagePO reply) {
        // Confirms first, then deletes the reply on the server and removes it from the parent's
        // reply list.
        popMenu = new DeleteBottomDialog(this);
        popMenu.setDataChangedListener(new DeleteBottomDialog.DataChangedListener() {
            @Override
            public void updateDataAfterChange() {
                service.deleteMessage(reply.getMessageItemPO().getId(), new WBViewCallBack(PersonalCircleUI.this, true, PersonalCircleUI.this.getResources().getString(R.string.mx_warning_dialog_title), PersonalCircleUI.this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object arg0) {
                        parent.getReplyList().remove(reply);
                        WBThreadStatusPO threadStatusPO = parent.getThreadVO().getStats();
                        // The parent's update count drops by one but never goes below 0: 3 becomes
                        // 2, and 0 stays 0.
                        int updates = threadStatusPO.getUpdates() - 1;
                        if (updates >= 0) {
                            threadStatusPO.setUpdates(updates);
                        } else {
                            threadStatusPO.setUpdates(0);
                        }
                        adapter.notifyDataSetChanged();
                        ChatSettings.getInstance().markPendingRefresh();
                        MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(String.valueOf(selfId));
                    }
                });
            }
        });
        if (!popMenu.isShowing()) {
            popMenu.show();
        }
    }

    @Override
    public void messageShare(MessagePO messagePO) {
        // Opens the share sheet with a helper that builds the share data from this message.
        ShareBottomDialog dialog = new ShareBottomDialog(this);
        dialog.setShareDataListener(new MessageShareHelper(this, messagePO));
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two steps of the background flow. The gallery code crops the picked image into the path
        // stored in the ChatSettings title, and 6709 uploads that stored path when the result is
        // RESULT_OK.
        if (requestCode == REQUEST_CODE_IMAGE_PIC || requestCode == 6709) {
            String resultPath = ChatSettings.getInstance().getTitle();
            String imagePath = null;
            if (data != null)
                imagePath = data.getStringExtra("single_path");
            if (requestCode == REQUEST_CODE_IMAGE_PIC) {
                // An empty path (no data returned) skips the crop.
                if (!TextUtils.isEmpty(imagePath)) {
                    com.welbefen.kit.internal.common.view.crop.CropHelper.of(Uri.parse("file://" + imagePath), Uri.parse("file://" + resultPath))
                            .asSquare()
                            .start(this);
                }
            } else if (resultCode == RESULT_OK) {
                uploadBackgroundImage(resultPath);
            }
        } else if (requestCode == 0 || requestCode == 2 || requestCode == 1 || requestCode == 3) {
            // Request codes 0 to 3 are broadcast with their code, result and data so other circle
            // screens can update their parts.
            Intent brocast = new Intent("com.welbefen.action.CIRCLE_PART_REFRESH");
            brocast.putExtra("request_code", requestCode);
            brocast.putExtra("result_code", resultCode);
            brocast.putExtra("result_data", data);
            sendBroadcast(brocast);

            // Applies the same result to this adapter's list for the current group, then resets
            // the loading state and caches the list.
            WBSysUtils.messageChange(this, adapter.getMessages(), adapter, requestCode, resultCode, data, mCircleManager.ensureCurrentGroup().getId());
            onLoading();
            cacheMessageList(personId);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back finishes the screen; the more button opens the personal dynamic screen after
        // handling that conversation's unread state.
        if (id == R.id.title_left_button) {
            finish();
        } else if (id == R.id.title_right_save_button) {
            Intent intent = new Intent(this, PersonalDynamicUI.class);
            Conversation conversation = MXUIEngine.getInstance().getChatManager().getPersonalDynamicConversation(this.getApplication());
            WBSysUtils.handleUnreadMessage(this, conversation, null);
            intent.putExtra("conversation_object", conversation);
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        // Pages by id. The last item's message id becomes olderThan, and the new page is inserted
        // at currentSize. Example: 10 items with last id 5012 requests 10 messages older than 5012
        // and inserts them at 10.
        currentSize = adapter.getCount();


        if (currentSize > 0) {
            olderThan = ((MessagePO) adapter.getItem(currentSize - 1)).getMessageItemPO().getId();
        } else {
            olderThan = -1;
        }
        service.fetchMessages(false, getType(), this.groupId, this.personId, -1, olderThan, -1, null, null, mDefaultPageSize, disableShowAllReply, new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                // A failed page stops the load-more indicator and leaves the list as it is.
                swipeLayout.setLoadingMore(false);
            }

            @Override
            public void success(Object arg0) {
                @SuppressWarnings("unchecked")
                ArrayList<MessagePO> list = (ArrayList<MessagePO>) arg0;

                // An empty page disables both refresh and load more. onLoading later turns load
                // more back on when items exist, but this code does not turn refresh back on.
                if (list == null || list.isEmpty()) {
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setLoadingMore(false);
                    swipeLayout.setRefreshEnabled(false);
                    swipeLayout.setLoadMoreEnabled(false);
                    return;
                }
                // The new page goes after the current items and is then filtered and sorted with
                // the others.
                adapter.addMessages(currentSize, list);
                removeUnJoinedGroupMessage(list);
                adapter.sortMessagesNaturally();
                adapter.notifyDataSetChanged();
                onLoading();
            }

        });
    }

    @Override
    public void onMessageAttachClick(WBNormalMessageAttachmentPO vo, int cursorIndex, int imageAttachIndex) {
        // Shows file actions for the attachment at the bottom of the screen, lifted by the soft
        // button bar height.
        PopupWindow filePopupWindow = new FileOperationPopup(this, vo, cursorIndex, imageAttachIndex);
        if (!filePopupWindow.isShowing()) {
            filePopupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(this));
        }
    }

    @Override
    public void onRefresh() {
        // Always asks for the newest page by resetting olderThan to -1.
        olderThan = -1;
        service.fetchMessages(false, getType(), this.groupId, this.personId, -1, olderThan, -1, null, null, mDefaultPageSize, disableShowAllReply, new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                swipeLayout.setRefreshing(false);
                // After a failure, onLoading clears the indicators and shows the empty view when
                // the adapter holds nothing.
                onLoading();
            }

            @Override
            public void success(Object arg0) {
                @SuppressWarnings("unchecked")
                ArrayList<MessagePO> list = (ArrayList<MessagePO>) arg0;
                // A successful refresh replaces everything in the adapter, dropping any older
                // pages loaded before.
                adapter.replaceMessages(list);
                removeUnJoinedGroupMessage(list);
                adapter.sortMessagesNaturally();
                adapter.notifyDataSetChanged();
                onLoading();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // An empty result, as on a cancelled request, does nothing. A denial does
                // nothing either.
                if (grantResults.length != 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        takePicture();
                    }
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the header from the cached identity each time this screen comes back to the
        // front.
        this.refreshUserInfo();
    }

    @Override
    public void onScrollTo(MessagePO messagePO) {

    }

    @Override
    public void takeSuccess(TakeResult result) {
        // Handles camera capture. The first image is cropped to a square into the target path
        // stored in the ChatSettings title, as in the gallery branch of onActivityResult; an empty
        // result does nothing.
        ArrayList<TImage> images = result.getImages();
        if (images != null && !images.isEmpty()) {
            String imagePath = images.get(0).getOriginalPath();
            String dist = ChatSettings.getInstance().getTitle();
            if (!TextUtils.isEmpty(imagePath)) {
                com.welbefen.kit.internal.common.view.crop.CropHelper.of(Uri.parse("file://" + imagePath), Uri.parse("file://" + dist))
                        .asSquare()
                        .start(this);
            }
        }
    }
}
