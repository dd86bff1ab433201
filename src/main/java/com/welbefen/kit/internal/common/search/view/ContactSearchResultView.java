/*
 * Renders contact search hits, either people or departments, as rows in the container inherited
 * from SearchResultView. When a current user identity exists, a person row gets a detail icon that
 * opens the profile. If IM is also enabled, tapping the row opens the existing one-to-one
 * conversation or a new draft. A department row shows its icon, name, optional member count and
 * path label. Tapping it opens a contacts screen starting at that department, through a custom
 * Activity class named in preferences or else through ContactIntentAdapter.
 */
package com.welbefen.kit.internal.common.search.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.Department;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.CacheEngine;
import unnamed.CardInfo;
import unnamed.ChatDatabase;
import unnamed.ContactHolder;
import unnamed.ContactRepository;
import unnamed.ImageUtil;
import unnamed.PreferenceHelper;

public class ContactSearchResultView extends SearchResultView {
	
	public ContactSearchResultView(Context context) {
		super(context);
	}
	
	public ContactSearchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Non-ContactHolder items are skipped; a holder with some other contact type still adds a row,
	 * but with layout defaults and no listeners.
	 */
	@Override
	protected void addItemView(final CardInfo item) {
		if (item instanceof ContactHolder) {
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.mx_contact_search_result_item, null);
			final ImageView avatar = (ImageView) contentView
					.findViewById(R.id.avatar);
			TextView contactName = (MXVariableTextView) contentView
					.findViewById(R.id.contact_name);
			TextView deptName = (TextView) contentView
					.findViewById(R.id.contact_dept_name);
			ImageView detail_icon = (ImageView) contentView
					.findViewById(R.id.detail_icon);
			ContactHolder contactItem = (ContactHolder) item;
			Object contact = contactItem.getContact();
			if (contact instanceof ContactPeople) {
				final ContactPeople contactPeople = (ContactPeople) contactItem
						.getContact();
				String avatar_url = item.getAvatarUrl();
				// A null or empty avatar URL falls back to the default avatar drawable.
				if (item.getAvatarUrl() != null
						&& !"".equals(item.getAvatarUrl())) {
					ImageLoader
							.getInstance()
							.displayImage(
									ImageUtil
											.toAbsoluteUrl(avatar_url),
									avatar,
									MXKit.getInstance()
											.getAvatarDisplayImageOptions());

				} else {
					avatar.setImageResource(R.drawable.mx_default_icon_avatar);
				}

				if (!TextUtils.isEmpty(item.getTitle())) {
					// 标题设置
					contactName.setText(Html.fromHtml(item.getTitle()));
				} else {
					contactName.setText("");
				}
				deptName.setVisibility(View.VISIBLE);
				deptName.setText(item.getStructureDesc());
				UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
				// Returning here skips containerLayout.addView, so without a current identity no
				// row is shown for this person.
				if (userAccount == null || userAccount.getCurrentIdentity() == null) {
					return;
				} else {
					detail_icon.setVisibility(View.VISIBLE);
					detail_icon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							viewPersonDetail(item, v);
						}
					});
					// With IM turned off, the person row itself gets no click action, and only the
					// detail icon responds.
					if (MXFeatureEngine.getInstance(this.context).isIMEnable()) {
						contentView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								openPeopleConversation(item, contactPeople, v);
							}
						});
					}

				}
			} else if (contact instanceof ContactDepartment) {
				// The context is cast to Activity here, and the icon load is skipped while that
				// Activity is finishing.
				if (!((Activity) context).isFinishing()) {
					ImageLoader
							.getInstance()
							.displayImage(
									R.drawable.mx_icon_department,
									avatar,
									MXKit.getInstance()
											.getAvatarDisplayImageOptions());
				}
				ContactDepartment de = (ContactDepartment) contactItem
						.getContact();
				if (!TextUtils.isEmpty(item.getTitle())) {
					String str = item.getTitle();
					// With the count setting on, "Sales" with 12 users becomes "Sales (12)" before
					// HTML rendering.
					if (ContactRepository.isDeptCountShown(this.context)) {
						str += " (" + de.getUsers_count() + ")";
					}
					contactName.setText(Html.fromHtml(str));
				} else {
					contactName.setText("");
				}
				detail_icon.setVisibility(View.GONE);
				String full_name = de.getFull_name();
				// The second line shows the department's path label and is hidden when the label
				// is empty.
				String formatDeptPathLaber = ContactRepository.getInstance().getDeptPathLabel(full_name);
				if (!TextUtils.isEmpty(formatDeptPathLaber)) {
					deptName.setVisibility(View.VISIBLE);
					deptName.setText(formatDeptPathLaber);
				} else {
					deptName.setVisibility(View.GONE);
				}
				contentView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ContactDepartment dept = ((ContactDepartment) ((ContactHolder) item)
								.getContact());
						String strPath = dept.getRef_id();
						int deptId = dept.getDept_id();
						String deptName = dept.getFull_name();
						int deptLevel = dept.getLevel();
						ContactsParams params = null;
						// This preference may hold an Activity class name; when it is empty or
						// unusable, the default contacts screen is opened.
						String contacyActivityClassName = PreferenceHelper
								.getString(context,
										"mx_contact_activity_custom");
						params = new ContactsParams.Builder()
								.setStartDepartment(
										new Department(deptId, deptLevel,
												deptName, strPath))
								.build(context);
						// The custom Activity is tried first, and the default adapter is used only
						// when it was not started.
						boolean hasCustomActivity = startActivityByName(
								context, contacyActivityClassName, params);
						if (!hasCustomActivity) {
							ContactIntentAdapter.getInstance()
									.startContactActivity(context, params);
						}

					}
				});
			}
			containerLayout.addView(contentView);
		}
	}

	/**
	 * Opens the person's profile by person id, then hides the soft keyboard using this view's
	 * window token.
	 */
	private void viewPersonDetail(CardInfo item, View v) {
		ContactPeople contactPeople = (ContactPeople) ((ContactHolder) item)
				.getContact();
		WBSysUtils.viewPersonInfo(context, contactPeople.getPerson_id());

		InputMethodManager imm = (InputMethodManager) this.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	private void openPeopleConversation(CardInfo item, ContactPeople contactPeople, View v) {
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount == null || userAccount.getCurrentIdentity() == null) {
			return;
		} else {
			Intent intent = new Intent(context, ConversationActivity.class);
			ChatDatabase database = ChatDatabase.getInstance(context);
			// The holder's position value is used as the other user's id, both for this lookup and
			// for the draft's interlocutor ids.
			Conversation conversation = database.queryConversationByGraph(
					((ContactHolder) item).getPosition(), userAccount
							.getCurrentIdentity().getId(), null, false);
			if (conversation != null) {
				intent.putExtra("conversation_object",
						conversation);
				// An existing conversation is passed through WBSysUtils.handleUnreadMessage before
				// being opened.
				WBSysUtils.handleUnreadMessage(context, conversation, intent);
			} else {
				// With no stored conversation, the contact is cached and a single-user draft is
				// built for the current identity.
				CacheEngine.getInstance(context).saveContactPerson(
						contactPeople);
				Conversation draft_conversation = new Conversation();
				draft_conversation.setMulti_user("false");
				draft_conversation.setInterlocutor_user_ids(String
						.valueOf(((ContactHolder) item).getPosition()));
				draft_conversation.setCreator_id(userAccount
						.getCurrentIdentity().getId());
				draft_conversation.setUpdate_at(String.valueOf(System
						.currentTimeMillis()));
				draft_conversation.setDraft("true");
				draft_conversation.setTop_at("");
				draft_conversation.setCurrent_user_id(userAccount
						.getCurrentIdentity().getId());
				// The draft's id comes from the draft object's hashCode, computed after its fields
				// are set.
				draft_conversation.setConversation_id(draft_conversation
						.hashCode());
				intent.putExtra("conversation_object",
						draft_conversation);
			}
			// This flag is set whether the conversation is existing or a draft.
			intent.putExtra("conversation_back", true);
			context.startActivity(intent);
		}
	}

	/**
	 * Returns true only when the named class loads, is an Activity subclass, and starts without
	 * throwing. The contacts params go along as JSON in the "params" extra. An empty name or a
	 * non-Activity class returns false, and any exception is logged and also returns false.
	 */
	public boolean startActivityByName(Context context, String name,
			ContactsParams params) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		boolean isCustomActivity = false;
		Class<Activity> activityClass;
		Class clazz = null;
		try {
			activityClass = Activity.class;
			clazz = Class.forName(name);
			if (activityClass.isAssignableFrom(clazz)) {
				Intent intent = new Intent(context, clazz);
				intent.putExtra("params", ContactRepository.getInstance()
						.toJson(params));
				context.startActivity(intent);
				isCustomActivity = true;
			}

		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
		return isCustomActivity;
	}
}
