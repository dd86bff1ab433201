/*
 * Shows a group conversation's whole-conversation prohibited switch and the list of individually
 * prohibited members, and lets the user add or remove members from that list. onCreate loads the
 * conversation from ChatDatabase and finishes at once if none is found; initView then wires the
 * switch and buttons, and initData draws the member section from the conversation's
 * comma-separated prohibited ids. The add and delete buttons open ConversationAtPersonActivity for
 * a result. onActivityResult sends the picked people to ConversationService, and on success the
 * server's id list replaces prohibitedUserIdList, the conversation field and the database row
 * before initData redraws. The switch changes local state first and reverts it if the request
 * fails.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.MXBannedPostPeopleAdapter;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.ConversationService;

public class ConversationBannedPostActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView;
    private MXThemeSwitch bannedSwitch;
    private View staffLayout, deleteView;
    private RecyclerView recyclerView;
    private MXBannedPostPeopleAdapter adapter;

    private Conversation conversation;
    /**
     * String ids currently prohibited, seeded by loadConversation and replaced on each successful
     * update; the add picker receives them among the ids under contact_vip_data_id.
     */
    private ArrayList<String> prohibitedUserIdList = new ArrayList<>();
    /**
     * Both request codes share one result path; the code alone decides whether the picked people
     * are added or removed.
     */
    private final static int requestCodeAdd = 1000;
    private final static int requestCodeDelete = 1001;

    /**
     * The caller gets this screen's result through requestCode; loadConversation reads the id back
     * under the same extra key.
     */
    public static void launch(Activity context, int conversationId, int requestCode) {
        Intent intent = new Intent(context, ConversationBannedPostActivity.class);
        intent.putExtra("conversation_id", conversationId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_banned_post);
        // Must run before initView, which reads conversation.isProhibited() and would fail on a
        // null conversation.
        loadConversation();
        if (conversation == null) {
            finish();
            return;
        }
        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no data, so nothing is sent.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case requestCodeAdd:
            case requestCodeDelete:
                // An absent or empty result list sends no request.
                List<ContactPeople> peopleList = (List<ContactPeople>) data.getSerializableExtra(
                        "conversation_people_result");
                if (peopleList != null && !peopleList.isEmpty()) {
                    updateProhibitedUsers(requestCode == requestCodeAdd, peopleList);
                }
                break;
        }
    }

    /**
     * Joins the picked person ids with commas, so people 12 and 34 give "12,34". That string goes
     * to the server with the add or remove choice.
     */
    private void updateProhibitedUsers(boolean isAdd, List<ContactPeople> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (ContactPeople people : list) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(people.getPerson_id());
        }
        ConversationService service = new ConversationService();
        String ids = builder.toString();
        service.updateProhibitedUsers(conversation, isAdd, ids, new WBViewCallBack(this) {
            @Override
            public void failure(@Nullable MXError error) {
                super.failure(error);
            }

            @Override
            public void success(@Nullable Object result) {
                // The reply is read as the full current prohibited list; if it lacks
                // prohibited_user_ids, local state is left as it was.
                JSONObject object = (JSONObject) result;
                if (object.containsKey("prohibited_user_ids")) {
                    JSONArray prohibitedUserIds = object.getJSONArray("prohibited_user_ids");
                    StringBuilder builder = new StringBuilder();
                    // Cleared before refilling so the list mirrors the reply exactly rather than
                    // growing. A reply of [5,7] yields the list ["5","7"] and the stored string
                    // "5,7".
                    prohibitedUserIdList.clear();
                    for (int i = 0; i < prohibitedUserIds.size(); i++) {
                        int id = prohibitedUserIds.getIntValue(i);
                        if (builder.length() > 0) {
                            builder.append(",");
                        }
                        builder.append(id);
                        prohibitedUserIdList.add(String.valueOf(id));
                    }
                    conversation.setProhibitedUserIds(builder.toString());
                    // Persisted before initData so the database and the screen agree on the same
                    // string.
                    ChatDatabase.getInstance(context).updateProhibitedUserIds(conversation);
                    initData();
                    // Only removals show a confirmation toast; additions just redraw.
                    if (!isAdd) {
                        WBSysUtils.toast(ConversationBannedPostActivity.this,
                                getString(R.string.mx_conversation_prohibited_delete_success), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Leaves conversation null when there is no intent or no current user, which onCreate treats
     * as a reason to finish. A missing id extra is passed to the lookup as -1.
     */
    private void loadConversation() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        int cid = intent.getIntExtra("conversation_id", -1);
        MXCurrentUser user = MXAPI.getInstance(this).currentUser();
        if (user == null) {
            return;
        }
        conversation = ChatDatabase.getInstance(this).getConversation(cid, user.getId());
        if (conversation != null) {
            // An empty or null id string adds nothing, so the list stays empty instead of holding
            // one blank id.
            if (!TextUtils.isEmpty(conversation.getProhibitedUserIds())) {
                String[] ids = conversation.getProhibitedUserIds().split(",");
                for (String id : ids) {
                    prohibitedUserIdList.add(id);
                }
            }
        }
    }

    /**
     * When the whole conversation is prohibited, the per-member section is hidden. Otherwise each
     * stored id is resolved through MXPersonCacheHolder, and ids not found in the cache are
     * dropped, so fewer rows can show than ids are stored.
     */
    private void initData() {
        if (conversation == null) {
            return;
        }
        if (conversation.isProhibited()) {
            staffLayout.setVisibility(View.GONE);
        } else {
            staffLayout.setVisibility(View.VISIBLE);
            String ids = conversation.getProhibitedUserIds();
            List<ContactPeople> list = new ArrayList<>();
            if (!TextUtils.isEmpty(ids)) {
                String[] personIds = ids.split(",");
                for (int i = 0; i < personIds.length; i++) {
                    CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(this, personIds[i]);
                    if (person != null) {
                        ContactPeople contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                        contactPeople.setPerson_id(person.getPersonID());
                        contactPeople.setPerson_name(person.getName());
                        contactPeople.setLogin_name(person.getLogin_name());
                        contactPeople.setAvatar_url(person.getAvatarUrlForDB());
                        list.add(contactPeople);
                    }
                }
            }
            // The delete entry is hidden when no member rows can be shown.
            deleteView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            adapter.setNewData(list);
        }
    }

    private void initView() {
        backButton = findViewById(R.id.title_left_button);
        titleView = findViewById(R.id.title_name);

        backButton.setOnClickListener(v -> finish());
        titleView.setText(R.string.mx_conversation_banned_post_title);

        bannedSwitch = findViewById(R.id.allBannedSwitch);
        staffLayout = findViewById(R.id.llStaff);
        deleteView = findViewById(R.id.tvDelete);

        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MXBannedPostPeopleAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);

        // Set before the listener is attached, so showing the stored state sends no request.
        bannedSwitch.setChecked(conversation.isProhibited());
        bannedSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MXThemeSwitch mxThemeSwitch, boolean checked) {
                // Stops re-entry when the switch matches stored state. Both reverts below first
                // restore the conversation's flag and then set the switch to it, so if setChecked
                // fires the listener it returns here without another request.
                if (checked == conversation.isProhibited()) {
                    return;
                }
                // Offline, the toggle is refused and the switch snaps back to the stored flag.
                if (!WBSysUtils.isNetworkConnected(ConversationBannedPostActivity.this)) {
                    WBSysUtils.toast(ConversationBannedPostActivity.this, R.string.mx_error_no_network,
                            Toast.LENGTH_SHORT);
                    bannedSwitch.setChecked(conversation.isProhibited());
                    return;
                }
                // The flag, database row and dirty mark change before the request. The failure
                // callback undoes all three and the switch, then redraws.
                conversation.setProhibited(checked);
                ChatDatabase.getInstance(ConversationBannedPostActivity.this).updateProhibited(conversation);
                ChatSettings.getInstance().markDirty();
                ConversationService service = new ConversationService();
                service.setConversationProhibited(checked, conversation.getConversation_id(),
                        new WBViewCallBack(ConversationBannedPostActivity.this) {
                            @Override
                            public void failure(@Nullable MXError error) {
                                super.failure(error);
                                conversation.setProhibited(!checked);
                                ChatDatabase.getInstance(ConversationBannedPostActivity.this).updateProhibited(conversation);
                                ChatSettings.getInstance().markDirty();
                                bannedSwitch.setChecked(!checked);
                                initData();
                            }
                        });
                // Redraws right away so the member section follows the new flag without waiting
                // for the server.
                initData();
            }
        });
        findViewById(R.id.tvAdd).setOnClickListener(this);
        findViewById(R.id.tvDelete).setOnClickListener(this);
    }

    /**
     * Add builds a list of ids that the picker receives under contact_vip_data_id: prohibited
     * users, then admins, then the creator. For example, prohibited ["3"], admins "8,9" and
     * creator 1 give ["3","8","9","1"], with no duplicate removal.
     */
    @Override public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tvAdd) {
            Intent intent = new Intent(this, ConversationAtPersonActivity.class);
            intent.putExtra("conversation_at_conversation", conversation);
            intent.putExtra("contact_peoples_title", getString(R.string.mx_conversation_prohibited_choose_users));
            intent.putExtra("choice_mode_multiple", true);
            intent.putExtra("select_conversation_admins", false);
            String adminIds = conversation.getAdmin_user_ids();
            ArrayList<String> adminList = new ArrayList<>();
            if (!TextUtils.isEmpty(adminIds)) {
                adminList.addAll(Arrays.asList(adminIds.split(",")));
            }
            ArrayList<String> disableIds = new ArrayList<>();
            disableIds.addAll(prohibitedUserIdList);
            disableIds.addAll(adminList);
            // 添加群主禁用权限
            disableIds.add(String.valueOf(conversation.getCreator_id()));
            intent.putStringArrayListExtra("contact_vip_data_id", disableIds);
            startActivityForResult(intent, requestCodeAdd);
        } else if (viewId == R.id.tvDelete) {
            // Checks the conversation's stored string; when it is empty, a toast is shown and no
            // picker opens.
            if (TextUtils.isEmpty(conversation.getProhibitedUserIds())) {
                WBSysUtils.toast(this, getString(R.string.mx_conversation_prohibited_people_is_empty),
                        Toast.LENGTH_SHORT);
                return;
            }
            Intent intent = new Intent(this, ConversationAtPersonActivity.class);
            intent.putExtra("conversation_at_conversation", conversation);
            intent.putExtra("contact_peoples_title", getString(R.string.mx_conversation_prohibited_delete_users));
            intent.putExtra("choice_mode_multiple", true);
            // The delete picker gets a mode flag instead of a list of ids.
            intent.putExtra("conversation_delete_prohibited_users", true);
            startActivityForResult(intent, requestCodeDelete);
        }
    }
}
