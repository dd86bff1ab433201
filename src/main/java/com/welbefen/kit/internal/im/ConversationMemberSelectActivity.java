/*
 * Shows the members of one conversation and lets the user pick one or several of them, then
 * reports the choice as a JSON string. onCreate reads the intent settings, builds the views, loads
 * the conversation from ChatDatabase, turns its member ids into ContactPeople through the person
 * cache and then restores any preset picks. The selection lives in the public static
 * selectedPersonIds list, which outlives any one activity and is only cleared when this screen
 * finishes by submitting or cancelling. Each pick is mirrored as an avatar chip in a horizontal
 * strip and reflected in the OK button count and the footer's visibility. A result goes out twice:
 * to the contact manager's callback with callbackIndex, and through setResult with the same JSON.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.adapter.ConversationMemberSelectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ChatDatabase;
import unnamed.ImageUtil;

public class ConversationMemberSelectActivity extends BaseActivity {

    /**
     * Person ids stored as strings, in the order they were picked; it persists across activity
     * instances, so leftover ids from an earlier screen are picked up by restorePreselected.
     */
    public static List<String> selectedPersonIds = new ArrayList<String>();


    private ImageButton leftButton;
    private TextView titleView;
    private LinearLayout searchViewParent;
    private RecyclerView contactList;
    private ImageView noDataView;
    private View waterView;
    private ConversationMemberSelectAdapter adapter;
    private List<ContactPeople> people = new ArrayList<ContactPeople>();
    private Conversation conversation;
    /**
     * Id of the logged-in user's current identity; used both to filter self out of the list and as
     * a key when reading the conversation.
     */
    private int currentPersonId;

    /**
     * Holds -999 when the intent has no "conversation_id", which makes onCreate stop early.
     */
    private int conversationId;


    private boolean canRemoveSelected = false;
    private boolean multiChoose = true;
    private boolean allowSelectSelf = true;
    private ArrayList<String> initialUserIds; // 传入的已选ID
    private String callbackIndex;
    /**
     * Only enforced when greater than zero; the default of -1 means no limit.
     */
    private int selectMostCount; //最多可选中人数

    /**
     * When true, the footer and its OK button stay visible with nothing picked, so an empty result
     * can be submitted.
     */
    private boolean allowSelectNoPerson = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        handleIntentData();
        // Returns before any view or adapter is built here, so nothing below may run without a
        // valid conversation id.
        if (conversationId == -999) {
            return;
        }

        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {

            return;
        }
        currentPersonId = currentUser.getCurrentIdentity().getId();
        // initView must run before initData because initData notifies the adapter created there,
        // and restorePreselected must run last because findPersonById searches the list that
        // initData fills.
        initView();
        initData();

        // 恢复预设选择
        restorePreselected();
    }

    private LinearLayout footerLayout;
    private Button okButton;
    private LinearLayout selectedContainer;
    private HorizontalScrollView selectedScroll;
    /**
     * Avatar load options for the selected-person chips, showing the default avatar while loading
     * and on error.
     */
    private RequestOptions avatarOptions = new RequestOptions()
            .skipMemoryCache(false)
            .error(R.drawable.mx_default_icon_avatar)
            .placeholder(R.drawable.mx_default_icon_avatar);

    /**
     * Splits the comma-separated member ids and copies each cached person into a ContactPeople.
     * Ids with no cache entry are skipped, as is the current user when allowSelectSelf is false
     * and anyone with role code 5. Example: ids "12,34,56", current user 34, allowSelectSelf false
     * gives 12 and 56.
     */
    private List<ContactPeople> buildPeopleList(Conversation conv) {
        List<ContactPeople> list = new ArrayList<ContactPeople>();
        String userIds = conv.getInterlocutor_user_ids();
        // A conversation with no member ids yields an empty list rather than one entry for the
        // empty string.
        if (userIds == null || "".equals(userIds)) {
            return list;
        }
        String[] ids = userIds.split(",");
        for (String s : ids) {
            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, s);
            if (cachePerson != null) {
                ContactPeople p = new ContactPeople(IContact.ContactType.PEOPLE);
                p.setPerson_id(cachePerson.getPersonID());
                p.setPerson_name(cachePerson.getName());
                p.setLogin_name(cachePerson.getLogin_name());
                p.setAvatar_url(cachePerson.getAvatarUrlForDB());
                p.setPinyin(cachePerson.getPinyin());
                p.setShort_pinyin(cachePerson.getShort_pinyin());
                p.setRole_code(cachePerson.getRole_code());
                if (p.getPerson_id() != currentPersonId || allowSelectSelf) {
                    if (p.getRole_code() != 5) {
                        list.add(p);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Opens the search screen with the same settings and request code 1001, which onActivityResult
     * matches. Only the original preset ids travel as an extra; the current picks are not in the
     * intent.
     */
    private void openSearch(View view) {
        Intent intent = new Intent(this, ConversationMemberSelectSearchActivity.class);
        intent.putExtra("conversation", conversation);
        intent.putExtra("can_remove_selected_users", canRemoveSelected);
        intent.putExtra("multi_choose", multiChoose);
        intent.putExtra("allow_select_self", allowSelectSelf);
        intent.putStringArrayListExtra("selected_user_ids", initialUserIds);
        intent.putExtra("select_person_most_count", selectMostCount);
        startActivityForResult(intent, 1001);
    }

    /**
     * In single mode a tap ends the screen at once with one JSON object; in multi mode it toggles
     * the person and is subject to the count limit.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ContactPeople m = people.get(position);
        if (m == null) {
            return;
        }
        if (!multiChoose) {
            // 单选：返回后结束
            JSONObject object = new JSONObject();
            try {
                object.put("id", m.getPerson_id());
                object.put("name", m.getPerson_name());
                object.put("login_name", m.getLogin_name());
                object.put("avatar_url", m.getAvatar_url());
                object.put("dept_id", m.getDept_id());
                object.put("dept_code", m.getDept_code());
                object.put("dept_name", m.getDept_name());
                object.put("type", "user");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The callback carries false for multi-choice and the JSON object, while the returned
            // intent carries the same string under "choose_result".
            MXUIEngine.getInstance().getContactManager().onConversationMemberSelectResult(this.callbackIndex, false, object.toString());
            Intent intent = new Intent();
            intent.putExtra("multi_choose", false);
            intent.putExtra("choose_result", object.toString());
            setResult(RESULT_OK, intent);
            // Cleared so the next opening of the screen does not start with this pick.
            selectedPersonIds.clear();
            finish();
        } else {
            togglePersonSelection(m, true);
        }

    }


    /**
     * Ends a single choice made on the search screen with the same payload and both result
     * channels as a tap in single mode; a null model leaves the screen open.
     */
    private void finishSingleSelect(ContactPeople model) {
        if (model == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("id", model.getPerson_id());
            object.put("name", model.getPerson_name());
            object.put("login_name", model.getLogin_name());
            object.put("avatar_url", model.getAvatar_url());
            object.put("dept_id", model.getDept_id());
            object.put("dept_code", model.getDept_code());
            object.put("dept_name", model.getDept_name());
            object.put("type", "user");
        } catch (Exception e) {
            e.printStackTrace();
        }
        MXUIEngine.getInstance().getContactManager().onConversationMemberSelectResult(this.callbackIndex, false, object.toString());
        Intent intent = new Intent();
        intent.putExtra("multi_choose", false);
        intent.putExtra("choose_result", object.toString());
        setResult(RESULT_OK, intent);
        selectedPersonIds.clear();
        finish();
    }

    /**
     * Chip view for each selected person, keyed by the string form of the person id, so each
     * person has at most one chip.
     */
    private Map<String, View> selectedViews = new HashMap<String, View>();

    /**
     * Adds or removes the chip for one person and then schedules a scroll of the strip.
     */
    private void updateSelectedView(ContactPeople model, boolean add) {
        if (add) {
            View v = LayoutInflater.from(this).inflate(R.layout.mx_contact_list_selected_item, null);
            ImageView avatarImage = (ImageView) v.findViewById(R.id.seleced_avatar);
            TextView name = (TextView) v.findViewById(R.id.seleced_name);
            v.setTag(model);
            // The view is inflated before this check, so when a chip already exists it is dropped
            // and the method returns without scrolling.
            if (selectedViews.keySet().contains(String.valueOf(model.getPerson_id()))) {
                return;
            }

            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(model.getAvatar_url()), avatarImage, avatarOptions);
            name.setText(model.getPerson_name());
            selectedViews.put(String.valueOf(model.getPerson_id()), v);
            selectedContainer.addView(v);
            // Tapping a chip toggles the person without the count check; since the person is
            // selected, this removes them.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactPeople tag = (ContactPeople) v.getTag();
                    togglePersonSelection(tag, false);
                }
            });
        } else {
            View v = selectedViews.get(String.valueOf(model.getPerson_id()));
            if (v != null) {
                selectedContainer.removeView(v);
                selectedViews.remove(String.valueOf(model.getPerson_id()));
            }
        }

        // 自动滚动到最后一个选择人
        selectedContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectedScroll.smoothScrollTo(selectedScroll.getScrollX() + WindowUtils.dip2px(ConversationMemberSelectActivity.this, 50.0F), 0);
            }
        }, 500);
    }


    private void updateOkButtonText() {
        // Fills the count placeholder with the number of picks, e.g. 3 picks puts 3 into the
        // formatted OK text.
        this.okButton.setText(String.format(this.getResources().getString(R.string.mx_common_ok_number), selectedPersonIds.size()));
    }

    /**
     * Linear search comparing string ids; returns null for ids not in the loaded list, such as
     * people filtered out by buildPeopleList.
     */
    private ContactPeople findPersonById(String id) {
        for (ContactPeople m : people) {
            if (m == null) continue;
            if (TextUtils.equals(String.valueOf(m.getPerson_id()), id)) return m;
        }
        return null;
    }

    /**
     * The footer hides only when nothing is picked and an empty submission is not allowed.
     */
    private void updateFooterVisibility() {
        if (selectedPersonIds.isEmpty()) {
            if (allowSelectNoPerson) {
                footerLayout.setVisibility(View.VISIBLE);
            } else {
                footerLayout.setVisibility(View.GONE);
            }

        } else {
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No result is set, so the caller receives Android's default RESULT_CANCELED and the contact
     * manager is not called; returning true tells onKeyDown the back key was handled.
     */
    private boolean cancelAndFinish() {
        finish();
        selectedPersonIds.clear();
        return true;
    }

    /**
     * Builds one JSON object per picked id in pick order; ids not found in the loaded people are
     * silently left out of the array.
     */
    private void finishWithMultiResult() {
        // 最终结果按”选择了该人”判断，而不区分之前是否已选
        JSONArray array = new JSONArray();
        for (String id : selectedPersonIds) {
            if (id == null) continue;
            ContactPeople cp = findPersonById(id);
            if (cp == null) continue;
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", cp.getPerson_id());
                obj.put("name", cp.getPerson_name());
                obj.put("login_name", cp.getLogin_name());
                obj.put("avatar_url", cp.getAvatar_url());
                obj.put("dept_id", cp.getDept_id());
                obj.put("dept_code", cp.getDept_code());
                obj.put("dept_name", cp.getDept_name());
                obj.put("type", "user");
                array.put(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MXUIEngine.getInstance().getContactManager().onConversationMemberSelectResult(this.callbackIndex, true, array.toString());
        Intent intent = new Intent();
        intent.putExtra("multi_choose", true);
        intent.putExtra("choose_result", array.toString());
        // Echoes the caller's callbackIndex straight from the launching intent.
        intent.putExtra("callbackIndex", getIntent().getStringExtra("callbackIndex"));
        setResult(RESULT_OK, intent);
        selectedPersonIds.clear();
        finish();
    }

    /**
     * Checks the shared static list by the string form of the id, so it answers for whatever
     * selection is current.
     */
    public static boolean isPersonSelected(int id) {
        return selectedPersonIds.contains(String.valueOf(id));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like the title bar's left button: it cancels and clears the selection.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return cancelAndFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // Result code 2001 is the search screen's "selection changed" signal; in single mode
            // it is ignored.
            if (resultCode == 2001) {
                if (multiChoose) {
                    // 搜索页中选择发生变化，刷新底部已选数量和提交按钮
                    selectedViews.clear();
                    selectedContainer.removeAllViews();
                    for (String id : selectedPersonIds) {
                        ContactPeople cp = findPersonById(id);
                        if (cp != null) updateSelectedView(cp, true);
                    }
                    updateOkButtonText();
                    updateFooterVisibility();
                    adapter.notifyDataSetChanged();
                }
            } else if (resultCode == RESULT_OK) {
                if (!multiChoose) {
                    if (data == null) return;
                    // The search screen hands back the chosen person as a serialized ContactPeople
                    // under "single_result".
                    ContactPeople cp = (ContactPeople) data.getSerializableExtra("single_result");
                    finishSingleSelect(cp);
                } else {
                    // An OK result from the search screen in multi mode submits the current picks
                    // immediately.
                    finishWithMultiResult();
                }

            }
        }
    }


    /**
     * Only runs when canRemoveSelected is true; otherwise the passed-in ids are only shown as
     * disabled by the adapter. isNeedConfirm is false, so preselected people bypass the count
     * limit. Ids already in selectedPersonIds keep their selection and get their chips back.
     */
    private void restorePreselected() {
        if (!canRemoveSelected) {
            return;
        }
        // First re-creates chips for ids still held in the static list from before, without
        // touching the list itself.
        for (String id : selectedPersonIds) {
            ContactPeople cp = findPersonById(id);
            if (cp != null) updateSelectedView(cp, true);
        }
        if (!selectedPersonIds.isEmpty()) {
            updateOkButtonText();
            updateFooterVisibility();
        }
        if (initialUserIds == null) {
            return;
        }

        // Then adds each preset id that is loaded and not yet picked; passing false skips the
        // count limit, so e.g. 5 preset ids with a limit of 3 still leaves all 5 picked.
        for (String id : initialUserIds) {
            ContactPeople cp = findPersonById(id);
            if (cp != null && !selectedPersonIds.contains(id)) {
                togglePersonSelection(cp, false);
            }
        }
    }

    /**
     * Flips one person's pick state and refreshes the chips, OK count, footer and list. When
     * isNeedConfirm is true and the limit is reached, a new pick is refused with a toast; removals
     * are never limited.
     */
    private void togglePersonSelection(ContactPeople model, boolean isNeedConfirm) {
        int personId = model.getPerson_id();
        // canRemoveSelected 为 false 时，传入的已选中人员不可切换
        if (!canRemoveSelected && initialUserIds != null && initialUserIds.contains(String.valueOf(personId))) {
            return;
        }

        if (selectedPersonIds.contains(String.valueOf(personId))) {
            selectedPersonIds.remove(String.valueOf(personId));
            updateSelectedView(model, false);
        } else {
            // Example: limit 3 with 3 already picked shows the toast and adds nothing, while a 4th
            // pick via restorePreselected passes because isNeedConfirm is false.
            if (selectMostCount > 0 && isNeedConfirm && selectedPersonIds.size() >= selectMostCount) {
                WBSysUtils.toast(this, getString(R.string.mx_contact_most_limit_count_tip, selectMostCount), Toast.LENGTH_SHORT);
                return;
            }
            selectedPersonIds.add(String.valueOf(personId));
            updateSelectedView(model, true);
        }
        updateOkButtonText();
        updateFooterVisibility();
        // The whole list is redrawn so the adapter can refresh every row's check state.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads all screen settings from the intent with their defaults: multi-choice on, self
     * allowed, removal of presets off, no limit, empty submission off.
     */
    private void handleIntentData() {

        conversationId = getIntent().getIntExtra("conversation_id", -999);

        canRemoveSelected = getIntent().getBooleanExtra("can_remove_selected_users", false);
        multiChoose = getIntent().getBooleanExtra("multi_choose", true);
        allowSelectSelf = getIntent().getBooleanExtra("allow_select_self", true);
        initialUserIds = getIntent().getStringArrayListExtra("selected_user_ids");
        callbackIndex = getIntent().getStringExtra("callbackIndex");
        selectMostCount = getIntent().getIntExtra("select_person_most_count", -1);
        allowSelectNoPerson = getIntent().getBooleanExtra("allow_select_no_person", false);


    }

    /**
     * Replaces the contents of the list the adapter already holds rather than the list object, so
     * the adapter sees the new rows after notify.
     */
    private void initData() {
        ChatDatabase db = ChatDatabase.getInstance(this);
        conversation = db.getConversation(conversationId, currentPersonId);
        List<ContactPeople> list = buildPeopleList(conversation);
        this.people.clear();
        this.people.addAll(list);
        this.adapter.notifyDataSetChanged();
    }

    private void initView() {
        setContentView(R.layout.mx_conversation_member_select_layout);
        this.titleView = (TextView) findViewById(R.id.title_name);
        this.titleView.setText(R.string.mx_conversation_select_member_header_title);
        this.leftButton = (ImageButton) findViewById(R.id.title_left_button);
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndFinish();
            }
        });
        this.searchViewParent = (LinearLayout) findViewById(R.id.people_search_view_parent);
        this.contactList = (RecyclerView) findViewById(R.id.contact_list);
        this.noDataView = (ImageView) findViewById(R.id.nodata);
        this.waterView = findViewById(R.id.mx_conversation_water);


        this.footerLayout = (LinearLayout) this.findViewById(R.id.mx_multi_choose_footer);
        this.okButton = (Button) this.findViewById(R.id.btn_ok);
        this.selectedContainer = (LinearLayout) this.findViewById(R.id.selected_person_container);
        this.selectedScroll = (HorizontalScrollView) this.findViewById(R.id.selectd_scroll);

        // With empty submission allowed the footer starts visible and reads a count of 0 before
        // any pick.
        if (allowSelectNoPerson) {
            footerLayout.setVisibility(View.VISIBLE);
            this.okButton.setText(String.format(this.getResources().getString(R.string.mx_common_ok_number), 0));
        }

        this.contactList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares the people list instance, which initData fills later.
        adapter = new ConversationMemberSelectAdapter(people);
        adapter.setCheckable(multiChoose);
        // Preset ids are handed to the adapter as disabled, and canRemoveSelected is passed as its
        // selected-only setting.
        adapter.setDisabledIds(initialUserIds);
        adapter.setSelectedOnly(canRemoveSelected);
        this.contactList.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        // The OK button always submits through the multi-choice result path.
        okButton.setOnClickListener((v) -> {
            finishWithMultiResult();
        });
        this.searchViewParent.setOnClickListener((view) -> {
            openSearch(view);
        });

    }
}
