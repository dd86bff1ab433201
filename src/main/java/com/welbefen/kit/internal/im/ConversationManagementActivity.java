/*
 * Group management screen that reads a Conversation from the intent, shows its admins in a grid
 * and binds switches for invites, renaming, message pinning, cloud space, auto sync and the quick
 * plugin bar. Most switch handlers call ConversationService, then write the new flag to
 * conversation, persist it through ChatDatabase, mark ChatSettings dirty and broadcast the updated
 * conversation. Admin add and remove go through a picker opened by AdminHandler and come back in
 * onActivityResult. updateAdmins sends them, and refreshAdminView redraws them from selectedPeople
 * into contactPeople. onCreate must run handleIntentData before initViews, because initViews
 * dereferences conversation throughout. Owner transfer is finished by AdminSelectCallBack and
 * ConversationRefreshCallBack, which end in removeAdmin, setting the result and closing the
 * screen.
 */
package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationSettingGridView;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;
import com.welbefen.kit.internal.im.bean.EscalateChatParams;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.ChatTplConfigHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.CloudDocHelper;
import unnamed.ConversationMemberAdapter;
import unnamed.ConversationMessageHelper;
import unnamed.ConversationParser;
import unnamed.ConversationService;

public class ConversationManagementActivity extends BaseActivity {

    /**
     * Result code for the admin-add picker; its result carries conversation_people_result.
     */
    private final static int REQUEST_SELECT_PEOPLE = 1000;
    /**
     * Result code for the owner-transfer picker; its result carries contact_user_id.
     */
    private final static int REQUEST_NEW_ADMIN = 1001;
    /**
     * Shared by the escalate and banned-post screens, so both results land in the REQUEST_ESCALATE
     * case, which acts only when a conversation_update extra is present.
     */
    private final static int REQUEST_ESCALATE = 1002;

    private static final int REQUEST_ESCALATE_UPDATE = 1002;
    /**
     * Result code for the admin-removal picker, handled like REQUEST_SELECT_PEOPLE but with isAdd
     * false.
     */
    private final static int REQUEST_ADMIN_PEOPLE = 1003;
    /**
     * Sentinel person id given to the add tile that refreshAdminView appends after the admins;
     * REMOVE_PERSON_ID marks the remove tile the same way.
     */
    public static int ADD_PERSON_ID = -10003;
    public static int REMOVE_PERSON_ID = -10004;
    private TextView titleView;
    private ImageButton backButton;
    private MXThemeSwitch inviteSwitch;
    private MXThemeSwitch nameModifySwitch;
    private LinearLayout adminTransferLayout;
    private RelativeLayout dissolveLayout;
    private ConversationSettingGridView adminGridView = null;
    private ConversationMemberAdapter adminAdapter = null;

    /**
     * Admin ids as strings. handleIntentData fills it from the intent conversation and
     * updateAdmins replaces it with the server list. Its size drives the admin count label, and
     * the add picker receives it as contact_vip_data_id.
     */
    private ArrayList<String> adminIds = new ArrayList<>();
    /**
     * Admins as ContactPeople. refreshAdminView copies these into contactPeople, so this list, not
     * contactPeople, is the source to change.
     */
    private List<ContactPeople> selectedPeople = new ArrayList<>();
    /**
     * What the grid shows: up to 13 admins, then the add tile and, when any admin is shown, the
     * remove tile. Callers clear it before refreshAdminView because that method appends.
     */
    private List<ContactPeople> contactPeople = new ArrayList<>();

    private Conversation conversation;
    private int membersCount;
    /**
     * Holds -999 until handleIntentData loads the current identity id.
     */
    private int currentUserId = -999;

    private LinearLayout messageTopLayout;
    private MXThemeSwitch messageTopSwitch;
    private View inviteDoneView;
    private TextView inviteTipView;
    private View changeNameView;
    private LinearLayout changeNameLayout;
    private LinearLayout adminManageContainer;
    private TextView adminCountView;

    private LinearLayout escalateLayout;
    private TextView escalateValueView;

    private LinearLayout cloudSpaceLayout;
    private LinearLayout groupCloudSpaceLayout;
    private TextView cloudSpaceTitleView;
    private MXThemeSwitch cloudSpaceSwitch;
    private View autoSyncDivider;
    private LinearLayout autoSyncLayout;
    private TextView autoSyncTitleView;
    private MXThemeSwitch autoSyncSwitch;
    private TextView saveCloudTipView;

    private LinearLayout quickPluginLayout;
    private TextView quickPluginTipView;
    private MXThemeSwitch quickPluginSwitch;

    /**
     * Package-level accessor so the callback classes can read the private conversation.
     */
    static Conversation getConversation(ConversationManagementActivity activity) {
        return activity.conversation;
    }

    /**
     * Used by the transfer callbacks; removeAdmin also sets the result and finishes the screen.
     */
    static void removeAdminAndFinish(ConversationManagementActivity activity, int userId) {
        activity.removeAdmin(userId);
    }

    /**
     * The escalate screen answers with a conversation_update extra under REQUEST_ESCALATE.
     */
    private void onEscalateClick(View view) {
        ConversationEscalateActivity.start(this, conversation.getConversation_id(), REQUEST_ESCALATE);
    }

    /**
     * Sends the cloud space on or off request. On failure or an empty reply the switch listener is
     * detached and refreshCloudSpace redraws from conversation. A reply with code 200 stores
     * checked on conversation, saves it, marks settings dirty and broadcasts. Any other code
     * stores the opposite, e.g. turning the space on with code 500 leaves conv_space false before
     * the redraw.
     */
    private void updateConvSpace(int conversation_id, boolean checked, MXThemeSwitch toSwitch) {
        ConversationService conversationService = new ConversationService();
        conversationService.setCloudSpaceOpen(conversation_id, checked, new WBViewCallBack(this){
            @Override
            public void failure(MXError error) {
                super.failure(error);
                // Detaching first means the setChecked in refreshCloudSpace runs without this
                // listener; refreshCloudSpace attaches a new one afterwards.
                toSwitch.setOnCheckedChangeListener(null);
                refreshCloudSpace();
            }

            @Override
            public void success(Object object) {
                super.success(object);
                toSwitch.setOnCheckedChangeListener(null);
                if (object == null) {
                    refreshCloudSpace();
                    return;
                }
                // A non-null reply is cast to a JSONObject; getIntValue gives 0 when code is
                // missing, which falls into the else branch.
                JSONObject responseObject = (JSONObject) object;
                int code = responseObject.getIntValue("code");
                if (code == 200) {
                    conversation.setConv_space(checked);
                    ChatDatabase.getInstance(ConversationManagementActivity.this).updateConvSpace(conversation);
                    ChatSettings.getInstance().markDirty();
                    Intent i = new Intent("com.welbefen.action.conversation.update");
                    i.putExtra("updatedConversation", conversation);
                    // The receiver permission limits delivery to receivers that hold the app
                    // signature permission; the extra carries the whole updated conversation.
                    context.sendBroadcast(i, MXKit.getInstance().getAppSignaturePermission());
                } else {
                    conversation.setConv_space(!checked);
                }
                refreshCloudSpace();
            }
        });
    }

    /**
     * Single handler for the cloud space and auto sync switches, chosen by view id. Nothing is
     * sent when offline or when conversation is null.
     */
    private void handleSwitchChange(MXThemeSwitch toSwitch, boolean checked) {
        if (!WBSysUtils.isNetworkConnected(this)) {
            WBSysUtils.toast(ConversationManagementActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
            return;
        }

        if(conversation == null) return;

        final int conversation_id = conversation.getConversation_id();
        final int toSwitchId = toSwitch.getId();
        // In mdocs mode a department conversation uses the related department space endpoint;
        // every other case, including all non-mdocs modes, uses the conversation space endpoint.
        if (toSwitchId == R.id.conversatin_file_open_cloud_check) {
            if(CloudDocHelper.getInstance().isMdocsMode()) {
                if(conversation.isIs_dept_conv()) {
                    updateRelateDeptSpace(conversation_id, checked, toSwitch);
                } else {
                    updateConvSpace(conversation_id, checked, toSwitch);
                }
            } else {
                updateConvSpace(conversation_id, checked, toSwitch);
            }
        } else if (toSwitchId == R.id.conversation_file_auto_sync_cloud_check) {
            ConversationService conversationService = new ConversationService();
            conversationService.setCloudSpaceAutoSync(conversation_id, checked, new WBViewCallBack(this){
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    toSwitch.setOnCheckedChangeListener(null);
                    refreshCloudSpace();
                }

                @Override
                public void success(Object object) {
                    super.success(object);
                    toSwitch.setOnCheckedChangeListener(null);
                    if (object == null) {
                        refreshCloudSpace();
                        return;
                    }
                    JSONObject responseObject = (JSONObject) object;
                    int code = responseObject.getIntValue("code");
                    if (code == 200) {
                        conversation.setAuto_sync(checked);
                        ChatDatabase.getInstance(ConversationManagementActivity.this).updateAutoSync(conversation);
                        ChatSettings.getInstance().markDirty();
                        Intent i = new Intent("com.welbefen.action.conversation.update");
                        i.putExtra("updatedConversation", conversation);
                        context.sendBroadcast(i, MXKit.getInstance().getAppSignaturePermission());
                    } else {
                        conversation.setAuto_sync(!checked);
                    }
                    refreshCloudSpace();
                }
            });

        }
    }

    /**
     * Declared to throw so it can be called from the callback lambda in setupSceneConfig; it only
     * sets the quick plugin switch.
     */
    private void setQuickPluginChecked(Boolean is_dis_quickbar) throws Exception {
        quickPluginSwitch.setChecked(is_dis_quickbar);
    }

    /**
     * 更新群管理员
     */
    private void updateAdmins(boolean isAdd, List<ContactPeople> value) {
        // A null or empty pick sends nothing and leaves the view untouched.
        if (value == null || value.size() == 0) {
            return;
        }

        // Joins picked person ids with commas, e.g. people 12 and 34 become 12,34.
        StringBuilder sb = new StringBuilder();
        for (ContactPeople people : value) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(people.getPerson_id());
        }

        String ids = sb.toString();

        ConversationService conversationService = new ConversationService();
        // isAdd chooses between adding and removing these ids on the server.
        conversationService.updateGroupAdmins(conversation, isAdd, ids, new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object object) {
                super.success(object);
                // The reply is cast to a JSONArray holding the full admin list after the change,
                // not just the delta. For example, [12,34,56] rebuilds adminIds as 12, 34, 56 and
                // admin_user_ids as 12,34,56.
                JSONArray adminArray = (JSONArray) object;
                StringBuilder stringBuilder = new StringBuilder();
                adminIds.clear();
                for (int i = 0; i < adminArray.size(); i++) {
                    int adminId = adminArray.getIntValue(i);
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(adminId);
                    adminIds.add(String.valueOf(adminId));
                }
                MXLog.log("mxdebug", "[ConversationAdminActivity](group_chat_admin_ids) update admin_user_ids {} ", stringBuilder.toString());
                conversation.setAdmin_user_ids(stringBuilder.toString());
                ChatDatabase.getInstance(context).updateAdminUserIds(conversation);
                MXLog.log("mxdebug", "[ConversationAdminActivity](group_chat_admin_ids) add select person with new size {} ", adminIds.size());
                // selectedPeople is changed from the picked list rather than from the reply;
                // removeAll matches entries through ContactPeople.equals.
                if (isAdd) {
                    selectedPeople.addAll(value);
                } else {
                    selectedPeople.removeAll(value);
                }
                // refreshAdminView appends to contactPeople, so it is emptied first; otherwise the
                // old admins and tiles would be shown twice.
                contactPeople.clear();
                refreshAdminView();
                refreshAdapter();
            }
        });
    }

    /**
     * 设置消息置顶状态
     */
    private void onMessageTopChanged(final boolean onOff) {
        // Local state changes only after the server accepts the change; on failure the callback
        // only runs the base handling.
        ConversationService conversationService = new ConversationService();
        conversationService.setTopMessagePermission(conversation.getConversation_id(), onOff, new WBViewCallBack(ConversationManagementActivity.this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object object) {
                // Unlike the other callbacks here, this success does not call super.success before
                // updating and broadcasting.
                conversation.setOnly_admin_top_message(onOff);
                ChatDatabase.getInstance(ConversationManagementActivity.this).updateOnlyAdminTopMessage(conversation);
                ChatSettings.getInstance().markDirty();

                Intent i = new Intent("com.welbefen.action.conversation.update");
                i.putExtra("updatedConversation", conversation);
                context.sendBroadcast(i, MXKit.getInstance().getAppSignaturePermission());
            }
        });
    }

    /**
     * Same request and reply handling as updateConvSpace, used for department conversations in
     * mdocs mode, writing relate_dept_space and its database column.
     */
    private void updateRelateDeptSpace(int conversation_id, boolean checked, MXThemeSwitch toSwitch) {
        ConversationService conversationService = new ConversationService();
        conversationService.setRelateDeptSpaceOpen(conversation_id, checked, new WBViewCallBack(this){
            @Override
            public void failure(MXError error) {
                super.failure(error);
                toSwitch.setOnCheckedChangeListener(null);
                refreshCloudSpace();
            }

            @Override
            public void success(Object object) {
                super.success(object);
                toSwitch.setOnCheckedChangeListener(null);
                if (object == null) {
                    refreshCloudSpace();
                    return;
                }
                JSONObject responseObject = (JSONObject) object;
                int code = responseObject.getIntValue("code");
                if (code == 200) {
                    conversation.setRelate_dept_space(checked);
                    ChatDatabase.getInstance(ConversationManagementActivity.this).updateRelateDeptSpace(conversation);
                    ChatSettings.getInstance().markDirty();
                    Intent i = new Intent("com.welbefen.action.conversation.update");
                    i.putExtra("updatedConversation", conversation);
                    context.sendBroadcast(i, MXKit.getInstance().getAppSignaturePermission());
                } else {
                    conversation.setRelate_dept_space(!checked);
                }
                refreshCloudSpace();
            }
        });
    }

    /**
     * Uses REQUEST_ESCALATE as its request code, so any result goes through the escalate case.
     */
    private void onBannedPostClick(View view) {
        ConversationBannedPostActivity.launch(this, conversation.getConversation_id(), REQUEST_ESCALATE);
    }

    /**
     * Opens the full member list in admin mode, passing whether the current user has admin
     * authority.
     */
    private void onAdminCountClick(View view) {
        Intent intent = new Intent(this, ConversationSettingAllUserActivity.class);
        intent.putExtra("conversation_key", conversation);
        intent.putExtra("admin", true);
        intent.putExtra("conversation_is_admin", conversation.hasAdminAuthority());
        startActivity(intent);
    }

    /**
     * Applies scene-related settings; called from initViews and again after an escalate result
     * replaces conversation.
     */
    private void setupSceneConfig() {
        // A secrecy scene forces invite confirmation on and locks the switch.
        if (ChatMessageUtils.isSecrecyScene(conversation)) {
            inviteSwitch.setChecked(true);
            inviteSwitch.setEnabled(false);
        }

        ChatScenesConfig chatScenesConfig = conversation.getConv_scene_config();
        // For a scene conversation with a config, the template name is shown, all compound
        // drawables of the text view are removed and the row click listener is cleared, so the
        // escalate screen can no longer be opened from it.
        if (ChatMessageUtils.isSceneConversation(conversation) && chatScenesConfig != null) {
            escalateValueView.setText(chatScenesConfig.getConv_scene_template_name());
            escalateValueView.setCompoundDrawablesWithIntrinsicBounds(null,
                    null,
                    null,
                    null);

            escalateLayout.setOnClickListener(null);
        }

        // Without a scene config the quick bar state comes from ChatTplConfigHelper through a
        // callback; with one it is read from the config directly.
        if (chatScenesConfig == null) {
            ChatTplConfigHelper.getInstance().isIs_dis_quickbar(this, conversation,
                    (isean) -> {
                        setQuickPluginChecked(isean);
                    });
        } else {
            quickPluginSwitch.setChecked(chatScenesConfig.isIs_dis_quickbar());
        }

        // Each toggle sends only is_dis_quickbar. Success parses the full conversation from the
        // reply, saves its scene config, broadcasts it and replaces this.conversation with it, so
        // later requests use the parsed copy.
        quickPluginSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MXThemeSwitch mxsw, boolean isChecked) {
                if (!WBSysUtils.isNetworkConnected(ConversationManagementActivity.this)) {
                    WBSysUtils.toast(ConversationManagementActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                    return;
                }
                EscalateChatParams params = new EscalateChatParams(ConversationManagementActivity.this.conversation.getConversation_id());
                params.setIs_dis_quickbar(isChecked);
                new ConversationService().modifyGroupChatSetting(params, new WBViewCallBack(ConversationManagementActivity.this) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object t) {
                        super.success(t);
                        // An empty reply leaves conversation and the database unchanged.
                        if (t == null) return;
                        JSONObject jsonObject = (JSONObject) t;
                        ConversationParser parser = new ConversationParser();
                        Conversation updatedConversation = parser.parseConversation(mContext, jsonObject);
                        ChatDatabase.getInstance(ConversationManagementActivity.this).updateSceneConfig(updatedConversation);
                        ChatSettings.getInstance().markDirty();
                        Intent i = new Intent("com.welbefen.action.conversation.update");
                        i.putExtra("updatedConversation", updatedConversation);
                        context.sendBroadcast(i, MXKit.getInstance().getAppSignaturePermission());
                        ConversationManagementActivity.this.conversation = updatedConversation;
                    }
                });
            }
        });
    }

    /**
     * Redraws the cloud section from conversation. With cloud docs disabled the section and tip
     * are hidden, and with a null conversation nothing changes. Otherwise the auto sync row, its
     * divider and the tip are shown only while the space is on.
     */
    private void refreshCloudSpace() {
        if (!MXFeatureEngine.getInstance(this).isCloudDocEnable()) {
            cloudSpaceLayout.setVisibility(View.GONE);
            saveCloudTipView.setVisibility(View.GONE);
        } else if (conversation != null) {
            int conversation_id = conversation.getConversation_id();
            cloudSpaceLayout.setVisibility(View.VISIBLE);
            boolean checked = CloudDocHelper.getInstance().isConvSpace(conversation);
            // The state is set before the listener is attached, so this new listener only sees
            // later changes.
            cloudSpaceSwitch.setChecked(checked);
            cloudSpaceSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(MXThemeSwitch mxsw, boolean isChecked) {
                    handleSwitchChange(mxsw, isChecked);
                }
            });
            if (checked) {
                autoSyncDivider.setVisibility(View.VISIBLE);
                autoSyncLayout.setVisibility(View.VISIBLE);
                saveCloudTipView.setVisibility(View.VISIBLE);
                // Auto sync is read from conversation directly, while the space state comes from
                // CloudDocHelper.
                boolean autoSyncChecked = conversation.isAuto_sync();
                autoSyncSwitch.setChecked(autoSyncChecked);
                autoSyncSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(MXThemeSwitch mxsw, boolean isChecked) {
                        handleSwitchChange(mxsw, isChecked);
                    }
                });
            } else {
                autoSyncDivider.setVisibility(View.GONE);
                autoSyncLayout.setVisibility(View.GONE);
                saveCloudTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds views and wires listeners; conversation must be non-null because it is dereferenced
     * throughout. The visibility rules below run in order, so later ones override earlier ones.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_name);
        backButton = (ImageButton) findViewById(R.id.title_left_button);

        inviteSwitch = (MXThemeSwitch) findViewById(R.id.conversatin_invite_check);
        nameModifySwitch = (MXThemeSwitch) findViewById(R.id.conversatin_name_modify);
        adminTransferLayout = (LinearLayout) findViewById(R.id.conversatin_admin_right_transfer);
        inviteDoneView = findViewById(R.id.conversatin_invite_done);
        inviteTipView = (TextView) findViewById(R.id.mx_label_group_invite_tip);
        changeNameView = findViewById(R.id.mx_label_management_change_name);
        dissolveLayout = (RelativeLayout) findViewById(R.id.conversatin_admin_dissolve_group);
        escalateLayout = (LinearLayout) findViewById(R.id.conversatin_escalate_layout);
        escalateValueView = (TextView) findViewById(R.id.conversatin_escalate_value);

        cloudSpaceLayout = (LinearLayout) findViewById(R.id.conversation_group_space_control_layout);
        groupCloudSpaceLayout = (LinearLayout) findViewById(R.id.mx_conversation_file_open_group_cloud_space_layout);
        cloudSpaceTitleView = (TextView) findViewById(R.id.mx_tv_conversation_file_open_group_cloud_space_title);
        cloudSpaceSwitch = (MXThemeSwitch) findViewById(R.id.conversatin_file_open_cloud_check);
        autoSyncDivider = findViewById(R.id.mx_conversation_file_auto_sync_group_cloud_space_divider);
        autoSyncLayout = (LinearLayout) findViewById(R.id.mx_conversation_file_auto_sync_group_cloud_space_layout);
        autoSyncTitleView = (TextView) findViewById(R.id.mx_tv_conversation_file_auto_sync_group_cloud_space_title);
        autoSyncSwitch = (MXThemeSwitch) findViewById(R.id.conversation_file_auto_sync_cloud_check);
        saveCloudTipView = (TextView) findViewById(R.id.mx_label_group_file_save_cloud_tip);

        quickPluginLayout = (LinearLayout) findViewById(R.id.conversation_quick_plugin_layout);
        quickPluginTipView = (TextView) findViewById(R.id.mx_label_chat_quick_plugin_tip);
        quickPluginSwitch = (MXThemeSwitch) findViewById(R.id.conversation_quick_plugin_check);

        changeNameLayout = (LinearLayout) findViewById(R.id.mx_label_management_change_name);
        adminCountView = (TextView) findViewById(R.id.tv_admin_count);
        adminManageContainer = (LinearLayout) findViewById(R.id.mx_conversation_admin_manage_container);

        View mxConversationEscalateDivider = findViewById(R.id.conversation_escalate_divider);
        View mxConversationQuickPluginDivider = findViewById(R.id.conversation_quick_plugin_divider);

        messageTopLayout = (LinearLayout) findViewById(R.id.mx_label_management_message_top);
        messageTopSwitch = (MXThemeSwitch) findViewById(R.id.message_top);

        adminGridView = (ConversationSettingGridView) findViewById(R.id.gv_admin);
        // The adapter starts with the same contactPeople object. refreshAdapter later hands it the
        // current list through setPeople, because refreshAdminView may replace the field with a
        // subList view.
        adminAdapter = new ConversationMemberAdapter(ConversationManagementActivity.this, contactPeople);
        // Messages with what 0 and 5 sent to this handler open the add and remove pickers.
        adminAdapter.setHandler(new AdminHandler());
        adminAdapter.setConversation(conversation);
        adminAdapter.setAdmin(true);
        adminGridView.setAdapter(adminAdapter);
        adminAdapter.notifyDataSetChanged();

        backButton.setVisibility(View.VISIBLE);
        // Initial states are set before the listeners below are attached.
        inviteSwitch.setChecked(this.conversation.isInvite());
        nameModifySwitch.setChecked(this.conversation.isOnlyAdminChangeName());
        messageTopSwitch.setChecked(this.conversation.isOnly_admin_top_message());
        titleView.setText(R.string.mx_label_group_management);
        if(CloudDocHelper.getInstance().isMdocsMode()) {
            // In mdocs mode the cloud titles switch to department wording for department
            // conversations.
            cloudSpaceTitleView.setText(conversation.isIs_dept_conv() ?
                    getString(R.string.mx_dept_conversation_file_open_group_cloud_space_text) : getString(R.string.mx_conversation_file_connect_group_cloud_space_text));
            autoSyncTitleView.setText(conversation.isIs_dept_conv() ?
                    getString(R.string.mx_dept_conversation_file_auto_sync_group_cloud_space_text) : getString(R.string.mx_conversation_file_auto_sync_group_cloud_space_text));
        }
        // A fixed multi-user group hides invite, its tip, rename and dissolve. Otherwise a
        // department conversation hides invite, tip and dissolve while any other shows them, with
        // rename shown in both cases.
        if (isFixedGroup()) {
            inviteDoneView.setVisibility(View.GONE);
            inviteTipView.setVisibility(View.GONE);
            changeNameView.setVisibility(View.GONE);
            dissolveLayout.setVisibility(View.GONE);
        } else {
            if(conversation.isIs_dept_conv()) {
                inviteDoneView.setVisibility(View.GONE);
                inviteTipView.setVisibility(View.GONE);
                dissolveLayout.setVisibility(View.GONE);
            } else {
                inviteDoneView.setVisibility(View.VISIBLE);
                inviteTipView.setVisibility(View.VISIBLE);
                dissolveLayout.setVisibility(View.VISIBLE);
            }
            changeNameView.setVisibility(View.VISIBLE);
        }

        // When ConversationMessageHelper reports the current user as admin, the transfer,
        // dissolve, invite, tip and admin management rows are hidden, overriding the choices
        // above.
        if (ConversationMessageHelper.getInstance().isAdmin(conversation, conversation.getCurrent_user_id())) {
            adminTransferLayout.setVisibility(View.GONE);
            dissolveLayout.setVisibility(View.GONE);
            inviteDoneView.setVisibility(View.GONE);
            adminManageContainer.setVisibility(View.GONE);
            inviteTipView.setVisibility(View.GONE);
        }

        // Returns conversation_id with RESULT_OK, the same as the back key in onKeyDown.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("conversation_id", ConversationManagementActivity.this.conversation.getConversation_id());
                ConversationManagementActivity.this.setResult(RESULT_OK, intent);
                ConversationManagementActivity.this.finish();
            }
        });

        // The string form of the switch state, true or false, is written to conversation, the
        // database and settings before the request is sent, without waiting for its reply.
        inviteSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final MXThemeSwitch mxsw, boolean isChecked) {
                if (!WBSysUtils.isNetworkConnected(ConversationManagementActivity.this)) {
                    WBSysUtils.toast(ConversationManagementActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                    return;
                }
                String ischeck = String.valueOf(inviteSwitch.isChecked());
                conversation.setInvite_confirm(ischeck);
                ChatDatabase.getInstance(ConversationManagementActivity.this).updateInviteConfirm(conversation);
                ChatSettings.getInstance().markDirty();
                new ConversationService().confirmInvite(ischeck, ConversationManagementActivity.this.conversation.getConversation_id(), new WBViewCallBack(ConversationManagementActivity.this));
            }
        });

        // Same write-then-send order as the invite switch, for the only-admin rename flag via
        // renameConversation.
        nameModifySwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final MXThemeSwitch mxsw, boolean isChecked) {
                if (!WBSysUtils.isNetworkConnected(ConversationManagementActivity.this)) {
                    WBSysUtils.toast(ConversationManagementActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                    return;
                }
                String ischeck = String.valueOf(nameModifySwitch.isChecked());
                conversation.setOnly_admin_change_name(ischeck);
                ChatDatabase.getInstance(ConversationManagementActivity.this).updateOnlyAdminChangeName(conversation);
                ChatSettings.getInstance().markDirty();
                new ConversationService().renameConversation(ischeck, conversation.getConversation_id(), new WBViewCallBack(ConversationManagementActivity.this));
            }
        });

        messageTopSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final MXThemeSwitch mxsw, boolean isChecked) {
                if (!WBSysUtils.isNetworkConnected(ConversationManagementActivity.this)) {
                    WBSysUtils.toast(ConversationManagementActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                    return;
                }

                onMessageTopChanged(isChecked);
            }
        });

        // Opens the picker in new_admin mode; the pick comes back under REQUEST_NEW_ADMIN.
        adminTransferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConversationManagementActivity.this, ConversationAtPersonActivity.class);
                intent.putExtra("conversation_id", ConversationManagementActivity.this.conversation.getConversation_id());
                intent.putExtra("new_admin", true);
                intent.putExtra("conversation_at_conversation", ConversationManagementActivity.this.conversation);
                intent.putExtra("contact_peoples_title", ConversationManagementActivity.this.getString(R.string.mx_label_group_select_new_admin));
                startActivityForResult(intent, REQUEST_NEW_ADMIN);
            }
        });

        // Asks for confirmation first. After the server dissolves the group, local data is
        // deleted, the chat list is refreshed and the screen finishes with dissove_id in the
        // result.
        dissolveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MXDialog.Builder builder = new MXDialog.Builder(ConversationManagementActivity.this);

                builder.setTitle(ConversationManagementActivity.this.getResources().getString(R.string.mx_label_group_management_dialog_title)).setMessage(ConversationManagementActivity.this.getResources().getString(R.string.mx_label_group_management_dialog_message)).setPositiveButton(ConversationManagementActivity.this.getResources().getString(R.string.mx_dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final ConversationService conversationService = new ConversationService();
                        conversationService.breakUpConversation(ConversationManagementActivity.this.conversation.getConversation_id(), new WBViewCallBack(ConversationManagementActivity.this) {
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            public void success(Object object) {
                                super.success(object);
                                ChatDatabase.getInstance(ConversationManagementActivity.this).deleteConversationData(ConversationManagementActivity.this.conversation);
                                ChatController.getInstance().refreshChatList(context);
                                WBSysUtils.toast(context, ConversationManagementActivity.this.getResources().getString(R.string.mx_delete_converastion_dailog_success), Toast.LENGTH_SHORT);

                                Intent intent = new Intent();
                                intent.putExtra("dissove_id", ConversationManagementActivity.this.conversation.getConversation_id());
                                ConversationManagementActivity.this.setResult(RESULT_OK, intent);
                                ConversationManagementActivity.this.finish();
                            }
                        });
                    }
                }).setNegativeButton(ConversationManagementActivity.this.getResources().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });

        escalateLayout.setOnClickListener(this::onEscalateClick);

        findViewById(R.id.conversation_admin_banned_post).setOnClickListener(this::onBannedPostClick);

        // Runs before the feature check below, which sets the escalate and quick plugin row
        // visibility last.
        setupSceneConfig();

        // The scene group feature flag shows or hides the escalate and quick plugin rows, their
        // dividers and the tip together.
        if (MXFeatureEngine.getInstance(this).isSceneGroupEnable()) {
            escalateLayout.setVisibility(View.VISIBLE);
            quickPluginLayout.setVisibility(View.VISIBLE);

            quickPluginTipView.setVisibility(View.VISIBLE);
            mxConversationEscalateDivider.setVisibility(View.VISIBLE);
            mxConversationQuickPluginDivider.setVisibility(View.VISIBLE);
        } else {
            escalateLayout.setVisibility(View.GONE);
            quickPluginLayout.setVisibility(View.GONE);

            quickPluginTipView.setVisibility(View.GONE);
            mxConversationEscalateDivider.setVisibility(View.GONE);
            mxConversationQuickPluginDivider.setVisibility(View.GONE);
        }

        // Called last, once the cloud views are bound.
        refreshCloudSpace();
    }

    /**
     * Removes userId from the comma list and finishes with conversation_id and contact_user_id as
     * the result. For example, 3,7,9 with userId 7 gives 3,9, and an id not in the list leaves it
     * as is. With no stored ids nothing is written, but the result is still set and the screen
     * still finishes.
     */
    private void removeAdmin(int userId) {
        String adminIds = this.conversation.getAdmin_user_ids();
        if (!TextUtils.isEmpty(adminIds)) {
            String temp = "";
            StringBuilder buffer = new StringBuilder();
            for (String id : adminIds.split(",")) {
                // Ids are compared as strings, so an entry 07 would not match userId 7.
                if (!id.equals(String.valueOf(userId))) {
                    if (buffer.length() > 0) {
                        buffer.append(",");
                    }
                    buffer.append(id);
                }
            }
            temp = buffer.toString();
            this.conversation.setAdmin_user_ids(temp);
            ChatDatabase.getInstance(this).updateAdminUserIds(conversation);
        }

        // update conversation.
        Intent intent = new Intent();
        intent.putExtra("conversation_id", this.conversation.getConversation_id());
        intent.putExtra("contact_user_id", userId);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * True only for a non-null multi-user conversation that is fixed.
     */
    private boolean isFixedGroup() {
        if (conversation == null) {
            return false;
        }
        if (!conversation.isMultiUser()) {
            return false;
        }
        return conversation.isFixed();
    }

    /**
     * Reads the conversation, member count and current identity. Each stored admin id is kept only
     * if the person cache knows it and the interlocutor list is empty or contains it. For example,
     * admins 1,2 and interlocutors 2,3 keep only 2, provided person 2 is cached.
     */
    private void handleIntentData() {
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        membersCount = getIntent().getIntExtra("mxkit_conversation_members_count", 0);
        currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

        MXLog.log("mxdebug", "[ConversationAdminActivity](group_chat_admin_ids) current admin_user_ids {} ", conversation.getAdmin_user_ids());

        if (conversation != null && !TextUtils.isEmpty(conversation.getAdmin_user_ids())) {
            String[] outerIds = conversation.getAdmin_user_ids().split(",");
            for (String oId : outerIds) {
                CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, oId);
                if (cachePerson != null
                        && (TextUtils.isEmpty(conversation.getInterlocutor_user_ids())
                        || Arrays.asList(conversation.getInterlocutor_user_ids().split(",")).contains(oId)
                )) {
                    adminIds.add(oId);
                    addSelectedPerson(cachePerson);
                }
            }
        }
        MXLog.log("mxdebug", "[ConversationAdminActivity](group_chat_admin_ids) select person list size {} ", adminIds.size());

    }

    /**
     * Appends selectedPeople to contactPeople, caps it at 13, then adds the tiles. For example, 15
     * admins give 13 people plus the add and remove tiles, while no admins give only the add tile
     * because the remove check sees size 1.
     */
    private void refreshAdminView() {
        this.contactPeople.addAll(this.selectedPeople);

        // sub peoples if contact peoples count > 13
        if (contactPeople.size() > 13) {
            // subList is a view of the first 13 entries; the tiles added below go through it into
            // the backing list.
            this.contactPeople = contactPeople.subList(0, 13);
        }

        // Add People Item
        ContactPeople addPeople = new ContactPeople(IContact.ContactType.PEOPLE);
        addPeople.setPerson_id(ADD_PERSON_ID);
        this.contactPeople.add(addPeople);

        // Remove People Item
        if (this.contactPeople.size() > 1) {
            ContactPeople removePeople = new ContactPeople(IContact.ContactType.PEOPLE);
            removePeople.setPerson_id(REMOVE_PERSON_ID);
            this.contactPeople.add(removePeople);
        }

        // The label counts adminIds, which can exceed the 13 people shown.
        if (adminIds.size() != 0) {
            adminCountView.setVisibility(View.VISIBLE);
            adminCountView.setText(String.format(getString(R.string.mx_conversation_admin_count), adminIds.size()));
            adminCountView.setOnClickListener(this::onAdminCountClick);
        } else {
            adminCountView.setVisibility(View.GONE);
        }

        refreshAdapter();
    }

    /**
     * Passes the current list, which may be a new subList object, before notifying.
     */
    private void refreshAdapter() {
        adminAdapter.setPeople(this.contactPeople);
        adminAdapter.notifyDataSetChanged();
    }

    /**
     * Runs after initViews while contactPeople is still empty, so the first draw holds the cached
     * admins and the tiles.
     */
    private void initData() {
        refreshAdminView();
    }

    /**
     * Opens the person picker: what 0 in add mode, what 5 in delete mode; other values are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    private class AdminHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //update admin action
                    MXLog.log("mxdebug", "[ConversationAdminActivity](group_chat_admin_ids) already selected person size {} ", adminIds.size());
                    Intent intent = new Intent(ConversationManagementActivity.this, ConversationAtPersonActivity.class);
                    intent.putExtra("conversation_at_conversation", ConversationManagementActivity.this.conversation);
                    intent.putExtra("contact_peoples_title", ConversationManagementActivity.this.getString(R.string.mx_contact_choice));
                    intent.putExtra("choice_mode_multiple", true);
                    intent.putExtra("select_conversation_admins", true);
                    intent.putExtra("disable_select_me", true);
                    intent.putStringArrayListExtra("contact_vip_data_id", adminIds);
                    ConversationManagementActivity.this.startActivityForResult(intent, REQUEST_SELECT_PEOPLE);
                    break;
                case 5:
                    //update admin action
                    Intent removeIntent = new Intent(ConversationManagementActivity.this, ConversationAtPersonActivity.class);
                    removeIntent.putExtra("conversation_at_conversation", ConversationManagementActivity.this.conversation);
                    removeIntent.putExtra("contact_peoples_title", ConversationManagementActivity.this.getString(R.string.mx_contact_choice));
                    removeIntent.putExtra("choice_mode_multiple", true);
                    removeIntent.putExtra("select_conversation_admins", true);
                    removeIntent.putExtra("conversation_admins_delete", true);

                    // This local adminIds shadows the field and comes from the stored
                    // admin_user_ids string.
                    String adminIdStr = ConversationManagementActivity.this.conversation.getAdmin_user_ids();
                    ArrayList adminIds = new ArrayList();
                    if (!TextUtils.isEmpty(adminIdStr)) {
                        adminIds.addAll(Arrays.asList(adminIdStr.split(",")));
                    }
                    String partUserIdStr = ConversationManagementActivity.this.conversation.getInterlocutor_user_ids();
                    ArrayList partUserIds = new ArrayList();
                    if (!TextUtils.isEmpty(partUserIdStr)) {
                        partUserIds = new ArrayList(Arrays.asList(partUserIdStr.split(",")));
                    }
                    // contact_vip_data_id gets the interlocutors that are not admins, e.g.
                    // interlocutors 1,2,3 and admins 2 give 1,3.
                    partUserIds.removeAll(adminIds);
                    removeIntent.putStringArrayListExtra("contact_vip_data_id", partUserIds);
                    ConversationManagementActivity.this.startActivityForResult(removeIntent, REQUEST_ADMIN_PEOPLE);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent is ignored for every request code.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SELECT_PEOPLE:
                List<ContactPeople> selectedPeople = (List<ContactPeople>) data.getSerializableExtra("conversation_people_result");
                // An empty or missing selection sends nothing.
                if (selectedPeople == null || selectedPeople.isEmpty()) {
                    return;
                }
                updateAdmins(true, selectedPeople);
                break;
            case REQUEST_NEW_ADMIN:
                //user select new admin.
                int adminId = data.getIntExtra("contact_user_id", 0);
                int userId = data.getIntExtra("contact_user_id", 0);
                ConversationService conversationService = new ConversationService();
                // AdminSelectCallBack continues the transfer and ends in removeAdmin with adminId.
                conversationService.setNewAdmin(conversation.getConversation_id(), Integer.toString(adminId), new AdminSelectCallBack(this, this, userId, adminId));
                break;
            case REQUEST_ESCALATE:
                // Only a conversation_update extra replaces conversation; it is synced to the
                // database and the scene settings are reapplied.
                Conversation updatedConversation = (Conversation) data.getSerializableExtra("conversation_update");
                if (updatedConversation != null) {
                    conversation = updatedConversation;
                    ChatDatabase.getInstance(this).syncConversation(conversation, false);
                    setupSceneConfig();
                }
                break;
            case REQUEST_ADMIN_PEOPLE:
                List<ContactPeople> deletePeoples = (List<ContactPeople>) data.getSerializableExtra("conversation_people_result");
                // An empty or missing selection removes nothing.
                if (deletePeoples == null || deletePeoples.isEmpty()) {
                    return;
                }
                updateAdmins(false, deletePeoples);
                break;
        }
    }

    /**
     * Copies avatar, name and id from the cache entry into a new ContactPeople added to
     * selectedPeople.
     */
    public void addSelectedPerson(CachePerson cachePerson) {
        ContactPeople people = new ContactPeople();
        people.setAvatar_url(cachePerson.getAvatar_url());
        people.setPerson_name(cachePerson.getName());
        people.setPerson_id(cachePerson.getPersonID());
        selectedPeople.add(people);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_management);
        // Order matters: conversation and admins are loaded, then views are bound, then the grid
        // is drawn.
        this.handleIntentData();
        this.initViews();
        this.initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("conversation_id", this.conversation.getConversation_id());
            this.setResult(RESULT_OK, intent);
            this.finish();
        }

        // For back, the result is set with conversation_id and the screen finishes first; false is
        // returned for every key.
        return false;
    }
}
