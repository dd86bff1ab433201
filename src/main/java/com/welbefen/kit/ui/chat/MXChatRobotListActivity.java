/*
 * Shows the robots attached to one conversation and lets a conversation admin switch them on or
 * off and open their settings pages. onCreate reads the conversation from the local ChatDatabase
 * to set admin rights and the open id, builds the adapter, and calls requestChatRobot. Its result
 * goes through handleRobotData, which splits the single built-in robot (con_tpl 2) from the list
 * of custom robots. handleInlayRobot then draws the built-in robot and loads its skills. A switch
 * change, either from the inlay switch or posted by the adapter through EventHandler, goes through
 * changeRobotStatus to putRequestRobotStatus, and the server's reply redraws whichever section
 * owns the robot.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.roundedimageview.RoundedImageView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.MXChatCustomRobotAdapter;
import com.welbefen.kit.internal.im.bean.MXChatRobot;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ConversationService;
import unnamed.ImageUtil;
import com.chad.library.adapter.base.listener.OnItemClickListener;

public class MXChatRobotListActivity extends BaseActivity {
    private View inlayRobotSkillLineView;
    /**
     * Custom robots shown by customRobotAdapter; only handleRobotData refills it, and a successful
     * status change may remove an entry.
     */
    private List<MXChatRobot> customRobotList = new ArrayList();

    private ImageView inlayRightArrowView;
    private MXThemeSwitch inlayRightSwitchView;
    private View inlayRightLineView;

    /**
     * Carries switch changes from the custom robot adapter back to the activity, so the adapter
     * needs no direct reference to it.
     */
    static class EventHandler extends Handler {

        public static final int SWITCH_CHANGED = 1;
        /**
         * Held weakly so a queued message does not keep a finished activity alive.
         */
        WeakReference<MXChatRobotListActivity> activityRef;

        EventHandler(MXChatRobotListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final MXChatRobotListActivity activity = activityRef.get();
            // Drops messages that arrive after the screen has gone, because changeRobotStatus may
            // open a dialog and touch views.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (msg.what == SWITCH_CHANGED) {
                final MXChatRobot mxChatRobot = (MXChatRobot) msg.obj;
                if (mxChatRobot == null) {
                    return;
                }
                // The robot's current add_type is passed as the requested status, so whatever sets
                // the message must update add_type before posting.
                activity.changeRobotStatus(mxChatRobot, mxChatRobot.getAdd_type());
            }
        }
    }

    private void changeRobotStatus(final MXChatRobot mxChatRobot, final int status) {
        // A robot with contain_tpl 1 needs confirmation first; cancelling redraws the inlay
        // section or the adapter's rows from the unchanged model.
        if (mxChatRobot.getContain_tpl() == 1) {
            WBSysUtils.showSystemDialog(this, null, getString(R.string.mx_chat_robot_not_contain_tpl_tip),
                    getString(R.string.mx_chat_robot_not_contain_tpl_ok_tip), getString(R.string.mx_cancel),
                    (dialog, which) -> putRequestRobotStatus(mxChatRobot, status),
                    (dialog, which) -> {
                        // con_tpl 2 marks the built-in robot, which is drawn by handleInlayRobot
                        // rather than by the adapter.
                        if (mxChatRobot.getCon_tpl() == 2) {
                            handleInlayRobot();
                        } else if (customRobotAdapter != null) {
                            customRobotAdapter.notifyDataSetChanged();
                        }
                    }, false);
        } else {
            putRequestRobotStatus(mxChatRobot, status);
        }
    }

    private MXChatCustomRobotAdapter customRobotAdapter;
    private EventHandler eventHandler;

    private RoundedImageView inlayRobotAvatarView;
    private TextView inlayRobotNameView;
    private TextView inlayRobotDesView;
    /**
     * Built-in robot taken from the server list; null hides the whole inlay section.
     */
    private MXChatRobot inlayRobot = null;
    /**
     * True when the local conversation record grants admin authority; it gates the switch, the
     * settings arrow and click handling, and stays false if onCreate returns early.
     */
    private boolean creator;
    /**
     * Read from the launch intent in onCreate, or -1 when the extra is missing, and sent with
     * every server call.
     */
    private int conversationId;
    private String conversationOpenId;
    private LinearLayout inlayRobotLayout;
    private LinearLayout inlayRobotSkillLayout;
    private LinearLayout inlayRobotSkillHeaderLayout;

    private RecyclerView customRobotView;
    /**
     * Fills the inlay section from inlayRobot and is called again after every status outcome
     * (confirm cancelled, failure, success) to redraw from the current model.
     */
    private void handleInlayRobot(){
        if(this.inlayRobot != null){
            inlayRobotLayout.setVisibility(View.VISIBLE);
            inlayRobotNameView.setText(this.inlayRobot.getName());
            inlayRobotDesView.setText(this.inlayRobot.getDescribe());
            String icon = this.inlayRobot.getAvatar_url();
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(icon), this.inlayRobotAvatarView);
            // The switch and its divider appear only when the robot can be removed and the user is
            // the admin.
            if(this.inlayRobot.isCan_remove() && this.creator){
                this.inlayRightSwitchView.setVisibility(View.VISIBLE);
                this.inlayRightLineView.setVisibility(View.VISIBLE);
                // add_type 0 shows as checked; a successful change from the checked state sends
                // status 1 and stores add_type 0, so the switch and the model agree.
                if(inlayRobot.getAdd_type() == 0){
                    this.inlayRightSwitchView.setChecked(true);
                }else{
                    this.inlayRightSwitchView.setChecked(false);
                }
                // The listener removes itself after the first change, so further taps do nothing
                // until handleInlayRobot runs again. Because setChecked runs before the listener
                // is attached, the redraw never fires a change by itself.
                this.inlayRightSwitchView.setOnCheckedChangeListener((switchView, isCheck) -> {
                    changeRobotStatus(inlayRobot, isCheck ? 1 : 0);
                    this.inlayRightSwitchView.setOnCheckedChangeListener(null);
                });
            }else{
                this.inlayRightSwitchView.setVisibility(View.GONE);
                this.inlayRightLineView.setVisibility(View.GONE);
            }
            String customSettingUrl = this.inlayRobot.getCustom_setting_url();
            // The arrow hints that tapping opens a settings page, so it is shown only when the
            // admin has a URL to open.
            if(creator && !TextUtils.isEmpty(customSettingUrl)) {
                this.inlayRightArrowView.setVisibility(View.VISIBLE);
            }else{
                this.inlayRightArrowView.setVisibility(View.GONE);
            }
            // Skills are fetched every time the inlay is drawn, which includes each redraw after a
            // switch change.
            requestInnerRobotSkill();
        }else{
            inlayRobotLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Empty or null data returns before anything is cleared, so views and lists keep their
     * previous state.
     */
    private void handleRobotData(List<MXChatRobot> data){
        if(data == null || data.isEmpty()){
            return;
        }
        // The list is cleared before it is refilled so that a repeated load does not add
        // duplicates.
        customRobotList.clear();
        for (MXChatRobot mxChatRobot : data) {
            if(mxChatRobot == null){
                continue;
            }
            int consTpl = mxChatRobot.getCon_tpl();
            // If several robots have con_tpl 2, the last one wins as inlayRobot. inlayRobot is not
            // reset here, so an earlier built-in robot stays when the new data has none.
            if(consTpl == 2){
                this.inlayRobot = mxChatRobot;
            }else{
                customRobotList.add(mxChatRobot);
            }
        }
        handleInlayRobot();
        // The custom list view is only ever made visible here; an empty result leaves its
        // visibility as it was.
        if(!customRobotList.isEmpty()){
            customRobotView.setVisibility(View.VISIBLE);
            if(customRobotAdapter != null){
                customRobotAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Tries to open the settings URL through the app launcher, passing the robot avatar and the
     * conversation ids as extra parameters. If no handler takes it, the URL opens in the built-in
     * web page.
     */
    private void openCustomSetting(String customSettingUrl, String avatarUrl) {
        if(TextUtils.isEmpty(customSettingUrl)){
            return;
        }
        NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.construct(customSettingUrl);
        nativeOperation.getExtParamMap().put("robot_avatar_url",avatarUrl);
        // String.valueOf turns a null open id into the text "null" rather than failing.
        nativeOperation.getExtParamMap().put("conversation_openid", String.valueOf(conversationOpenId));
        nativeOperation.getExtParamMap().put("conversation_id",String.valueOf(conversationId));
        nativeOperation.setScenarioId(1002);
        // A false result means the launcher did not open the URL, which triggers the web page
        // fallback below.
        boolean result = UrlAppLaunchHelper.getInstance().launchAnyUrl(this,nativeOperation,customSettingUrl,null,true);
        if(!result){
            Intent intent = new Intent(this, MXWebActivity.class);
            intent.putExtra("MXKIT_WEB_LAUNCH_URL", customSettingUrl);
            // The same extra parameters, encoded for a URL, go to the web page so both paths
            // receive the same context.
            intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS",nativeOperation.getExtParamForUrl());
            startActivity(intent);
        }
    }

    /**
     * Sends the new status to the server. The local model changes only on success, so a failure
     * can redraw from the old state and undo the switch's visual change.
     */
    private void putRequestRobotStatus(final MXChatRobot mxChatRobot, int status) {
        ConversationService conversationService = new ConversationService();
        conversationService.changeRobotStatus(conversationId, String.valueOf(mxChatRobot.getId()), status, new WBViewCallBack(this){
            @Override
            public void failure(MXError error) {
                super.failure(error);
                // Redrawing from the unchanged model resets the inlay switch, or the adapter rows,
                // to the state before the tap.
                if (mxChatRobot.getCon_tpl() == 2) {
                    handleInlayRobot();
                } else {
                    if (customRobotAdapter == null) {
                        return;
                    }
                    customRobotAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void success(Object data) {
                super.success(data);
                // contain_tpl is read before add_type is updated; a value of 1 here means the
                // robot is dropped from the screen after the change.
                int oldStatus = mxChatRobot.getContain_tpl();
                // Maps the sent status to stored add_type: status 1 stores 0 and any other status
                // stores 1.
                mxChatRobot.setAdd_type(status == 1 ? 0 : 1);
                if (mxChatRobot.getCon_tpl() == 2) {
                    // Clearing inlayRobot makes handleInlayRobot hide the inlay section instead of
                    // redrawing it.
                    if (oldStatus == 1) {
                        inlayRobot = null;
                    }
                    handleInlayRobot();
                } else {
                    if (customRobotAdapter == null) {
                        return;
                    }
                    // The robot is removed by identity from the custom list before the adapter is
                    // told to redraw.
                    if (oldStatus == 1) {
                        customRobotList.remove(mxChatRobot);
                    }
                    customRobotAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Asks the server to update the conversation when no open id is stored locally, then keeps the
     * returned open id and broadcasts the updated conversation under the app signature permission
     * so other screens can refresh.
     */
    private void refreshConversation(){
        if(MXCacheManager.getInstance().getCurrentUser() == null || MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null){
            return;
        }
        int identityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getNetwork_id();
        ConversationService conversationService = new ConversationService();
        conversationService.updateConversationFlag(conversationId, identityId, new WBViewCallBack(this){
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object data) {
                // Any other reply type is ignored, which leaves conversationOpenId unchanged.
                if(data instanceof Conversation) {
                    Conversation updatedConversation = (Conversation) data;
                    conversationOpenId = updatedConversation.getConversation_openid();
                    Intent intent = new Intent("com.welbefen.action.conversation.update");
                    intent.putExtra("updatedConversation", updatedConversation);
                    context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                }
            }
        });
    }

    /**
     * Loads the conversation's robots; a null reply leaves the screen as it is.
     */
    private void requestChatRobot(){
        ConversationService conversationService = new ConversationService();
        conversationService.getChatRobots(conversationId, 0, new WBViewCallBack(this){
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                if(data != null){
                    handleRobotData((List<MXChatRobot>) data);
                }
            }
        });
    }

    /**
     * Loads the built-in robot's skills using the open id from the local database record rather
     * than the conversationOpenId field, so a value set only by refreshConversation is not used
     * here.
     */
    private void requestInnerRobotSkill(){
        if(MXCacheManager.getInstance().getCurrentUser() == null || MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null){
            return;
        }
        int accountId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        Conversation conversation = ChatDatabase.getInstance(this).getConversation(conversationId, accountId);
        if(conversation == null){
            return;
        }
        String conversationOpenid = conversation.getConversation_openid();
        if(TextUtils.isEmpty(conversationOpenid)){
            return;
        }
        ConversationService conversationService = new ConversationService();
        conversationService.getRobotSkills(conversationOpenid, new WBViewCallBack(this){
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                if(data != null){
                    JSONObject jsonObject = (JSONObject) data;
                    int code = jsonObject.getIntValue("code");
                    // Only code 200 with a non-empty data array shows the skill rows; any other
                    // reply falls through to the hiding code at the end.
                    if(code == 200){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if(jsonArray != null && !jsonArray.isEmpty()){
                            // Old skill views are removed first because this runs on every inlay
                            // redraw.
                            inlayRobotSkillLayout.removeAllViews();
                            inlayRobotSkillHeaderLayout.setVisibility(View.VISIBLE);
                            inlayRobotSkillLayout.setVisibility(View.VISIBLE);
                            inlayRobotSkillLineView.setVisibility(View.VISIBLE);
                            for(int i = 0; i < jsonArray.size(); i++){
                                JSONObject robotSkillObj = jsonArray.getJSONObject(i);
                                String skillName = robotSkillObj.getString("name");
                                String skillIcon = robotSkillObj.getString("icon");
                                LinearLayout linearLayout = new LinearLayout(MXChatRobotListActivity.this);
                                // Each skill cell has width 0 and weight 1, so cells share the row
                                // width equally; for example, four skills each take a quarter.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.weight = 1;
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                params.gravity = Gravity.CENTER_HORIZONTAL;
                                View skillView = View.inflate(MXChatRobotListActivity.this, R.layout.mx_chat_inlay_robot_skill_layout, null);
                                TextView skillNameView = (TextView) skillView.findViewById(R.id.mx_chat_robot_skill_name_view);
                                ImageView skillIconView = (ImageView) skillView.findViewById(R.id.mx_chat_robot_skill_icon_view);
                                skillNameView.setText(skillName);
                                ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(skillIcon), skillIconView);
                                linearLayout.addView(skillView);
                                inlayRobotSkillLayout.addView(linearLayout, params);
                            }
                            // Returning here skips the code below that hides the skill section.
                            return;
                        }
                    }
                }
                // Reached for a null reply, a non-200 code, or an empty array, and hides the
                // header, the row and the divider together.
                inlayRobotSkillHeaderLayout.setVisibility(View.GONE);
                inlayRobotSkillLayout.setVisibility(View.GONE);
                inlayRobotSkillLineView.setVisibility(View.GONE);
                inlayRobotSkillLayout.removeAllViews();
            }
        });
    }

    /**
     * Starts this screen for one conversation; the id is passed under the same key that onCreate
     * reads.
     */
    public static void start(Context context, int conversationId) {
        Intent intent = new Intent(context, MXChatRobotListActivity.class);
        intent.putExtra("conversation_id", conversationId);
        context.startActivity(intent);
    }

    private ImageButton leftBtn;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_chat_robot_list_layout);
        leftBtn = findViewById(R.id.title_left_button);
        titleView = findViewById(R.id.title_name);
        leftBtn.setOnClickListener(v -> finish());
        titleView.setText(R.string.mx_chat_robot_list_title);
        // -1 means the caller gave no conversation id.
        conversationId= getIntent().getIntExtra("conversation_id", -1);
        inlayRobotLayout = findViewById(R.id.mx_chat_inlay_robot_layout);
        inlayRobotNameView = findViewById(R.id.mx_chat_inlay_robot_name);
        inlayRobotDesView = findViewById(R.id.mx_chat_inlay_robot_des);
        inlayRobotAvatarView = findViewById(R.id.mx_chat_inlay_robot_icon);
        inlayRobotSkillLayout = findViewById(R.id.mx_chat_robot_skill_layout);
        inlayRobotSkillHeaderLayout = findViewById(R.id.mx_chat_robot_skill_head_layout);
        inlayRightArrowView = findViewById(R.id.mx_chat_inlay_robot_right_arrow);
        inlayRobotSkillLineView = findViewById(R.id.mx_chat_robot_skill_line);
        inlayRightLineView = findViewById(R.id.mx_chat_inlay_robot_right_line_view);
        inlayRightSwitchView = findViewById(R.id.mx_chat_inlay_robot_switch_view);
        customRobotView = findViewById(R.id.mx_custom_robot_layout);
        customRobotView.setLayoutManager(new LinearLayoutManager(this));
        eventHandler = new EventHandler(this);

        // Without a current identity the screen stays empty, because the adapter is never attached
        // and no robots are requested.
        if(MXCacheManager.getInstance().getCurrentUser() == null || MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null){
            return;
        }
        int accountId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        Conversation conversation = ChatDatabase.getInstance(this).getConversation(conversationId, accountId);
        // A missing local record leaves creator false, which makes the screen read-only.
        if(conversation != null){
            creator = conversation.hasAdminAuthority();
            conversationOpenId = conversation.getConversation_openid();
        }
        if(TextUtils.isEmpty(conversationOpenId)){
            // 刷新会话
            refreshConversation();
        }
        // The adapter is made editable only for admins and gets the handler so that its switch
        // changes reach changeRobotStatus.
        customRobotAdapter = new MXChatCustomRobotAdapter(customRobotList);
        customRobotAdapter.setEditable(creator);
        customRobotAdapter.setHandler(eventHandler);
        customRobotView.setAdapter(customRobotAdapter);
        // The arrow is shown here before any inlay robot is loaded; handleInlayRobot later sets it
        // again from the robot's settings URL.
        if(creator){
            this.inlayRightArrowView.setVisibility(View.VISIBLE);
            customRobotAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The position indexes customRobotList, the list the adapter was built from,
                    // so the two must stay in step through notifyDataSetChanged.
                    MXChatRobot mxChatRobot = customRobotList.get(position);
                    if(mxChatRobot == null){
                        return;
                    }
                    String customSettingUrl = mxChatRobot.getCustom_setting_url();
                    String avatarUrl = mxChatRobot.getAvatar_url();
                    if(TextUtils.isEmpty(customSettingUrl)){
                        return;
                    }
                    openCustomSetting(customSettingUrl, avatarUrl);
                }
            });
            // Tapping the built-in robot opens its settings; openCustomSetting itself ignores an
            // empty URL.
            inlayRobotLayout.setOnClickListener(v -> {
                if(this.inlayRobot == null){
                    return;
                }
                String customSettingUrl = MXChatRobotListActivity.this.inlayRobot.getCustom_setting_url();
                String avatarUrl = MXChatRobotListActivity.this.inlayRobot.getAvatar_url();
                openCustomSetting(customSettingUrl, avatarUrl);
            });
        }else{
            this.inlayRightArrowView.setVisibility(View.GONE);
        }
        // Robots are requested last, after the adapter, handler and click listeners are in place
        // to receive the result.
        requestChatRobot();
    }

}
