/*
 * Collects the members for a new group conversation and hands them back to the caller as the
 * activity result. One mixed list drives the grid. It holds an add-button placeholder, the current
 * user, an optional preset person taken from the params, and the persons and departments passed
 * in. Tapping the placeholder opens a contact picker whose result (request 1001) is appended, and
 * tapping any other entry removes it unless its id is in selectedIds. After every change,
 * refreshCreateBtn enables or disables the create button. Creating builds a ContactsResult, plus
 * an optional name and template id, and finishes with RESULT_OK, first asking for confirmation
 * when a template is chosen.
 */
package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.adapter.MXCreateChatPersonAdapter;
import com.welbefen.kit.internal.im.bean.ChatTemplate;
import com.welbefen.kit.ui.chat.MXSelectChatTemplateActivity;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import unnamed.ImageUtil;
import unnamed.RecyclerItemClickListener;

public class ConversationSettingPublicTypeActivity extends BaseActivity {

    /**
     * Result code used when the user leaves through the title back button or the back key, so the
     * caller can tell it apart from RESULT_OK, which carries the members.
     */
    private static final int RESULT_BACK = 5;
    private TextView titleView;
    private ImageButton leftButton;
    private EditText chatNameEdit;
    private TextView createButton;
    private RecyclerView memberGrid;
    private RelativeLayout templateLayout;
    private ImageView templateIcon;
    private TextView templateName;
    /**
     * Holds WBPersonPO and ContactDepartment entries, with the add-button placeholder first. The
     * adapter receives this same list instance, so each add or remove followed by
     * notifyDataSetChanged updates the grid.
     */
    private List<Serializable> members = new ArrayList<>();  // 聊天成员
    /**
     * Ids here cannot be removed by tapping, do not count toward enabling create, and are left out
     * of the new-person id string; they hold the current user and the preset person.
     */
    private List<String> selectedIds = new ArrayList<>();  //默认就是选择中的成员id
    private MXCreateChatPersonAdapter memberAdapter;
    private WBPersonPO addButtonPerson;
    private ContactsParams params;
    /**
     * Stays null for a normal chat. When it is set, create goes through the confirmation dialog
     * and the result gains the template id.
     */
    private ChatTemplate selectedTemplate;  // 选择的话题

    public static final String EXTRA_SELECT_RESULT = "select_result_intent_key";
    public static final String EXTRA_PARAM = "extra_param";
    public static final int REQUEST_SELECT_TEMPLATE = 1321;

    /**
     * The result and params given here are read back in onCreate, which dereferences both once a
     * current user identity is cached.
     */
    public static void startForResult(Activity activity, int startActivityForResult, ContactsResult result,ContactsParams params) {
        Intent intent = new Intent(activity, ConversationSettingPublicTypeActivity.class);
        intent.putExtra(EXTRA_SELECT_RESULT, result);
        intent.putExtra(EXTRA_PARAM, params);
        activity.startActivityForResult(intent, startActivityForResult);
    }

    /**
     * Plugin entry point. It passes an empty preselection and params carrying only the plugin's
     * string as the out custom param, which onCreate treats as a person id to add by default; the
     * result returns to the plugin with the given code.
     */
    public static void startFromPlugin(CordovaPlugin cordovaPlugin, Activity activity, CordovaInterface cordovaInterface, int code, String params) {
        Intent intent = new Intent(activity, ConversationSettingPublicTypeActivity.class);
        intent.putExtra(EXTRA_SELECT_RESULT, new ContactsResult());
        intent.putExtra(EXTRA_PARAM, new ContactsParams.Builder().setOutCustomParam(params).build(activity));
        cordovaInterface.startActivityForResult(cordovaPlugin, intent, code);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent means nothing came back, so the member list and template stay unchanged.
        if(data==null){
            return;
        }
        switch(requestCode){
            // Appends the picker's persons and then its departments without checking resultCode or
            // existing entries. The picker was opened with the current ids preselected.
            case 1001:  // 选择成员返回
                ContactsResult fromResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
                List<WBPersonPO> personPOList = fromResult.getPersonResult();
                List<ContactDepartment> contactDepartmentList = fromResult.getDepartmentResult();
                members.addAll(personPOList);
                members.addAll(contactDepartmentList);
                memberAdapter.notifyDataSetChanged();
                refreshCreateBtn();
                break;
            case REQUEST_SELECT_TEMPLATE:
                // Only RESULT_OK changes the template. Choosing a normal chat restores the
                // defaults set in onCreate and clears selectedTemplate, so create then skips the
                // dialog.
                if(RESULT_OK == resultCode) {
                    boolean selectedNormal = data.getBooleanExtra("is_normal_chat", false);
                    if(selectedNormal) {
                        templateIcon.setImageResource(R.drawable.icon_create_group);
                        templateName.setText(R.string.mx_create_chat_normal_tip);
                        selectedTemplate = null;
                    }else {
                        selectedTemplate = (ChatTemplate)data.getSerializableExtra("chat_template");
                        // The icon is replaced only when the template has an icon URL; otherwise
                        // the previous icon stays.
                        if (!TextUtils.isEmpty(selectedTemplate.getIcon_url())) {
                            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(selectedTemplate.getIcon_url()), templateIcon);
                        }
                        templateName.setText(selectedTemplate.getName());
                    }

                }
                break;

            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_conversation_public_type_layout);
        titleView = (TextView) findViewById(R.id.title_name);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        chatNameEdit = (EditText) findViewById(R.id.mx_chat_name_view);
        createButton = (TextView) findViewById(R.id.mx_group_chat_create_btn);
        memberGrid = (RecyclerView) findViewById(R.id.mx_chat_member_grid_view);
        templateLayout = (RelativeLayout) findViewById(R.id.mx_chat_template_view);
        templateIcon = (ImageView) findViewById(R.id.mx_chat_template_icon);
        templateName = (TextView) findViewById(R.id.mx_chat_template_name);

        // Five members per row; the decoration below adds 14dp below each item.
        memberGrid.setLayoutManager(new GridLayoutManager(this, 5));

        memberGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = WindowUtils.dip2px(ConversationSettingPublicTypeActivity.this,14);
            }
        });

        templateIcon.setImageResource(R.drawable.icon_create_group);
        templateName.setText(R.string.mx_create_chat_normal_tip);
        titleView.setText(R.string.mx_conversation_setting_invite_person_title);
        leftButton.setOnClickListener(onClickListener);

        // Both extras are always set by the two start methods above.
        ContactsResult result = (ContactsResult) getIntent().getSerializableExtra(EXTRA_SELECT_RESULT);
        params = (ContactsParams) getIntent().getSerializableExtra(EXTRA_PARAM);

        addButtonPerson = new WBPersonPO();
        addButtonPerson.setAddBtn(true);

        //添加"+"
        members.add(addButtonPerson);

        // Everything from here on runs only when a current identity is cached, including the
        // adapter, the template click and both listeners. Without one, the grid has no adapter and
        // the create button does nothing.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if(userAccount!=null&&userAccount.getCurrentIdentity()!=null){
            final int selfId = userAccount.getCurrentIdentity().getId();
            WBPersonPO selfPerson = new WBPersonPO();
            selfPerson.setAddBtn(false);
            selfPerson.setId(selfId);
            selfPerson.setAvatar_url(userAccount.getCurrentIdentity().getAvatar_url());
            selfPerson.setName(userAccount.getCurrentIdentity().getName());
            // The current user sits at index 1, right after the placeholder, and its id goes into
            // selectedIds, so it can never be removed and is never sent as a newly added person.
            members.add(selfPerson);
            selectedIds.add(String.valueOf(selfId));


            // The out custom param is looked up as a person id in the person cache. The person is
            // added and marked non-removable only when found and not already in the list.
            String outCustomParam = params.getOutCustomParam();   // 如果有这个id, 就默认拉人进去
            if(!TextUtils.isEmpty(outCustomParam)){
                CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, outCustomParam);
                // isSamePerson casts every entry to WBPersonPO, which holds here because only the
                // placeholder and the current user are in the list so far. For example, if the
                // param equals the current user's id, noneMatch is false and the user is not added
                // twice.
                boolean addAble = cachePerson != null && members.stream().noneMatch(serializable ->isSamePerson(cachePerson, serializable));
                if(cachePerson != null && addAble){
                    WBPersonPO personPO = new WBPersonPO();
                    personPO.setName(cachePerson.getName());
                    personPO.setId(cachePerson.getPersonID());
                    personPO.setAvatar_url(cachePerson.getAvatar_url());
                    personPO.setAddBtn(false);
                    members.add(personPO);
                    selectedIds.add(outCustomParam);
                }
            }


            // The adapter is created before the incoming result is appended, and it shares this
            // list, so the notify below shows those entries too.
            memberAdapter = new MXCreateChatPersonAdapter(members);
            memberGrid.setAdapter(memberAdapter);

            // Incoming persons and departments are not put in selectedIds, so the user can remove
            // them and they count as new members.
            List<WBPersonPO> personPOList = result.getPersonResult();
            List<ContactDepartment> contactDepartmentList = result.getDepartmentResult();
            members.addAll(personPOList);
            members.addAll(contactDepartmentList);
            memberAdapter.notifyDataSetChanged();
            refreshCreateBtn();

            //话题选择
            templateLayout.setOnClickListener(view -> MXSelectChatTemplateActivity.startForResult(this,REQUEST_SELECT_TEMPLATE));
            memberAdapter.setOnItemClickListener(new RecyclerItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Serializable serializable = members.get(position);
                    if(serializable instanceof WBPersonPO){
                        WBPersonPO person = (WBPersonPO) serializable;
                        // Person ids already in the list are passed as preselected persons and
                        // department ids as preselected departments. The picker
                        // returns through request 1001.
                        if(person.isAddBtn()){   // 如果是添加图标,需要区分当前选择过的
                            // Gathers every real person id and every department id already shown,
                            // so the picker opens with them preselected.
                            ArrayList<String> selectDepts = new ArrayList<>();  // 默认部门
                            List<String> selectedPersons = new ArrayList<>();
                            for (int i = 0; i < members.size(); i++) {
                                Serializable serializable1 = members.get(i);
                                if(serializable1 instanceof  WBPersonPO){
                                    WBPersonPO personPO = (WBPersonPO) serializable1;
                                    if(!personPO.isAddBtn()){
                                        selectedPersons.add(String.valueOf(personPO.getId()));
                                    }
                                }else if(serializable1 instanceof ContactDepartment){  // 已经选择过的部门
                                    selectDepts.add(String.valueOf(((ContactDepartment) serializable1).getDept_id()));
                                }
                            }
                            // Departments are selectable and include their children, chat
                            // permission is checked, and the current user cannot be picked.
                            ContactsParams params1 = new ContactsParams.Builder()
                                    .setMode(101)
                                    .setDeptSelectAble(true)           //部门可以被选择
                                    .setJudgeImPermission(true)        //找人的选择需要判断是否有发起聊天的权限
                                    .setSelectDeptContainChild(true)   //选择部门包含子部门
                                    .setSelectedDepts(selectDepts)   // 已经选择过的部门
                                    .setSelectedPersons(selectedPersons)
                                    .setAllowSelectSelf(false)
                                    .build(ConversationSettingPublicTypeActivity.this);
                            ContactIntentAdapter.getInstance().startContactActivityForResult(ConversationSettingPublicTypeActivity.this, params1, 1001);
                        }else{  // 已经是成员了
                            // Holds the person's id, not a grid position; taps on ids in
                            // selectedIds are ignored.
                            int position1 = person.getId();
                            if(selectedIds.contains(String.valueOf(position1))){  // 不允许从已经是成员里面
                            }else{
                                members.remove(serializable);
                                adapter.notifyDataSetChanged();
                                refreshCreateBtn();
                            }

                        }
                    }else{
                        // Department entries are always removable.
                        members.remove(serializable);
                        adapter.notifyDataSetChanged();
                        refreshCreateBtn();
                    }
                }
            });

            //创建,弹框展示
            createButton.setOnClickListener(v -> {
                // With no template, create runs at once; otherwise the dialog's confirm button
                // runs it.
                if(selectedTemplate == null) {
                    createConversation();
                }else {
                    showEscalateDialog();
                }
            });

        }
    }

    /**
     * Casts without checking, so only call it when every entry is a WBPersonPO. It matches on
     * person id alone.
     */
    private static boolean isSamePerson(CachePerson cachePerson, Serializable serializable) {
        WBPersonPO personPO = (WBPersonPO) serializable;
        return personPO.getId() == cachePerson.getPersonID();
    }


    /**
     * 创建会话
     */
    private void createConversation() {
        // Does nothing when no current identity is cached.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if(userAccount != null && userAccount.getCurrentIdentity() != null){
            int selfId = userAccount.getCurrentIdentity().getId();
            String conversationName = chatNameEdit.getText().toString();
            List<WBPersonPO> selectedList = new ArrayList<>();
            List<ContactDepartment> selectedDep = new ArrayList<>();
            List<WBPersonPO> selectedAll = new ArrayList<>(); // 除去自己
            // Starts with the current user's id and appends ",id" for each person not in
            // selectedIds. For example, with self 7, preset 42 and picked 9 and 11, it becomes
            // "7,9,11". Department ids each get a trailing comma, so departments 3 and 5 give
            // "3,5,".
            StringBuffer newAddPersonIds = new StringBuffer(String.valueOf(selfId));//默认加自己
            StringBuffer divideIds = new StringBuffer();//部门id
            for (int i = 0; i < members.size(); i++) {
                Serializable serializable1 = members.get(i);
                if(serializable1 instanceof WBPersonPO){
                    WBPersonPO personPO = (WBPersonPO) serializable1;
                    if(!personPO.isAddBtn()){
                        int id = personPO.getId();
                        if(id!=selfId){  // 自己不在里面的
                            // Counts every person except the current user, including the preset
                            // one, for the size check below.
                            selectedAll.add(personPO);// 用来统计人数的
                        }
                        if(!selectedIds.contains(String.valueOf(id))){  // 选择过的,就不再加了
                            selectedList.add(personPO);
                            newAddPersonIds.append(",");
                            newAddPersonIds.append(id);    // 新加人id
                        }
                    }
                }else if(serializable1 instanceof ContactDepartment){
                    ContactDepartment contactDepartment = (ContactDepartment) serializable1;
                    selectedDep.add(contactDepartment);
                    divideIds.append(contactDepartment.getDept_id());
                    divideIds.append(",");
                }
            }
            ContactsResult resultPerson = new ContactsResult();
            resultPerson.setDepartmentResult(selectedDep);
            resultPerson.setPersonResult(selectedList);
            resultPerson.setDeptidSB(divideIds);
            resultPerson.setUseridSB(newAddPersonIds);
            // Needs at least two people besides the current user, or at least one department. Self
            // plus one picked person gives a size of 1 with no departments, so a toast shows and
            // the screen stays open.
            if((selectedAll.size()<=1) && selectedDep.isEmpty()){  // 除自己外至少2个人或者一个部门
                WBSysUtils.shortToast(this, R.string.mx_creat_scene_chat_num_error_tip);
                return;
            }
            Intent intent = new Intent();
            // Same key the picker result is read from in onActivityResult.
            intent.putExtra("result_for_choice", resultPerson);
            if (!TextUtils.isEmpty(conversationName)) {
                intent.putExtra("conversation_name", conversationName);
            }
            if (selectedTemplate != null) {
                intent.putExtra("conv_scene_template_id", String.valueOf(selectedTemplate.getId()));
            }
            setResult(RESULT_OK,intent);
            finish();
        }

    }

    /**
     * Enables create once any entry is a department or a person who is neither the placeholder nor
     * in selectedIds. This is looser than the check in createConversation, so one new person
     * enables the button, but create still shows the toast.
     */
    private void refreshCreateBtn() {     // 没用任何成员
        boolean haveOneMember = false;
        for (int i = 0; i < members.size(); i++) {
            Serializable serializable1 = members.get(i);
            if(serializable1 instanceof  WBPersonPO){
                WBPersonPO personPO = (WBPersonPO) serializable1;
                int membersId = personPO.getId(); // 人id
                if(personPO.isAddBtn()){
                    //特殊处理默认+ // 默认多一个
                }else if(selectedIds.contains(String.valueOf(membersId))){

                }
                else{
                    haveOneMember = true;
                }
            }else if(serializable1 instanceof ContactDepartment){
                haveOneMember = true;
            }
        }
        if(haveOneMember){
            // mutate() gives this button its own drawable state, so the color filter does not tint
            // other users of the same resource.
            Drawable drawable = getResources().getDrawable(R.drawable.mx_create_scene_group_chat_btn_bg).mutate();
            drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(this), PorterDuff.Mode.SRC_IN);
            createButton.setBackground(drawable);
            createButton.setEnabled(true);
        }else{
            Drawable drawable = getResources().getDrawable(R.drawable.mx_create_scene_group_chat_btn_bg).mutate();
            drawable.setColorFilter(getResources().getColor(R.color.gray_100), PorterDuff.Mode.SRC_IN);
            createButton.setBackground(drawable);
            createButton.setEnabled(false);
        }
    }

    /**
     * Only the title back button is wired to this listener; it finishes with RESULT_BACK.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.title_left_button) {
                setResult(RESULT_BACK);
                finish();
            }
        }
    };

    /**
     * Consumes the back key and reports RESULT_BACK; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_BACK);
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * The confirm button runs createConversation, which can still refuse with a toast; cancel is
     * given no listener.
     */
    private void showEscalateDialog() {
        WBSysUtils.showSystemDialog(this,
                null,
                getString(R.string.mx_conversation_create_warn_dialog_message),
                getString(R.string.mx_conversation_create_warn_dialog_ok_message),
                getString(R.string.mx_cancel),
                (dialog, which) -> createConversation(), null, true);
    }

}
