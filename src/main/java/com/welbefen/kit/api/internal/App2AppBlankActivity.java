/*
 * Acts as an invisible bridge: onCreate reads an integer request type from the launching intent
 * and starts the matching contact, conversation or share screen, and onActivityResult turns the
 * returned extras into MXUser, AddressContact or MXConversation objects. Results reach the caller
 * through MXCallbackHost: the intent's callbackKey is forwarded to the picker as callbackIndex,
 * and on return the callback is popped by the index the picker sends back. Forward-only types
 * finish at once, while picker types stay open until a result arrives. A debugAppId extra instead
 * opens a locally stored debug web app.
 */
package com.welbefen.kit.api.internal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.AddressContact;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXUser;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.AddressContactsCallback;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXConversationCallback;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.NewMessageShareGraphActivity;
import com.welbefen.kit.internal.common.bean.LocalContact;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.LocalContactListActivity;
import com.welbefen.kit.internal.im.ConversationMemberSelectActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.plugin.web.model.MXConversation;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; all state travels in intent extras, so each result branch reads getIntent()
 * again for the callbackKey.
 */
public class App2AppBlankActivity extends BaseActivity {
	/**
	 * Any exception during setup is only logged; the registered callback is neither popped nor
	 * failed here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			String debugAppId = getIntent().getStringExtra("debugAppId");
			// Debug handling runs first and may already call finish, but control still reaches the
			// type switch; with no app2appType the -1 default lands in the default branch, which
			// calls finish again.
			if (!TextUtils.isEmpty(debugAppId)) {
				handleDebugIntent(debugAppId);
			}
			int app2appType = getIntent().getIntExtra("app2appType", -1);
			String appName = getIntent().getStringExtra(
					"com.welbefen.intent.share.APP_NAME");
			// Read again in onActivityResult to fail the callback when no usable result comes
			// back.
			String callbackKey = getIntent().getStringExtra("callbackKey");
			switch (app2appType) {
			// Contact picker: multi choice uses mode 101 with request 18882, single choice mode
			// 102 with request 18881, and onActivityResult tells the two apart only by request
			// code.
			case 100:
				boolean isMultiChoice = getIntent().getBooleanExtra(
						"mxinterface_selectuser", false);
				boolean allDept = getIntent().getBooleanExtra(
						"mxinterface_selectuser_all", false);
				boolean canZeroSelected = getIntent().getBooleanExtra(
						"mxinterface_selectuser_allow_empty", false);

				// A raw List of preselected person ids whose element type is not checked here.
				List personIds = (List) getIntent()
						.getSerializableExtra(
								"mxinterface_selectuser_person_id");
				String title = getIntent().getStringExtra(
						"mxinterface_selectuser_title");
				ContactsParams.Builder builder = new ContactsParams.Builder();
				builder.setCallbackIndex(callbackKey);
				builder.setAllDept(allDept);
				// 设置是否可以零选择
				builder.setAllowSelectNoPerson(canZeroSelected);
				// A null or empty title leaves the builder's own heading.
				if (title != null && !"".equals(title)) {
					builder.setHeadTitle(title);
				}
				if (personIds != null) {
					builder.setSelectedPersons(personIds);
				}
				if (isMultiChoice) {
					builder.setMode(101);
					ContactIntentAdapter.getInstance()
							.startContactActivityForResult(this,
									builder.build(this),
									18882);
				} else {
					builder.setMode(102);
					ContactIntentAdapter.getInstance()
							.startContactActivityForResult(this,
									builder.build(this),
									18881);
				}
				break;
			// Share-link types 101, 102 and 105 forward the link with data type 4 and finish at
			// once, so no result comes back here; 101 and 102 also pass the confirm-after-share
			// flag, defaulting to false, and 102 opens a different target screen.
			case 101: {
				ShareLink mxShareLink = (ShareLink) getIntent()
						.getSerializableExtra("SHARE_LINK");
				Intent intent = new Intent(App2AppBlankActivity.this,
						ConversationSelecterActivity.class);
				intent.putExtra("MXKIT_WEB_SHARE_GRAPH", mxShareLink);
				intent.putExtra(
						"app2app_data_type",
						4);
				intent.putExtra(
						"app2app_confirm_after_share",
						getIntent().getBooleanExtra(
								"app2app_confirm_after_share", false));
				intent.putExtra("com.welbefen.intent.share.APP_NAME", appName);
				startActivity(intent);
				this.finish();
				break;
			}
			case 102: {
				ShareLink mxShareLink = (ShareLink) getIntent()
						.getSerializableExtra("SHARE_LINK");
				Intent intent = new Intent(App2AppBlankActivity.this,
						NewMessageShareGraphActivity.class);
				intent.putExtra("MXKIT_WEB_SHARE_GRAPH", mxShareLink);
				intent.putExtra("com.welbefen.intent.share.APP_NAME", appName);
				intent.putExtra(
						"app2app_confirm_after_share",
						getIntent().getBooleanExtra(
								"app2app_confirm_after_share", false));
				intent.putExtra(
						"app2app_data_type",
						4);
				startActivity(intent);
				this.finish();
				break;
			}
			case 105: {
				ShareLink mxShareLink = (ShareLink) getIntent()
						.getSerializableExtra("SHARE_LINK");
				Intent intent = new Intent(App2AppBlankActivity.this,
						ConversationSelecterActivity.class);
				intent.putExtra("MXKIT_WEB_SHARE_GRAPH", mxShareLink);
				intent.putExtra(
						"app2app_data_type",
						4);
				intent.putExtra("com.welbefen.intent.share.APP_NAME", appName);
				startActivity(intent);
				this.finish();
				break;
			}
			// Local address-book picker; its result returns under request 18884 and is mapped to
			// AddressContact objects.
			case 103: {
				Intent intent = new Intent(App2AppBlankActivity.this,
						LocalContactListActivity.class);
				intent.putExtra("callbackIndex", callbackKey);
				intent.putExtra(
						"page_title",
						getIntent().getStringExtra(
								"mxinterface_select_address_title"));
				startActivityForResult(intent,
						18884);
				break;
			}
			// Message-forwarding types 104, 106, 107 and 110 open the conversation selector with
			// data types 6, 12, 15 and 16 and finish at once; stay defaults to true, and only 104
			// forces single selection.
			case 104: {
				MXChatPluginMessge chatPluginMessge = (MXChatPluginMessge) getIntent()
						.getSerializableExtra("CUSTOM_MESSAGE");
				Intent intent = new Intent(App2AppBlankActivity.this,
						ConversationSelecterActivity.class);
				intent.putExtra("MXKIT_PLUGIN_MESSAGE", chatPluginMessge);
				intent.putExtra("callbackIndex", callbackKey);
				intent.putExtra("allow_multi_select", false);
				intent.putExtra(
						"app2app_data_type",
						6);
				intent.putExtra("stay",
						getIntent().getBooleanExtra("stay", true));
				startActivity(intent);
				this.finish();
				break;
			}
			case 106:
			{
				ArrayList<String> cloudDocGraphArray = getIntent().getStringArrayListExtra("CLOUD_DOC_GRAPH_MESSAGE");
				Intent intent = new Intent(App2AppBlankActivity.this,
						ConversationSelecterActivity.class);
				intent.putExtra("MXKIT_CLOUD_DOC_GRAPH_MESSAGE", cloudDocGraphArray);
				intent.putExtra("callbackIndex", callbackKey);
				intent.putExtra(
						"app2app_data_type",
						12);
				intent.putExtra("stay",
						getIntent().getBooleanExtra("stay", true));
				startActivity(intent);
				this.finish();
				break;
			}
			case 107:
			{
				ArrayList<String> cloudDocCardArray = getIntent().getStringArrayListExtra("CLOUD_DOC_CARD_MESSAGE");
				  Intent intent = new Intent(App2AppBlankActivity.this,
				  ConversationSelecterActivity.class);
				  intent.putExtra("MXKIT_CLOUD_DOC_CARD_MESSAGE",
				  cloudDocCardArray); 
				  intent.putExtra("callbackIndex", callbackKey);
				  intent.putExtra("app2app_data_type",15);
				  intent.putExtra("stay",getIntent().getBooleanExtra("stay", true));
				  startActivity(intent);
				  this.finish();
				
			   break; 
			}
			case 110:
			{
				String cloudDocWpsArray = getIntent().getStringExtra("CLOUD_DOC_WPS_MESSAGE");
				Intent intent = new Intent(App2AppBlankActivity.this,
						ConversationSelecterActivity.class);
				intent.putExtra("MXKIT_CLOUD_DOC_WPS_MESSAGE",
						cloudDocWpsArray);
				intent.putExtra("callbackIndex", callbackKey);
				intent.putExtra(
						"app2app_data_type",
						16);
				intent.putExtra("stay",
						getIntent().getBooleanExtra("stay", true));
				startActivity(intent);
				this.finish();
				break;
			}
				
			// Member selection inside one conversation; -999 marks a missing conversation id, and
			// multi choice defaults to true here, unlike type 100.
			case 108: {
				int conversationId = getIntent().getIntExtra(
						"mxinterface_selectuser_from_conversation",
						-999);
				boolean mCanRemove = getIntent().getBooleanExtra(
						"mxinterface_selectuser_from_conversation_can_remove",
						false);
				boolean mCanSelectSelf = getIntent()
						.getBooleanExtra(
								"mxinterface_selectuser_from_conversation_can_select_self",
								false);
				boolean mCanSelectEmp = getIntent()
						.getBooleanExtra(
								"mxinterface_selectuser_from_conversation_can_select_empty",
								false);
				boolean mIsMultiChoice = getIntent().getBooleanExtra(
						"mxinterface_selectuser", true);

				// Null when no preselection is sent; it is forwarded as it stands.
				ArrayList<String> selected_ids = (ArrayList<String>) getIntent()
						.getSerializableExtra(
								"mxinterface_selectuser_person_id");

				Intent intent = new Intent(App2AppBlankActivity.this,
						ConversationMemberSelectActivity.class);
				intent.putExtra("callbackIndex", callbackKey);
				intent.putExtra("conversation_id", conversationId);
				intent.putExtra("can_remove_selected_users", mCanRemove);
				intent.putExtra("multi_choose", mIsMultiChoice);
				intent.putExtra("allow_select_self", mCanSelectSelf);
				intent.putStringArrayListExtra("selected_user_ids", selected_ids);
				intent.putExtra("allow_select_no_person", mCanSelectEmp);
				startActivityForResult(intent, 18887);
				break;
			}

			// Conversation selection with data type 13; select_pass_extra is handed through
			// unchanged, and the chosen conversations return under request 18888.
			case 109:
			{
				Intent intent = new Intent(App2AppBlankActivity.this,
						ConversationSelecterActivity.class);
				intent.putExtra(
						"app2app_data_type",
						13);
				intent.putExtra("callbackIndex", callbackKey);
				String param = getIntent().getStringExtra("select_pass_extra");
				intent.putExtra("select_pass_extra", param);
				startActivityForResult(intent,18888);
				break;
			}		
			// Unknown types close the screen without touching any callback.
			default:
				finish();
				break;
			}
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
	}

	/**
	 * Every branch ends in finish(). Success paths pop the callback by the callbackIndex the
	 * picker returned and deliver only when it has the expected interface; failure paths pop by
	 * the original callbackKey and call onFail with an empty MXError.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			String callbackKey = getIntent().getStringExtra("callbackKey");
			// A null intent fails the callback for every request code before resultCode is
			// checked, including 18884, which has no resultCode check of its own.
			if (data == null) {
				MXApiCallback callback = MXCallbackHost.getInstance().popCallback(callbackKey);
				if (callback != null) {
					callback.onFail(new MXError());
				}
				finish();
				return;
			}
			switch (requestCode) {
			case 18882: {
				if (resultCode != RESULT_OK) {
					MXApiCallback callback = MXCallbackHost.getInstance().popCallback(callbackKey);
					if (callback != null) {
						callback.onFail(new MXError());
					}
					finish();
					return;
				}
				// A missing result throws here; the outer catch logs it and fails the callback.
				ContactsResult result = (ContactsResult) data.getSerializableExtra("result_for_choice");
				List<WBPersonPO> results = result.getPersonResult();
				List<MXUser> list = new ArrayList<MXUser>();
				// The MXUser list keeps the order of the picked persons.
				for (int i = 0; i < results.size(); i++) {
					MXUser mxk_user = new MXUser();
					mxk_user.setId(results.get(i).getId());
					mxk_user.setEmail(results.get(i).getEmail());
					mxk_user.setName(results.get(i).getName());
					mxk_user.setLoginName(results.get(i).getLogin_name());
					mxk_user.setAvatarUrl(results.get(i).getAvatar_url());
					mxk_user.setDept_id(results.get(i).getDept_id());
					mxk_user.setDept_code(results.get(i).getDept_code());
					mxk_user.setDept_name(results.get(i).getDept_name());
					mxk_user.setMobile(results.get(i).getCellvoice1());
					list.add(mxk_user);
				}

				String callbackIndex = data.getStringExtra("callbackIndex");
				MXApiCallback callback = MXCallbackHost.getInstance().popCallback(callbackIndex);
				// A callback of any other type gets no call here, neither result nor failure.
				if (callback instanceof UserCallback) {
					((UserCallback) callback).onResult(list);
				}
				finish();
				break;
			}
			case 18881: {
				if (resultCode != RESULT_OK) {
					MXApiCallback callback = MXCallbackHost.getInstance().popCallback(callbackKey);
					if (callback != null) {
						callback.onFail(new MXError());
					}
					finish();
					return;
				}
				ContactsResult result_single = (ContactsResult) data.getSerializableExtra("result_for_choice");
				List<WBPersonPO> results_single = result_single.getPersonResult();
				MXUser mxk_user = new MXUser();
				// Single choice reads only the first person; an empty list throws, and the outer
				// catch logs it and fails the callback.
				WBPersonPO person_single = results_single.get(0);
				mxk_user.setId(person_single.getId());
				mxk_user.setEmail(person_single.getEmail());
				mxk_user.setName(person_single.getName());
				mxk_user.setLoginName(person_single.getLogin_name());
				mxk_user.setAvatarUrl(person_single.getAvatar_url());
				mxk_user.setDept_id(person_single.getDept_id());
				mxk_user.setDept_code(person_single.getDept_code());
				mxk_user.setDept_name(person_single.getDept_name());
				mxk_user.setMobile(person_single.getCellvoice1());

				// Same delivery rule as the multi-choice branch, but onResult receives one MXUser
				// instead of a list.
				String callbackIndex_single = data.getStringExtra("callbackIndex");
				MXApiCallback callback = MXCallbackHost.getInstance().popCallback(callbackIndex_single);
				if (callback instanceof UserCallback) {
					((UserCallback) callback).onResult(mxk_user);
				}
				finish();
				break;
			}
			// Proceeds whatever the resultCode; a missing selected_local_contacts list throws in
			// the loop, and the catch below fails the callback.
			case 18884: {
				List<LocalContact> contacts = (List<LocalContact>) data
						.getSerializableExtra("selected_local_contacts");
				List<AddressContact> mxkContacts = new ArrayList<>();
				for (int j = 0; j < contacts.size(); j++) {
					AddressContact contact = new AddressContact();
					contact.setName(contacts.get(j).getName());
					contact.setPhoneNumber(contacts.get(j).getPhone());
					mxkContacts.add(contact);
				}

				String callbackIndex_add_contact = data.getStringExtra("callbackIndex");
				MXApiCallback callback_add_contact = MXCallbackHost.getInstance().popCallback(
						callbackIndex_add_contact);
				if (callback_add_contact instanceof AddressContactsCallback) {
					((AddressContactsCallback) callback_add_contact).onResult(mxkContacts);
				}
				finish();
				break;
			}
			case 18887: {
				if (resultCode != RESULT_OK) {
					MXApiCallback callback = MXCallbackHost.getInstance()
							.popCallback(callbackKey);
					if (callback != null) {
						callback.onFail(new MXError());
					}
					finish();
					return;
				}

				// Holds JSON: an array of users when multi_choose is true, its default, otherwise
				// one user object.
				String result_single_user = data.getStringExtra("choose_result");

				if (data.getBooleanExtra("multi_choose", true)) {
					JSONArray jsonUsers = JSON.parseArray(result_single_user);
					List<MXUser> mxUsers = new ArrayList<MXUser>();
					for (int i = 0; i < jsonUsers.size(); i++) {
						JSONObject user = jsonUsers.getJSONObject(i);
						MXUser mxk_User = new MXUser();
						mxk_User.setLoginName(user.getString("login_name"));
						mxk_User.setName(user.getString("name"));
						// getIntValue yields 0 when the id key is absent.
						mxk_User.setId(user.getIntValue("id"));
						String avatarUrl = user.getString("avatar_url");
						// An avatar starting with http keeps only its path part, so scheme, host
						// and query are dropped; null, empty and other values are stored
						// unchanged.
						if (!TextUtils.isEmpty(avatarUrl)
								&& avatarUrl.startsWith("http")) {
							mxk_User.setAvatarUrl(Uri.parse(avatarUrl)
									.getPath());
						} else {
							mxk_User.setAvatarUrl(avatarUrl);
						}
						mxUsers.add(mxk_User);
					}
					String callbackIndex_createGroupConversation = data
							.getStringExtra("callbackIndex");
					MXApiCallback callback = MXCallbackHost.getInstance()
							.popCallback(callbackIndex_createGroupConversation);
					if (callback instanceof UserCallback) {
						((UserCallback) callback).onResult(mxUsers);
					}
				} else {
					JSONObject json_single_user = JSON
							.parseObject(result_single_user);
					MXUser mxk_somebody = new MXUser();
					mxk_somebody.setLoginName(json_single_user
							.getString("login_name"));
					mxk_somebody.setId(json_single_user.getIntValue("id"));
					mxk_somebody.setName(json_single_user.getString("name"));
					String avatarUrl = json_single_user
							.getString("avatar_url");
					if (!TextUtils.isEmpty(avatarUrl)
							&& avatarUrl.startsWith("http")) {
						mxk_somebody.setAvatarUrl(Uri.parse(avatarUrl)
								.getPath());
					} else {
						mxk_somebody.setAvatarUrl(avatarUrl);
					}
					String callbackIndex_single = data
							.getStringExtra("callbackIndex");
					MXApiCallback callback = MXCallbackHost.getInstance()
							.popCallback(callbackIndex_single);
					if (callback instanceof UserCallback) {
						((UserCallback) callback).onResult(mxk_somebody);
					}
				}
				finish();
				break;
			}
			case 18888: {
				if (resultCode != RESULT_OK) {
					MXApiCallback callback = MXCallbackHost.getInstance()
							.popCallback(callbackKey);
					if (callback != null) {
						callback.onFail(new MXError());
					}
					finish();
					return;
				}
				// Parsed as a JSON array of MXConversation; leave_message is null when the extra
				// is absent.
				String result = data
						.getStringExtra("conversation_list");
				List<MXConversation> conversations = JSON.parseArray(result,
						MXConversation.class);
				String leaveMsg = data.getStringExtra("leave_message");
				String callbackIndex = data
						.getStringExtra("callbackIndex");
				MXApiCallback callback = MXCallbackHost.getInstance()
						.popCallback(callbackIndex);
				// Delivered only to an MXConversationCallback; any other callback type gets no
				// call.
				if (callback instanceof MXConversationCallback) {
					((MXConversationCallback) callback).onResult(
							conversations, leaveMsg);
				}
				finish();
				break;
			}
			default:
				finish();
				break;
			}
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
			MXApiCallback callback = MXCallbackHost.getInstance().popCallback(
					getIntent().getStringExtra("callbackKey"));
			if (callback != null) {
				callback.onFail(new MXError());
			}
			finish();
		}
	}

	/**
	 * An id outside the debug root or with no known type shows a toast and finishes; types other
	 * than APICloud and html5 do nothing here.
	 */
	private void handleDebugIntent(String debugAppId) {
		if (!isWithinDebugRoot(debugAppId)) {
			WBSysUtils.toast(this, "类型不合法", 0);
			this.finish();
			return;
		}
		// The type is looked up only after the path check has passed.
		String debugAppType = AppcenterUtils.getDebugAppType(this, debugAppId);
		if (TextUtils.isEmpty(debugAppType)) {
			WBSysUtils.toast(this, "类型不合法", 0);
			this.finish();
			return;
		}

		if ("APICloud".equals(debugAppType)) {
			AppcenterUtils.getWebAppDebugRoot();
			finish();
		} else if ("html5".equals(debugAppType)) {
			handleHtml5Debug(debugAppId);
		}
	}

	/**
	 * Canonical paths resolve ".." and symlinks before comparing, so an id like "../other" falls
	 * outside; the separator is added to the prefix so a sibling named rootX does not count as
	 * inside root. The id is appended with no separator, so this holds only when root already ends
	 * in one: root "/data/apps" with id "demo" gives "/data/appsdemo" and returns false. An
	 * IOException also returns false.
	 */
	private boolean isWithinDebugRoot(String debugAppId) {
		String root = AppcenterUtils.getWebAppDebugRoot();
		if (root == null) {
			root = "";
		}
		try {
			String rootPath = new File(root).getCanonicalPath();
			String appPath = new File(root + debugAppId).getCanonicalPath();
			String prefix = rootPath.endsWith(File.separator) ? rootPath
					: rootPath + File.separator;
			return appPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void handleHtml5Debug(String debugAppId) {
		Intent i = new Intent(App2AppBlankActivity.this,
				MXWebActivity.class);
		String html5AppRoot = AppcenterUtils.getWebAppDebugRoot();
		AppPluginConfig pluginConfig = AppcenterUtils.getDebugAppPluginConfig(
				this, debugAppId);
		String launchPage = pluginConfig.getLaunchUrl();
		if (TextUtils.isEmpty(launchPage)) {
			launchPage = "index.html";
		}
		i.putExtra("debug", true);
		i.putExtra(
				"MXKIT_WEB_LAUNCH_URL",
				"file://" + html5AppRoot + debugAppId + File.separator + "www"
						+ File.separator + launchPage);
		i.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG",
				pluginConfig);
		startActivity(i);
		this.finish();
	}
}
