/*
 * Shows contact search results as a list and opens the right screen when a row is tapped. The
 * search host calls bindResults with cards for a template type. Matching cards are unwrapped into
 * the contacts list, which the adapter renders with the keyword, while showEmptyState switches to
 * the no-data view. Tapping a person opens a one-to-one chat, using a stored conversation or
 * building a draft one. Tapping a department opens a contact browser that starts at that
 * department, through a configured custom activity if one can be launched, otherwise through the
 * default contact screen.
 */
package com.welbefen.kit.internal.common.search.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.Department;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.search.bean.SearchTypeBean;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.NoDataView;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CardInfo;
import unnamed.ChatDatabase;
import unnamed.CacheEngine;
import unnamed.ContactHolder;
import unnamed.ContactListAdapter2;
import unnamed.ContactRepository;
import unnamed.PreferenceHelper;

public class ContactsSearchListResultView extends BaseSearchResultView {
    private XListView listView;
    private NoDataView noDataView;
    private ProgressBar loadingView;
    private ContactListAdapter2 adapter;
    /**
     * Rows for the list. bindResults clears and refills this same instance in place, and the click
     * listener indexes it by position, so its order must match the rows shown.
     */
    private List<IContact> contacts = new ArrayList<>();
    /**
     * Set only by bindResults when results are non-empty. An empty result leaves the previous
     * keyword in place.
     */
    private String keyword;

    public ContactsSearchListResultView(@NonNull Context context, SearchTypeBean searchType) {
        super(context, searchType);
        View baseView = View.inflate(context, R.layout.mx_contacts_search_list_result_view, null);
        listView = baseView.findViewById(R.id.mx_contact_result_view);
        noDataView = baseView.findViewById(R.id.no_data_layout);
        loadingView = baseView.findViewById(R.id.mx_loading_view);
        // keyword is still null at this point. bindResults passes the real keyword later through
        // setKeyword.
        adapter = new ContactListAdapter2(context, contacts, keyword);
        // Both pull gestures are off. Rows change only when bindResults replaces them.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setAdapter(adapter);
        setListener();
        addView(baseView);
    }

    private void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into contacts, so the list rows must line
                // up one-to-one with this list.
                IContact contact = contacts.get(position);
                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                // Without a signed-in identity there is no conversation owner, so the tap does
                // nothing for either kind of contact.
                if (currentUser == null || currentUser.getCurrentIdentity() == null) return;
                if (contact instanceof ContactPeople) {
                    // When IM is disabled, tapping a person does nothing.
                    if (MXFeatureEngine.getInstance(getContext()).isIMEnable()) {
                        Intent intent = new Intent(getContext(), ConversationActivity.class);
                        ChatDatabase chatDatabase = ChatDatabase.getInstance(ContactsSearchListResultView.this.getContext());
                        ContactPeople contactPeople = (ContactPeople) contact;
                        // Looks up a stored one-to-one conversation between the tapped person's id
                        // and the current identity's id.
                        Conversation conversation = chatDatabase.queryConversationByGraph(contactPeople.getPerson_id(), currentUser.getCurrentIdentity().getId(), null, false);
                        if (conversation != null) {
                            intent.putExtra("conversation_object", conversation);
                            // An existing conversation is handed to handleUnreadMessage together
                            // with the intent before the launch.
                            WBSysUtils.handleUnreadMessage(getContext(), conversation, intent);
                        } else {
                            // When no conversation is stored, the person is cached first and a
                            // local draft conversation is built, so the chat screen still has a
                            // conversation object to open.
                            CacheEngine.getInstance(getContext()).saveContactPerson(contactPeople);
                            Conversation tmpConversation = new Conversation();
                            tmpConversation.setMulti_user("false");
                            tmpConversation.setInterlocutor_user_ids(String.valueOf(contactPeople.getPerson_id()));
                            tmpConversation.setCreator_id(currentUser.getCurrentIdentity().getId());
                            long curTime = System.currentTimeMillis();
                            tmpConversation.setUpdate_at(String.valueOf(curTime));
                            // 尚无会话时，打开草稿会话
                            tmpConversation.setDraft("true");
                            tmpConversation.setTop_at("");
                            tmpConversation.setCurrent_user_id(currentUser.getCurrentIdentity().getId());
                            // No id comes from storage, so the draft's own hashCode() is used as
                            // its conversation id.
                            int id1 = tmpConversation.hashCode();
                            tmpConversation.setConversation_id(id1);
                            intent.putExtra("conversation_object", tmpConversation);
                        }
                        // This flag is set for both stored and draft conversations before the chat
                        // screen starts.
                        intent.putExtra("conversation_back", true);
                        ContactsSearchListResultView.this.getContext().startActivity(intent);
                    }
                } else if (contact instanceof ContactDepartment) {
                    ContactDepartment contactDepartment = (ContactDepartment) contact;
                    String full_name = contactDepartment.getFull_name();
                    String ref_id = contactDepartment.getRef_id();
                    int dept_id = contactDepartment.getDept_id();
                    int level = contactDepartment.getLevel();
                    // Reads a configured activity class name. An empty value makes
                    // startCustomActivity return false.
                    String customActivityPath = PreferenceHelper.getCustomActivityName(ContactsSearchListResultView.this.getContext(), "mx_contact_activity_custom");
                    ContactsParams contactsParams = new ContactsParams.Builder()
                            .setStartDepartment(new Department(dept_id, level, full_name, ref_id))
                            .build(getContext());

                    // Falls back to the built-in contact screen when the custom activity is not
                    // configured, is not an Activity, or fails to start.
                    if (!startCustomActivity(ContactsSearchListResultView.this.getContext(), customActivityPath, contactsParams)) {
                        ContactIntentAdapter.getInstance().startContactActivity(ContactsSearchListResultView.this.getContext(), contactsParams);
                    }
                }
            }
        });
    }

    @Override
    public void bindResults(String keyword, String templateType, List<CardInfo> cards) {
        // Results for any other template type are ignored, and this view stays unchanged.
        if(!TextUtils.equals(templateType, searchType.getTemplateType())) return;
        if (cards == null || cards.isEmpty()) {
            // Null or empty cards show the no-data view. contacts and keyword keep their previous
            // values.
            showEmptyState(true);
        } else {
            this.keyword = keyword;
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            adapter.setKeyword(keyword);
            contacts.clear();
            for (CardInfo card : cards) {
                // Null cards and cards that are not ContactHolder are skipped. As a result,
                // contacts can end up shorter than cards, or even empty while the list stays
                // visible.
                if (card != null && card instanceof ContactHolder) {
                    IContact contact = ((ContactHolder) card).getContact();
                    contacts.add(contact);
                }
            }
            // The adapter is told to redraw only after contacts has been fully rebuilt.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showEmptyState(boolean isError) {
        // When isError is true, the no-data view is shown. When it is false, all three views are
        // hidden and the result area is left blank.
        noDataView.setVisibility(isError ? VISIBLE : GONE);
        listView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
    }

    /**
     * 启动自定义Activity
     */
    public boolean startCustomActivity(Context context, String activityPath, ContactsParams contactsParams) {
        boolean activityStarted = false;
        // A null or empty path returns false before any reflection is attempted.
        if (TextUtils.isEmpty(activityPath)) return false;
        try {
            Class<Activity> activityClz = Activity.class;
            Class clz = Class.forName(activityPath);
            // Only classes assignable to Activity are launched. Any other class leaves
            // activityStarted false.
            if (activityClz.isAssignableFrom(clz)) {
                Intent intent = new Intent(context, clz);
                // The params are passed as a JSON string under the "params" extra, so the custom
                // activity must read that key.
                String json = ContactRepository.getInstance().toJson(contactsParams);
                intent.putExtra("params", json);
                context.startActivity(intent);
                activityStarted = true;
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return activityStarted;
    }

}
