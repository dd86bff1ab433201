/*
 * Shows a user's corporate chats on the list screen inherited from GroupContactActivity.
 * refreshList loads the chats through ConversationService and enriches each one from its locally
 * stored conversation. Chats with no local copy then get user settings fetched in one batch, keyed
 * by their comma-joined cids. Every path ends in onLoad, which hides the progress bar and shows
 * either a count or an empty placeholder. handleIntent fills the purpose flag, title resource and
 * user id from a start_params bundle.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ConversationHelper;
import unnamed.ConversationService;

public final class CorporateChatUI extends GroupContactActivity {

	@Override
	protected void refreshList() {
		progressBar.setVisibility(View.VISIBLE);
		ConversationService.loadConversation(userId, new WBViewCallBack(this) {
			@Override
			public void success(Object object) {
				List<CorporateChat> corporateChatList = (List<CorporateChat>) object;
				// A null response keeps the previous list instead of clearing it.
				if (corporateChatList != null) {
					corporateChats.clear();
					corporateChats.addAll(corporateChatList);
				}

				// Collects, comma separated, only the cids of chats without a local conversation,
				// e.g. missing cids 11 and 14 give "11,14".
				StringBuilder cids = new StringBuilder();
				for (int i = 0; i < corporateChats.size(); i++) {
					CorporateChat chat = corporateChats.get(i);
					Conversation conversationInLocal = ChatDatabase.getInstance(context).queryConversation(chat.getCid());
					if (null == conversationInLocal) {
						if (cids.length() > 0) {
							cids.append(",");
						}
						cids.append(chat.getCid());
					} else {
						// A local copy supplies the avatar, and its remark and waterline overwrite
						// the chat's conversation; a chat with no conversation yet is first
						// rebuilt from the local one and stored back at index i.
						chat.setAvatarUrl(conversationInLocal.getDisplayAvatarUrl());

						if (chat.mConversation == null) {
							chat = CorporateChat.mergeConversation(context, conversationInLocal);
							corporateChats.set(i, chat);
						}
						chat.mConversation.setConversation_remark(conversationInLocal.getConversation_remark());
						chat.mConversation.setWaterline(conversationInLocal.getWaterline());
					}
				}
				// Every chat had a local copy, so no settings request is sent.
				if (cids.length() == 0) {
					onLoad();
					return;
				}
				// The network id stays 0 when there is no current identity.
				int networkId = 0;
				UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
				if (null != userAccount && null != userAccount.getCurrentIdentity()) {
					networkId = userAccount.getCurrentIdentity().getNetwork_id();
				}
				ConversationService chatService = new ConversationService();
				chatService.getUserSettingsList(cids.toString(), networkId, new WBViewCallBack(CorporateChatUI.this) {
					@Override
					public void success(Object object) {

						// Settings are applied only to chats whose conversation is still not
						// stored locally, which are the ones whose cids were requested.
						for (CorporateChat chat : corporateChats) {
							Conversation conversationInLocal = ChatDatabase.getInstance(context).queryConversation(chat.getCid());
							if (null != conversationInLocal) {
								continue;
							}
							ConversationHelper.applyUserSettings(chat.mConversation, object, chat.getCid());
						}
						onLoad();
					}

					@Override
					public void failure(MXError error) {
						super.failure(error);
						onLoad();
					}
				});
			}

			@Override
			public void failure(MXError error) {
				super.failure(error);
				onLoad();
			}
		});
	}

	@Override
	protected void handleIntent() {
		// With no start_params bundle the inherited fields keep their values; a missing title_res
		// or user_id reads as 0 from the bundle.
		Intent intent = getIntent();
		Bundle startParams = intent.getBundleExtra("start_params");
		if (null != startParams) {
			isCorporateChat = "corporate_chat".equals(startParams.getString("what_purpose"));
			titleResId = startParams.getInt("title_res");
			userId = startParams.getInt("user_id");
		}
	}

	@Override
	protected void onLoad() {
		// Progress is hidden before the base onLoad runs. The placeholder is hidden first and
		// shown again only for a null or empty list, in which case the count view is hidden too.
		progressBar.setVisibility(View.GONE);
		super.onLoad();
		emptyPlaceholder.setVisibility(View.GONE);
		if (null == corporateChats || corporateChats.size() == 0) {
			countView.setVisibility(View.GONE);
			emptyPlaceholder.setVisibility(View.VISIBLE);
			emptyPlaceholder.setPlaceholderText(getString(R.string.mx_no_corporate_chat));
		} else {
			countView.setText(getString(R.string.mx_group_contact_count, corporateChats.size()));
			emptyPlaceholder.setVisibility(View.GONE);
		}
	}
}
