/*
 * Base screen for writing a circle message, which subclasses finish by implementing performSend.
 * onCreate picks the group to post to from the cached groups the current identity has joined and
 * may post in, and wires the title buttons, the @-person row, the group picker and a
 * keyboard-height listener. Attachments sit in an AutoFeedLayout that always holds an "add" tile;
 * that tile opens a PhotoSelectDialog whose options ask for permissions and then start gallery,
 * video or camera screens for a result. A send tap is throttled to one per second, the target
 * group is checked, and for a main group an optional confirmation dialog is shown before
 * performSend. Upload callbacks find an attachment's view by its position and update its progress
 * label or finished icon.
 */
package com.welbefen.kit.internal.circle;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.GroupSelectActivity;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.AutoFeedLayout;
import com.welbefen.kit.internal.common.view.FlowLayout;
import com.welbefen.kit.internal.common.view.NewMessageBottomBar;
import com.welbefen.kit.internal.common.view.ResizeFrameLayout;
import com.welbefen.kit.internal.im.ConversationMessageCameraActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.PhotoSelectDialog;
import unnamed.FileUtils2;
import unnamed.RxObservable;
import unnamed.PersonListCallback;
import unnamed.CircleMessageApi;
import unnamed.PreferenceHelper;
import unnamed.UploadChunker;

/**
 * Subclasses must implement performSend and may override isSendAllowed to block sending;
 * bottomBar, getTakePhoto, getAttachments and selectAtPersons are used here but come from the
 * superclass.
 */
public abstract class NewMessageActivity extends NewMessageBottomBarActivity {

    protected View rootView;
    public TextView titleLeftButton;
    public TextView titleRightButton;
    // @松开输入法布局
    private ResizeFrameLayout parentLayout;
    LinearLayout atPersonLayout;
    View atPersonDivider;

    ScrollView scrollView;
    NewMessageBottomBar messageBottomBar;
    protected LinearLayout sendContactLayout;
    TextView sendToView;
    protected GroupPO group;

    /**
     * Insertion index for every attachment view, so each new view goes to the front and the "add"
     * tile, added first, moves to the end.
     */
    final int defaultIndex = 0;
    /**
     * Target file for a camera capture, set by createImageFile and read by launchCamera right
     * after.
     */
    public File imageFile;
    public static final String SELECTED_GROUP_ID = "selected_group_id";
    public static final String SHARE_TO_CIRCLE_TEXT = "mx_share_to_circle_text";
    public static final String IS_NEED_SEND_CONTACT = "is_need_send_contact";
    public static final String IS_CONVERSATION_CREATE_A_TOPIC = "is_conversation_create_a_topic";
    /**
     * -1 means no group was chosen; sendMessage turns -1 into a "select a receiver" toast.
     */
    protected int selectedGroupId = -1;
    public static final String SELECTED_ITEM_NAME = "SELECTED_ITEM_NAME";
    public static final String PUBLISH = "publish";
    public static final String SHARE = "share";
    protected String selectedItemName;
    protected View allowShareLayout;
    CircleMessageApi helper;

    /**
     * Read from the intent in onCreate; when false the group comes from the SELECTED_GROUP_ID
     * extra instead of the joined-groups lookup.
     */
    protected boolean needSendContact = true;
    protected boolean createTopic = false;
    FlowLayout topicContainer;
    AutoFeedLayout attachmentLayout;
    /**
     * Topics chosen on the topic screen (result code 14); chip delete buttons remove entries from
     * this list.
     */
    protected List<TopicAttachmentPO> selectedTopics = new ArrayList<TopicAttachmentPO>();

    public NewMessageActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new CircleMessageApi();
        // Inflated with a null parent and then set as the whole content view, so all later
        // findViewById calls resolve against this layout.
        rootView = LayoutInflater.from(this).inflate(R.layout.mx_new_message, null);

        setContentView(rootView);
        // 状态栏透明&黑色字体
        MXStatusBarUtils.setStatusBarViewColorInt(this, getResources().getColor(R.color.mx_white));
        MXStatusBarUtils.setStatusBarMode(this, true);

        // Created before any attachment option can run, because the dialog listener reads it
        // through getPermissionRequest.
        permissionRequest = new PermissionRequest(this);

        titleLeftButton = (TextView) rootView.findViewById(R.id.title_left_button);

        titleRightButton = (TextView) rootView.findViewById(R.id.title_right_button);

        // 发布按钮
        String currentThemeColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
        // Recolors the send button's background shape with the current theme color instead of
        // using the drawable's own color.
        GradientDrawable newMeShbg = ThemeUtils.changeCircleShapeDrawableColor(this, R.drawable.mx_circle_new_msg_send_btn_bg, currentThemeColor);
        titleRightButton.setBackground(newMeShbg);

        // @松开输入法布局
        parentLayout = (ResizeFrameLayout) findViewById(R.id.mx_new_message_parent_layout);
        atPersonLayout = (LinearLayout) findViewById(R.id.at_person_layout);
        atPersonDivider = findViewById(R.id.at_person_divider);
        // 内容scrollview
        scrollView = (ScrollView) rootView.findViewById(R.id.new_message_scroll_view);

        bottomBar = (NewMessageBottomBar) findViewById(R.id.new_message_bottombar);

        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // More than one child means at least one real attachment besides the "add" tile,
                // so the user is asked to confirm before the draft is dropped.
                if (attachmentLayout.getChildCount() > 1) {
                    WBSysUtils.showSystemDialog(NewMessageActivity.this,
                            getResources().getString(R.string.mx_warning_dialog_title),
                            getString(R.string.mx_dialog_message_reply_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }, null, true);
                } else {
                    finish();
                }

            }
        });
        // Passes the group held when the row is clicked, so a group changed later through the
        // picker is the one used.
        atPersonLayout.setOnClickListener((v) -> selectAtPersons(group));

        // 发布按钮点击防抖
        RxObservable.clicks(titleRightButton).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(this::onThrottledSend);
        // 软键盘高度监听
        MXSharePreferenceUtils mSp = new MXSharePreferenceUtils(this);
        // Falls back to 787 when no height has been stored under "key_board_height"; the listener
        // below replaces it with the measured height.
        keyboardHeight = mSp.getInteger("key_board_height", 787);
        parentLayout.setKeyboardListener(new ResizeFrameLayout.KeyboardListener() {

            @Override
            public void onKeyboardHidden(int h) {
                keyboardVisible = false;
                // Writes the preference only when the measured height differs from the remembered
                // one, so repeated shows and hides at the same height skip the write.
                if (keyboardHeight != h) {
                    MXSharePreferenceUtils mSp = new MXSharePreferenceUtils(NewMessageActivity.this);
                    mSp.saveInteger("key_board_height", h);
                }
                keyboardHeight = h;
            }

            @Override
            public void onKeyboardShown(int h) {
                keyboardVisible = true;

                if (keyboardHeight != h) {
                    MXSharePreferenceUtils mSp = new MXSharePreferenceUtils(NewMessageActivity.this);
                    mSp.saveInteger("key_board_height", h);
                }
                keyboardHeight = h;
            }
        });

        // Read before the branch below and before the share-layout block, both of which depend on
        // these flags.
        createTopic = getIntent().getBooleanExtra(IS_CONVERSATION_CREATE_A_TOPIC, false);
        needSendContact = getIntent().getBooleanExtra(IS_NEED_SEND_CONTACT, true);
        unreadRefresh = getIntent().getBooleanExtra("unReadRefresh", false);
        sendContactLayout = (LinearLayout) findViewById(R.id.send_contact);
        sendToView = (TextView) findViewById(R.id.sendto);
        sendContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker needs the current group id as its starting point, so without a group
                // it only toasts.
                if (group == null) {
                    WBSysUtils.toast(NewMessageActivity.this, getString(R.string.mx_toast_group_not_exist_send_fail), Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(NewMessageActivity.this, GroupSelectActivity.class);
                intent.putExtra("groupId", group.getId());
                startActivityForResult(intent, 0);
            }
        });

        if (needSendContact) {

            // In single-circle mode the receiver row and the at-person divider are hidden, but a
            // group is still chosen below.
            if (PreferenceHelper.getBoolean(NewMessageActivity.this, "mx_show_single_circle", false)) {
                sendContactLayout.setVisibility(View.GONE);
                atPersonDivider.setVisibility(View.GONE);
            }

            List<String> joinedGroups = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getJoined_groups();
            List<String> groups = new ArrayList<String>();
            HashMap<String, GroupPO> cachedGroups = MXCacheManager.getInstance().cachedGroups();
            List<GroupPO> groupPOs = new ArrayList<>();

            // Keeps only groups that are cached and that either allow everyone to post or list the
            // current identity id, as a decimal string, among allowed posters; for identity 42 the
            // check looks for "42".
            for (String key : joinedGroups) {
                GroupPO groupPO = cachedGroups.get(key);
                if (groupPO == null) {
                    continue;
                }
                if (!groupPO.isLimit_post()) { // 不限制发布
                    groupPOs.add(groupPO);
                    groups.add(key);
                } else {
                    String currentID = Integer.toString(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
                    if (groupPO.getCan_post_user_ids().contains(currentID)) { // 指定用户
                        groupPOs.add(groupPO);
                        groups.add(key);
                    }
                }
            }

            // When no joined group allows posting, group stays null and the receiver label keeps
            // its layout text.
            if (groups.size() > 0) {
                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                if (currentUser != null && currentUser.getCurrentIdentity() != null) {

                    GroupPO groupPO = MXUIEngine.getInstance().getCircleManager().getCurrentCircleGroup();
                    int groupId = groupPO != null ? groupPO.getId() : -1;
                    // Prefers the circle group currently open elsewhere if it is in the allowed
                    // list; otherwise the first allowed joined group is used, in joined-list
                    // order.
                    if (groups.contains(String.valueOf(groupId))) {
                        group = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(groupId));
                    } else {
                        group = MXCacheManager.getInstance().cachedGroups().get(groups.get(0));
                    }
                    sendToView.setText(group.getName());
                }
            }

        } else {
            selectedGroupId = getIntent().getIntExtra(SELECTED_GROUP_ID, -1);
            // The group id comes from the intent; a missing extra gives -1, which finds no cached
            // group and leaves group null.
            group = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(selectedGroupId));

            // For a restricted group, the first joined group that is open or lists the current
            // identity replaces it; if none matches, the restricted group is kept.
            if (group != null && group.isLimit_post()) { // 该圈子有权限设置，查找列表中第一个不限制或者允许发布的人的圈子ID
                List<String> joinedGroups = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getJoined_groups();
                HashMap<String, GroupPO> cachedGroups = MXCacheManager.getInstance().cachedGroups();

                if (joinedGroups != null && !joinedGroups.isEmpty() && cachedGroups != null && !cachedGroups.isEmpty()) {
                    for (String gid : joinedGroups) {
                        GroupPO grp = cachedGroups.get(gid);

                        if (grp != null && !grp.isLimit_post()) { // 找到不限制发布的组，直接跳出
                            group = grp;
                            selectedGroupId = group.getId();
                            break;
                        } else {

                            String currentID = Integer.toString(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
                            if (grp != null && grp.getCan_post_user_ids().contains(currentID)) { // 指定用户
                                group = grp;
                                selectedGroupId = group.getId();
                                break;
                            }
                        }
                    }
                }
            }

            // The label is only changed for a group with a non-empty name.
            if (group != null && !TextUtils.isEmpty(group.getName())) {
                sendToView.setText(group.getName());
            }

        }

        topicContainer = (FlowLayout) findViewById(R.id.topic_container);

        attachmentLayout = (AutoFeedLayout) findViewById(R.id.attachement_file);

        messageBottomBar = (NewMessageBottomBar) findViewById(R.id.new_message_bottombar);
        // May pass null when no group was found above.
        messageBottomBar.setSendGroup(group);

        selectedItemName = getIntent().getStringExtra(SELECTED_ITEM_NAME);

        // 公开转发给谁看
        allowShareLayout = findViewById(R.id.mx_allow_share_layout);
        // When the preference is false the layout's visibility is not touched, so its XML default
        // applies.
        boolean flag = PreferenceHelper.getBoolean(NewMessageActivity.this, "client_circle_allow_share", true);
        if (flag) {
            if (createTopic) {
                allowShareLayout.setVisibility(View.GONE);
            } else {
                allowShareLayout.setVisibility(View.VISIBLE);
            }
        }

        // 添加添加附件按钮
        addAddAttachmentIcon();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without data is ignored for every request code, including cancelled pickers.
        if (data == null) {
            return;
        }

        // Request codes other than 0 and 14 are handled only by the superclass call above.
        switch (requestCode) {
        // Result of GroupSelectActivity: takes the returned group and shows the send button only
        // if that group is open or lists the current identity as an allowed poster.
        case 0: {
            if (resultCode == RESULT_OK) {
                group = (GroupPO) data.getSerializableExtra("group");
                if (group != null) {
                    sendToView.setText(group.getName());
                }
                if (messageBottomBar != null) {
                    messageBottomBar.setSendGroup(group);
                }
                if (!group.isLimit_post()) { // 不限
                    titleRightButton.setVisibility(View.VISIBLE);
                } else {
                    String currentID = Integer.toString(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
                    if (group.getCan_post_user_ids().contains(currentID)) { // 指定用户
                        titleRightButton.setVisibility(View.VISIBLE);
                    } else {
                        titleRightButton.setVisibility(View.GONE);
                    }

                }
            }

        }
            break;

        case 14:
            if (resultCode == RESULT_OK) {
                // Result of the topic screen; the returned list replaces selectedTopics and the
                // chips are rebuilt from it.
                List<TopicAttachmentPO> topics = (ArrayList<TopicAttachmentPO>) data.getSerializableExtra("topics");

                // 重置
                topicContainer.removeAllViews();
                topicContainer.invalidate();
                selectedTopics = topics;
                // 发送话题消息
                bottomBar.setSelectTopics(topics);
                for (final TopicAttachmentPO topic : selectedTopics) {

                    // The 5 by 5 size is overwritten with WRAP_CONTENT right after, so each chip
                    // sizes to its text.
                    FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(5, 5);
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;

                    final View topicView = View.inflate(this, R.layout.mx_message_draft_topic_item, null);

                    final TextView topicBtn = (TextView) topicView.findViewById(R.id.topic_btn);
                    final ImageView deleteBtn = (ImageView) topicView.findViewById(R.id.del_btn);
                    deleteBtn.setVisibility(View.VISIBLE);
                    // Each delete button captures its own view and topic, so it removes exactly
                    // that chip and that list entry.
                    deleteBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            topicContainer.removeView(topicView); // 删除view
                            selectedTopics.remove(topic); // 集合中删除话题
                        }
                    });

                    topicBtn.setText(topic.getName());

                    // Appends at the current end, keeping chips in the order of the returned list.
                    topicContainer.addView(topicView, topicContainer.getChildCount(), layoutParams);

                    topicContainer.setVisibility(View.VISIBLE);
                    topicContainer.invalidate();

                }

                // 下滑到底部
                new Handler(getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // ScrollView clamps the target to its content height, so the very large y
                        // means "scroll to the bottom"; the 300 ms delay gives the new chips time
                        // to be laid out first.
                        scrollView.scrollTo(0, 1000000);
                    }
                }, 300);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Same rule as the left title button: with a real attachment present, going back needs
        // confirmation, and the positive button then runs the normal back handling.
        if (attachmentLayout.getChildCount() > 1) {
            WBSysUtils.showSystemDialog(this, getResources().getString(R.string.mx_warning_dialog_title),
                    getString(R.string.mx_dialog_message_reply_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            NewMessageActivity.super.onBackPressed();
                        }
                    }, null, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Checked by sendMessage after the group id check; returning false stops the send silently.
     */
    protected boolean isSendAllowed() {
        return true;
    }

    private PermissionRequest permissionRequest;

    /**
     * Does the actual send; called directly for topic creation, after the main-group confirmation,
     * or when no confirmation is needed.
     */
    public abstract void performSend();

    /**
     * 发送+防重
     */
    private void onThrottledSend(Object o) {
        // The clicked item is not used; every click that passes the throttle leads to sendMessage.
        sendMessage();
    }

    /**
     * 点击添加附件
     */
    private void onAddAttachmentClick(View v) {
        showAttachmentDialog();
    }

    /**
     * @param suffix
     *            制作文件名
     */
    private void createImageFile(String suffix) {
        // File name is the current time in milliseconds plus the suffix, for example
        // "<millis>.jpg".
        imageFileName = System.currentTimeMillis() + "." + suffix;
        // 判断是否存在sd卡
        boolean sdExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // With no mounted external storage imageFile keeps its previous value, null before the
        // first capture, and launchCamera passes that on.
        if (!sdExist)// 如果不存在
        {
            return;
        } else {
            imageFile = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath(), imageFileName);
        }
        // A failed create is only logged; imageFile still points at the path and is used for the
        // capture.
        try {
            // 生成文件
            imageFile.createNewFile();
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * 添加添加附件按钮
     */
    private void addAddAttachmentIcon() {
        // Builds the attachment-style tile with only the add button visible; the image, play,
        // progress, finished and delete views are hidden.
        RelativeLayout entryView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_comm_draft_attach_icon, null);
        ImageView ivImg = (ImageView) entryView.findViewById(R.id.attach_icon);
        ImageView ivAdd = (ImageView) entryView.findViewById(R.id.add_btn);
        ImageView ivPlay = (ImageView) entryView.findViewById(R.id.play_icon);
        ImageView ivProgress = (ImageView) entryView.findViewById(R.id.icon_upload_finish);
        TextView tvProgress = (TextView) entryView.findViewById(R.id.upload_progress);
        ImageView ivDel = (ImageView) entryView.findViewById(R.id.del_btn);
        ivAdd.setVisibility(View.VISIBLE);
        ivImg.setVisibility(View.GONE);
        ivPlay.setVisibility(View.GONE);
        ivProgress.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        ivDel.setVisibility(View.GONE);

        // The "add_icon" tag lets onAttachmentUploaded and onAttachmentsChanged skip this tile.
        entryView.setTag("add_icon");
        // No scroll for the tile, since it is added while the screen is being built.
        addAttachmentView(entryView, false);
        entryView.setOnClickListener((v) -> onAddAttachmentClick(v));
    }

    /**
     * 获取图片
     */
    private void selectImageFromAlbum() {
        // Starts the gallery, request code 3, only when FileUtils2.checkPermission returns true
        // for READ_MEDIA_IMAGES.
        if (FileUtils2.checkPermission(this, Manifest.permission.READ_MEDIA_IMAGES)) {

            Intent selectIntent = new Intent(this, GalleryActivity.class);
            // Child count minus the "add" tile is the number of attachments already present,
            // passed to the gallery screen.
            selectIntent.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", attachmentLayout.getChildCount() - 1);
            startActivityForResult(selectIntent, 3);
        }
    }

    /**
     * 发送
     */
    private void sendMessage() {
        // Topic creation skips the group checks and the main-group confirmation.
        if (createTopic) {
            performSend();
        } else {
            int groupIdValidate;
            // When the group came from the intent, or none was found, the id stored in
            // selectedGroupId is used; with needSendContact true and no group, that is still -1
            // and the send is refused.
            if (!needSendContact || group == null) {
                groupIdValidate = selectedGroupId;
            } else {
                groupIdValidate = group.getId();
            }
            if (groupIdValidate == -1) {
                WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_receiver_select), Toast.LENGTH_SHORT);
                return;
            }
            if (isSendAllowed()) {
                // Looks the group up again by id in the cache; if it or the current user is
                // missing, nothing happens and no message is shown.
                final GroupPO selectedGroup = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(groupIdValidate));
                final UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();
                if (selectedGroup != null && currentAccount != null) {
                    final int accountId = currentAccount.getAccount_id();
                    boolean ifShowSingleCicle = PreferenceHelper.getBoolean(NewMessageActivity.this, "mx_show_single_circle", false);
                    // Confirmation is needed only outside single-circle mode, for a main group,
                    // while this account's alert flag is on, and when the group's name equals the
                    // "all members" string resource.
                    if (!ifShowSingleCicle && selectedGroup.isMain()
                            && MXPreferenceEngine.getInstance(NewMessageActivity.this).isMainGroupAlert(accountId) // true为提示
                            && group != null
                            && getResources().getString(R.string.circle_all_members).equals(group.getName())) {

                        try {
                            MXDialog.Builder builder = new MXDialog.Builder(NewMessageActivity.this);
                            builder.setTitle(getString(R.string.mx_warning_dialog_title));
                            builder.setMessage(getString(R.string.mx_dialog_all_group_send_alert));
                            View viewLayout = View.inflate(this, R.layout.mx_action_dialog_checkbox, null);
                            CheckBox checkBox = viewLayout.findViewById(R.id.checkbox);
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Ticking the box turns off the alert for this account at
                                    // once, and unticking turns it back on.
                                    if (isChecked) {
                                        MXPreferenceEngine.getInstance(NewMessageActivity.this).disableMainGroupAlert(accountId);
                                    } else {
                                        MXPreferenceEngine.getInstance(NewMessageActivity.this).enableMainGroupAlert(accountId);
                                    }
                                }
                            });
                            builder.setView(viewLayout);

                            builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    performSend();
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling restores the alert, so a box ticked and then
                                    // cancelled does not stay saved; only a confirmed send keeps
                                    // the alert off.
                                    if (!MXPreferenceEngine.getInstance(NewMessageActivity.this).isMainGroupAlert(accountId)) {
                                        MXPreferenceEngine.getInstance(NewMessageActivity.this).enableMainGroupAlert(accountId);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            Dialog actionDialog = builder.create();
                            actionDialog.setCancelable(true);
                            actionDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        performSend();
                    }
                }
            }
        }
    }

    /**
     * 打开视频
     */
    private void openVideoGallery() {
        // Starts the video picker, request code 5, only when FileUtils2.checkPermission returns
        // true for READ_MEDIA_VIDEO, passing the attachment count without the "add" tile.
        if (FileUtils2.checkPermission(this, Manifest.permission.READ_MEDIA_VIDEO)) {
            Intent intent = new Intent(this, VideoActivity.class);
            intent.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", attachmentLayout.getChildCount() - 1);

            startActivityForResult(intent, 5);
        }

    }

    /**
     * 拍照
     */
    private void launchCamera() {
        // Sets imageFile first so the capture has a target file.
        createImageFile("jpg");
        getTakePhoto().pickFromCapture(imageFile);

    }

    /**
     * Kept so a second open of the chooser can dismiss the first one.
     */
    private PhotoSelectDialog actionDialog;
    // 拍照对话框
    private final PhotoSelectDialog.SelectListener dialogListener = new PhotoSelectDialog.SelectListener() {

        @Override
        public void onGalleryVideo() {
            // A null permission means no storage permission needs asking, so the video picker
            // opens at once.
            String permission = PermissionRequest.getWriteExternalStoragePermission();
            if (permission == null) {
                openVideoGallery();
            } else {
                PermissionRequest permissionRequest = getPermissionRequest(NewMessageActivity.this);
                String[] permissionArr = new String[] { permission };
                permissionRequest.requestPermissions(permissionArr, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        openVideoGallery();
                    }

                    // A plain denial does nothing; only the rationale case shows a dialog listing
                    // the denied permissions.
                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(NewMessageActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }
                });
            }

        }

        @Override
        public void onGalleryPhoto() {
            // Same flow as the video option, ending in the image gallery.
            String permission = PermissionRequest.getWriteExternalStoragePermission();
            if (permission == null) {
                selectImageFromAlbum();
            } else {
                PermissionRequest permissionRequest = getPermissionRequest(NewMessageActivity.this);
                String[] permissionArr = new String[] { permission };
                permissionRequest.requestPermissions(permissionArr, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        selectImageFromAlbum();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(NewMessageActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }
                });
            }

        }

        @Override
        public void onCamera() {
            String permission = PermissionRequest.getWriteExternalStoragePermission();
            // The camera permission is always asked; the storage permission is added only when
            // getWriteExternalStoragePermission returns one, for example a two-entry array becomes
            // one entry on null.
            String[] permissionArr = new String[]{Manifest.permission.CAMERA, permission};
            if (permission == null) {
                permissionArr = new String[]{Manifest.permission.CAMERA};
            }

            PermissionRequest permissionRequest = getPermissionRequest(NewMessageActivity.this);
            permissionRequest.requestPermissions(permissionArr, new PermissionListener() {
                @Override
                public void onGranted() {
                    launchCamera();
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {

                }

                @Override
                public void onShouldShowRationale(List<String> deniedPermissions) {
                    PermissionRequest.showDialog(NewMessageActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                }
            });

        }

        @Override
        public void onVideo() {
            // Recording needs both camera and microphone; when granted, the camera screen is
            // opened with request code 4.
            String[] permissionArr = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            PermissionRequest permissionRequest = getPermissionRequest(NewMessageActivity.this);
            permissionRequest.requestPermissions(permissionArr, new PermissionListener() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(NewMessageActivity.this, ConversationMessageCameraActivity.class);
                    startActivityForResult(intent, 4);
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {

                }

                @Override
                public void onShouldShowRationale(List<String> deniedPermissions) {
                    PermissionRequest.showDialog(NewMessageActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                }
            });
        }
    };

    /**
     * 展示拍照对话框
     */
    private void showAttachmentDialog() {
        // Dismisses and drops any earlier chooser so only one is shown at a time.
        if (actionDialog != null) {
            actionDialog.dismiss();
            actionDialog = null;
        }
        // A new dialog is built each time and given the shared listener.
        actionDialog = new PhotoSelectDialog(this, true, true);

        actionDialog.setListener(dialogListener);
        actionDialog.show();
    }

    @Override
    public void onAttachmentUploaded(final UploadChunker chunker) {
        List<UploadChunker> attachments = getAttachments();
        // Uses the chunker's position in getAttachments as the child index, which relies on the
        // list order matching the child order; a chunker not in the list gives -1, getChildAt
        // returns null and the method returns.
        int index = attachments.indexOf(chunker);
        ViewGroup childAt = (ViewGroup) attachmentLayout.getChildAt(index);
        if (childAt == null) {
            return;
        }
        Object tag = childAt.getTag();
        if (tag instanceof String && TextUtils.equals((String) tag, "add_icon")) {
            return;
        }

        TextView tvProgress = (TextView) childAt.findViewById(R.id.upload_progress);
        tvProgress.setVisibility(View.VISIBLE);

        String content = "";

        // At 100 or more the label is hidden and the finished icon shown; below that the label
        // shows the value, for example 57 becomes "57%".
        if (chunker.getProgress() >= 100) {
            tvProgress.setVisibility(View.GONE);
            ImageView finish = (ImageView) childAt.findViewById(R.id.icon_upload_finish);
            finish.setVisibility(View.VISIBLE);
        } else {
            content = chunker.getProgress() + "%";
        }

        // At 100 or more the text is set to the empty string on the already hidden label.
        tvProgress.setText(content);
        tvProgress.invalidate();
    }

    @Override
    public void onPersonsSelected(List<WBPersonPO> persons) {
        // Persons are dropped when no selector was set through setAtPersonSelector.
        if (atPersonSelector == null) {
            return;
        }
        atPersonSelector.onPersonsLoaded(persons);
    }

    /**
     * 上传完成
     */
    @Override
    public void onAttachmentsChanged() {
        // Marks every real attachment as finished by hiding its progress label and showing its
        // done icon; the "add" tile is skipped.
        int count = attachmentLayout.getChildCount();
        if (count == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            ViewGroup childAt = (ViewGroup) attachmentLayout.getChildAt(i);
            if (childAt == null) {
                continue;
            }
            Object tag = childAt.getTag();
            if (tag instanceof String && TextUtils.equals((String) tag, "add_icon")) {
                continue;
            }

            TextView tvProgress = (TextView) childAt.findViewById(R.id.upload_progress);
            tvProgress.setVisibility(View.GONE);

            ImageView ivFinished = (ImageView) childAt.findViewById(R.id.icon_upload_finish);
            ivFinished.setVisibility(View.VISIBLE);
        }

        attachmentLayout.invalidate();
    }

    @Override
    public void onAttachmentRemoved(int pos) {
        // pos is a child index in attachmentLayout, which includes the "add" tile.
        attachmentLayout.removeViewAt(pos);

        // The layout is hidden only when even the tile is gone.
        if (attachmentLayout.getChildCount() == 0) {
            attachmentLayout.setVisibility(View.GONE);
        }
        // The count reported to the bottom bar excludes the tile; with only the tile left it is 0.
        messageBottomBar.setAttachmentCount(attachmentLayout.getChildCount() - 1);
    }

    @Override
    public void addAttachmentView(View view, boolean scroll) {
        // Inserting at index 0 puts the newest view first and keeps the "add" tile last.
        attachmentLayout.addView(view, defaultIndex);
        attachmentLayout.setVisibility(View.VISIBLE);
        // Updated on every add, the "add" tile included, so the bar always sees children minus
        // one.
        messageBottomBar.setAttachmentCount(attachmentLayout.getChildCount() - 1);
        // Callers pass true for real attachments so the view scrolls down to them after the 300 ms
        // layout delay.
        if (scroll) {
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 1000000);
                }
            }, 300);

        }
    }

    private String imageFileName;

    /**
     * The 787 start value is replaced in onCreate by the saved height and then by every keyboard
     * show or hide.
     */
    protected int keyboardHeight = 787;

    /**
     * Receives persons from onPersonsSelected; stays null until setAtPersonSelector is called.
     */
    PersonListCallback atPersonSelector;

    /**
     * Kept in step by the keyboard listener; true between a shown callback and the next hidden
     * one.
     */
    protected boolean keyboardVisible = false;

    public void setAtPersonSelector(PersonListCallback atPersonSelector) {
        this.atPersonSelector = atPersonSelector;
    }

    /**
     * Stores the chosen group id under the current identity's id; nothing is saved while group is
     * null.
     */
    protected void saveSelectedGroup() {
        if (group != null) {
            MXPreferenceEngine.getInstance(this).saveUserSelectedGroup(
                    MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(), group.getId());
        }
    }

    /**
     * Taken from the "unReadRefresh" intent extra in onCreate; false when the extra is absent.
     */
    protected boolean unreadRefresh = false;


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides both the at-person row and its divider.
     */
    public void hideAtPersonLayout() {
        atPersonLayout.setVisibility(View.GONE);
        atPersonDivider.setVisibility(View.GONE);
    }

    /**
     * Package-level static accessors that let other code reach this activity's private permission
     * request and the three private attachment launchers.
     */
    static PermissionRequest getPermissionRequest(NewMessageActivity that) {
        return that.permissionRequest;
    }

    static void pickVideo(NewMessageActivity that) {
        that.openVideoGallery();
    }

    static void takePhotoFromCamera(NewMessageActivity that) {
        that.launchCamera();
    }

    static void pickImageFromAlbum(NewMessageActivity that) {
        that.selectImageFromAlbum();
    }
}
