/*
 * Shows and edits the VIP list of one chat conversation, which arrives through intent extras, and
 * hands the edited state back as an activity result. onCreate reads the current user id and the
 * extras, then builds the list views. The add buttons open ConversationAtPersonActivity for
 * multi-selection, and its result goes through addMembers; a long press confirms and runs
 * removeVip. Both paths call ConversationService first and, only in the success callback, update
 * vipIds, orgVipPeoples, the shown vipPeoples, the conversation's VIP ids and the local
 * ChatDatabase copy, and set refreshNeeded. The title back button and the back key return all of
 * this state to the caller through returnResult.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.ContactAdapter2;
import unnamed.ConversationService;
import unnamed.StringUtils2;

public class ConversationVipSettingActivity extends BaseActivity {

    /**
     * Extra keys used by both the incoming intent and the result intent, so a caller reads back
     * under the same names what it passed in. KEY_CONVERSATION is also used by
     * IMTopMessagesManagementActivity.
     */
    public static final String KEY_CONVERSATION = "setting_org_conversation";
    public static final String KEY_ORG_PEOPLES = "setting_org_peoples";
    public static final String KEY_VIP_DATA = "setting_vipdata";
    public static final String KEY_ORG_VIP_DATA = "setting_org_vipdata";
    public static final String KEY_REFRESH = "setting_refresh";
    public static final String KEY_PEOPLE_ID = "org_peopleid";
    public static final String KEY_ORG_VIP_ID = "org_vipid";

    private static final int REQUEST_ADD_VIP = 1008;
    private ListView contactListView = null;
    private ContactAdapter2 vipAdapter = null;
    private ImageButton titleLeftButton;
    private ImageButton titleRightButton;
    private TextView titleName;
    /**
     * Filtered list shown by vipAdapter. It is cleared and refilled in place, so the list object
     * handed to the adapter is the one that gets updated.
     */
    private List<ContactPeople> vipPeoples = new ArrayList<>();
    private List<ContactPeople> interlocutorPeoples = null;
    /**
     * Full VIP list from the caller, before the exclusion filter; fillVipPeoples rebuilds
     * vipPeoples from it after each add or remove.
     */
    private List<ContactPeople> orgVipPeoples = null;
    /**
     * Placeholder until onCreate loads the current identity id; removeVip compares against it to
     * block removing oneself.
     */
    private int currentUserId = -999;
    /**
     * Person ids that stay in orgVipPeoples but are never shown, because initView and
     * fillVipPeoples both drop members with either id.
     */
    public static int EXCLUDED_PERSON_ID_ONE = -10003;
    public static int EXCLUDED_PERSON_ID_TWO = -10004;

    /**
     * Starts from the caller's own flag and becomes true after any successful add or remove; it is
     * passed back under KEY_REFRESH.
     */
    private Boolean refreshNeeded;
    private LinearLayout noDataLayout;
    private ConversationService vipService = null;

    /**
     * String form of the VIP person ids. It is used to skip people who are already VIPs and is
     * sent to the picker under contact_vip_data_id.
     */
    private ArrayList<String> vipIds = new ArrayList<>();

    private Conversation conversation = null;

    /**
     * Reads the extras into fields, and initView iterates vipPeoples, so this has to run first.
     * The conversation extra is required, because its interlocutor ids are read without a null
     * check.
     */
    private void handleIntentData() {
        conversation = (Conversation) getIntent().getSerializableExtra(KEY_CONVERSATION);
        vipIds = getIntent().getStringArrayListExtra(KEY_ORG_VIP_ID);

        vipPeoples = (List<ContactPeople>) getIntent().getSerializableExtra(KEY_VIP_DATA);
        orgVipPeoples = (List<ContactPeople>) getIntent().getSerializableExtra(KEY_ORG_VIP_DATA);
        refreshNeeded = getIntent().getBooleanExtra(KEY_REFRESH, false);
        String interlocutor_user_ids = conversation.getInterlocutor_user_ids();
        // With no interlocutor ids, interlocutorPeoples stays null.
        if (interlocutor_user_ids == null || "".equals(interlocutor_user_ids)) {
            return;
        }

        interlocutorPeoples = new ArrayList<>();
        // Ids are comma separated, e.g. "3,8"; an id with no cached person is skipped rather than
        // added with empty fields.
        String[] ids = interlocutor_user_ids.split(",");
        for (int i = 0; i < ids.length; i++) {
            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, ids[i]);
            if (cachePerson != null) {
                ContactPeople contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                contactPeople.setPerson_id(cachePerson.getPersonID());
                contactPeople.setPerson_name(cachePerson.getName());
                contactPeople.setLogin_name(cachePerson.getLogin_name());
                contactPeople.setAvatar_url(cachePerson.getAvatarUrlForDB());
                contactPeople.setPinyin(cachePerson.getPinyin());
                contactPeople.setShort_pinyin(cachePerson.getShort_pinyin());
                interlocutorPeoples.add(contactPeople);
            }
        }
    }

    private void initView() {
        // Drops the two excluded ids, then refills vipPeoples in place instead of assigning the
        // new list to the field.
        List<ContactPeople> newWBPeoples = new ArrayList<ContactPeople>();
        for (ContactPeople member : vipPeoples) {
            if (member.getPerson_id() != EXCLUDED_PERSON_ID_ONE && member.getPerson_id() != EXCLUDED_PERSON_ID_TWO) {
                newWBPeoples.add(member);
            }
        }
        vipPeoples.clear();
        vipPeoples.addAll(newWBPeoples);

        contactListView = (ListView) findViewById(R.id.contact_list);

        vipAdapter = new ContactAdapter2(this, vipPeoples);
        contactListView.setAdapter(vipAdapter);
        vipAdapter.notifyDataSetChanged();

        noDataLayout = (LinearLayout) findViewById(R.id.vip_contact_no_data_layout);

        findViewById(R.id.vip_contact_add_member_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPersonPicker();
            }
        });

        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnResult();
            }
        });

        titleRightButton = (ImageButton) findViewById(R.id.right_btn_new_public_account);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               launchPersonPicker();
            }
        });

        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(getResources().getString(R.string.mx_message_setting_vip));

        findViewById(R.id.search_layout).setVisibility(View.GONE);
        findViewById(R.id.index_bar).setVisibility(View.GONE);

        toggleNoDataLayout();

        contactListView.setLongClickable(true);

        contactListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the end of the data are ignored, and returning true still
                // consumes the long press.
                if (position >= vipPeoples.size()) {
                    return true;
                }
                final ContactPeople member = vipPeoples.get(position);
                showRemoveConfirmDialog(member);
                return true;
            }
        });

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= vipPeoples.size()) {
                    return;
                }
                ContactPeople contactPeople = vipPeoples.get(position);
                WBSysUtils.viewPersonInfo(ConversationVipSettingActivity.this,contactPeople.getPerson_id());
            }
        });
    }

    /**
     * Opens the person picker in multi-select mode with the user's own entry disabled. The current
     * vipIds go along, and the picked people come back to onActivityResult under REQUEST_ADD_VIP.
     */
    private void launchPersonPicker() {
        Intent intent = new Intent(ConversationVipSettingActivity.this, ConversationAtPersonActivity.class);
        intent.putExtra("conversation_at_conversation", conversation);
        intent.putExtra("contact_peoples_title",
                ConversationVipSettingActivity.this.getString(R.string.mx_title_add_attention));
        intent.putExtra("choice_mode_multiple", true);
        intent.putExtra("disable_select_me", true);
        intent.putStringArrayListExtra("contact_vip_data_id", vipIds);
        startActivityForResult(intent, REQUEST_ADD_VIP);
    }

    private void showRemoveConfirmDialog(final ContactPeople people) {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setMessage(R.string.mx_ask_delete_vip);
        builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeVip(people.getPerson_id());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // 删除选中人员
    private void removeVip(final int id) {
        if (id == currentUserId) {
            WBSysUtils.toast(ConversationVipSettingActivity.this, getString(R.string.mx_toast_cannot_remove_self), Toast.LENGTH_SHORT);
            return;
        }
        vipService.deleteVip(conversation.getConversation_id(), id, new WBViewCallBack(
                ConversationVipSettingActivity.this, true, getString(R.string.mx_warning_dialog_title),
                getString(R.string.mx_warning_dialog_in_progress)) {

            @Override
            public void success(Object object) {
                refreshNeeded = true;
                // Snapshot taken before vipIds drops the id. removeIdFromArray skips the id
                // itself, so for example vipIds ["4","9"] with id 9 gives "4".
                String ids[] = vipIds.toArray(new String[vipIds.size()]);
                // remove(Object) with the String value, so the entry is matched by equals and not
                // treated as an index.
                vipIds.remove(String.valueOf(id));
                conversation.setVip_ids(removeIdFromArray(ids, id));

                // Stops at the first orgVipPeoples entry with this id.
                for (int i = 0; i < orgVipPeoples.size(); i++) {
                    if (orgVipPeoples.get(i).getPerson_id() == id) {
                        orgVipPeoples.remove(i);
                        break;
                    }
                }

                // vipPeoples is rebuilt from orgVipPeoples with the initView exclusion filter.
                fillVipPeoples();
                vipAdapter.notifyDataSetChanged();
                toggleNoDataLayout();
                // Writes the updated conversation, with its new VIP id string, to the local
                // ChatDatabase.
                ChatDatabase.getInstance(mContext).syncConversation(conversation, false);
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        });
    }

    /**
     * Adds picked people as VIPs. Ids already in vipIds are skipped, and if none are left no
     * request is sent. E.g. vipIds ["5","7"] with picks 5 and 9 sends only "9".
     */
    private void addMembers(final List<ContactPeople> childs) {
        final List<String> ids = new ArrayList<String>();
        for (ContactPeople child : childs) {
            if (vipIds.contains(String.valueOf(child.getPerson_id()))) {
                // filtered duplicated contact
                continue;
            }
            ids.add(String.valueOf(child.getPerson_id()));
        }
        if (ids.isEmpty()) {
            return;
        }
        // The new ids go to the server as one joined string; everything below runs only when the
        // request succeeds.
        vipService.addVipUsers(conversation.getConversation_id(), StringUtils2.joinWithComma(ids),
                new WBViewCallBack(ConversationVipSettingActivity.this, true, getResources().getString(
                        R.string.mx_warning_dialog_title), getResources().getString(
                        R.string.mx_warning_dialog_in_progress)) {

                    @Override
                    public void success(Object object) {
                        // Only picks whose id was sent are added to orgVipPeoples, so the skipped
                        // people are not added a second time.
                        for (ContactPeople child : childs) {
                            if (ids.contains(String.valueOf(child.getPerson_id()))) {
                                orgVipPeoples.add(child);
                            }
                        }
                        // The shown list is rebuilt before the adapter is notified, and the ids
                        // are recorded in vipIds and on the conversation before it is stored.
                        fillVipPeoples();
                        vipIds.addAll(ids);
                        refreshNeeded = true;
                        for (String vip : ids) {
                            conversation.addVip(vip);
                        }
                        vipAdapter.notifyDataSetChanged();
                        toggleNoDataLayout();
                        ChatDatabase.getInstance(mContext).syncConversation(conversation, false);
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a data intent changes nothing. The result code is not checked,
        // only the presence of data and a non-empty list.
        if (data == null) {
            return;
        }

        if (requestCode == REQUEST_ADD_VIP) {
            List<ContactPeople> peopleList = (List<ContactPeople>) data
                    .getSerializableExtra("conversation_people_result");
            if (peopleList != null && !peopleList.isEmpty()) {
                addMembers(peopleList);
            }
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_vip_contacts);

        // The service and currentUserId are set before initView wires the click handlers that use
        // them. handleIntentData runs before initView, which reads vipPeoples.
        vipService = new ConversationService();

        currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        handleIntentData();
        initView();

        ChatSettings.getInstance().markDirty();

    }

    /**
     * Sends back the conversation, both VIP lists, the id list and the refresh flag under the keys
     * they came in with, always as RESULT_OK, then finishes.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra(KEY_CONVERSATION, conversation);
        data.putExtra(KEY_VIP_DATA, (Serializable) vipPeoples);
        data.putExtra(KEY_ORG_VIP_DATA, (Serializable) orgVipPeoples);
        data.putStringArrayListExtra(KEY_ORG_VIP_ID, vipIds);
        data.putExtra(KEY_REFRESH, refreshNeeded);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Shows the empty-state layout when the filtered list is null or empty. The null check on
     * noDataLayout covers calls made before initView has found it.
     */
    private void toggleNoDataLayout() {
        if (noDataLayout == null) {
            return;
        }
        if (vipPeoples == null || vipPeoples.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same exclusion rule as initView; e.g. orgVipPeoples with ids 12, -10003 and 40
     * yields a shown list of 12 and 40.
     */
    private void fillVipPeoples() {
        vipPeoples.clear();
        for (ContactPeople member : orgVipPeoples) {
            if (member.getPerson_id() != EXCLUDED_PERSON_ID_ONE && member.getPerson_id() != EXCLUDED_PERSON_ID_TWO) {
                vipPeoples.add(member);
            }
        }
    }

    /**
     * Returns the ids in array joined by commas without id, after also dropping that person from
     * orgVipPeoples. E.g. ["12","34","56"] with 34 gives "12,56", and if id was the only entry the
     * result is the empty string. Each entry goes through Integer.parseInt, so a non-numeric entry
     * throws NumberFormatException.
     */
    private String removeIdFromArray(String[] array, int id) {

        for (int i = 0; i < orgVipPeoples.size(); i++) {
            if (orgVipPeoples.get(i).getPerson_id() == id) {
                orgVipPeoples.remove(i);
                break;
            }
        }

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            if (id == Integer.parseInt(array[i])) {
                continue;
            }
            stringBuffer.append(array[i]);
            stringBuffer.append(",");
        }
        String string = stringBuffer.toString();
        // Trims the trailing comma left by the loop; with no entries there is nothing to trim.
        if (string.indexOf(",") != -1) {
            string = string.substring(0, string.length() - 1);
        }
        return string;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back delivers the result before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResult();
        }
        return super.onKeyDown(keyCode, event);
    }
}
