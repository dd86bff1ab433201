/*
 * Searches the current identity's subscribed OCU owners as the user types, and opens a chat with
 * the chosen owner. onCreate binds the views only when a current user with an identity exists.
 * Each text change either shows the default tips or calls search, which asks ChatService for
 * matches and applies them on the main looper if the keyword is still in the input. Clicking a
 * result opens its conversation from the local database, or fetches it through ConversationService
 * when none is stored.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.ChatService;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ConversationService;
import unnamed.OcuOwnerAdapter;

public class MXOcuSearchActivity extends BaseActivity {

	private TextView titleLeftButton = null;
	private EditText searchInput = null;
	private OcuOwnerAdapter ownerAdapter;
	private List<ConversationOCUOwner> owners = new ArrayList<ConversationOCUOwner>();
	private ListView resultListView;
	private LinearLayout noDataLayout;
	private LinearLayout defaultTipsLayout;
	private ProgressBar loadingBar;

	/**
	 * Id of the current identity, read once in onCreate and used both for the search and for the
	 * local conversation lookup.
	 */
	private int identityId;

	/**
	 * Hides the default tips at once, then requests every match with a limit of Integer.MAX_VALUE;
	 * responses for keywords the user has since changed are discarded, so only the newest text
	 * fills the list.
	 */
	private void search(final String text) {
		defaultTipsLayout.setVisibility(View.GONE);
		ChatService.getInstance().searchSubscribedOcu(identityId, text,
				Integer.MAX_VALUE, new WBViewCallBack(this) {
					@Override
					public void success(Object obj) {
						super.success(obj);
						// Unchecked cast: the callback result is taken to be a list of owners.
						final List<ConversationOCUOwner> result = (List<ConversationOCUOwner>) obj;
						// owners is filled and the adapter notified on the main looper, and only
						// for the keyword still in the input.
						// Posts to the main looper because the list and layouts may only be
						// changed on the UI thread.
						new Handler(MXOcuSearchActivity.this.getMainLooper()).post(new Runnable() {

							@Override
							public void run() {
								if (!text.equals(searchInput.getText().toString().trim())) {
									return;
								}
								owners.clear();
								owners.addAll(result);
								// An empty result swaps the list for the no-data layout; otherwise
								// the list shows and the adapter is told that its shared list
								// changed.
								if (owners.isEmpty()) {
									resultListView.setVisibility(View.GONE);
									noDataLayout.setVisibility(View.VISIBLE);
								} else {
									resultListView.setVisibility(View.VISIBLE);
									noDataLayout.setVisibility(View.GONE);
									ownerAdapter.notifyDataSetChanged();
								}
							}
						});

					}

				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_ocu_search_layout);
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		// Without a current user or identity the screen keeps its layout, but no view gets a
		// listener.
		if (account == null || account.getCurrentIdentity() == null) {
			return;
		}
		identityId = account.getCurrentIdentity().getId();

		titleLeftButton = (TextView) findViewById(R.id.title_left_button);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadingBar = (ProgressBar) findViewById(R.id.mx_loading);
		searchInput = (EditText) findViewById(R.id.search_input);
		resultListView = (ListView) findViewById(R.id.mx_ocu_search_result_view);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata);
		defaultTipsLayout = (LinearLayout) findViewById(R.id.default_tips);
		searchInput.setHint(R.string.mx_ocu_search);
		ownerAdapter = new OcuOwnerAdapter(this, owners);
		resultListView.setAdapter(ownerAdapter);
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimmed keyword; each non-empty change starts a new search with no delay, and
				// the adapter receives the keyword first.
				String keyword = s.toString().trim();
				// Blank input hides both result views and brings back the default tips; late
				// responses for the old text then fail the keyword check and are dropped.
				if (TextUtils.isEmpty(keyword)) {
					resultListView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
					defaultTipsLayout.setVisibility(View.VISIBLE);
				} else {
					ownerAdapter.setKeyword(keyword);
					search(keyword);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes owners directly; placeholder rows do nothing when clicked.
				ConversationOCUOwner holder = owners.get(position);
				if(holder.isPlaceHolder()){
					return;
				}
				ChatDatabase chatDatabase = ChatDatabase.getInstance(MXOcuSearchActivity.this);
				// Looks up a stored conversation for this owner's public person id under the
				// current identity.
				Conversation conversation = chatDatabase.queryConversationByGraph(holder.getPublic_person_id(), identityId, null, false);
				final Intent intent = new Intent(MXOcuSearchActivity.this, ConversationActivity.class);
				if (conversation != null) {
					intent.putExtra("conversation_object", conversation);
					// WBSysUtils handles the conversation's unread messages against the intent
					// before the chat opens.
					WBSysUtils.handleUnreadMessage(MXOcuSearchActivity.this,
							conversation, intent);
					startActivity(intent);
				} else {
					// With no stored conversation, it is fetched from the service; the callback is
					// given the warning dialog title and the in-progress message strings.
					ConversationService conversationService = new ConversationService();
					conversationService.queryConversationByOcu(holder.getPublic_person_id(), new WBViewCallBack(MXOcuSearchActivity.this, true, MXOcuSearchActivity.this.getResources().getString(R.string.mx_warning_dialog_title), MXOcuSearchActivity.this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
						@Override
						public void success(Object obj) {
							Conversation conversation = (Conversation) obj;
							if (conversation != null) {
								// A fetched conversation gets draft "true" before the chat opens;
								// a null result opens nothing.
								conversation.setDraft("true");
								intent.putExtra("conversation_object",
										conversation);
								mContext.startActivity(intent);
							}
						}

						@Override
						public void failure(MXError arg0) {
							// Failure handling is left entirely to the base callback.
							super.failure(arg0);
						}
					});
				}
			}
		});
	}
}
