/*
 * Shows and edits the settings of one conversation, single or group, which arrives as a
 * Conversation in the launching intent. onCreate first builds the member lists from the person
 * cache (handleIntentData), then wires every settings row (initView), then binds the member grid
 * adapter, whose MemberHandler routes add, view and remove taps. Sub-screens are opened for
 * result, and onActivityResult folds their answers back into conversation, the member and VIP
 * lists, the local ChatDatabase and the grid. The dataChanged flag records whether anything was
 * edited; leaving through back returns the conversation and, when the flag is set, also refreshes
 * the chat list. A broadcast receiver registered in onResume and unregistered in onPause applies
 * conversation updates sent from elsewhere.
 */
package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationSettingGridView;
import com.welbefen.kit.internal.common.view.roundedimageview.RoundedImageView;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;
import com.welbefen.kit.internal.im.bean.MXChatRobot;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;
import com.welbefen.kit.internal.im.record.ConversationSearchChatRecordActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.MXChatRobotListActivity;
import com.welbefen.kit.ui.chat.MXConversationTopicsActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.ChatTplConfigHelper;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.ChatMessageUtils;
import unnamed.ImageUtil;
import unnamed.ChatSettings;
import unnamed.StringUtils2;
import unnamed.ConversationService;
import unnamed.ConfigManager;
import unnamed.MessageCache;
import unnamed.ConversationMemberAdapter;
import unnamed.ChatDatabase;
import unnamed.GroupAvatarRefreshCoordinator;
import unnamed.ConversationMessageHelper;
import unnamed.PreferenceHelper;
import unnamed.EmojiUtils;

/**
 * The member grid holds at most 15 cells: up to 13 members plus the add and add-owner cells for
 * admins, or up to 14 members plus the add cell otherwise (see refreshDisplayedPeople and
 * refreshMembers).
 */
@SuppressLint("UseSparseArrays")
public class ConversationSettingActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult. onActivityResult switches on them, so each
     * one must differ from every other request code below.
     */
    private static final int REQUEST_GROUP_REMARK = 1014;

    /**
     * Negative person ids mark placeholder cells in the member and VIP lists: add member, add
     * owner, add VIP and remove VIP. refreshMembers skips the first two while re-sorting, so they
     * are never counted as members, and then appends them again at the end.
     */
    public static int ADD_MEMBER_ID = -10001;
    public static int ADD_OWNER_ID = -10002;
    public static int ADD_VIP_ID = -10003;
    public static int REMOVE_VIP_ID = -10004;

    /**
     * Time of the last accepted touch on the notify or add-contact switch. Both listeners share
     * this field, so a touch on either switch within 1000 ms of an accepted touch on the other is
     * also ignored.
     */
    private long lastToggleTime = 0;
    private final Object lock = new Object();

    public static final int DEFAULT_CODE = 1000;
    private static final int REQUEST_CONTACTS = 1006;
    private static final int REQUEST_CHANGE_NAME = 1007;
    private static final int REQUEST_RESERVED = 1008;
    private static final int REQUEST_DELETE_USERS = 1013;
    private static final int REQUEST_ALL_USERS = 1009;
    private static final int REQUEST_ANNOUNCE = 1010;
    private static final int REQUEST_VIP_SETTING = 1011;
    private static final int REQUEST_MANAGEMENT = 1012;

    /**
     * Intent extra keys. KEY_ORG_CONVERSATION and KEY_READONLY are read on start. The VIP keys are
     * written when ConversationVipSettingActivity is opened and are read back from its result.
     */
    public final static String KEY_ORG_CONVERSATION = "setting_org_conversation";
    public final static String KEY_ORG_PEOPLES = "setting_org_peoples";
    public final static String KEY_READONLY = "setting_readonly";

    /**
     * Launch extra that holds the conversation's VIP people. handleIntentData drops any entry that
     * is not among the current members.
     */
    public static final String KEY_VIP_PEOPLES = "setting_vip_peoples";

    public final static String KEY_VIPDATA = "setting_vipdata";
    public final static String KEY_ORG_VIPDATA = "setting_org_vipdata";
    public final static String KEY_ORG_VIPID = "org_vipid";
    public final static String KEY_ORG_PEOPLEID = "org_peopleid";

    /**
     * KEY_NOTICE_ID, KEY_UPDATED_AT and KEY_BODY are field names read from the announcement JSON
     * that getConversationAnnounce returns.
     */
    public final static String KEY_REFRESH = "setting_refresh";
    public final static String KEY_NOTICE_ID = "notice_id";
    public final static String KEY_UPDATED_AT = "updated_at";
    public final static String KEY_BODY = "body";

    private View watermarkView;
    private LinearLayout settingLayout;
    private ConversationSettingGridView memberGrid = null;
    private ConversationMemberAdapter membersAdapter = null;
    /**
     * Backing list of the member grid. onCreate creates the adapter with this same object, so the
     * code refreshes it in place with clear and addAll instead of assigning a new list.
     */
    private List<ContactPeople> displayedPeople = new LinkedList<ContactPeople>();
    /**
     * Every member resolved from the person cache. It stays null when the conversation carries no
     * interlocutor ids, and later rebuilds replace its contents in place.
     */
    private List<ContactPeople> allPeople = null;
    /**
     * String form of the member ids, kept alongside allPeople. It preselects members in the
     * contact picker and filters people who are already present out of picker results.
     */
    private List<String> allPersonIds = new ArrayList<String>();

    /**
     * VIP list as the VIP screen shows it, including the add and remove placeholder entries.
     * orgVipPeople holds only the real VIPs who are members, and orgVipIds holds their ids as
     * strings.
     */
    private List<ContactPeople> vipPeople = new ArrayList<ContactPeople>();
    private List<ContactPeople> orgVipPeople = null;
    private List<String> orgVipIds = new ArrayList<String>();

    private TextView titleView = null;
    private LinearLayout allUserLayout = null;
    private TextView allUserLabel = null;
    private LinearLayout nameChangeLayout = null;
    private LinearLayout vipSettingLayout = null;
    private TextView nameView = null;
    private LinearLayout qrcodeLayout = null;
    private FrameLayout groupLineDivider = null;
    private FrameLayout chatLineDivider = null;
    private MXVariableTextView announceDetailView = null;
    private MXVariableTextView announceNoneView = null;
    private LinearLayout topLayout = null;
    private MXThemeSwitch topSwitch = null;
    private LinearLayout notifyLayout = null;
    private MXThemeSwitch notifySwitch = null;
    private LinearLayout addContactLayout = null;
    private MXThemeSwitch addContactSwitch = null;
    private LinearLayout exitLayout = null;
    private TextView exitButton = null;
    private ConversationService chatService = null;

    private TextView enterGroupButton = null;
    /**
     * Set from KEY_READONLY. When true, the editable rows stay hidden and an enter-chat button is
     * shown instead.
     */
    private boolean readOnly = false;
    /**
     * Decides on exit whether finishWithConversation also refreshes the chat list. Callbacks and
     * result handlers set it whenever they change the conversation.
     */
    private boolean dataChanged = false;
    /**
     * Set when a background avatar refresh is queued. refreshSetting returns early while it is
     * true.
     */
    private boolean loadingAvatar = false;
    private Conversation conversation = null;
    /**
     * Stays -999 when no current identity is cached. It is compared with member ids to block
     * removing oneself and to test department guest membership, and it is passed as the current
     * user for database lookups.
     */
    private int currentUserId = -999;

    /**
     * Result returned to the caller. Both exit paths set RESULT_OK and put the conversation under
     * conversation_object.
     */
    private int resultCode = RESULT_CANCELED;
    private Intent resultIntent = new Intent();

    private FrameLayout fileImageBellowLine = null;
    private FrameLayout newMessageNoticeLine = null;

    private LinearLayout searchRecordLayout = null;

    private LinearLayout topicLayout;

    private LinearLayout robotEntryLayout;
    private TextView robotNumView;
    private LinearLayout robotLayout;

    private LinearLayout quickOpenLayout;
    private TextView quickPluginTipView;
    private MXThemeSwitch quickPluginSwitch;

    private FrameLayout managementDivider;
    private LinearLayout managementLayout;

    private FrameLayout searchRecordDivider;

    private LinearLayout topMessageLayout;

    private RelativeLayout announceLayout;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it receives
     * updates only while the screen is in the foreground.
     */
    private BroadcastReceiver conversationUpdateReceiver;

    /**
     * Exit path used when dataChanged is set. Besides returning the conversation as RESULT_OK, it
     * asks ChatController to refresh the chat list before finishing, so the list reflects edits
     * made on this screen.
     */
    private void finishWithConversation(Conversation conversation) {
        resultCode = RESULT_OK;
        resultIntent.putExtra("conversation_object", conversation);
        setResult(resultCode, resultIntent);
        ChatController.getInstance().refreshChatList(this);
        finish();
    }

    /**
     * Posts a local system message saying the invited people await approval. The names come from
     * deptName when it is given, and otherwise from the invitees' names joined with commas. The
     * message is inserted into ChatDatabase first so that its returned row id can be set on it; it
     * is then made the conversation's last message and cached in MessageCache, and ChatSettings is
     * marked dirty.
     */
    private void sendWaitAuditMessage(Conversation lastConverstaion, List<WBPersonPO> list, String deptName) {

        String names = deptName;
        if (TextUtils.isEmpty(names)) {
            names = joinNames(list);
        }
        String content = String.format(getString(R.string.mx_label_group_wait_audit), names);

        ConversationMessage msg = MXUIEngine.getInstance().getChatManager()
                .createSystemMessage(this, lastConverstaion, content);
        msg.setLocalSortId(null);
        ChatDatabase db = ChatDatabase.getInstance(this);
        msg.setId(db.insertMessage(msg));
        db.updateConversationLastMessage(msg, msg.getConversation_id(), currentUserId);
        MessageCache.getInstance().putMessage(msg);
        ChatSettings.getInstance().markDirty();
    }

    /**
     * Matches by person id only, so two ContactPeople objects for the same person count as the
     * same entry. Every entry in peoples must be non-null.
     */
    private boolean containsPerson(List<ContactPeople> peoples, ContactPeople people) {
        for (int i = 0; i < peoples.size(); i++) {
            ContactPeople cp = peoples.get(i);
            if (cp.getPerson_id() == people.getPerson_id()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the first vipPeople entry whose id is removeId and returns the ids, except removeId,
     * joined with commas. For ids {"3","7","9"} and removeId 7 the result is "3,9". Passing -1
     * removes nothing and just joins the ids, which is how handleIntentData uses it. Every id must
     * parse as an int, or parseInt throws.
     */
    private String removeVipId(String[] ids, int removeId) {
        String newIds = "";
        for (int i = 0; i < vipPeople.size(); i++) {
            if (vipPeople.get(i).getPerson_id() == removeId) {
                vipPeople.remove(i);
                break;
            }
        }
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            if (removeId != Integer.parseInt(ids[i])) {
                buff.append(ids[i]);
                buff.append(",");
            }
        }
        newIds = buff.toString();
        // Trims the trailing comma that the loop leaves. When the buffer is empty it contains no
        // comma and is returned as it is.
        if (newIds.indexOf(",") != -1) {
            newIds = newIds.substring(0, newIds.length() - 1);
        }
        return newIds;
    }

    private void onSingleCalendarClicked(View v) {
        launchCalendar();
    }

    /**
     * Opens the chat screen for the given conversation after WBSysUtils has handled its unread
     * state. FLAG_ACTIVITY_CLEAR_TOP means that if a ConversationActivity is already in the task,
     * every activity above it, including this screen, is closed.
     */
    private void openConversation(Conversation converastion) {
        Intent intent = new Intent(this, ConversationActivity.class);
        WBSysUtils.handleUnreadMessage(this, converastion, intent);
        intent.putExtra("conversation_object", converastion);
        intent.putExtra("conversation_back", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Returns null for a null list. Otherwise it collects each person's name in list order and
     * joins the names with commas through StringUtils2.
     */
    private String joinNames(List<WBPersonPO> persons) {
        List<String> list = null;
        if (persons != null) {
            list = new ArrayList<String>();
            for (WBPersonPO p : persons) {
                list.add(p.getName());
            }
        } else {
            return null;
        }
        return StringUtils2.joinWithComma(list);
    }

    /**
     * Rebuilds displayedPeople from allPeople in order, skipping null entries and role code 5, and
     * stops once the cap is reached. The cap leaves room for placeholder cells: 15 - 2 = 13 with
     * admin authority, otherwise 15 - 1 = 14. With 20 members and admin rights, the first 13
     * non-robot members are kept. allPeople and conversation must be non-null.
     */
    private void refreshDisplayedPeople() {
        displayedPeople.clear();
        int addOwnerReservedCount = conversation.hasAdminAuthority() ? 2 : 1;
        int maxLen = 15 - addOwnerReservedCount;

        for (int i = 0; i < allPeople.size(); i++) {
            ContactPeople people = allPeople.get(i);
            if (people == null) continue;

            if (people.getRole_code() == 5) continue; // 机器人不需要显示

            displayedPeople.add(people);
            if (displayedPeople.size() >= maxLen) break;
        }
    }

    /**
     * Turns a comma-separated id string into ContactPeople built from the person cache, keeping
     * the order. An id missing from the cache yields a null entry rather than being skipped, so
     * the list length always equals the number of ids, and the loops that read it skip nulls.
     * Returns null for a null or empty string.
     */
    private List<ContactPeople> loadPeopleFromIds(String personIds) {
        if (personIds == null || "".equals(personIds)) {
            return null;
        }
        List<ContactPeople> list = new ArrayList<ContactPeople>();
        String[] splits = personIds.split(",");
        for (int i = 0; i < splits.length; i++) {
            CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(this, splits[i]);
            ContactPeople p = null;
            if (person != null) {
                p = new ContactPeople(IContact.ContactType.PEOPLE);
                p.setAvatar_url(person.getAvatarUrlForDB());
                p.setPerson_id(person.getPersonID());
                p.setPerson_name(person.getName());
                p.setLogin_name(person.getLogin_name());
                p.setPinyin(person.getPinyin());
                p.setShort_pinyin(person.getShort_pinyin());
                p.setRole_code(person.getRole_code());
            }
            list.add(p);
        }
        return list;
    }

    /**
     * Shows exactly one of the group and single calendar rows, with its divider, according to
     * isMultiUser, and binds that row to launchCalendar.
     */
    private void initCalendarEntries() {
        LinearLayout groupCalendarLayout = (LinearLayout) findViewById(R.id.ll_conversation_group_calendar);
        View groupCalendarDivider = findViewById(R.id.mx_line_multi_calendar_divider);
        LinearLayout singleCalendarLayout = (LinearLayout) findViewById(R.id.ll_conversation_single_calendar);
        View singleCalendarDivider = findViewById(R.id.mx_line_single_calendar_divider);
        if (conversation.isMultiUser()) {
            groupCalendarLayout.setVisibility(View.VISIBLE);
            groupCalendarDivider.setVisibility(View.VISIBLE);

            singleCalendarLayout.setVisibility(View.GONE);
            singleCalendarDivider.setVisibility(View.GONE);
            groupCalendarLayout.setOnClickListener(v -> onGroupCalendarClicked(v));
        } else {
            groupCalendarLayout.setVisibility(View.GONE);
            groupCalendarDivider.setVisibility(View.GONE);

            singleCalendarLayout.setVisibility(View.VISIBLE);
            singleCalendarDivider.setVisibility(View.VISIBLE);
            singleCalendarLayout.setOnClickListener(v -> onSingleCalendarClicked(v));
        }
    }

    private void viewPersonInfo(int id) {
        WBSysUtils.viewPersonInfo(this, id);
    }

    /**
     * True only for a single chat whose interlocutor id equals the current identity's id, that is,
     * a chat with oneself. The id string is parsed as one integer, and an id of zero never
     * matches. Null conversation, group chats and a missing account or identity all give false.
     */
    private boolean isSelfInterlocutor() {
        if (conversation == null) {
            return false;
        }

        if (conversation.isMultiUser()) {
            return false;
        }
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return false;
        }
        if (account.getCurrentIdentity() == null) {
            return false;
        }

        return Integer.parseInt(conversation.getInterlocutor_user_ids()) != 0
                && Integer.parseInt(conversation.getInterlocutor_user_ids()) == MXCacheManager
                .getInstance().getCurrentUser().getCurrentIdentity().getId();
    }

    /**
     * The fixed flag counts only for group chats; single chats always report false. Fixed groups
     * get no add cells, no QR code row, no renaming and no exit row.
     */
    private boolean isFixedConversation() {
        if (conversation == null) {
            return false;
        }
        if (!conversation.isMultiUser()) {
            return false;
        }

        return conversation.isFixed();
    }

    /**
     * For a department conversation, returns true when no guest ids are listed or when the current
     * user is not among them, and false when the user is a listed guest. Non-department
     * conversations return false. With guests "4,9" and currentUserId 9 it returns false, so the
     * exit row stays visible.
     */
    private boolean isDeptGuestConversation() {
        if (!conversation.isIs_dept_conv()) {
            return false;
        }

        String guests = conversation.getDept_guest_user_ids();
        if (TextUtils.isEmpty(guests)) {
            return true;
        }

        boolean cur_is_guest = Arrays.asList(guests.split(",")).contains(String.valueOf(currentUserId));
        return !cur_is_guest;
    }

    private boolean isCalendarEnabled() {
        return MXFeatureEngine.getInstance(this).isCalendarEnable();
    }

    /**
     * The VIP row needs both a group chat and the kit configuration switch that shows contact VIPs
     * in chat settings.
     */
    private boolean isVipSettingVisible() {
        return conversation.isMultiUser()
                && MXKit.getInstance().getKitConfiguration().isChatSettingsShowContactVip();
    }

    /**
     * Chooses a string array of plugin names by chat kind: the base set when chatting with
     * oneself, otherwise the secret-chat, OCU or regular set. Each name is resolved through
     * getIdentifier to an array resource. A four-item typed array whose item 2 is true and whose
     * item 1 is "create_a_topic" makes the topic entry visible. Each TypedArray is recycled before
     * the loop moves on or returns.
     */
    private boolean isTopicEntryVisible() {
        String[] pluginMap = null;

        if (!isSelfInterlocutor()) {
            if (conversation.isSecretChat()) {
                pluginMap = getResources().getStringArray(R.array.chat_panel_comment_secret_chat_visible);
            } else if (conversation.isOCUConversation()) {
                pluginMap = getResources().getStringArray(R.array.chat_panel_comment_ocu_visible);
            } else {
                pluginMap = getResources().getStringArray(R.array.chat_panel_comment_visible);
            }
        } else {
            pluginMap = getResources().getStringArray(R.array.chat_panel_comment_base_visible);
        }

        if (pluginMap == null) {
            return false;
        }

        for (int i = 0; i < pluginMap.length; i++) {
            int resID = getResources().getIdentifier(pluginMap[i], "array", getPackageName());
            TypedArray plugin = getResources().obtainTypedArray(resID);
            if (plugin.length() == 4) {
                boolean visible = plugin.getBoolean(2, false);
                if (visible) {
                    ConversationMenuInfo info = new ConversationMenuInfo();
                    String category = plugin.getString(1);
                    if ("create_a_topic".equals(category)) {
                        plugin.recycle();
                        return true;
                    }
                }
            }
            plugin.recycle();
        }

        return false;
    }

    /**
     * Runs on a pool thread started by refreshSetting. It regenerates the group avatar and then
     * updates the chat list entry. Exceptions are swallowed, so a failed generation does not end
     * the worker with an error.
     */
    private void refreshAvatar() {
        try {
            GroupAvatarRefreshCoordinator.generateAvatarImmediately(this, conversation);
            GroupAvatarRefreshCoordinator.refreshChatListFor(this, conversation);
        } catch (Exception e) {
            // 忽略头像生成失败
        }
    }

    /**
     * Builds a launchApp URL from the calendar app id stored in preferences. It then launches that
     * URL with this conversation's id and a dayView type as extra parameters.
     */
    private void launchCalendar() {
        String calendarUrlBase = "launchApp://" + PreferenceHelper.getString(this, "mx_calendar_app_id");
        NativeOperation operation = new NativeOperation();
        operation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
        operation.getExtParamMap().put("type", "dayView");
        operation.construct(calendarUrlBase);
        UrlAppLaunchHelper.getInstance().launchAnyUrl(this, operation, calendarUrlBase, null, false);
    }

    /**
     * Appends the add-member cell and, for admins once the list holds more than two entries, the
     * add-owner cell; fixed conversations get neither. If the list holds exactly 40 entries, the
     * last member (and, before the owner cell, the second to last) is dropped first, so the count
     * stays at 40. refreshMembers skips these cells when it re-sorts, so calling this before
     * refreshMembers does not duplicate them.
     */
    private void addPlaceholderMembers() {
        if (isFixedConversation()) {
            return;
        }

        // add +, -

        if (displayedPeople == null || conversation == null) {
            return;
        }

        ContactPeople addPeople = new ContactPeople(IContact.ContactType.PEOPLE);
        addPeople.setPerson_id(ADD_MEMBER_ID);
        if (displayedPeople.size() == 40) {
            // 删除最后一个成员项
            displayedPeople.remove(40 - 1);
        }
        displayedPeople.add(addPeople);

        // 添加owner 加号
        if (displayedPeople.size() > 2 && conversation.hasAdminAuthority()) {
            if (displayedPeople.size() == 40) {
                // 删除倒数第二个成员项
                displayedPeople.remove(40 - 2);
            }
            ContactPeople addPeopleOwner = new ContactPeople(IContact.ContactType.PEOPLE);
            addPeopleOwner.setPerson_id(ADD_OWNER_ID);
            displayedPeople.add(addPeopleOwner);
        }
    }

    /**
     * Hands the current list and conversation to the adapter and sets dataChanged. It does nothing
     * until onCreate has created the adapter, and it does not call notifyDataSetChanged itself.
     */
    private void notifyMembersChanged() {
        if (membersAdapter != null) {
            membersAdapter.setPeople(displayedPeople);
            membersAdapter.setConversation(conversation);
            dataChanged = true;
        }
    }

    /**
     * For group chats whose local avatar is marked expired or is missing, starts one background
     * avatar refresh. loadingAvatar is set before the task is queued, so a later onResume does not
     * queue a second one.
     */
    private void refreshSetting() {
        if (loadingAvatar) {
            return;
        }

        if (conversation != null && conversation.isMultiUser()) {
            if (conversation.getLocalAvatarUrlExpired() != 0 || TextUtils.isEmpty(conversation.getLocalAvatarUrl())) {
                loadingAvatar = true;
                ThreadPoolManager.getGlobalThreadPool().execute(() -> refreshAvatar());
            }
        }
    }

    /**
     * Re-sorts the grid: the creator comes first, then admins other than the creator, then the
     * rest in their current displayedPeople order, with the same cap as refreshDisplayedPeople;
     * the placeholder cells are appended unless the group is fixed. With admin rights, creator 7
     * and admin ids "7,9", the list starts 7, 9 and holds at most 13 members. Non-admins also have
     * the management row hidden here. The method holds the activity's monitor while it runs.
     */
    private synchronized void refreshMembers() {

        int creatorId = conversation.getCreator_id();
        int addOwnerReservedCount = 1;
        if (conversation.hasAdminAuthority()) {
            addOwnerReservedCount = 2;
        } else {
            // 不显示群管理选项
            if (managementDivider != null) {
                managementDivider.setVisibility(View.GONE);
            }
            if (managementLayout != null) {
                managementLayout.setVisibility(View.GONE);
            }
        }
        int maxLen = 15 - addOwnerReservedCount;

        List<ContactPeople> creators = new ArrayList<>();
        List<ContactPeople> admins = new ArrayList<>();

        // 解析群管理员IDs
        String owner_ids = conversation.getAdmin_user_ids();
        String[] admin_ids = {};
        if (!TextUtils.isEmpty(owner_ids)) {
            admin_ids = owner_ids.split(",");
        }

        // Creators and admins are collected from allPeople, not from displayedPeople, so a creator
        // or admin beyond the first page still leads the grid.
        for (ContactPeople p : allPeople) {
            if (p == null) continue;
            // 创建者
            if (creatorId == p.getPerson_id()) {
                creators.add(p);
            }

            // 筛选管理员
            for (String admin_id : admin_ids) {
                if (admin_id.equals(String.valueOf(p.getPerson_id()))) {
                    // The creator may also be listed as an admin. Skipping that id here keeps the
                    // creator from being queued twice.
                    if (!admin_id.equals(String.valueOf(creatorId))) {
                        admins.add(p);
                    }
                }
            }


        }

        // 按顺序排列成员
        List<ContactPeople> displayedPeople = new LinkedList<ContactPeople>();
        // 创建者
        for (ContactPeople p : creators) {
            if (p == null) continue;
            if (displayedPeople.size() >= maxLen) break;
            if (!containsPerson(displayedPeople, p)) {
                displayedPeople.add(p);
            }
        }
        // 管理员
        for (ContactPeople p : admins) {
            if (p == null) continue;
            if (displayedPeople.size() >= maxLen) break;
            if (!containsPerson(displayedPeople, p)) {
                displayedPeople.add(p);
            }
        }

        // 其它
        for (ContactPeople p : this.displayedPeople) {
            // This loop reads the field this.displayedPeople, which still holds the list from
            // refreshDisplayedPeople, while the local list of the same name is the one being
            // built. Placeholder ids are skipped so that they are added back only once, at the
            // end.
            if (p == null) continue;

            if (p.getPerson_id() == ADD_MEMBER_ID) continue;
            if (p.getPerson_id() == ADD_OWNER_ID) continue;

            if (displayedPeople.size() >= maxLen) break;
            if (!containsPerson(displayedPeople, p)) {
                displayedPeople.add(p);
            }
        }


        // 添加 + ----------------------------------------------------

        ContactPeople addPeople = new ContactPeople(IContact.ContactType.PEOPLE);
        addPeople.setPerson_id(ADD_MEMBER_ID);
        // Same 40-entry trimming as in addPlaceholderMembers, applied before the add cell is
        // appended.
        if (displayedPeople.size() == 40) {
            // 删除最后一个成员项
            displayedPeople.remove(40 - 1);
        }
        if (!isFixedConversation()) {
            displayedPeople.add(addPeople);
        }

        // 添加owner 加号 ----------------------------------------------------
        if (!isFixedConversation() && displayedPeople.size() > 2 && conversation.hasAdminAuthority()) {
            if (displayedPeople.size() == 40) {
                // 删除倒数第二个成员项
                displayedPeople.remove(40 - 2);
            }
            ContactPeople addPeopleOwner = new ContactPeople(IContact.ContactType.PEOPLE);
            addPeopleOwner.setPerson_id(ADD_OWNER_ID);
            displayedPeople.add(addPeopleOwner);
        }


        // Copying into the field, rather than replacing it, keeps the adapter's reference to the
        // list valid.
        this.displayedPeople.clear();
        this.displayedPeople.addAll(displayedPeople);
        notifyMembersChanged();
    }

    /**
     * Asks for confirmation and then calls deleteConversation with a progress dialog. On success
     * the app switches to its main screen rather than returning here; on failure the base callback
     * handles the error.
     */
    private void showExitDialog() {
        new MXDialog.Builder(this)
                .setMessage(
                        getResources().getString(
                                R.string.mx_conversation_muti_exit))
                .setPositiveButton(
                        getResources().getString(R.string.mx_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                chatService.deleteConversation(conversation, new WBViewCallBack(
                                        ConversationSettingActivity.this, true, getResources().getString(
                                        R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                                    @Override
                                    public void failure(MXError error) {
                                        super.failure(error);
                                    }

                                    @Override
                                    public void success(Object result) {
                                        MXKit.getInstance().switchToMainScreen(mContext);
                                    }
                                });
                            }

                        }).setNegativeButton(
                getResources().getString(R.string.mx_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).show();
    }

    /**
     * Sends String.valueOf(current checked state) as the notify value. Only on success does it
     * flip the switch, set the same value on the conversation and write it to ChatDatabase. For
     * example, a checked switch shows that isNotify is false; the request sends "true", and after
     * success the switch is unchecked and notify is "true", which keeps the inverse mapping used
     * in initView. On failure only a toast with the error message appears.
     */
    private void toggleNotify() {
        boolean on = notifySwitch.isChecked();
        final boolean notifyState = !on;
        final String notifyString = String.valueOf(on);
        chatService.updateSyncNotify(notifyString, conversation.getConversation_id(), new WBViewCallBack(this) {

            @Override
            public void failure(MXError error) {
                WBSysUtils.toast(ConversationSettingActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
            }

            @Override
            public void success(Object result) {
                notifySwitch.setChecked(notifyState);
                dataChanged = true;
                conversation.setNotify(notifyString);

                ChatDatabase db = ChatDatabase.getInstance(ConversationSettingActivity.this);
                db.updateConversationNotify(conversation);
                ChatSettings.getInstance().markDirty();
            }
        });
    }

    /**
     * Counts robots among allPeople and sets the title plus the member-count label from the
     * non-robot count. With 10 members of whom 2 are robots, the label shows 8. Does nothing while
     * allPeople is null.
     */
    private void updateMemberCount() {
        if (allPeople != null) {
            //获取机器人的个数
            int robotPersonNum = 0;
            for (int i = 0; i < allPeople.size(); i++) {
                ContactPeople people = allPeople.get(i);
                boolean isRobot = false;
                // When the chat scene config lists robot user ids, that list decides which members
                // are robots. Otherwise a non-null member with role code 5 counts as a robot.
                ChatScenesConfig config = ChatTplConfigHelper.getInstance().getChatConfigCache(conversation.getCurrent_user_id(), conversation.getConversation_id());
                if (config != null && config.getRobot_user_ids() != null) {
                    isRobot = config.getRobot_user_ids().contains(String.valueOf(people.getPerson_id()));
                } else {
                    if (people != null && people.getRole_code() == 5) {
                        isRobot = true;
                    }
                }
                if (isRobot) {
                    ++robotPersonNum;
                }
            }

            int realPeopleCount = allPeople.size() - robotPersonNum;
            StringBuffer buff = new StringBuffer();
            if (conversation.isMultiUser()) {
                buff.append(getString(R.string.mx_message_setting_title));
            } else {
                buff.append(getString(R.string.mx_message_setting_title_private));
            }
            titleView.setText(buff.toString());
            allUserLabel.setText(String.format(getString(R.string.mx_message_setting_alluser_label), realPeopleCount));
        }
    }

    /**
     * Always appends the add-VIP cell, and appends the remove-VIP cell only when the list then
     * holds more than one entry, that is, at least one real VIP. An empty list becomes [add]; one
     * VIP v gives [v, add, remove].
     */
    private void addVipPlaceholders() {
        if (vipPeople == null) {
            return;
        }
        ContactPeople addPeople = new ContactPeople(IContact.ContactType.PEOPLE);
        addPeople.setPerson_id(ADD_VIP_ID);
        vipPeople.add(addPeople);
        if (vipPeople.size() > 1) {
            ContactPeople removePeople = new ContactPeople(IContact.ContactType.PEOPLE);
            removePeople.setPerson_id(REMOVE_VIP_ID);
            vipPeople.add(removePeople);
        }
    }

    /**
     * Loads the current user id and the conversation, resolves members from the person cache into
     * allPeople and allPersonIds, and fills the first grid page. If not readOnly, it also keeps
     * only those supplied VIP people who are members, adds placeholder cells, and re-sorts the
     * grid.
     */
    private void handleIntentData() {
        if (MXCacheManager.getInstance().getCurrentUser() != null
                && MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() != null) {
            currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        }
        // Precondition: the launching intent must carry a Conversation under KEY_ORG_CONVERSATION,
        // since everything after this reads it.
        conversation = (Conversation) getIntent().getSerializableExtra(KEY_ORG_CONVERSATION);
        String interlocutorIds = conversation.getInterlocutor_user_ids();
        if (interlocutorIds != null && !"".equals(interlocutorIds)) {
            allPeople = new ArrayList<ContactPeople>();
            String[] splits = interlocutorIds.split(",");
            for (int i = 0; i < splits.length; i++) {
                CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(this, splits[i]);
                if (person != null) {
                    ContactPeople p = new ContactPeople(IContact.ContactType.PEOPLE);
                    p.setPerson_id(person.getPersonID());
                    p.setPerson_name(person.getName());
                    p.setLogin_name(person.getLogin_name());
                    p.setAvatar_url(person.getAvatarUrlForDB());
                    p.setPinyin(person.getPinyin());
                    p.setShort_pinyin(person.getShort_pinyin());
                    p.setRole_code(person.getRole_code());
                    allPeople.add(p);
                }
            }
        }
        // With no interlocutor ids there is nothing more to build, and readOnly keeps its default
        // of false.
        if (allPeople == null) {
            return;
        }
        for (int i = 0; i < allPeople.size(); i++) {
            ContactPeople p = allPeople.get(i);
            if (p != null) {
                allPersonIds.add(String.valueOf(p.getPerson_id()));
            }
        }
        refreshDisplayedPeople();
        readOnly = getIntent().getBooleanExtra(KEY_READONLY, false);
        if (!readOnly) {
            // 不在群内的VIP成员
            List<ContactPeople> notMembers = new ArrayList<ContactPeople>();
            // VIP people who are not members go into notMembers and are removed from orgVipPeople;
            // the ids of those who are members are collected in orgVipIds.
            orgVipPeople = (List<ContactPeople>) getIntent().getSerializableExtra(KEY_VIP_PEOPLES);
            if (orgVipPeople == null) {
                return;
            }
            boolean vipChanged = false;
            for (int i = 0; i < orgVipPeople.size(); i++) {
                ContactPeople p = orgVipPeople.get(i);
                if (p != null) {
                    if (allPersonIds.contains(String.valueOf(p.getPerson_id()))) {
                        orgVipIds.add(String.valueOf(p.getPerson_id()));
                    } else {
                        notMembers.add(p);
                        vipChanged = true;
                    }
                }
            }
            orgVipPeople.removeAll(notMembers);
            vipPeople.addAll(orgVipPeople);
            addPlaceholderMembers();
            addVipPlaceholders();
            // When any VIP was dropped, vip_ids is rewritten from the remaining member VIP ids and
            // the conversation is saved. removeVipId with -1 only joins the ids, so {"3","7"}
            // becomes "3,7".
            if (vipChanged) {
                dataChanged = true;
                String[] vIps = orgVipIds.toArray(new String[orgVipIds.size()]);
                conversation.setVip_ids(removeVipId(vIps, -1));
                ChatDatabase.getInstance(this).syncConversation(conversation, false);
            }
        }
        // Reached only when allPeople was built and either readOnly is set or VIP people were
        // supplied; an early return above skips this ordering pass.
        refreshMembers();
    }

    /**
     * Receives taps from the member grid through the adapter that onCreate gives it. msg.what
     * picks the action: 0 opens the contact picker to add people, 1 shows a member's profile, 2
     * asks before removing one member, and 5 opens the multi-select removal screen. For 1 and 2,
     * msg.obj carries the person id as a String.
     */
    class MemberHandler extends Handler {
        final ConversationSettingActivity activity = ConversationSettingActivity.this;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    ContactsParams.Builder builder = new ContactsParams.Builder();
                    // The picker starts with current members preselected and cannot select the
                    // current user. Departments, including their child departments, can be picked
                    // as well.
                    builder.setMode(101).setSelectedPersons(allPersonIds)
                            .setJudgeImPermission(true)//
                            .setSelectDeptContainChild(true)//
                            .setDeptSelectAble(true)//
                            .setAllowSelectSelf(false);

                    // For group chats, the picker also gets the local message count and the
                    // conversation id as a JSON string through setInviteToConversationParam.
                    if (conversation.isMultiUser()) {
                        int messageNum = ChatDatabase.getInstance(ConversationSettingActivity.this).countMessages(
                                conversation.getConversation_id(), conversation.getCurrent_user_id());
                        JSONObject param = new JSONObject();
                        param.put("message_num", messageNum);
                        param.put("conversation_id", conversation.getConversation_id());
                        builder.setInviteToConversationParam(param.toJSONString());
                    }


                    // With scene groups enabled and the config flag on, a pick made from a draft
                    // group or a single chat gets the new_multi_conversation_key result key and
                    // carries the other user's id as a custom parameter.
                    if (MXFeatureEngine.getInstance(ConversationSettingActivity.this).isSceneGroupEnable()
                            && ConfigManager.getInstance().isEnabled("product_cfg_client_conversation_without_scene")) {

                        // 临时群或私聊(也就是草稿群）
                        if (conversation.isDraft() || !conversation.isMultiUser()) {
                            builder.setHandleSelectResultKey("new_multi_conversation_key");
                            builder.setOutCustomParam(ChatMessageUtils.getOtherUserId(conversation.getInterlocutor_user_ids(), conversation.getCurrent_user_id()));
                        }
                    }


                    ContactsParams peoples = builder
                            .build(ConversationSettingActivity.this);
                    ContactManager contactManager = MXUIEngine.getInstance().getContactManager();
                    // If the host app supplies its own multi-contact launcher for these params,
                    // that launcher replaces the default, with the conversation id and type
                    // appended as query parameters.
                    if (contactManager.getContactAdapterListener() != null) {
                        ContactManager.ConfigurationContactListener temp = contactManager.getContactAdapterListener().getAdapter();
                        if (temp != null && !TextUtils.isEmpty(temp.getMultiContactLauncher(peoples))) {
                            contactManager.setContactLauncher(
                                    temp.getMultiContactLauncher(peoples) +
                                            "?conversation_id=" + conversation.getConversation_id() +
                                            "&type=" + conversation.getType());
                        }
                    }
                    // The selection comes back in onActivityResult as REQUEST_CONTACTS.
                    ContactIntentAdapter.getInstance().startContactActivityForResult(ConversationSettingActivity.this, peoples, REQUEST_CONTACTS);
                    break;
                }
                case 1: {
                    // msg.obj must be a numeric String, or parseInt throws.
                    int id = Integer.parseInt((String) msg.obj);
                    viewPersonInfo(id);
                    break;
                }
                case 2: {
                    int id = Integer.parseInt((String) msg.obj);
                    // The current user cannot remove themselves and gets a toast. Anyone else gets
                    // a confirmation dialog whose OK button performs the removal through
                    // RemoveMemberClickListener.
                    if (id == currentUserId) {
                        WBSysUtils.toast(ConversationSettingActivity.this,
                                getString(R.string.mx_toast_cannot_remove_self), Toast.LENGTH_SHORT);
                    } else {
                        MXDialog.Builder builder = new MXDialog.Builder(ConversationSettingActivity.this);
                        builder.setMessage(R.string.mx_message_setting_alluser_ask_delete);
                        builder.setPositiveButton(R.string.mx_ok, new RemoveMemberClickListener(this, id));
                        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    break;
                }
                // The chosen people come back in onActivityResult as REQUEST_DELETE_USERS, under
                // conversation_people_result.
                case 5: {
                    Intent intent = new Intent(ConversationSettingActivity.this,
                            ConversationAtPersonActivity.class);
                    intent.putExtra("conversation_at_conversation", conversation);
                    intent.putExtra("contact_peoples_title", getString(R.string.mx_conversation_delete_users));
                    intent.putExtra("choice_mode_multiple", true);
                    intent.putExtra("conversation_delete_users", true);
                    startActivityForResult(intent, REQUEST_DELETE_USERS);
                    break;
                }
            }
        }

        private MemberHandler() {
        }

        /**
         * Removes one member on the server, then mirrors the removal locally in the interlocutor
         * id string, allPeople, allPersonIds, the grid, the VIP lists, the admin ids and the
         * database.
         */
        private class RemoveMemberClickListener implements DialogInterface.OnClickListener {

            private MemberHandler handler;
            private int id;

            public RemoveMemberClickListener(MemberHandler handler, int id) {
                this.handler = handler;
                this.id = id;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                chatService.deleteConversationPeople(conversation.getConversation_id(), id, new WBViewCallBack(
                        ConversationSettingActivity.this) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object obj) {
                        // Snapshot taken before any change, so the avatar step can compare the old
                        // and new member sets.
                        final Conversation lastConverstaion = GroupAvatarRefreshCoordinator.copyConversation(conversation);

                        String members = conversation.getInterlocutor_user_ids();
                        String[] ids = members.split(",");
                        // 去除已经删除的人ID
                        allPersonIds.remove(String.valueOf(id));
                        // removeMemberFromString also drops the person from allPeople, which
                        // updateMemberCount and refreshDisplayedPeople read next.
                        conversation.setInterlocutor_user_ids(removeMemberFromString(ids, id));
                        conversation.convertInterlocutor_user_name(mContext);
                        updateMemberCount();
                        refreshDisplayedPeople();
                        addPlaceholderMembers();
                        refreshMembers();
                        membersAdapter.moveToFront(conversation.getCreator_id());
                        membersAdapter.notifyDataSetChanged();
                        // Avatar regeneration runs on the pool thread. The chat list entry is
                        // refreshed only when refreshOnInterlocutorChange returns true.
                        ThreadPoolManager.getGlobalThreadPool().execute(() -> {
                            MXLog.log("glide", "[GroupAvatarGenerator] " +
                                    "deleteUsersFromConversations, generate from ConversationSettingActivity, " +
                                    "convId={}", conversation.getConversation_id());
                            if (GroupAvatarRefreshCoordinator.refreshOnInterlocutorChange(ConversationSettingActivity.this
                                    , conversation, lastConverstaion)) {
                                // 刷新群聊头像
                                GroupAvatarRefreshCoordinator.refreshChatListFor(ConversationSettingActivity.this, conversation);
                            }

                        });
                        // Clears the cached image for the group avatar URL, so the next load
                        // fetches the regenerated avatar.
                        WBSysUtils.clearImageLoaderCache(MXKit.getInstance()
                                .getKitConfiguration().getServerHost() + conversation.getAvatar_url());

                        // Admin ids become a mutable list: a comma-separated value is split, a
                        // single value becomes one entry, and null gives an empty list.
                        String admins = conversation.getAdmin_user_ids();
                        List<String> admins_user = new ArrayList<>();
                        if (admins != null) {
                            if (admins.contains(",")) {
                                admins_user = new ArrayList(Arrays.asList(admins.split(",")));
                            } else {
                                admins_user.add(admins);
                            }
                        }

                        // 当有VIP成员时，需要做相应刷新，包括删除VIP Id
                        if (orgVipIds.contains(String.valueOf(id))) {

                            orgVipIds.remove(String.valueOf(id));

                            String[] split = new String[orgVipIds.size()];

                            String[] vIps = orgVipIds.toArray(split);

                            conversation.setVip_ids(removeVipId(vIps, id));

                            //从vip联系人中移除该员工
                            ContactPeople vipPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                            vipPeople.setPerson_id(id);
                            // Removing a new object that carries only the person id depends on how
                            // ContactPeople defines equality.
                            orgVipPeople.remove(vipPeople);

                            ConversationSettingActivity.this.vipPeople.clear();
                            ConversationSettingActivity.this.vipPeople.addAll(orgVipPeople);
                            addVipPlaceholders();
                            ChatDatabase db = ChatDatabase.getInstance(mContext);
                            db.syncConversation(conversation, false);
                        } else {
                            ChatDatabase db = ChatDatabase.getInstance(mContext);
                            db.syncConversation(conversation, false);
                        }

                        // Drops the first matching admin id. The joined list replaces
                        // admin_user_ids before the final database sync.
                        for (int i = 0; i < admins_user.size(); i++) {
                            if (admins_user.get(i) != null && admins_user.get(i).equals(String.valueOf(id))) {
                                admins_user.remove(i);
                                break;
                            }
                        }

                        conversation.setAdmin_user_ids(StringUtils2.joinWithComma(admins_user));

                        // The final sync passes true and runs after the admin ids are updated; the
                        // syncs in the branches above pass false. The interlocutor names are then
                        // rewritten in the database.
                        ChatDatabase db = ChatDatabase.getInstance(context);
                        db.syncConversation(conversation, true);
                        db.updateInterlocutorNames(conversation);
                        super.success(obj);
                    }
                });
            }

        }

    }


    /**
     * Inflates the layout and wires every row. Which rows show depends on single versus group
     * chat, readOnly, admin authority, fixed status and kit features. It reads conversation,
     * readOnly, currentUserId and chatService, so it must run after handleIntentData and after
     * chatService is created.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initView() {
        setContentView(R.layout.mx_conversation_message_setting);
        watermarkView = findViewById(R.id.mx_conversation_setting_water);
        settingLayout = (LinearLayout) findViewById(R.id.mx_conversation_setting_layout);
        announceDetailView = (MXVariableTextView) findViewById(R.id.ll_mx_group_settings_announce_detail);
        announceNoneView = (MXVariableTextView) findViewById(R.id.ll_mx_group_settings_announce_none);
        memberGrid = (ConversationSettingGridView) findViewById(R.id.mx_gridview);
        ImageButton backButton = (ImageButton) findViewById(R.id.title_left_button);
        fileImageBellowLine = (FrameLayout) findViewById(R.id.mx_line_file_image_bellow);
        newMessageNoticeLine = (FrameLayout) findViewById(R.id.mx_line__new_message_notice_bellow);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same exit logic as the back key in onKeyDown: RESULT_OK with the conversation
                // either way, plus a chat list refresh when dataChanged is set.
                if (dataChanged) {
                    finishWithConversation(conversation);
                } else {
                    resultCode = RESULT_OK;
                    resultIntent.putExtra("conversation_object", conversation);
                    setResult(resultCode, resultIntent);
                    finish();
                }
            }

        });

        titleView = (TextView) findViewById(R.id.title_name);
        allUserLayout = (LinearLayout) findViewById(R.id.conversatin_alluser_layout);
        allUserLabel = (TextView) findViewById(R.id.conversatin_alluser_label);
        if (isVipSettingVisible()) {
            vipSettingLayout = (LinearLayout) findViewById(R.id.conversating_vip_setting_layout);
            vipSettingLayout.setVisibility(View.VISIBLE);
            vipSettingLayout.setClickable(true);
            vipSettingLayout.setSelected(true);
            vipSettingLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConversationSettingActivity.this,
                            ConversationVipSettingActivity.class);
                    intent.putExtra(KEY_ORG_CONVERSATION, conversation);
                    // The lists are sent as Serializable, and the REQUEST_VIP_SETTING result
                    // replaces these fields. The ArrayList casts hold because both id lists are
                    // created as ArrayList and orgVipIds is only ever replaced by
                    // getStringArrayListExtra.
                    intent.putExtra(KEY_VIPDATA, (Serializable) vipPeople);
                    intent.putExtra(KEY_ORG_VIPDATA, (Serializable) orgVipPeople);
                    intent.putStringArrayListExtra(KEY_ORG_VIPID,
                            (ArrayList<String>) orgVipIds);
                    intent.putStringArrayListExtra(KEY_ORG_PEOPLEID,
                            (ArrayList<String>) allPersonIds);
                    intent.putExtra(KEY_REFRESH, dataChanged);
                    startActivityForResult(intent, REQUEST_VIP_SETTING);
                }

            });
        } else {
            vipSettingLayout = (LinearLayout) findViewById(R.id.conversating_vip_setting_layout);
            if (vipSettingLayout != null) {
                vipSettingLayout.setVisibility(View.GONE);
            }
        }

        LinearLayout calendarLayout = (LinearLayout) findViewById(R.id.ll_conversation_group_calendar);

        // The group calendar row is shown first; initCalendarEntries then chooses between the
        // group row and the single row.
        if (isCalendarEnabled()) {
            calendarLayout.setVisibility(View.VISIBLE);

            initCalendarEntries();
        } else {

            calendarLayout.setVisibility(View.GONE);
        }
        robotEntryLayout = (LinearLayout) findViewById(R.id.mx_chat_robot_layout);
        robotNumView = (TextView) findViewById(R.id.mx_chat_robot_num_view);
        robotLayout = (LinearLayout) findViewById(R.id.mx_robot_layout);

        quickOpenLayout = (LinearLayout) findViewById(R.id.mx_single_chat_quick_open_layout);
        quickPluginTipView = (TextView) findViewById(R.id.mx_label_chat_quick_plugin_tip);
        quickPluginSwitch = (MXThemeSwitch) findViewById(R.id.conversation_quick_plugin_check);
        searchRecordLayout = (LinearLayout) findViewById(R.id.conversation_search_chat_record_layout);
        searchRecordLayout.setVisibility(View.VISIBLE);
        searchRecordLayout.setSelected(true);
        searchRecordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConversationSettingActivity.this,
                        ConversationSearchChatRecordActivity.class);
                intent.putExtra("Conversation_id", conversation.getConversation_id());
                startActivity(intent);
            }
        });
        // One visibility value, shared by the rows and dividers that exist only for group chats.
        int visible = conversation.isMultiUser() ? View.VISIBLE : View.GONE;

        managementDivider = (FrameLayout) findViewById(R.id.mx_line_group_mangagement_bellow);
        managementDivider.setVisibility(visible);
        // 不是群管理员时，群管理选项需要隐藏。
        if (!conversation.hasAdminAuthority()) {
            managementDivider.setVisibility(View.GONE);
        }
        searchRecordDivider = (FrameLayout) findViewById(R.id.mx_line_search_chat_record_bellow_line);


        // 分割线
        findViewById(R.id.mx_view_conversation_setting_one).setVisibility(visible);
        findViewById(R.id.mx_view_conversation_setting_two).setVisibility(visible);

        View multiContainer = findViewById(R.id.multiContainer);
        // For group chats this shows the member section and the all-members row, hides the
        // quick-plugin switch and fetches the announcement from the server.
        if (conversation.isMultiUser()) {
            updateMemberCount();

            multiContainer.setVisibility(View.VISIBLE);
            allUserLayout.setSelected(true);
            allUserLayout.setVisibility(View.VISIBLE);
            allUserLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConversationSettingActivity.this,
                            ConversationSettingAllUserActivity.class);
                    intent.putExtra("conversation_key", conversation);
                    intent.putExtra("conversation_is_admin",
                            conversation.hasAdminAuthority());
                    startActivityForResult(intent, REQUEST_ALL_USERS);
                }
            });

            quickOpenLayout.setVisibility(View.GONE);
            quickPluginTipView.setVisibility(View.GONE);
            // 请求群公告
            chatService.getConversationAnnounce(conversation.getConversation_id(), new WBViewCallBack(this, false, null, null) {

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object result) {
                    super.success(result);
                    JSONObject json = (JSONObject) result;

                    // notice_id is parsed as an int only when it is present. A non-empty body
                    // fills the detail view with emoji formatting and keeps last_message_id as the
                    // view's tag; an empty or missing body shows the unset text instead.
                    String strNoticeId = json.getString(KEY_NOTICE_ID);
                    if (null != strNoticeId) {
                        conversation.setmConversationAnnounceId(Integer.parseInt(strNoticeId));
                    }

                    String strUpdateAt = json.getString(ConversationSettingActivity.KEY_UPDATED_AT);
                    conversation.setmStrConversationUpdatedAt(strUpdateAt);

                    String strBody = json.getString(ConversationSettingActivity.KEY_BODY);
                    String lastMessageId = json.getString("last_message_id");
                    conversation.setmStrConversationAnnounce(strBody);

                    if (null != strBody && !"".equals(strBody)) {
                        announceDetailView.setVisibility(View.VISIBLE);
                        announceDetailView.setText(EmojiUtils.formatEmoji(context, strBody,
                                announceDetailView.getTextSize()));
                        announceDetailView.setTag(lastMessageId);
                    } else {
                        announceDetailView.setVisibility(View.GONE);
                        announceNoneView.setText(R.string.mx_conversation_announce_unsettled);
                    }
                }
            });

        } else {
            titleView.setText(R.string.mx_message_setting_title_private);
            multiContainer.setVisibility(View.GONE);
            allUserLayout.setVisibility(View.GONE);
            fileImageBellowLine.setVisibility(View.GONE);
            newMessageNoticeLine.setVisibility(View.GONE);


            // Single chats that are not OCU conversations get the quick-plugin switch when scene
            // groups are enabled. Its state is a preference per current user, saved on every
            // change.
            if (!conversation.isOCUConversation() && MXFeatureEngine.getInstance(this).isSceneGroupEnable()) {
                quickOpenLayout.setVisibility(View.VISIBLE);
                quickPluginTipView.setVisibility(View.VISIBLE);
                boolean quickOpen = MXPreferenceEngine.getInstance(this).getSingleChatQuickAppOpen(currentUserId);
                quickPluginSwitch.setChecked(quickOpen);
                quickPluginSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(MXThemeSwitch view, boolean isChecked) {
                        MXPreferenceEngine.getInstance(ConversationSettingActivity.this).saveSingleChatQuickAppOpen(currentUserId, isChecked);
                    }
                });
            }
        }

        qrcodeLayout = (LinearLayout) findViewById(R.id.conversatin_qrcode_layout);
        // The QR code row and its divider appear only for group chats that are not fixed.
        if (conversation.isMultiUser() && !isFixedConversation()) {
            qrcodeLayout.setVisibility(View.VISIBLE);
            fileImageBellowLine.setVisibility(View.VISIBLE);
        } else {
            qrcodeLayout.setVisibility(View.GONE);
            fileImageBellowLine.setVisibility(View.GONE);
        }

        // Rename, QR code, announcement, remark, pinned messages, management and exit rows exist
        // only for group chats opened without readOnly.
        if (conversation.isMultiUser() && !readOnly) {

            nameChangeLayout = (LinearLayout) findViewById(R.id.conversatin_name_change_layout);
            nameChangeLayout.setSelected(true);
            nameChangeLayout.setVisibility(View.VISIBLE);
            nameView = (TextView) findViewById(R.id.conversatin_name);
            if (conversation.getConversation_name() != null) {
                nameView.setText(EmojiUtils.formatEmoji(this, conversation.getConversation_name(),
                        nameView.getTextSize()));
            } else {
                nameView.setText(getString(R.string.mx_work_circle_setting_unname));
            }
            nameChangeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Fixed groups cannot be renamed. When only admins may rename, other users get
                    // a toast instead of the editor. The new name comes back as
                    // REQUEST_CHANGE_NAME.
                    if (isFixedConversation()) {
                        return;
                    }

                    if (conversation.isOnlyAdminChangeName()) {
                        if (conversation.hasAdminAuthority()) {
                            Intent intent = new Intent(ConversationSettingActivity.this,
                                    ConversationSettingChangeNameActivity.class);
                            if (conversation.getConversation_name() != null) {
                                intent.putExtra("Conversation_name",
                                        conversation.getConversation_name());
                            }
                            intent.putExtra("Conversation_id", conversation.getConversation_id());
                            startActivityForResult(intent, REQUEST_CHANGE_NAME);
                        } else {
                            WBSysUtils.toast(ConversationSettingActivity.this, R.string.mx_label_group_management_conversation_modify_by_admin, Toast.LENGTH_LONG);
                        }
                    } else {
                        Intent intent = new Intent(ConversationSettingActivity.this,
                                ConversationSettingChangeNameActivity.class);
                        if (conversation.getConversation_name() != null) {
                            intent.putExtra("Conversation_name",
                                    conversation.getConversation_name());
                        }
                        intent.putExtra("Conversation_id", conversation.getConversation_id());
                        startActivityForResult(intent, REQUEST_CHANGE_NAME);
                    }
                }

            });

            qrcodeLayout.setSelected(true);
            qrcodeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConversationSettingActivity.this,
                            ConversationSettingQRCodeActivity.class);
                    intent.putExtra("conversation", conversation);
                    if (conversation.getConversation_name() != null) {
                        intent.putExtra("Conversation_name", conversation.getConversation_name());
                    } else {
                        // Falls back to the members' names when the group has no name.
                        intent.putExtra("Conversation_name", conversation
                                .getInterlocutor_user_name());
                    }
                    intent.putExtra("Conversation_avatar", conversation.getDisplayAvatarUrl());
                    intent.putExtra("Conversation_id", conversation.getConversation_id());
                    startActivity(intent);
                }

            });

            announceLayout = (RelativeLayout) findViewById(R.id.rl_mx_conversation_messagae_setting_announce);
            announceLayout.setSelected(true);
            announceLayout.setVisibility(View.VISIBLE);
            announceLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With no announcement shown, only admins may open the editor to create one;
                    // any user may open an existing announcement.
                    if (TextUtils.isEmpty(announceDetailView.getText()) && !conversation.hasAdminAuthority()) {
                        WBSysUtils.toast(ConversationSettingActivity.this, R.string.mx_conversation_announce_modify_permission,
                                Toast.LENGTH_LONG);
                    } else {
                        ConversationAnnounceActivity.launchForResult(ConversationSettingActivity.this,
                                conversation.getConversation_id(), conversation.getCreator_id(), REQUEST_ANNOUNCE);
                    }
                }

            });

            // 群备注
            LinearLayout ll_group_remark_layout = findViewById(R.id.ll_group_remark);
            TextView tv_group_remark = findViewById(R.id.tv_group_remark);

            // The remark row is wired only when both views exist in the layout. An empty remark
            // shows the unset text, and edits come back as REQUEST_GROUP_REMARK.
            if (ll_group_remark_layout != null && tv_group_remark != null) {
                ll_group_remark_layout.setVisibility(View.VISIBLE);
                String group_remark = conversation.getConversation_remark();
                if (TextUtils.isEmpty(group_remark)) {
                    tv_group_remark.setText(R.string.mx_conversation_group_remark_unset);
                } else {
                    tv_group_remark.setText(EmojiUtils.formatEmoji(this, group_remark, tv_group_remark.getTextSize()));
                }
                ll_group_remark_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ConversationSettingActivity.this, ConversationSettingChangeGroupRemarkActivity.class);
                        if (!TextUtils.isEmpty(conversation.getConversation_remark())) {
                            intent.putExtra("conversation_remark", conversation.getConversation_remark());
                        }
                        intent.putExtra("Conversation_id", conversation.getConversation_id());
                        intent.putExtra("Current_user_id", conversation.getCurrent_user_id());
                        startActivityForResult(intent, REQUEST_GROUP_REMARK);
                    }
                });
            }

            topMessageLayout = (LinearLayout) findViewById(R.id.ll_conversation_message_top);
            topMessageLayout.setVisibility(View.VISIBLE);
            // Opens the pinned-message manager only when the cache holds at least one pinned
            // message for this account and conversation; otherwise a toast is shown. Nothing
            // happens without a current account and identity.
            topMessageLayout.setOnClickListener((v)->{
                UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                    return;
                }
                TopMessageInfo topMessageInfo = MXCacheManager.getInstance().getTopMessages(userAccount.getAccount_id(), conversation.getConversation_id());
                if (topMessageInfo != null && topMessageInfo.getTopMessages() != null && !topMessageInfo.getTopMessages().isEmpty()) {
                    IMTopMessagesManagementActivity.start(this, conversation);
                    return;
                }
                WBSysUtils.toast(this, "暂无置顶消息", Toast.LENGTH_LONG);
            });

            managementLayout = (LinearLayout) findViewById(R.id.ll_mx_conversation_messagae_setting_group_mangagement);
            managementLayout.setSelected(true);
            // The management row becomes visible only for admins. REQUEST_MANAGEMENT updates it
            // again after the management screen returns.
            if (conversation.hasAdminAuthority()) {
                managementLayout.setVisibility(View.VISIBLE);
            }
            managementLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConversationSettingActivity.this, ConversationManagementActivity.class);
                    intent.putExtra("conversation", conversation);
                    intent.putExtra("mxkit_conversation_members_count", allPersonIds.size());
                    startActivityForResult(intent, REQUEST_MANAGEMENT);
                }
            });


            exitLayout = (LinearLayout) findViewById(R.id.exit_btn_layout);

            // The exit row is hidden for groups that forbid exit, for fixed groups, and where
            // isDeptGuestConversation is true.
            if (conversation.isForbid_exit()) {
                exitLayout.setVisibility(View.GONE);
            } else if (isFixedConversation()) {
                exitLayout.setVisibility(View.GONE);
            } else if (isDeptGuestConversation()) {
                exitLayout.setVisibility(View.GONE);
            } else {
                exitLayout.setVisibility(View.VISIBLE);
            }
            exitButton = (TextView) this.findViewById(R.id.exit_btn);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExitDialog();
                }
            });
        }

        // readOnly replaces every switch below with a single button that opens the conversation.
        if (readOnly) {
            enterGroupButton = (Button) this.findViewById(R.id.enter_group_conversation);
            LinearLayout enterChat = (LinearLayout) this.findViewById(R.id.ll_enter_chat);
            enterChat.setVisibility(View.VISIBLE);
            enterGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openConversation(conversation);
                }
            });
        } else {
            topLayout = (LinearLayout) findViewById(R.id.conversatin_top_layout);
            notifyLayout = (LinearLayout) findViewById(R.id.conversatin_notify_layout);
            topLayout.setVisibility(View.VISIBLE);
            topSwitch = (MXThemeSwitch) findViewById(R.id.conversatin_top_check);
            // The switch starts from the conversation's isTop flag.
            if (conversation.isTop()) {
                // 已经置顶
                topSwitch.setChecked(true);
            } else {
                // 未置顶
                topSwitch.setChecked(false);
            }
            // The target state is the isChecked argument, except that the draft branch negates
            // the fetched conversation's isTop(). A draft single chat has no server conversation
            // yet. It is fetched first,
            // stored with an empty text last message and swapped into conversation, and only then
            // is the sticky request sent.
            topSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(MXThemeSwitch view, boolean isChecked) {
                    // 先判断是否是临时会话， 如果是，更新临时会话为真实会话
                    if (!conversation.isMultiUser() && conversation.isDraft()) {

                        ConversationService cs = new ConversationService();
                        cs.getSingleConversation(conversation.getInterlocutor_user_ids(), new WBViewCallBack(ConversationSettingActivity.this) {
                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override
                            public void success(Object result) {
                                super.success(result);
                                if (result == null) {
                                    return;
                                }

                                Conversation temp = (Conversation) result;
                                ChatDatabase db = ChatDatabase.getInstance(ConversationSettingActivity.this);
                                temp.setLast_msg_att_catalog("text_message");
                                temp.setLast_msg_text("");
                                db.syncConversation(temp, true);

                                // 再执行置顶
                                conversation = temp;
                                dataChanged = true;

                                boolean isTop = !conversation.isTop();
                                new ConversationService().updateStickyConversation(conversation.getConversation_id(), isTop, new WBViewCallBack(ConversationSettingActivity.this) {
                                    @Override
                                    public void failure(MXError error) {
                                        super.failure(error);
                                    }

                                    @Override
                                    public void success(Object result) {
                                        super.success(result);
                                        dataChanged = true;
                                    }
                                });
                            }
                        });
                    } else {
                        // For an existing conversation, the switch's new checked state is sent as
                        // the sticky flag, and dataChanged is set once the server accepts it.
                        boolean isTop = isChecked;
                        ConversationService cs = new ConversationService();

                        cs.updateStickyConversation(conversation.getConversation_id(), isTop, new WBViewCallBack(ConversationSettingActivity.this) {
                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override
                            public void success(Object result) {
                                super.success(result);
                                dataChanged = true;
                            }
                        });
                    }


                }

            });

            notifyLayout.setVisibility(View.VISIBLE);
            notifySwitch = (MXThemeSwitch) findViewById(R.id.conversatin_notify_check);
            // The checked state is the inverse of isNotify(): checked means notifications are off.
            notifySwitch.setChecked(!conversation.isNotify());
            // Made not clickable so that the touch listener drives every change. It debounces,
            // converts a draft single chat first, checks the network, and then toggleNotify flips
            // the switch only after the server accepts.
            notifySwitch.setClickable(false);

            notifySwitch.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch within 1000 ms of the previous accepted touch is dropped. Every path
                    // returns false, so the touch is never consumed here.
                    long now = System.currentTimeMillis();
                    if (now - lastToggleTime < 1000) {
                        return false;
                    }
                    lastToggleTime = now;

                    boolean on = notifySwitch.isChecked();

                    // 先判断是否是临时会话， 如果是，更新临时会话为真实会话
                    if (!conversation.isMultiUser() && conversation.isDraft()) {

                        ConversationService cs = new ConversationService();
                        cs.getSingleConversation(conversation.getInterlocutor_user_ids(), new WBViewCallBack(ConversationSettingActivity.this) {
                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override
                            public void success(Object result) {
                                super.success(result);
                                if (result == null) {
                                    return;
                                }

                                Conversation temp = (Conversation) result;
                                ChatDatabase db = ChatDatabase.getInstance(ConversationSettingActivity.this);
                                temp.setLast_msg_att_catalog("text_message");
                                temp.setLast_msg_text("");
                                db.syncConversation(temp, true);

                                // The fetched real conversation replaces the draft before
                                // toggleNotify runs, because toggleNotify sends the current
                                // conversation's id.
                                conversation = temp;
                                if (WBSysUtils.isNetworkConnected(ConversationSettingActivity.this)) {
                                    toggleNotify();
                                    // 刷新首页
                                    ChatController.getInstance().refreshChatList(context);
                                } else {
                                    WBSysUtils.toast(ConversationSettingActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    } else {
                        if (WBSysUtils.isNetworkConnected(ConversationSettingActivity.this)) {
                            toggleNotify();
                        } else {
                            WBSysUtils.toast(ConversationSettingActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                        }
                    }
                    return false;
                }
            });

            //会话主题入口
            if (conversation.isMultiUser()) {
                // The topic entry is a group-only row whose visibility, together with the
                // search-record divider, follows isTopicEntryVisible.
                topicLayout = (LinearLayout) findViewById(R.id.conversation_chat_topic_layout);
                if (isTopicEntryVisible()) {
                    topicLayout.setVisibility(View.VISIBLE);

                    searchRecordDivider.setVisibility(View.VISIBLE);
                } else {
                    topicLayout.setVisibility(View.GONE);

                    searchRecordDivider.setVisibility(View.GONE);
                }

                topicLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ConversationSettingActivity.this, MXConversationTopicsActivity.class);
                        intent.putExtra("conversation_id", conversation.getConversation_id());
                        startActivity(intent);

                    }
                });
            }

            // The add-to-contacts switch appears only for group chats when the kit enables
            // multi-chat contacts. Like the notify switch, it is driven by touch, needs the
            // network and is debounced through lastToggleTime.
            if (conversation.isMultiUser() && MXKit.getInstance().getKitConfiguration().isContactMultiChat()) {
                addContactLayout = (LinearLayout) findViewById(R.id.conversatin_add_contact_layout);
                addContactLayout.setVisibility(View.VISIBLE);
                addContactSwitch = (MXThemeSwitch) findViewById(R.id.conversatin_add_contact_check);
                addContactSwitch.setClickable(false);

                boolean checked = false;
                // A state above 1 shows as checked; toggling writes state 3 for on and 1 for off.
                if (conversation.getState() > 1) {
                    checked = true;
                } else {
                    checked = false;
                }

                addContactSwitch.setChecked(checked);
                addContactSwitch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (!WBSysUtils.isNetworkConnected(ConversationSettingActivity.this)) {
                            WBSysUtils.toast(ConversationSettingActivity.this, R.string.mx_error_no_network,
                                    Toast.LENGTH_SHORT);
                            return false;
                        }
                        long now = System.currentTimeMillis();
                        if (now - lastToggleTime < 1000) {
                            return false;
                        }
                        lastToggleTime = now;
                        dataChanged = true;

                        // The switch and the local state change at once, and the database is
                        // updated without waiting for the server response.
                        boolean on = addContactSwitch.isChecked();
                        if (!on) {
                            addContactSwitch.setChecked(!on);

                            conversation.setState(3);
                            chatService.updateMultiConversation(true, conversation.getConversation_id(), new WBViewCallBack(
                                    ConversationSettingActivity.this));

                        } else {
                            addContactSwitch.setChecked(!on);
                            conversation.setState(1);
                            chatService.updateMultiConversation(false, conversation.getConversation_id(), new WBViewCallBack(
                                    ConversationSettingActivity.this));
                        }
                        ChatDatabase.getInstance(ConversationSettingActivity.this).updateConversationState(conversation);
                        return false;
                    }
                });
            }


        }

    }

    /**
     * Applies each sub-screen's answer, dispatched on the request code. A null data intent is
     * ignored for every request, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // Only a non-empty name updates the view and the conversation; dataChanged is set so
            // the caller gets the new name on exit.
            case REQUEST_CHANGE_NAME: {
                String name = data.getStringExtra("Conversation_name");
                if (name != null && !"".equals(name)) {
                    nameView.setText(EmojiUtils.formatEmoji(this, name, nameView.getTextSize()));
                    dataChanged = true;
                    conversation.setConversation_name(name);
                }
                break;
            }
            // A non-empty remark is shown with emoji formatting; an empty one clears the remark
            // and shows the unset text.
            case REQUEST_GROUP_REMARK: {
                String remarkName = data.getStringExtra("conversation_remark");
                if (!TextUtils.isEmpty(remarkName)) {
                    TextView tv_group_remark = findViewById(R.id.tv_group_remark);
                    if (tv_group_remark != null) {
                        tv_group_remark.setText(EmojiUtils.formatEmoji(this, remarkName, tv_group_remark.getTextSize()));
                    }
                    conversation.setConversation_remark(remarkName);
                } else {
                    // 清空群备注
                    TextView tv_group_remark = findViewById(R.id.tv_group_remark);
                    if (tv_group_remark != null) {
                        tv_group_remark.setText(R.string.mx_conversation_group_remark_unset);
                    }
                    conversation.setConversation_remark(null);
                }
                break;
            }
            case REQUEST_CONTACTS: {
                final ContactsResult contactResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
                // 是否已选择了历史消息
                String messageids = data.getStringExtra("select_history_message");

                String conversation_name = data.getStringExtra("conversation_name");
                String conv_scene_template_id = data.getStringExtra("conv_scene_template_id");
                List<WBPersonPO> list = contactResult.getPersonResult();
                List<ContactDepartment> deptret = contactResult.getDepartmentResult();

                // Keeps only picked people who are not already members. Departments are all kept,
                // since their members are not resolved here.
                List<String> newPersons = new ArrayList<String>();
                for (int i = 0; i < list.size(); i++) {
                    WBPersonPO p = list.get(i);
                    String newPerson = String.valueOf(p.getId());
                    if (!allPersonIds.contains(newPerson)) {
                        newPersons.add(newPerson);
                    }
                }


                List<String> newDepartments = new ArrayList<String>();
                for (int i = 0; i < deptret.size(); i++) {
                    newDepartments.add(String.valueOf(deptret.get(i).getDept_id()));
                }

                // Nothing new was picked, so no request is sent.
                if (newPersons.isEmpty() && newDepartments.isEmpty()) {
                    return;
                }

                // 如果是草稿群（临时会话），创建新群
                if (conversation.isDraft()) {
                    // 此时本地临时会话的成员，就是群成员
                    newPersons.addAll(allPersonIds);
                    // A draft has no server group yet, so a new one is created from the current
                    // user followed by the picked people and then the draft's existing members.
                    // With current user 1, draft member 2 and pick 3, the ids are "1,3,2".
                    StringBuffer personIDs = new StringBuffer();
                    personIDs.append(String.valueOf(currentUserId));
                    for (String personID : newPersons) {
                        personIDs.append(",").append(personID);
                    }
                    chatService.createConversation(null, personIDs.toString(),
                            StringUtils2.joinWithComma(newDepartments), conversation_name, conv_scene_template_id, new WBViewCallBack(ConversationSettingActivity.this, true, getString(R.string.mx_warning_dialog_title),
                                    getString(R.string.mx_dialog_group_chat_creating)) {

                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                }

                                @Override
                                public void success(Object result) {
                                    if (null == result) {
                                        WBSysUtils.toast(ConversationSettingActivity.this, ConversationSettingActivity.this.getString(R.string.mx_dialog_group_chat_creat_fail_warnning), Toast.LENGTH_SHORT);
                                    } else {
                                        Conversation temp = (Conversation) result;
                                        // The created group is saved and opened only when the
                                        // server returns an id that differs from the draft's; a
                                        // null result shows a creation-failed toast.
                                        if (temp.getConversation_id() != conversation.getConversation_id()) {
                                            ChatDatabase.getInstance(mContext).syncConversation(temp, true);
                                            openConversation(temp);
                                        }
                                    }
                                }
                            });
                } else {
                    // Selected history message ids, if any, are split on commas and sent with the
                    // invitation, together with the optional name and scene template id.
                    chatService.inviteMembers(conversation.getConversation_id(), newPersons, newDepartments,
                            !TextUtils.isEmpty(messageids) ? messageids.split(",") : null, conversation_name, conv_scene_template_id, new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                }

                                @Override
                                public void success(Object result) {
                                    if (result == null) {
                                        return;
                                    }

                                    Conversation lastConverstaion = null;
                                    // In invite-approval groups, the creator or an admin gets the
                                    // plain added toast, and other users get a toast that fits the
                                    // pending approval.
                                    if (conversation.isInvite()) {
                                        if (ConversationMessageHelper.getInstance().isCreatorOrAdmin(conversation, conversation.getCurrent_user_id())) {
                                            // 管理员或创建者
                                            WBSysUtils.toast(ConversationSettingActivity.this, getString(R.string.mx_toast_have_been_added), Toast.LENGTH_LONG);
                                        } else {
                                            WBSysUtils.toast(ConversationSettingActivity.this, getString(R.string.mx_toast_have_been_added_not_creator), Toast.LENGTH_LONG);
                                        }

                                    } else {
                                        WBSysUtils.toast(ConversationSettingActivity.this, getString(R.string.mx_toast_have_been_added), Toast.LENGTH_LONG);
                                    }

                                    Conversation temp = (Conversation) result;
                                    // A different returned id is saved and opened as its own
                                    // conversation. The same id refreshes this group in place.
                                    if (temp.getConversation_id() != conversation.getConversation_id()) {
                                        ChatDatabase.getInstance(mContext).syncConversation(temp, true);
                                        openConversation(temp);
                                    } else {
                                        lastConverstaion = GroupAvatarRefreshCoordinator.copyConversation(conversation);
                                        dataChanged = true;
                                        // The local settings notify, top time and state are
                                        // carried over from the old object before the returned
                                        // conversation replaces it.
                                        temp.setNotify(conversation.getNotify());
                                        temp.setTop_at(conversation.getTop_at());
                                        temp.setState(conversation.getState());
                                        conversation = temp;

                                        List<ContactPeople> people = loadPeopleFromIds(temp.getInterlocutor_user_ids());
                                        allPeople.clear();
                                        allPeople.addAll(people);

                                        refreshDisplayedPeople();
                                        addPlaceholderMembers();
                                        // 重新排序
                                        refreshMembers();

                                        membersAdapter.moveToFront(conversation.getCreator_id());
                                        membersAdapter.notifyDataSetChanged();
                                        if (conversation.isMultiUser()) {
                                            updateMemberCount();
                                        }
                                        // allPersonIds is extended only after the grid rebuild,
                                        // with the ids the user picked.
                                        allPersonIds.addAll(newPersons);

                                        // Invites made by non-admins in approval groups post a
                                        // local waiting message. A department name is used only
                                        // when departments alone were picked, and then it is the
                                        // first department's short name.
                                        if (conversation.isInvite() && !ConversationMessageHelper.getInstance().isCreatorOrAdmin(conversation, conversation.getCurrent_user_id())) {
                                            String departName = null;
                                            if (newDepartments.size() > 0 && newPersons.size() == 0) {
                                                departName = deptret.get(0).getShort_name();
                                            }
                                            //非创建者或管理员 邀请的人需要审核 发送系统消息提示
                                            sendWaitAuditMessage(conversation, list, departName);
                                        }
                                    }

                                    // conv stays null when another conversation was opened, so the
                                    // avatar step then has no previous member set for this group.
                                    Conversation conv = lastConverstaion;
                                    ThreadPoolManager.getGlobalThreadPool().execute(() -> {
                                        MXLog.log("glide", "[GroupAvatarGenerator] " +
                                                "inviteNewPeople, generate from ConversationSettingActivity, " +
                                                "convId={}", temp.getConversation_id());
                                        if (GroupAvatarRefreshCoordinator.refreshOnInterlocutorChange(ConversationSettingActivity.this
                                                , temp, conv)) {
                                            // 刷新群聊头像
                                            GroupAvatarRefreshCoordinator.refreshChatListFor(ConversationSettingActivity.this, temp);
                                        }

                                    });
                                    WBSysUtils.clearImageLoaderCache(MXKit.getInstance()
                                            .getKitConfiguration().getServerHost() + temp.getAvatar_url());
                                }
                            });
                }

                break;
            }
            // Acts only on RESULT_OK. It takes the returned conversation when there is one,
            // reloads every member from the person cache, rebuilds allPersonIds and re-sorts the
            // grid.
            case REQUEST_ALL_USERS: {
                if (resultCode == RESULT_OK) {
                    dataChanged = true;
                    Serializable serializableExtra = data
                            .getSerializableExtra("conversation_result_key");
                    if (serializableExtra != null) {
                        conversation = (Conversation) serializableExtra;
                    }
                    List<ContactPeople> people = loadPeopleFromIds(conversation.getInterlocutor_user_ids());
                    allPeople.clear();
                    allPeople.addAll(people);
                    refreshDisplayedPeople();

                    allPersonIds.clear();
                    for (int i = 0; i < allPeople.size(); i++) {
                        ContactPeople p = allPeople.get(i);
                        if (p != null) {
                            allPersonIds.add(String.valueOf(p.getPerson_id()));
                        }
                    }

                    addPlaceholderMembers();
                    // 重新排序
                    refreshMembers();

                    membersAdapter.moveToFront(conversation.getCreator_id());
                    membersAdapter.notifyDataSetChanged();

                    if (conversation.isMultiUser()) {
                        updateMemberCount();
                    }
                }
                break;
            }

            // Removes all chosen people in one server call, with the ids joined by commas. On
            // success it mirrors the removal locally, as the single-member removal does.
            case REQUEST_DELETE_USERS: {
                List<ContactPeople> people = (List<ContactPeople>) data.getSerializableExtra("conversation_people_result");
                List<Integer> deleteids = new ArrayList<>();
                for (ContactPeople contactPeople : people) {
                    deleteids.add(contactPeople.getPerson_id());
                }
                chatService.removeConversationUsers(conversation.getConversation_id(), StringUtils2.joinWithComma(deleteids), new WBViewCallBack(this) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object result) {
                        final Conversation lastConversation = GroupAvatarRefreshCoordinator.copyConversation(conversation);

                        String members = conversation.getInterlocutor_user_ids();
                        String[] ids = members.split(",");
                        // Every deleted id leaves allPersonIds before removeMembersFromIds drops
                        // the same people from allPeople and from the id string.
                        for (int id : deleteids) {
                            allPersonIds.remove(String.valueOf(id));
                        }
                        conversation.setInterlocutor_user_ids(removeMembersFromIds(ids, deleteids));
                        conversation.convertInterlocutor_user_name(mContext);
                        updateMemberCount();
                        refreshDisplayedPeople();
                        addPlaceholderMembers();
                        refreshMembers();
                        membersAdapter.moveToFront(conversation.getCreator_id());
                        membersAdapter.notifyDataSetChanged();
                        ThreadPoolManager.getGlobalThreadPool().execute(() -> {
                            MXLog.log("glide", "[GroupAvatarGenerator] " +
                                    "deleteUsersFromConversations, generate from ConversationSettingActivity, " +
                                    "convId={}", conversation.getConversation_id());
                            if (GroupAvatarRefreshCoordinator.refreshOnInterlocutorChange(ConversationSettingActivity.this
                                    , conversation, lastConversation)) {
                                GroupAvatarRefreshCoordinator.refreshChatListFor(ConversationSettingActivity.this, conversation);
                            }

                        });
                        WBSysUtils.clearImageLoaderCache(MXKit.getInstance()
                                .getKitConfiguration().getServerHost() + conversation.getAvatar_url());

                        String admins = conversation.getAdmin_user_ids();
                        List<String> admins_user = new ArrayList<>();
                        if (admins != null) {
                            if (admins.contains(",")) {
                                admins_user = new ArrayList(Arrays.asList(admins.split(",")));
                            } else {
                                admins_user.add(admins);
                            }
                        }


                        // Each deleted id is cleared from the VIP lists and from the admin list.
                        // The conversation is synced once per id inside the loop and once more
                        // after admin_user_ids is rewritten.
                        for (int id : deleteids) {
                            if (orgVipIds.contains(String.valueOf(id))) {
                                orgVipIds.remove(String.valueOf(id));
                                String[] split = new String[orgVipIds.size()];
                                String[] vIps = orgVipIds.toArray(split);
                                conversation.setVip_ids(removeVipId(vIps, id));
                                ContactPeople vipPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                                vipPeople.setPerson_id(id);
                                orgVipPeople.remove(vipPeople);
                                ConversationSettingActivity.this.vipPeople.clear();
                                ConversationSettingActivity.this.vipPeople.addAll(orgVipPeople);
                                addVipPlaceholders();
                                ChatDatabase db = ChatDatabase.getInstance(mContext);
                                db.syncConversation(conversation, false);
                            } else {
                                ChatDatabase db = ChatDatabase.getInstance(mContext);
                                db.syncConversation(conversation, false);
                            }
                            for (int i = 0; i < admins_user.size(); i++) {
                                if (admins_user.get(i) != null && admins_user.get(i).equals(String.valueOf(id))) {
                                    admins_user.remove(i);
                                    break;
                                }
                            }
                        }
                        conversation.setAdmin_user_ids(StringUtils2.joinWithComma(admins_user));

                        ChatDatabase db = ChatDatabase.getInstance(context);
                        db.syncConversation(conversation, true);
                        ChatDatabase db1 = ChatDatabase.getInstance(context);
                        db1.updateInterlocutorNames(conversation);
                    }
                });
                break;
            }
            // Replaces the conversation and the VIP state wholesale with what the VIP screen
            // returned. dataChanged takes the returned KEY_REFRESH value, which this screen sent
            // to the VIP screen at launch.
            case REQUEST_VIP_SETTING: {
                conversation = (Conversation) data.getSerializableExtra(KEY_ORG_CONVERSATION);
                orgVipIds = data.getStringArrayListExtra(KEY_ORG_VIPID);
                vipPeople = (List<ContactPeople>) data.getSerializableExtra(KEY_VIPDATA);
                orgVipPeople = (List<ContactPeople>) data.getSerializableExtra(KEY_ORG_VIPDATA);
                dataChanged = data.getBooleanExtra(KEY_REFRESH, false);
                break;
            }
            // A non-empty announcement updates the view, its tag and the conversation, and
            // broadcasts a message-refresh action for the chat list. An empty one resets the view
            // to the unset text.
            case REQUEST_ANNOUNCE: {
                String announce = data.getStringExtra("Conversation_announce");
                String updatedAt = data.getStringExtra("Conversation_update_time");
                int announceId = data.getIntExtra("conversation_message_id", -1);
                if (announce != null && !"".equals(announce)) {
                    announceDetailView.setText(
                            EmojiUtils.formatEmoji(this, announce, announceDetailView.getTextSize()));
                    announceDetailView.setTag(String.valueOf(announceId));
                    dataChanged = true;
                    conversation.setmStrConversationAnnounce(announce);
                    conversation.setmStrConversationUpdatedAt(updatedAt);
                    announceDetailView.setVisibility(View.VISIBLE);
                    announceNoneView.setText("");

                    // 刷新聊天列表
                    sendBroadcast(new Intent("com.welbefen.action.message.refresh"));

                } else {
                    announceDetailView.setVisibility(View.GONE);
                    announceDetailView.setText("");
                    announceDetailView.setTag(null);
                    announceNoneView.setText(R.string.mx_conversation_announce_unsettled);
                }
                break;
            }
            // A dissove_id of 0 or more passes the result data through to the caller and closes
            // this screen. Otherwise the conversation is reloaded from the database by the
            // returned id and the current user, the management row follows admin authority, a
            // non-zero returned contact_user_id becomes the creator, and the grid is rebuilt.
            case REQUEST_MANAGEMENT: {

                int id = data.getIntExtra("conversation_id", 0);
                int creator_id = data.getIntExtra("contact_user_id", 0);
                int dissove_id = data.getIntExtra("dissove_id", -1);

                if (dissove_id >= 0) {
                    new Intent().putExtra("dissove_id", dissove_id);
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }

                conversation = ChatDatabase.getInstance(this).getConversation(id, currentUserId);
                if (conversation != null && conversation.hasAdminAuthority()) {
                    managementLayout.setVisibility(View.VISIBLE);
                } else {
                    managementLayout.setVisibility(View.GONE);
                }


                // 更新拥有者
                if (conversation != null) {
                    conversation.setCreator_id(creator_id == 0 ? conversation.getCreator_id() : creator_id);

                }

                refreshDisplayedPeople();
                addPlaceholderMembers();
                refreshMembers();
                membersAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 同步缓存人员对象，返回删除后剩余成员的id字符串
     */
    private String removeMembersFromIds(String[] ids, List<Integer> removedIds) {

        // Removes every person in removedIds from allPeople, then rebuilds the id string without
        // them. For ids {"3","5","8"} and removedIds [5] it returns "3,8"; when every id is
        // removed, the result is empty.
        Iterator<ContactPeople> iterator = allPeople.iterator();
        while (iterator.hasNext()) {
            ContactPeople next = iterator.next();
            // removedIds holds Integer values. contains() compares the autoboxed person id by value, so
            // a match does not depend on instance identity.
            if (removedIds.contains(next.getPerson_id())) {
                iterator.remove();
            }
        }

        StringBuffer newIDS = new StringBuffer();
        for (String id : ids) {
            // Each id must parse as an int. The parsed value is autoboxed, so contains compares it
            // by value with the Integer entries.
            if (!removedIds.contains(Integer.parseInt(id))) {
                newIDS.append(id).append(",");
            }
        }

        String members = newIDS.toString();
        if (members.indexOf(",") != -1) {
            members = members.substring(0, members.length() - 1);
        }
        return members;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. chatService must exist before initView starts the announcement
        // request. handleIntentData loads conversation before anything reads it. FLAG_SECURE is
        // added for secrecy scenes before the layout is shown. The adapter is created only after
        // initView has found the grid.
        super.onCreate(savedInstanceState);
        chatService = new ConversationService();
        handleIntentData();
        // FLAG_SECURE keeps the window out of screenshots and screen recordings; the same secrecy
        // check later shows a watermark.
        if (ChatMessageUtils.isSecrecyScene(conversation)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        initView();
        // The adapter receives the displayedPeople object itself, which is why every rebuild
        // changes that list in place.
        membersAdapter = new ConversationMemberAdapter(this, displayedPeople);
        // 添加成员删除点击事件；
        membersAdapter.setHandler(new MemberHandler());
        membersAdapter.setConversation(conversation);
        memberGrid.setAdapter(membersAdapter);
        // 显示群创建者在第一位并通知数据源有更新
        membersAdapter.moveToFront(conversation.getCreator_id());
        membersAdapter.notifyDataSetChanged();
        ChatSettings.getInstance().markDirty();

        if (ChatMessageUtils.isSecrecyScene(conversation)) {
            watermarkView.setVisibility(View.VISIBLE);
            WBSysUtils.showWatermarkBackground(watermarkView, WindowUtils.getDisplayMetrics(this).density);
        } else {
            watermarkView.setVisibility(View.GONE);
        }
        // Init the conversation update broadcast receiver.
        conversationUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the conversation update action is handled. An updatedConversation extra
                // replaces conversation and refreshes the switches and the name. A true
                // conversationCreatorChange flag rebuilds the member grid. An updatedMemberId
                // other than -999 sets that member's new avatar URL on the matching displayed
                // cells.
                if (intent.getAction().equals("com.welbefen.action.conversation.update")) {
                    Conversation updatedConversation = (Conversation) intent
                            .getSerializableExtra("updatedConversation");

                    // Refresh all related UI here.
                    if (updatedConversation != null) {
                        conversation = updatedConversation;

                        if (addContactSwitch != null) {
                            // Uses the same state and notify mappings as initView; the switches
                            // are null on a readOnly screen and are skipped.
                            addContactSwitch.setChecked(updatedConversation.getState() > 1);
                        }

                        if (notifySwitch != null) {
                            notifySwitch.setChecked(!conversation.isNotify());
                        }

                        if (nameView != null && !TextUtils.isEmpty(conversation.getConversation_name())) {
                            nameView.setText(EmojiUtils.formatEmoji(context, conversation.getConversation_name(), nameView.getTextSize()));
                        }

                        if (intent.getBooleanExtra("conversationCreatorChange", false)) {
                            List<ContactPeople> people = loadPeopleFromIds(conversation
                                    .getInterlocutor_user_ids());
                            allPeople.clear();
                            allPeople.addAll(people);

                            refreshDisplayedPeople();
                            addPlaceholderMembers();
                            // 重新排序
                            refreshMembers();

                            membersAdapter.notifyDataSetChanged();
                        }

                        int memberId = intent.getIntExtra("updatedMemberId", -999);
                        if (memberId != -999) {
                            // 通过该成员Id遍历群聊成员列表，更新该成员头像
                            String avatarUrl = intent
                                    .getStringExtra("updatedMemberAvatarUrl");

                            for (int i = 0; i < displayedPeople.size(); i++) {
                                ContactPeople contactPeople = displayedPeople.get(i);
                                if (memberId == contactPeople.getPerson_id()) {
                                    contactPeople.setAvatar_url(avatarUrl);
                                }
                            }

                            membersAdapter.notifyDataSetChanged();
                        }

                    }
                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always returns the conversation as RESULT_OK and consumes the key; only when
        // dataChanged is set is the chat list refreshed as well. Other keys get the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (dataChanged) {
                    finishWithConversation(conversation);
                } else {
                    resultCode = RESULT_OK;
                    resultIntent.putExtra("conversation_object", conversation);
                    setResult(resultCode, resultIntent);
                    finish();
                }
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so each resume registers the receiver once and
        // each pause removes it.
        super.onPause();
        // Unregister the conversation update broadcast
        unregisterReceiver(conversationUpdateReceiver);
    }

    @Override
    protected void onResume() {
        // Every resume asks for the robot list again and may start an avatar refresh. The receiver
        // is registered with the kit's signature permission, so only broadcasters holding that
        // permission reach it, and RECEIVER_EXPORTED allows such broadcasts from other apps.
        super.onResume();
        requestChatRobot();
        refreshSetting();
        // Register the conversation update broadcast
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.action.conversation.update");
        registerReceiver(conversationUpdateReceiver, intentFilter, MXKit.getInstance()
                .getAppSignaturePermission(), null, Context.RECEIVER_EXPORTED);
    }

    /**
     * Only for group chats with scene groups enabled. It fetches the robots and fills the robot
     * row: the row is hidden when there are none, shows an empty tip when none are active, and
     * otherwise shows the active count with up to six avatars.
     */
    private void requestChatRobot() {
        if (!MXFeatureEngine.getInstance(this).isSceneGroupEnable()) {
            return;
        }
        if (!conversation.isMultiUser()) {
            return;
        }
        chatService.getChatRobots(conversation.getConversation_id(), 0, new WBViewCallBack(this) {

            private void openRobotList(View v) {
                MXChatRobotListActivity.start(ConversationSettingActivity.this, conversation.getConversation_id());
            }

            @Override
            public void success(Object result) {
                super.success(result);
                @SuppressWarnings("unchecked")
                List<MXChatRobot> robotList = (List<MXChatRobot>) result;
                if (robotList == null || robotList.isEmpty()) {
                    robotEntryLayout.setVisibility(View.GONE);
                    return;
                }
                robotEntryLayout.setVisibility(View.VISIBLE);
                List<MXChatRobot> activeRobotList = new ArrayList<MXChatRobot>();
                for (MXChatRobot robot : robotList) {
                    // Only robots with add_type 0 count as active; null entries are skipped.
                    if (robot == null || robot.getAdd_type() != 0) {
                        continue;
                    }
                    activeRobotList.add(robot);
                }
                robotEntryLayout.setOnClickListener(v -> openRobotList(v));
                if (activeRobotList.isEmpty()) {
                    robotLayout.setVisibility(View.GONE);
                    robotNumView.setText(R.string.mx_group_chat_robot_active_empty_tip);
                    return;
                }
                robotLayout.setVisibility(View.VISIBLE);
                robotNumView.setText(getString(R.string.mx_chat_setting_robot_num, activeRobotList.size()));
                robotLayout.removeAllViews();
                // Always lays out six equal-weight slots. Slots without an active robot get a
                // transparent background, so 2 active robots show 2 avatars followed by 4 empty
                // slots.
                for (int i = 0; i < 6; i++) {
                    RoundedImageView imageView = new RoundedImageView(ConversationSettingActivity.this,
                            null, 0, WindowUtils.dip2px(ConversationSettingActivity.this, 8));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    params.leftMargin = WindowUtils.dip2px(ConversationSettingActivity.this, 6);
                    params.rightMargin = WindowUtils.dip2px(ConversationSettingActivity.this, 6);
                    robotLayout.addView(imageView, params);
                    MXChatRobot robot = i < activeRobotList.size() ? activeRobotList.get(i) : null;
                    if (robot == null) {
                        imageView.setBackgroundColor(getResources().getColor(R.color.mx_transparent));
                        continue;
                    }
                    String avaterUrl = robot.getAvatar_url();
                    ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(avaterUrl), imageView);
                }
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        });
    }

    /**
     * 同步缓存人员对象，返回删除后剩余成员的id字符串
     */
    private String removeMemberFromString(String[] ids, int id) {
        // Removes the first person with this id from allPeople, then rebuilds the id string
        // without it. For ids {"3","5"} and id 5 it returns "3". Every id must parse as an int.
        String newIds = "";
        for (int i = 0; i < allPeople.size(); i++) {
            if (allPeople.get(i).getPerson_id() == id) {
                allPeople.remove(i);
                break;
            }
        }
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            if (id != Integer.parseInt(ids[i])) {
                buff.append(ids[i]);
                buff.append(",");
            }
        }
        newIds = buff.toString();
        if (newIds.indexOf(",") != -1) {
            newIds = newIds.substring(0, newIds.length() - 1);
        }
        return newIds;
    }


    private void onGroupCalendarClicked(View v) {
        launchCalendar();
    }

    /**
     * Package-level static accessors that let other classes in this package reach the activity's
     * state. They return the live lists, so changes made through them act directly on this
     * screen's data.
     */
    static Conversation getConversation(ConversationSettingActivity activity) {
        return activity.conversation;
    }

    static ConversationService getChatService(ConversationSettingActivity activity) {
        return activity.chatService;
    }

    static List<String> getAllPersonIds(ConversationSettingActivity activity) {
        return activity.allPersonIds;
    }

    static ConversationMemberAdapter getMembersAdapter(ConversationSettingActivity activity) {
        return activity.membersAdapter;
    }

    static List<String> getOrgVipIds(ConversationSettingActivity activity) {
        return activity.orgVipIds;
    }

    static List<ContactPeople> getOrgVipPeople(ConversationSettingActivity activity) {
        return activity.orgVipPeople;
    }

    static List<ContactPeople> getVipPeople(ConversationSettingActivity activity) {
        return activity.vipPeople;
    }

    /**
     * Sets dataChanged directly, which decides whether leaving the screen refreshes the chat list.
     */
    static void setDataChanged(ConversationSettingActivity activity, boolean changed) {
        activity.dataChanged = changed;
    }

    /**
     * Both delegates also change allPeople or vipPeople, as their target methods do, besides
     * returning the joined id string.
     */
    static String removeMemberIdString(ConversationSettingActivity activity, String[] ids, int id) {
        return activity.removeMemberFromString(ids, id);
    }

    static String removeVipIdString(ConversationSettingActivity activity, String[] ids, int id) {
        return activity.removeVipId(ids, id);
    }

    static void updateMemberCountView(ConversationSettingActivity activity) {
        activity.updateMemberCount();
    }

    /**
     * Same precondition as refreshDisplayedPeople: allPeople and conversation must be set.
     */
    static void refreshDisplayedList(ConversationSettingActivity activity) {
        activity.refreshDisplayedPeople();
    }

    static void addPlaceholders(ConversationSettingActivity activity) {
        activity.addPlaceholderMembers();
    }

    /**
     * Hands the list to the adapter and sets dataChanged, but does not call notifyDataSetChanged
     * itself.
     */
    static void refreshMemberViews(ConversationSettingActivity activity) {
        activity.notifyMembersChanged();
    }

    static void addVipPlaceholdersView(ConversationSettingActivity activity) {
        activity.addVipPlaceholders();
    }
}
