/*
 * Shows search results for official-account owners in a list, with an empty view and a loading
 * spinner. The constructor inflates the layout and builds an adapter over the owners list.
 * bindResults accepts only results for this view's template type: it refills owners in place,
 * sorts them so that names starting with the keyword come first, and notifies the adapter. Tapping
 * a row in "subOcu" mode opens the owner's conversation, taken from the local database or fetched
 * from the server. In any other mode it opens the public contact detail page.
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
import java.util.List;

import unnamed.ConversationService;
import unnamed.ChatDatabase;
import unnamed.OcuOwnerItem;
import unnamed.OcuOwnerAdapter;
import unnamed.CardInfo;

public class OcuSearchListResultView extends BaseSearchResultView {

    private ListView resultList;
    private NoDataView noDataView;
    private ProgressBar loadingView;
    /**
     * Mutated in place and never reassigned, so the reference handed to the adapter stays the
     * current list.
     */
    private List<ConversationOCUOwner> owners = new ArrayList<>();
    private OcuOwnerAdapter adapter;
    private String keyword;
    /**
     * Reset on every accepted bindResults call: it is true only for the "subOcu" type.
     */
    private boolean subOcuMode = true;

    public OcuSearchListResultView(@NonNull Context context, SearchTypeBean searchTypeBean) {
        super(context, searchTypeBean);

        View inflate = View.inflate(context, R.layout.mx_ocu_search_list_result_view, null);
        resultList = (ListView) inflate.findViewById(R.id.mx_ocu_result_view);
        noDataView = (NoDataView) inflate.findViewById(R.id.no_data_layout);
        loadingView = (ProgressBar) inflate.findViewById(R.id.mx_loading_view);

        // keyword is still null here; the real keyword reaches the adapter through setKeyword in
        // bindResults.
        adapter = new OcuOwnerAdapter(getContext(), owners, keyword);
        resultList.setAdapter(adapter);


        setListener();

        addView(inflate);
    }

    @Override
    public void bindResults(String key, String type, List<CardInfo> searchResults) {
        // Results for any other template type are dropped without touching keyword, mode or the
        // list.
        if (!TextUtils.equals(searchType.getTemplateType(), type)) {
            return;
        }
        keyword = key;
        if (TextUtils.equals("subOcu", type)) {
            subOcuMode = true;
        } else {
            subOcuMode = false;
        }
        adapter.setKeyword(keyword);
        owners.clear();
        if (searchResults == null || searchResults.size() == 0) {
            showEmptyState(true);
            return;
        }
        for (CardInfo searchResult : searchResults) {
            // Null items and non-owner items are skipped, so a batch with no owner items ends in
            // the empty state.
            if (searchResult != null && searchResult instanceof OcuOwnerItem) {
                ConversationOCUOwner owner = ((OcuOwnerItem) searchResult).getOwner();
                owners.add(owner);
            }
        }

        if (this.owners == null || this.owners.isEmpty()) {
            showEmptyState(true);
        } else {
            noDataView.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            loadingView.setVisibility(GONE);

            sortOwners(owners);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Splits owners into those whose name starts with the keyword and the rest, sorts each group
     * with String.compareTo (case-sensitive, by char code), and puts the first group ahead. With
     * keyword "Li", ["Zhang Li", "Li Wei", "Alan", "Li An"] becomes ["Li An", "Li Wei", "Alan",
     * "Zhang Li"]. Owner names and the keyword must be non-null.
     */
    private void sortOwners(List<ConversationOCUOwner> owners) {
        List<ConversationOCUOwner> ownerStartWithKeyword = new ArrayList<>();
        List<ConversationOCUOwner> ownerNotStartWithKeyword = new ArrayList<>();
        for (ConversationOCUOwner owner : owners) {
            if (owner.getPerson_name().startsWith(keyword)) {
                ownerStartWithKeyword.add(owner);
            } else {
                ownerNotStartWithKeyword.add(owner);
            }
        }
        Collections.sort(ownerStartWithKeyword, new Comparator<ConversationOCUOwner>() {
            @Override
            public int compare(ConversationOCUOwner o1, ConversationOCUOwner o2) {
                return o1.getPerson_name().compareTo(o2.getPerson_name());
            }
        });
        Collections.sort(ownerNotStartWithKeyword, new Comparator<ConversationOCUOwner>() {
            @Override
            public int compare(ConversationOCUOwner o1, ConversationOCUOwner o2) {
                return o1.getPerson_name().compareTo(o2.getPerson_name());
            }
        });
        owners.clear();
        owners.addAll(ownerStartWithKeyword);
        owners.addAll(ownerNotStartWithKeyword);
    }

    @Override
    public void showEmptyState(boolean isEmpty) {
        // The list and spinner are always hidden, so showEmptyState(false) leaves all three views
        // gone.
        noDataView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        resultList.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);


    }

    private void setListener() {
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes list rows map one-to-one onto owners in their sorted order.
                ConversationOCUOwner owner = owners.get(position);
                if (owner == null)
                    return;

                // The tap is ignored when there is no current user or identity.
                UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                if (userAccount == null || userAccount.getCurrentIdentity() == null)
                    return;

                if (subOcuMode) {
                    // Looks up a local conversation by the owner's public person id and the
                    // current identity id.
                    Conversation conversation = ChatDatabase.getInstance(getContext()).queryConversationByGraph(owner.getPublic_person_id(), userAccount.getCurrentIdentity().getId(),
                            null, false);

                    final Intent intent = new Intent(getContext(), ConversationActivity.class);

                    if (conversation != null) {
                        intent.putExtra("conversation_object", conversation);
                        WBSysUtils.handleUnreadMessage(getContext(), conversation, intent);

                        getContext().startActivity(intent);
                    } else {
                        // With no local conversation, the conversation is fetched from the server.
                        // On success it is marked as a draft before the shared intent is started;
                        // a null result opens nothing.
                        new ConversationService().queryConversationByOcu(owner.getPublic_person_id(), new WBViewCallBack(getContext(), true, getContext().getResources()
                                .getString(R.string.mx_warning_dialog_title), getContext().getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                            @Override
                            public void failure(MXError error) {
                                // Failure handling is left entirely to the base callback.
                                super.failure(error);
                            }

                            @Override
                            public void success(Object o) {
                                Conversation conversation = (Conversation) o;
                                if (conversation != null) {
                                    conversation.setDraft("true");
                                    intent.putExtra("conversation_object", conversation);
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                    }
                } else {
                    // Outside "subOcu" mode, the owner's public person id is passed to the contact
                    // detail page under "person_id".
                    final Intent intent = new Intent(getContext(), ContactDetailPublicActivity.class);
                    intent.putExtra("person_id", owner.getPublic_person_id());
                    getContext().startActivity(intent);
                }

            }
        });
    }
}
