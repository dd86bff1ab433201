/*
 * Holds the state of the circle screen and launches its pages. It keeps the current group, the
 * pending switch group, the query type, an optional assigned message type, the host activities and
 * the registered listeners. Permission and limit getters read the cached client settings of the
 * current user's account, and group helpers read the joined group ids and the group cache.
 * setCircleActivity must run before createDefaultGroup, changeMessageQueryType or
 * getTypeAllMembersGroup need resources, because it supplies applicationContext. The launch
 * methods start new-message pages from customActivity, else the circle activity, else the activity
 * passed in, and fill the extras from the current state.
 */
package com.welbefen.kit.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CirclePopCenter;
import com.welbefen.kit.api.bean.MXCircleGroup;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.circle.NewMessageActionActivity;
import com.welbefen.kit.internal.circle.NewMessagePollActivity;
import com.welbefen.kit.internal.circle.NewMessageTaskActivity;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.circle.NewMessageTopicActivity;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CircleMessageApi;
import unnamed.PreferenceHelper;

/**
 * CircleManager is the class which manage the behavior of
 * circle(第三屏). Those method got the suffix -- 'Enabled' are associated with
 * the client settings of the current user. Circle can be shown either as a
 * single circle timeline or as multi circle timelines, one per joined group.
 */

public class CircleManager {
    /**
     * Id given to the synthetic all-groups entry that createDefaultGroup builds, and the value
     * isAllGroupSelected compares against. The field is public static but not final, so assigning
     * it changes both sides at once. The launch methods send the same -1 when no group exists, so
     * the intent extra carries the same number in both cases.
     */
    public static int ALL_GROUP_ID = -1;
    /**
     * This applicationContext is used for getting application context for
     * translate string.
     */
    private Context applicationContext;

    /**
     * When set, every launch method starts its page from this activity, ahead of the circle
     * activity and the activity passed as an argument.
     */
    private Activity customActivity;

    private HomeScreenBackListener backListener;
    private ClientSettings clientSettings;
    /**
     * Set by setCircleActivity, cleared by clearCircleActivity and returned by getActivity. It is
     * the second choice of host when the launch methods start a page.
     */
    private MXCircleActivity mCircleActivity;
    /**
     * Replaced by setCirclePopCenter directly, or through updateCirclePopCenter, which also
     * notifies onCirclePopCenterUpdateListener.
     */
    private CirclePopCenter circlePopCenter;
    private View headerView;


    private OnHeaderColorChangedListener mColorChangedListener;
    private OnGroupChangeListener onGroupChangeListener;

    private OnSearchClickListener searchClickListener;

    /**
     * When non-null, changeMessageQueryType forces the group-message-list query (given an
     * application context), and createDefaultGroup keeps the existing currentGroup instead of
     * building the all-groups entry.
     */
    private MessageType messageType = null;

    private MXUIEngine.NetworkSwitchListener networkSwitchListener;

    /**
     * Starts as the my-attention query. changeMessageQueryType may replace the requested type, and
     * isNeedSendContact reads it.
     */
    private MessageQueryType currentMessageQueryType =
            MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION;

    /**
     * Filled lazily with createDefaultGroup by ensureCurrentGroup and getCurrentCircleGroup. It
     * can stay null when createDefaultGroup returns null, and the next lazy call then tries again.
     */
    private GroupPO currentGroup;
    /**
     * Pending group chosen by switchToGroup and read back through getSwitchGroup. switchToGroup
     * clears it before each lookup.
     */
    private GroupPO switchGroup;
    private ReplyMessageDeleteListener replyMessageDeleteListener;
    private OnUserCircleEventListenner userCircleEventListenner;
    private OnCirclePopCenterUpdateListener onCirclePopCenterUpdateListener;
    /**
     * Written only by createDefaultGroup and holds whatever that method last returned, which may
     * be null.
     */
    private GroupPO typeAllGroup;

    /**
     * Called by updateCirclePopCenter with the new value, after that value has been stored.
     */
    public interface OnCirclePopCenterUpdateListener {
        void onChange(CirclePopCenter pop);
    }

    public interface OnSearchClickListener {
        void onSearchClick();
    }

    /**
     * Walks the current identity's joined group ids in order and keeps each group found in the
     * cache that is not the main group. Without a user or identity it returns an empty list, never
     * null. Example: ids ["3","7","9"], where "7" is not cached and group 3 is main, give [group
     * 9]. Order is kept, which matters because switchToOnlyCircle takes the first entry.
     */
    private List<GroupPO> getGroupExceptAll() {
        UserAccount currentUser =
                MXCacheManager.getInstance().getCurrentUser();
        List<GroupPO> groups = new ArrayList<GroupPO>();
        if (currentUser != null) {
            if (currentUser.getCurrentIdentity() != null) {
                List<String> groupIds
                        = currentUser.getCurrentIdentity().getJoined_groups();
                HashMap<String, GroupPO> cachedGroups =
                        MXCacheManager.getInstance().cachedGroups();
                for (String id : groupIds) {
                    GroupPO groupPO = cachedGroups.get(id);
                    if (groupPO != null && !(groupPO.isMain())) {

                        groups.add(groupPO);
                    }
                }

            }
        }
        return groups;
    }

    /**
     * Only the activity reference is dropped. applicationContext stays, so createDefaultGroup and
     * getTypeAllMembersGroup keep resolving strings afterwards.
     */
    void clearCircleActivity() {
        mCircleActivity = null;
    }

    void setNetworkSwitchListener(
            com.welbefen.kit.MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    /**
     * The pop center is stored before the listener runs, so a listener that calls
     * getCirclePopCenter sees the new value.
     */
    void updateCirclePopCenter(CirclePopCenter pop) {
        this.setCirclePopCenter(pop);
        if (onCirclePopCenterUpdateListener != null) {
            onCirclePopCenterUpdateListener.onChange(pop);
        }
    }

    /**
     * Messages are matched by the thread id of their message item, not by object identity. A msg
     * without an item never matches, and list entries without an item are skipped. Example: a list
     * with thread ids 5 and 8 and a msg with thread 8 gives true.
     */
    public boolean containsMessage(ArrayList<MessagePO> messages,
                                   MessagePO msg) {
        if (msg.getMessageItemPO() == null) {
            return false;
        }
        for (MessagePO message : messages) {
            if (message.getMessageItemPO() != null) {
                if (message.getMessageItemPO().getThread_id() ==
                        msg.getMessageItemPO().getThread_id()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Posting is unlimited unless the group restricts posting and the current identity's id is
     * missing from can_post_user_ids. A null group yields an MXCircleGroup with unlimited posting
     * and no name, id or type. Example: limit_post true, identity id 42, list ["17","42"], gives
     * unlimited posting true.
     */
    public MXCircleGroup convertMXCircleGroup(GroupPO groupPO) {
        MXCircleGroup mxCircleGroup = new MXCircleGroup();
        if (groupPO != null && groupPO.isLimit_post()) {
            // The numeric identity id is compared as its decimal string, so 42 is looked up as
            // "42".
            String userId = Integer.toString((MXCacheManager.getInstance()
                    .getCurrentUser().getCurrentIdentity().getId()));
            if (groupPO.getCan_post_user_ids().contains(userId)) {
                mxCircleGroup.setIsUnLimitPost(true);
            } else {
                mxCircleGroup.setIsUnLimitPost(false);
            }
        } else {
            mxCircleGroup.setIsUnLimitPost(true);
        }
        if (groupPO != null) {
            mxCircleGroup.setName(groupPO.getName());
            mxCircleGroup.setGroupId(groupPO.getId());
            mxCircleGroup.setType(groupPO.getGroup_type());
        }

        return mxCircleGroup;
    }

    /**
     * In single-circle mode (the "mx_show_single_circle" preference) or with an assigned message
     * type, the requested type is stored as the group-message-list query instead. Both checks need
     * applicationContext; without it the requested type is stored as given, even with a message
     * type assigned. The group reset below tests the requested type, not the stored one. So asking
     * for my-attention always rebuilds currentGroup, even when the stored type was forced.
     */
    void changeMessageQueryType(MessageQueryType type) {
        if (applicationContext != null && (PreferenceHelper.getBoolean(applicationContext,
                "mx_show_single_circle", false)
                || messageType != null)) {
            this.currentMessageQueryType = MessageQueryType.MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST;
        } else {
            this.currentMessageQueryType = type;
        }

        if (type == MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION) {
            currentGroup = createDefaultGroup();
        }
    }

    /**
     * The listener gets an MXCircleGroup converted from the new group. A null group still notifies
     * it, with an empty group that allows unlimited posting.
     */
    void changeCurrentGroup(GroupPO group) {
        this.currentGroup = group;

        if (this.onGroupChangeListener != null) {
            this.onGroupChangeListener.onGroupChange(convertMXCircleGroup(group));
        }
    }

    /**
     * Only a non-null activity replaces applicationContext. Passing null clears the activity but
     * keeps the context taken from an earlier activity.
     */
    void setCircleActivity(MXCircleActivity mCircleActivity) {
        if (mCircleActivity != null) {
            this.applicationContext = mCircleActivity.getApplicationContext();
        }
        this.mCircleActivity = mCircleActivity;
    }

    /**
     * Package-level twin of getCurrentCircleGroup, used by the launch methods. It returns null
     * when createDefaultGroup finds no group, and the launchers then send -1.
     */
    GroupPO ensureCurrentGroup() {
        if (currentGroup == null) {
            currentGroup = createDefaultGroup();
        }

        return currentGroup;
    }
    
    /**
     * @return the Circle Activity Object.
     */
    public Activity getActivity() {
        return this.mCircleActivity;
    }

    public HomeScreenBackListener getBackListener() {
        return backListener;
    }

    public CirclePopCenter getCirclePopCenter() {
        return circlePopCenter;
    }

    public OnHeaderColorChangedListener getColorChangedListener() {
        return mColorChangedListener;
    }

    /**
     * The default group is built here only on first access or after currentGroup became null.
     * Later calls return the same object until changeCurrentGroup or changeMessageQueryType
     * replaces it.
     */
    public GroupPO getCurrentCircleGroup() {
        if (currentGroup == null) {
            currentGroup = createDefaultGroup();
        }

        return currentGroup;
    }

    /**
     * Groups joined by the current user.
     * 
     * @return the ids of the joined groups, or null if there are none
     */
    public List<String> getCurrentUserJoinedGroups() {
        // An empty list is reported as null, so callers test only for null.
        UserAccount currentUser =
                MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            if (currentUser.getCurrentIdentity() != null) {
                UserIdentity identity = currentUser.getCurrentIdentity();
                if (identity != null && identity.getJoined_groups() != null &&
                        identity.getJoined_groups().size() > 0) {
                    return identity.getJoined_groups();
                }
            }
        }
        return null;
    }

    public Activity getCustomActivity() {
        return customActivity;
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Unlike getGroupExceptAll, this keeps the main group too and marks it through setMain.
     * Entries are keyed by the numeric group id, so duplicate joined ids collapse into one entry.
     * Ids missing from the cache are skipped, and without a user or identity the map is empty.
     * Posting permission follows the same rule as convertMXCircleGroup.
     */
    public Map<Integer, MXCircleGroup> getJoinedGroup() {
        Map<Integer, MXCircleGroup> mxcircleGroups =
                new HashMap<Integer, MXCircleGroup>();
        UserAccount currentUser =
                MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            if (currentUser.getCurrentIdentity() != null) {
                List<String> groupIds
                        = currentUser.getCurrentIdentity().getJoined_groups();
                HashMap<String, GroupPO> cachedGroups =
                        MXCacheManager.getInstance().cachedGroups();
                for (String id : groupIds) {
                    GroupPO groupPO = cachedGroups.get(id);
                    if (groupPO != null) {
                        MXCircleGroup mxCircleGroup =
                                new MXCircleGroup();
                        if (groupPO.isLimit_post()) {
                            String userId =
                                    Integer.toString((MXCacheManager.getInstance()
                                            .getCurrentUser().getCurrentIdentity().getId()));
                            if (groupPO.getCan_post_user_ids().contains(userId)) {
                                mxCircleGroup.setIsUnLimitPost(true);
                            } else {
                                mxCircleGroup.setIsUnLimitPost(false);
                            }
                        } else {
                            mxCircleGroup.setIsUnLimitPost(true);
                        }
                        mxCircleGroup.setGroupId(groupPO.getId());
                        mxCircleGroup.setName(groupPO.getName());
                        mxCircleGroup.setMain(groupPO.isMain());
                        mxCircleGroup.setType(groupPO.getGroup_type());
                        mxcircleGroups.put(groupPO.getId(), mxCircleGroup);
                    }
                }
            }
        }


        return mxcircleGroups;
    }

    /**
     * Returns -1 when there is no user, no identity, or no cached settings for the account;
     * otherwise it returns the configured limit. Settings are looked up by account id; the
     * identity is only checked for presence.
     */
    public int getMaxCircleWords() {
        UserAccount currentUser =
                MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            if (currentUser.getCurrentIdentity() != null) {
                int accountId = currentUser.getAccount_id();
                ClientSettings clientSettings =
                        MXCacheManager.getInstance().getClientSettings(accountId);
                if (clientSettings == null) {
                    return -1;
                }
                return clientSettings.getMax_circle_words();
            }
        }
        return -1;
    }

    /**
     * Returns the first message in list order whose item has the given thread id, or null when
     * none matches. Messages without an item are skipped.
     */
    public MessagePO getMessageByThreadId(List<MessagePO> messages, int thread_id) {
        for (MessagePO message : messages) {
            if (message.getMessageItemPO() != null) {
                if (message.getMessageItemPO().getThread_id() == thread_id) {
                    return message;
                }
            }
        }
        return null;
    }

    public MessageType getMessageType() {
        return this.messageType;
    }

    public OnGroupChangeListener getOnGroupChangeListener() {
        return this.onGroupChangeListener;
    }

    public ReplyMessageDeleteListener getReplyMessageDeleteListener() {
        return this.replyMessageDeleteListener;
    }

    public OnSearchClickListener getSearchClickListener() {
        return this.searchClickListener;
    }

    /**
     * The all-members group is matched by its display name in the current locale, or by the
     * work-circles title it gets here. The matched
     * cached group is renamed in place to the work-circles title before it is returned. This needs
     * an application context set by setCircleActivity.
     */
    public GroupPO getTypeAllMembersGroup() {
        // Joined groups are checked in order, and the first one whose name matches is returned.
        // The result is null when no user, no identity or no matching cached group exists.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            if (currentUser.getCurrentIdentity() != null) {
                List<String> groupIds
                        = currentUser.getCurrentIdentity().getJoined_groups();
                HashMap<String, GroupPO> groupsMap =
                        MXCacheManager.getInstance().cachedGroups();
                for (String id : groupIds) {
                    GroupPO groupPO = groupsMap.get(id);
                    if (groupPO != null) {
                        // The second comparison lets the same group be found again on later calls,
                        // because after the rename its name no longer equals the all-members
                        // string.
                        if (groupPO
                                .getName()
                                .equals(applicationContext.getResources().getString(R.string.circle_all_members))
                                || groupPO.getName().equals(applicationContext.getResources()
                                .getString(R.string.mx_work_circles))) {
                            groupPO.setName(applicationContext.getResources()
                                    .getString(R.string.mx_work_circles));
                            return groupPO;
                        }
                    }
                }
            }
        }
        return null;
    }

    public OnUserCircleEventListenner getUserCircleEventListenner() {
        return this.userCircleEventListenner;
    }

    void setCirclePopCenter(CirclePopCenter circlePopCenter) {
        this.circlePopCenter = circlePopCenter;
    }

    void setSwitchGroup(GroupPO switchGroup) {
        this.switchGroup = switchGroup;
    }

    /**
     * Check whether user has privilege to create a topic or not.
     * 
     * @return true 允许创建，false不允许创建
     */

    public boolean isAllowCreateTopicEnabled() {

        // Same pattern as the other settings getters below: false when there is no user, no
        // identity, or no cached client settings for the account id; otherwise the single flag
        // from those settings.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            if (currentUser.getCurrentIdentity() != null) {
                int accountId = currentUser.getAccount_id();
                ClientSettings clientSettings =
                        MXCacheManager.getInstance().getClientSettings(accountId);
                if (clientSettings == null) {
                    return false;
                }
                return clientSettings.isAllow_create_topic();
            }
        }
        return false;

    }

    /**
     * Check whether the current user has the privilege to add the topic created
     * by other user to his timeline.
     * 
     * @return Return boolean
     */
    public boolean isAllowOthersAddTopicEnabled() {
        // Reads the allow_others_add_topic flag of the account's client settings, defaulting to
        // false as above.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            if (currentUser.getCurrentIdentity() != null) {
                int accountId = currentUser.getAccount_id();
                ClientSettings clientSettings =
                        MXCacheManager.getInstance().getClientSettings(accountId);
                if (clientSettings == null) {
                    return false;
                }
                return clientSettings.isAllow_others_add_topic();
            }
        }
        return false;

    }

    /**
     * Check whether current user has the privilege to create group.
     * 
     * @return Return boolean
     */
    public boolean isCreateGroupActionEnabled() {
        // Reads the create_group_action flag, defaulting to false when any lookup step finds
        // nothing.
        UserAccount currentUser =
                MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            if (currentUser.getCurrentIdentity() != null) {
                int accountId = currentUser.getAccount_id();
                ClientSettings clientSettings =
                        MXCacheManager.getInstance().getClientSettings(accountId);
                if (clientSettings == null) {
                    return false;
                }
                return clientSettings.isCreate_group_action();
            }
        }
        return false;
    }

    public boolean isDisplayReported() {
        // Reads the display_after_reported flag, defaulting to false when any lookup step finds
        // nothing.
        UserAccount currentUser =
                MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            if (currentUser.getCurrentIdentity() != null) {
                int accountId = currentUser.getAccount_id();
                ClientSettings clientSettings =
                        MXCacheManager.getInstance().getClientSettings(accountId);
                if (clientSettings == null) {
                    return false;
                }
                return clientSettings.isDisplay_after_reported();
            }
        }
        return false;
    }

    public boolean isShowGroupAllowAtAll() {
        // Despite its name, this reads the private_group_allow_at_all flag of the account's
        // settings, defaulting to false.
        UserAccount currentUser =
                MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            if (currentUser.getCurrentIdentity() != null) {
                int accountId = currentUser.getAccount_id();
                ClientSettings clientSettings =
                        MXCacheManager.getInstance().getClientSettings(accountId);
                if (clientSettings == null) {
                    return false;
                }
                return clientSettings.isPrivate_group_allow_at_all();
            }
        }
        return false;

    }

    public boolean isShowReportIcon() {
        // Reads the show_button_report flag, defaulting to false when any lookup step finds
        // nothing.
        UserAccount currentUser =
                MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            if (currentUser.getCurrentIdentity() != null) {
                int accountId = currentUser.getAccount_id();
                ClientSettings clientSettings =
                        MXCacheManager.getInstance().getClientSettings(accountId);
                if (clientSettings == null) {
                    return false;
                }
                return clientSettings.isShow_button_report();
            }
        }
        return false;
    }

    /**
     * This method will determine whether the Share button which exist on the
     * right corner of the Circle settings,display or hide
     * 
     * @return Return boolean
     */
    public boolean isShowShareIcon() {
        // Reads the show_button_share flag, defaulting to false when any lookup step finds
        // nothing.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            if (currentUser.getCurrentIdentity() != null) {
                int accountId = currentUser.getAccount_id();
                ClientSettings clientSettings =
                        MXCacheManager.getInstance().getClientSettings(accountId);
                if (clientSettings == null) {
                    return false;
                }
                return clientSettings.isShow_button_share();
            }
        }
        return false;
    }

    /**
     * This method will determine whether the Topic button which exist on the
     * right corner of the Circle settings,display or hide
     * 
     * @return Return boolean
     */
    public boolean isShowTopicIcon() {
        // Reads the show_button_topic flag, defaulting to false when any lookup step finds
        // nothing.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            if (currentUser.getCurrentIdentity() != null) {
                int accountId = currentUser.getAccount_id();
                ClientSettings clientSettings =
                        MXCacheManager.getInstance().getClientSettings(accountId);
                if (clientSettings == null) {
                    return false;
                }
                return clientSettings.isShow_button_topic();
            }
        }
        return false;
    }

    MessageQueryType getCurrentMessageQueryType() {
        return currentMessageQueryType;
    }

    GroupPO getSwitchGroup() {
        return this.switchGroup;
    }

    /**
     * The cases are tried in priority order. In single-circle mode it returns the all-members
     * group, which may be null. With an assigned message type it returns currentGroup unchanged,
     * so a null currentGroup stays null. Otherwise it builds a new entry with ALL_GROUP_ID, whose
     * name is set only if applicationContext exists. The result is also kept in typeAllGroup.
     */
    GroupPO createDefaultGroup() {
        typeAllGroup = new GroupPO();
        if (applicationContext != null &&
                PreferenceHelper.getBoolean(applicationContext, "mx_show_single_circle", false)) {

            typeAllGroup = getTypeAllMembersGroup();

        } else if (messageType != null) {
            typeAllGroup = currentGroup;
        } else {
            typeAllGroup = new GroupPO();
            typeAllGroup.setId(ALL_GROUP_ID);
            if (this.applicationContext != null) {
                typeAllGroup
                        .setName(this.applicationContext
                                .getString(R.string.mx_work_circle_group_all));
            }
        }
        return typeAllGroup;
    }

    /**
     * Reads currentGroup directly without creating it, so a current group must already exist, for
     * example through ensureCurrentGroup.
     */
    boolean isAllGroupSelected() {
        if (currentGroup.getId() == ALL_GROUP_ID) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for the my-attention and group-message-list query types. The launch methods pass
     * this value as the is_need_send_contact extra.
     */
    boolean isNeedSendContact() {
        if (this.currentMessageQueryType == MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION ||
                this.currentMessageQueryType == MessageQueryType.MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method will Guide you to New Poll Message page,and provide user with
     * a sample form,this form will be used for collecting different question's
     * answer from multiple users. create a 'Poll' message type on circle
     * timeline.
     * 
     * @param activity the activity
     */

    public void poll(Activity activity, String name) {
        // Picks the host in this order: customActivity, then the circle activity, then the
        // argument. The page's result goes to that host under request code 0.
        activity = customActivity != null ? customActivity
                : (mCircleActivity != null ? mCircleActivity : activity);
        Intent activityIntent = new Intent(activity, NewMessagePollActivity.class);
        activityIntent.putExtra("is_need_send_contact", this.isNeedSendContact());
        // ensureCurrentGroup may create the default group here. In the all-groups mode this sends
        // ALL_GROUP_ID. With no default group (single-circle mode without an all-members group)
        // it sends -1, the page's "no group selected".
        GroupPO group = this.ensureCurrentGroup();
        activityIntent.putExtra("selected_group_id", group != null ? group.getId() : -1);
        activityIntent.putExtra("SELECTED_ITEM_NAME", name);
        activity.startActivityForResult(activityIntent, 0);
    }

    /**
     * This method will Reserved method,it is just a setter. You can Assign the
     * type of Circle Timeline on Android device by setter method
     * 
     * @param messageType the message type
     */
    public void setAssignMessageTypeOfCircle(MessageType messageType) {
        // A null value makes createDefaultGroup build the all-groups entry again and stops
        // changeMessageQueryType from forcing the group query. switchToOnlyCircle sets null when
        // no non-main group exists.
        this.messageType = messageType;
    }

    /**
     * Sets the listener for the back event of the circle pages.
     * 
     * @param back the backListener
     */
    public void setBackListener(HomeScreenBackListener back) {
        this.backListener = back;
    }

    public void setColorChangedListener(
            OnHeaderColorChangedListener mColorChangedListener) {
        this.mColorChangedListener = mColorChangedListener;
    }

    public void setCustomActivity(Activity customActivity) {
        this.customActivity = customActivity;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * The onGroupListener is used to listen the group change event.
     */
    public void setOnGroupChangeListener(OnGroupChangeListener onGroupChangeListener) {
        this.onGroupChangeListener = onGroupChangeListener;
    }

    public void setReplyMessageDeleteListener(
            ReplyMessageDeleteListener replyMessageDeleteListener) {
        this.replyMessageDeleteListener = replyMessageDeleteListener;
    }

    public void setSearchClickListener(OnSearchClickListener listener) {
        this.searchClickListener = listener;
    }

    public void setUserCircleEventListenner(
            OnUserCircleEventListenner userCircleEventListenner) {
        this.userCircleEventListenner = userCircleEventListenner;
    }

    /**
     * Opens the page for creating an activity message.
     *
     * @param activity
     * @param name
     */
    public void setupActivity(Activity activity, String name) {
        // Same host choice and extras as poll, but it opens the activity-message page.
        activity = customActivity != null ? customActivity
                : (mCircleActivity != null ? mCircleActivity : activity);
        Intent activityIntent = new Intent(activity, NewMessageActionActivity.class);
        activityIntent.putExtra("is_need_send_contact", this.isNeedSendContact());
        GroupPO group = this.ensureCurrentGroup();
        activityIntent.putExtra("selected_group_id", group != null ? group.getId() : -1);
        activityIntent.putExtra("SELECTED_ITEM_NAME", name);
        activity.startActivityForResult(activityIntent, 0);
    }

    /**
     * 分享消息到工作圈
     */
    public void shareToCircle(Activity activity) {
        // The host is kept in a separate variable, so the title extra is still read from the
        // activity passed in. Contact sending is always requested, no selected group id is sent,
        // and unReadRefresh is set.
        Activity showActivity =
                customActivity != null ? customActivity : (mCircleActivity != null ? mCircleActivity : activity);
        Intent activityIntent = new Intent(showActivity, NewMessageTextActivity.class);
        activityIntent.putExtra("is_need_send_contact", true);
        activityIntent.putExtra("SELECTED_ITEM_NAME", activity.getString(R.string.mx_top_right_circle_message));
        activityIntent.putExtra("unReadRefresh", true);
        showActivity.startActivityForResult(activityIntent, 0);
    }

    /**
     * This method will make the text content which user input on user interface
     * possible for pass to argument when start a 'Topic' activity.
     * 
     * @param activity the activity
     */
    public void startATopic(Activity activity, String name) {
        // Unlike the other launchers, this sends no group id, always sets is_need_send_contact to
        // false, and uses request code 9996 so its result can be told apart from the code-0 pages.
        activity = customActivity != null ? customActivity
                : (mCircleActivity != null ? mCircleActivity : activity);
        Intent activityIntent = new Intent(activity, NewMessageTopicActivity.class);
        activityIntent.putExtra("is_conversation_create_a_topic", true);
        activityIntent.putExtra("is_need_send_contact", false);
        activityIntent.putExtra("SELECTED_ITEM_NAME", name);
        activity.startActivityForResult(activityIntent, 9996);
    }

    public void startSendText(Activity activity, String name) {
        activity = customActivity != null ? customActivity
                : (mCircleActivity != null ? mCircleActivity : activity);
        // Same host choice and extras as poll, but it opens the text-message page.
        Intent activityIntent = new Intent(activity, NewMessageTextActivity.class);
        activityIntent.putExtra("is_need_send_contact", this.isNeedSendContact());
        GroupPO group = this.ensureCurrentGroup();
        activityIntent.putExtra("selected_group_id", group != null ? group.getId() : -1);
        activityIntent.putExtra("SELECTED_ITEM_NAME", name);
        activity.startActivityForResult(activityIntent, 0);
    }

    /**
     * Forwards the state to the listener set through setNetworkSwitchListener, and does nothing
     * when none is set.
     */
    public void switchNetwork(int state) {
        if (this.networkSwitchListener != null) {
            this.networkSwitchListener.switchNetwork(state);
        }
    }

    /**
     * The field is cleared first, so a failed lookup leaves no stale group from an earlier switch.
     * The local variable shadows the field, so the field is set only through setSwitchGroup. A
     * current user and identity must exist.
     */
    public void switchToGroup(int groupId) {
        switchGroup = null;
        GroupPO switchGroup = MXCacheManager.getInstance().getCurrentUser()
                .getCurrentIdentity().getCurrentGroup(groupId);
        if (switchGroup != null) {
            setSwitchGroup(switchGroup);
        }
    }

    /**
     * Takes the first non-main joined group, hides its group name, writes it back to the cache and
     * makes it the pending switch group. Without any such group it clears the assigned message
     * type instead.
     */
    public void switchToOnlyCircle() {
        List<GroupPO> except = getGroupExceptAll();
        if (except != null && except.size() > 0) {
            GroupPO groupPO = except.get(0);
            if (groupPO != null) {
                groupPO.setShowGroupName(false);
                MXCacheManager.getInstance().cacheGroup(groupPO);
                switchToGroup(groupPO.getId());
            }
        } else {
            setAssignMessageTypeOfCircle(null);
        }
    }

    /**
     * Shares a link to the circle and broadcasts a home refresh when it succeeds.
     *
     * @param context the context
     * @param callback the callback
     */
    public void shareToCircle(final Context context, int msgId, ShareLink share,
            String groupId, MXApiCallback callback) {
        // On success, "com.welbefen.refreshhome" is broadcast before the caller's callback runs. On
        // failure, the base callback handles the error first.
        CircleMessageApi circleMessageApi = new CircleMessageApi();

        // The message id, link, and group id are passed through, and the other arguments are null.
        // The callback is built with the context, false, and the warning title and in-progress
        // texts from resources.
        circleMessageApi.shareMessage(msgId, null, share, groupId, null, null,
                new WBViewCallBack(context, false,
                        context.getResources().getString(R.string.mx_warning_dialog_title),
                        context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        callback.onFail(error);
                    }

                    @Override
                    public void success(Object result) {
                        Intent intent = new Intent("com.welbefen.refreshhome");
                        // The broadcast is sent through the callback's own mContext field, not the
                        // context parameter.
                        mContext.sendBroadcast(intent);
                        callback.onSuccess();
                    }
                });
    }

    /**
     * This method will listen the back event of the circle pages(include 'My
     * Attention' Circle page and 'Me' circle page)
     */
    public interface HomeScreenBackListener {

        /**
         * Back boolean if true your HomeScreenBackListener 'back' implement
         * will be executed.
         * 
         * @param context the context
         * @return true, if successful
         */
        public boolean onBack(Context context);

    }

    /**
     * This method will Listen the color variation of circle header header view
     * object, it can be multi then one here,because there has so many header
     * view which can be changed their color
     */
    public interface OnHeaderColorChangedListener {

        /**
         * On color change, this method will be triggered when color has been
         * changed.
         * 
         * @param originalColor the original color
         * @param newColor the new color
         */
        public void onColorChanged(int originalColor, int newColor);

    }

    /**
     * This method will Listen the click event of Right topped arrow circle
     * group-switching icon button event.
     */
    public interface OnGroupChangeListener {

        /**
         * On group change, This method will Perform an optional action when
         * group change,if you want to custom action you can add logic in this
         * method.
         * 
         * @param newGroup the new group
         */
        public void onGroupChange(MXCircleGroup newGroup);

    }

    public interface OnUserCircleEventListenner {
        void onUserEvent(String eventName, String timestamp, String payloadWithJson);
    }

    public interface ReplyMessageDeleteListener {
        public void onDelete();
    }

    /**
     * 创建一个任务消息
     *
     * @param activity
     * @param name
     */
    public void createTask(Activity activity, String name) {
        // Same host choice and extras as poll, but it opens the task-message page.
        activity = customActivity != null ? customActivity
                : (mCircleActivity != null ? mCircleActivity : activity);
        Intent activityIntent = new Intent(activity, NewMessageTaskActivity.class);
        activityIntent.putExtra("is_need_send_contact", this.isNeedSendContact());
        GroupPO group = this.ensureCurrentGroup();
        activityIntent.putExtra("selected_group_id", group != null ? group.getId() : -1);
        activityIntent.putExtra("SELECTED_ITEM_NAME", name);
        activity.startActivityForResult(activityIntent, 0);
    }
}
