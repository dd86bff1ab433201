/*
 * Shows a full-page list of ConversationOCUOwner search results and opens the matching screen when
 * one is tapped. bindResults keeps only results for its own template type and takes the owner out
 * of each ConversationItem2 card. It stores each owner's subscribed flag in subscribedMap, sorts
 * the owners so names starting with the keyword come first, and refreshes the adapter. The click
 * listener reads the same owners list by row position and the same subscribedMap, so bindResults
 * rebuilds both before notifying the adapter.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.search.bean.SearchTypeBean;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.NoDataView;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CardInfo;
import unnamed.ChatDatabase;
import unnamed.ContactAdapter3;
import unnamed.ConversationItem2;
import unnamed.ConversationService;

public class AllOcuSearchListResultView extends BaseSearchResultView {

    private ListView listView;
    private NoDataView noDataView;
    private ContactAdapter3 adapter;
    /**
     * Rows in display order; the click listener indexes it by list position, and it is only
     * cleared and refilled in place, never reassigned.
     */
    private List<ConversationOCUOwner> owners = new ArrayList<>();
    private String keyword;
    /**
     * Subscribed flag per public_person_id, taken from each card in bindResults; a missing key
     * makes a click fall back to the chat database.
     */
    private Map<Integer, Boolean> subscribedMap = new HashMap<>();
    private ProgressBar loadingView;

    private boolean ocuMode = true;

    public AllOcuSearchListResultView(@NonNull Context context, SearchTypeBean searchType) {
        super(context, searchType);

        View layout = View.inflate(context, R.layout.mx_ocu_search_list_result_view, null);
        listView = (ListView) layout.findViewById(R.id.mx_ocu_result_view);
        noDataView = (NoDataView) layout.findViewById(R.id.no_data_layout);
        loadingView = (ProgressBar) layout.findViewById(R.id.mx_loading_view);

        // keyword is still null at this point; bindResults later passes the real keyword through
        // setKeyword before any rows exist.
        adapter = new ContactAdapter3(getContext(), owners, keyword);
        listView.setAdapter(adapter);

        setListener();

        addView(layout);
    }

    /**
     * ソートして条件一致するものを上に
     *
     * @param owners 並べ替えるリスト
     */
    private void sortOwners(List<ConversationOCUOwner> owners) {

        // Names starting with keyword go to the first list and the rest to the second, keeping
        // their relative order, and each list is then sorted with case-sensitive String.compareTo.
        // For keyword "ab" and names xab, abz, aba the result is aba, abz, xab. keyword and every
        // person name must be non-null, or startsWith throws.
        List<ConversationOCUOwner> conditionMatch = new ArrayList<>();
        List<ConversationOCUOwner> noConditionMatch = new ArrayList<>();

        for (ConversationOCUOwner owner : owners) {
            if (owner.getPerson_name().startsWith(keyword)) {
                conditionMatch.add(owner);
            } else {
                noConditionMatch.add(owner);
            }
        }

        Collections.sort(conditionMatch, new Comparator<ConversationOCUOwner>() {
            @Override
            public int compare(ConversationOCUOwner o1, ConversationOCUOwner o2) {
                return o1.getPerson_name().compareTo(o2.getPerson_name());
            }
        });

        Collections.sort(noConditionMatch, new Comparator<ConversationOCUOwner>() {
            @Override
            public int compare(ConversationOCUOwner o1, ConversationOCUOwner o2) {
                return o1.getPerson_name().compareTo(o2.getPerson_name());
            }
        });

        // The caller passes the owners field itself, so the list is cleared only after both
        // partitions hold its elements.
        owners.clear();

        owners.addAll(conditionMatch);
        owners.addAll(noConditionMatch);

    }

    private void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into owners, which relies on the adapter showing rows in
                // the order sortOwners left them.
                ConversationOCUOwner item = owners.get(position);

                if (item == null) {
                    return;
                }

                // The current identity id is needed for the conversation lookup, so without a
                // signed-in identity the tap is ignored.
                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                    return;
                }
                boolean subscribed;
                // The flag delivered with the search result is used first; only when bindResults
                // stored none for this id does an existing local conversation count as subscribed.
                Boolean cacheSubscribed = subscribedMap.get(item.getPublic_person_id());
                if (cacheSubscribed == null) {
                    subscribed = ChatDatabase.getInstance(getContext()).queryConversationByGraph(item.getPublic_person_id(), currentUser.getCurrentIdentity()
                            .getId(), null, false) != null;
                } else {
                    subscribed = cacheSubscribed.booleanValue();
                }

                if (subscribed) {
                    Conversation conversation = ChatDatabase.getInstance(getContext()).queryConversationByGraph(item.getPublic_person_id(), currentUser.getCurrentIdentity().getId(), null, false);
                    Intent intent = new Intent(getContext(), ConversationActivity.class);
                    if (conversation != null) {
                        intent.putExtra("conversation_object", conversation);
                        WBSysUtils.handleUnreadMessage(getContext(), conversation, intent);
                        getContext().startActivity(intent);
                    } else {
                        // No local conversation: it is fetched from the service while
                        // WBViewCallBack shows the in-progress dialog, and the activity starts
                        // only if success delivers a non-null conversation, marked with draft
                        // "true" first.
                        ConversationService conversationService = new ConversationService();
                        conversationService.queryConversationByOcu(item.getPublic_person_id(), new WBViewCallBack(getContext(), true, getContext().getResources().getString(R.string.mx_warning_dialog_title), getContext().getResources()
                                .getString(
                                        R.string.mx_warning_dialog_in_progress)) {
                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override
                            public void success(Object object) {
                                Conversation conversation = (Conversation) object;
                                if (conversation != null) {
                                    conversation.setDraft("true");
                                    intent.putExtra("conversation_object", conversation);
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                    }
                } else {
                    // Unsubscribed owners open the public contact detail page, given the owner's
                    // id as person_id.
                    Intent intent = new Intent(getContext(), ContactDetailPublicActivity.class);
                    intent.putExtra("person_id", item.getPublic_person_id());
                    getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void bindResults(String keyword, String templateType, List<CardInfo> objects) {
        // Each result view acts only on results whose template type matches its own search type.
        if (!TextUtils.equals(searchType.getTemplateType(), templateType)) {
            return;
        }

        this.keyword = keyword;
        if (TextUtils.equals("ocu", templateType)) {
            ocuMode = true;
        } else {
            ocuMode = false;
        }

        adapter.setKeyword(keyword);
        // Both are cleared before the empty check, so an empty result also drops the previous rows
        // and flags.
        owners.clear();
        subscribedMap.clear();

        if (objects == null || objects.size() == 0) {
            showEmptyState(true);
            adapter.setCheckedStates(subscribedMap);
            return;
        }

        for (CardInfo info : objects) {
            if (info == null) {
                continue;
            }

            // Only ConversationItem2 cards with an owner become rows; for a repeated
            // public_person_id both rows are kept and the later flag wins in subscribedMap.
            if (info instanceof ConversationItem2) {
                ConversationItem2 item = (ConversationItem2) info;
                ConversationOCUOwner owner = item.getOwner();
                if (owner != null) {
                    owners.add(owner);
                    subscribedMap.put(owner.getPublic_person_id(), item.isFlag());
                }
            }
        }

        adapter.setCheckedStates(subscribedMap);

        // Non-empty input can still yield no rows when no card is a ConversationItem2 with an
        // owner.
        if (owners == null || owners.isEmpty()) {
            showEmptyState(true);
            return;
        }

        noDataView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // Sorting after subscribedMap is filled does not disturb it, because the map is keyed by
        // id rather than position.
        sortOwners(owners);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyState(boolean isEmpty) {
        // The list and spinner are hidden in either case; isEmpty only decides whether the no-data
        // view shows.
        noDataView.setVisibility(isEmpty ? VISIBLE : GONE);
        listView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
    }
}
