/*
 * Lets the user fill in a group chat built from a chat template and hands the chosen members back
 * to the screen that opened it. The template arrives as the "chat_template" extra from
 * startForResult, and its explanation pages fill an auto-playing banner. A single mixed member
 * list feeds the six-column grid. Its first entry is an add-button placeholder that opens the
 * contact picker (request 1001); onActivityResult appends the people and departments the picker
 * returns. refreshCreateBtn re-derives the create button's state after every change to that list.
 * After the size check and a confirm dialog, the selection is packed into a ContactsResult and
 * returned with RESULT_OK.
 */
package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.roundedimageview.RoundedImageView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.adapter.MXCreateChatPersonAdapter;
import com.welbefen.kit.internal.im.bean.ChatTemplate;
import com.welbefen.kit.internal.im.bean.ChatTemplateDesDetail;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.zhouwei.mzbanner.MZBannerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.BannerHolder;
import unnamed.BannerViewHolderCreator;
import unnamed.ImageUtil;
import com.chad.library.adapter.base.listener.OnItemClickListener;

public class MXSceneGroupChatDetailActivity extends BaseActivity {
    private ChatTemplate chatTemplate;
    private ImageButton leftBtn;
    private TextView titleView;
    private TextView createChatBtn;
    private MZBannerView sceneChatInfoView;
    private TextView sceneTitleView;
    private TextView sceneDesView;
    private EditText chatNameInputView;
    private RecyclerView chatMemberGridView;
    /**
     * Holds WBPersonPO and ContactDepartment entries and is shared by reference with the grid
     * adapter, so a grid position indexes this list directly; the add-button placeholder is added
     * first and the picker results are appended after it.
     */
    private List<Serializable> memberList = new ArrayList<>();
    private MXCreateChatPersonAdapter adapter;
    private WBPersonPO addPerson;
    public static final int SCENE_GROUP_CHAT_REQUEST_CODE = 10001;
    /**
     * These two values are taken from the picker's result and are copied into this screen's own
     * result only when non-empty.
     */
    private String selectHistoryMessageIds;
    private String callbackIndex;
    /**
     * Builds one banner page per ChatTemplateDesDetail; createView runs before onBind, which fills
     * the three views it caches.
     */
    static class BannerViewHolder implements BannerHolder<ChatTemplateDesDetail> {

        private RoundedImageView mImageView;
        private TextView titleView;
        private TextView desView;

        @Override
        public View createView(Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.mx_scene_group_chat_info_item_layout, null);
            mImageView = view.findViewById(R.id.mx_scene_chat_info_icon_view);
            titleView = view.findViewById(R.id.mx_scene_chat_info_title_view);
            desView = view.findViewById(R.id.mx_scene_chat_info_des_view);
            return view;
        }

        @Override
        public void onBind(Context context, int position, ChatTemplateDesDetail chatTemplateDesDetail) {
            // 数据绑定
            if (chatTemplateDesDetail == null) {
                return;
            }
            String detail_photo_urls = chatTemplateDesDetail.getDetail_photo_urls();
            // An empty URL leaves the image view as it was, and the title and description are set
            // either way.
            if (!TextUtils.isEmpty(detail_photo_urls)) {
                ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(detail_photo_urls), mImageView);
            }
            String detail_title = chatTemplateDesDetail.getDetail_title();
            titleView.setText(detail_title);
            String detail_info = chatTemplateDesDetail.getDetail_info();
            desView.setText(detail_info);
        }
    }

    /**
     * Enables the create button in the theme colour when the list holds at least one real member
     * (a non-placeholder person or a department), and otherwise greys it out and disables it. For
     * example, [add] gives disabled and [add, person] gives enabled.
     */
    private void refreshCreateBtn() {
        boolean hasOne = false;
        for (int i = 0; i < memberList.size(); i++) {
            Serializable serializable = memberList.get(i);
            if (serializable instanceof WBPersonPO) {
                WBPersonPO person = (WBPersonPO) serializable;
                // The placeholder neither sets nor clears the flag, so it does not undo a member
                // seen earlier in the list.
                if (!person.isAddBtn()) {
                    hasOne = true;
                }
            } else if (serializable instanceof ContactDepartment) {
                hasOne = true;
            } else {
                hasOne = false;
            }
        }
        if (hasOne) {
            //改变Textview颜色
            Drawable bg = getResources().getDrawable(R.drawable.mx_create_scene_group_chat_btn_bg).mutate();
            bg.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(this), PorterDuff.Mode.SRC_IN);
            createChatBtn.setBackground(bg);
            createChatBtn.setEnabled(true);
        } else {
            //改变Textview颜色
            Drawable bg = getResources().getDrawable(R.drawable.mx_create_scene_group_chat_btn_bg).mutate();
            bg.setColorFilter(getResources().getColor(R.color.gray_100), PorterDuff.Mode.SRC_IN);
            createChatBtn.setBackground(bg);
            createChatBtn.setEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_scene_group_chat_detail_layout);
        leftBtn = findViewById(R.id.title_left_button);
        titleView = findViewById(R.id.title_name);
        leftBtn.setOnClickListener((View v) -> {
            MXSceneGroupChatDetailActivity.this.finish();
        });
        createChatBtn = findViewById(R.id.mx_scene_group_chat_btn);
        createChatBtn.setText(R.string.mx_scene_group_chat_create_btn);
        sceneChatInfoView = findViewById(R.id.mx_scene_chat_info_view);
        sceneTitleView = findViewById(R.id.mx_scene_group_chat_title);
        sceneDesView = findViewById(R.id.mx_scene_group_chat_des);
        chatNameInputView = findViewById(R.id.mx_chat_name_input);
        chatMemberGridView = findViewById(R.id.mx_chat_member_grid_view);
        // Six member avatars per grid row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        chatMemberGridView.setLayoutManager(layoutManager);
        chatTemplate = (ChatTemplate) getIntent().getSerializableExtra("chat_template");
        // Without a template the method stops here, so no member adapter, grid click handler or
        // create-button handler is set up.
        if (chatTemplate == null) {
            return;
        }
        titleView.setText(chatTemplate.getName());
        sceneTitleView.setText(chatTemplate.getName());
        sceneDesView.setText(chatTemplate.getDescribe());
        List<ChatTemplateDesDetail> detail_page_explains = chatTemplate.getDetail_page_explains();
        if (detail_page_explains == null || detail_page_explains.isEmpty()) {
            sceneChatInfoView.setVisibility(View.GONE);
        } else {
            sceneChatInfoView.setPages(detail_page_explains, new BannerViewHolderCreator() {

                @Override
                public BannerHolder createViewHolder() {
                    return new BannerViewHolder();
                }
            });
            // Looping and the page indicator are turned on only when there is more than one page;
            // a single page stays static.
            sceneChatInfoView.setCanLoop(detail_page_explains.size() > 1);
            sceneChatInfoView.setIndicatorVisible(detail_page_explains.size() > 1);
            sceneChatInfoView.setVisibility(View.VISIBLE);
        }
        addPerson = new WBPersonPO();
        addPerson.setAddBtn(true);
        memberList.add(addPerson);
        adapter = new MXCreateChatPersonAdapter(memberList);
        chatMemberGridView.setAdapter(adapter);
        // With only the placeholder in the list, this first call leaves the create button
        // disabled.
        refreshCreateBtn();
        this.adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is read straight from memberList because the adapter was built on
                // this same list instance.
                Serializable serializable = MXSceneGroupChatDetailActivity.this.memberList.get(position);
                if (serializable instanceof WBPersonPO) {
                    WBPersonPO person = (WBPersonPO) serializable;
                    if (person.isAddBtn()) {
                        //跳转选人页面
                        List<String> persons = new ArrayList<>();
                        ArrayList<String> deptList = new ArrayList<>();
                        for (int i = 0; i < memberList.size(); i++) {
                            Serializable member = memberList.get(i);
                            if (member instanceof WBPersonPO) {
                                WBPersonPO wbPersonPO = (WBPersonPO) member;
                                if (!wbPersonPO.isAddBtn()) {
                                    persons.add(String.valueOf(wbPersonPO.getId()));
                                }
                            } else if (member instanceof ContactDepartment) {
                                ContactDepartment contactDepartment = (ContactDepartment) member;
                                deptList.add(String.valueOf(contactDepartment.getDept_id()));
                            }
                        }
                        // Mode 101 is passed through to the picker unchanged. Departments can be
                        // picked (their child units included), IM permission is checked, and the
                        // current user cannot pick themselves.
                        ContactsParams params = new ContactsParams.Builder().setMode(101)
                                .setDeptSelectAble(true).setJudgeImPermission(true)
                                .setSelectDeptContainChild(true).setSelectedDepts(deptList)
                                .setSelectedPersons(persons).setAllowSelectSelf(false)
                                .build(MXSceneGroupChatDetailActivity.this);
                        // The 1001 request code must match the check in onActivityResult, or the
                        // picked members are never added.
                        ContactIntentAdapter.getInstance().startContactActivityForResult(MXSceneGroupChatDetailActivity.this, params, 1001);
                    } else {
                        // Tapping any real member removes it from the list; the grid and button
                        // state are then refreshed in that order.
                        memberList.remove(serializable);
                        adapter.notifyDataSetChanged();
                        refreshCreateBtn();
                    }
                } else {
                    memberList.remove(serializable);
                    adapter.notifyDataSetChanged();
                    refreshCreateBtn();
                }
            }
        });
        createChatBtn.setOnClickListener((View v) ->  {
            // The current identity is needed so that the user is not counted among the other
            // members.
            UserAccount account = MXCacheManager.getInstance().getCurrentUser();
            if (account == null || account.getCurrentIdentity() == null) {
                return;
            }
            int identityId = account.getCurrentIdentity().getId();
            boolean hasDept = false;
            int memberCount = 0;
            // The count covers only people other than the current user, and stops as soon as a
            // department is found, because a department skips the size check. Tracing two cases:
            // with identity 7, [add, 12] gives a count of 1 and shows the error toast, while [add,
            // 12, 15] gives 2 and opens the dialog.
            for (int i = 0; i < memberList.size(); i++) {
                Serializable serializable = memberList.get(i);
                if (serializable instanceof ContactDepartment) {
                    hasDept = true;
                    break;
                } else if (serializable instanceof WBPersonPO) {
                    WBPersonPO wbPersonPO = (WBPersonPO) serializable;
                    if (!wbPersonPO.isAddBtn()) {
                        if (wbPersonPO.getId() != identityId) {
                            memberCount ++;
                        }
                    }
                }
            }
            //群聊人数至少3人（包括自己）
            if (memberCount == 1 && !hasDept) {
                WBSysUtils.shortToast(MXSceneGroupChatDetailActivity.this, R.string.mx_creat_scene_chat_num_error_tip);
                return;
            }
            showEscalateDialog();
        });
    }

    /**
     * Shows a confirm dialog; only its positive button builds and returns the result, and
     * cancelling leaves the screen open with its members intact.
     */
    private void showEscalateDialog() {
        WBSysUtils.showSystemDialog(this, null, getString(R.string.mx_conversation_create_warn_dialog_message), getString(R.string.mx_conversation_create_warn_dialog_ok_message), getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                if (account == null || account.getCurrentIdentity() == null) {
                    return;
                }
                int identityId = account.getCurrentIdentity().getId();
                // The name is read when the user confirms, and it is added to the result only if
                // it is non-empty.
                String conv_name = chatNameInputView.getText().toString();
                List<WBPersonPO> tmpPersonList = new ArrayList<WBPersonPO>();
                List<ContactDepartment> tmpGroupList = new ArrayList<ContactDepartment>();

                // The user ID string starts with the current identity and then gets ",id" for each
                // chosen person. With identity 7 and people 12 and 15 it becomes "7,12,15".
                StringBuffer useridSB = new StringBuffer(String.valueOf(identityId));
                StringBuffer deptidSB = new StringBuffer();

                for (int i = 0; i < memberList.size(); i++) {
                    Serializable serializable = memberList.get(i);
                    if (serializable instanceof WBPersonPO) {
                        WBPersonPO person = (WBPersonPO) serializable;
                        if (!person.isAddBtn()) {
                            tmpPersonList.add(person);
                            useridSB.append(",");
                            useridSB.append(person.getId());
                        }
                    } else if (serializable instanceof ContactDepartment) {
                        ContactDepartment contactDepartment = (ContactDepartment) serializable;
                        tmpGroupList.add(contactDepartment);
                        // Each department ID is followed by a comma, so departments 3 and 9 give
                        // "3,9," with a trailing separator.
                        deptidSB.append(contactDepartment.getDept_id());
                        deptidSB.append(",");
                    }
                }
                ContactsResult result = new ContactsResult();
                result.setDepartmentResult(tmpGroupList);
                result.setPersonResult(tmpPersonList);
                result.setDeptidSB(deptidSB);
                result.setUseridSB(useridSB);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result_for_choice", result);
                if (!TextUtils.isEmpty(callbackIndex)) {
                    resultIntent.putExtra("callbackIndex", callbackIndex);
                }
                if (!TextUtils.isEmpty(selectHistoryMessageIds)) {
                    resultIntent.putExtra("select_history_message", selectHistoryMessageIds);
                }
                if (!TextUtils.isEmpty(conv_name)) {
                    resultIntent.putExtra("conversation_name", conv_name);
                }
                // The template ID is always sent, so chatTemplate must be non-null here; the
                // dialog can only be reached after onCreate got past its null check.
                resultIntent.putExtra("conv_scene_template_id", String.valueOf(chatTemplate.getId()));
                // The result goes to the activity that called startForResult, under
                // SCENE_GROUP_CHAT_REQUEST_CODE.
                setResult(RESULT_OK, resultIntent);
                MXSceneGroupChatDetailActivity.this.finish();
            }
        }, null, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A picker closed without returning data comes back with a null intent and changes
        // nothing.
        if (intent == null) {
            return;
        }
        if (requestCode == 1001) {
            Serializable result = intent.getSerializableExtra("result_for_choice");
            // Each picker result replaces any history IDs and callback index kept from an earlier
            // pick.
            selectHistoryMessageIds = intent.getStringExtra("select_history_message");
            callbackIndex = intent.getStringExtra("callbackIndex");
            ContactsResult contactsResult = (ContactsResult) result;
            List<WBPersonPO> persons = contactsResult.getPersonResult();
            List<ContactDepartment> departments = contactsResult.getDepartmentResult();
            // The returned people and departments are appended after the entries already in the
            // list, and the placeholder stays at the front.
            memberList.addAll(persons);
            memberList.addAll(departments);
            adapter.notifyDataSetChanged();
            refreshCreateBtn();
        }
    }

    /**
     * Launches this screen for a result; the caller reads it in its own onActivityResult under
     * SCENE_GROUP_CHAT_REQUEST_CODE.
     */
    public static void startForResult(Activity activity, ChatTemplate chatTemplate) {
        Intent intent = new Intent(activity, MXSceneGroupChatDetailActivity.class);
        intent.putExtra("chat_template", chatTemplate);
        activity.startActivityForResult(intent, SCENE_GROUP_CHAT_REQUEST_CODE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the banner's auto-scrolling while the screen is not in front; onResume restarts
        // it.
        if (sceneChatInfoView != null) {
            sceneChatInfoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sceneChatInfoView != null) {
            sceneChatInfoView.start();
        }
    }
}
