/*
 * Lets a web page inside a WebView compose a circle message, while native code handles attachment
 * upload, contact picking and the final post. Sending first uploads attachments;
 * collectUploadedIds then asks the page, through javascript: URLs, to validate and to hand back
 * its content. JsBridgeHandler.onJsCall handles commands named validate and getContent, and the
 * validate result in contentValid gates the later getContent reply. That reply is parsed as JSON
 * and posted with the collected attachment ids, and success returns the first created message to
 * the caller. Contacts chosen through openContactPicker come back in onActivityResult and are
 * pushed into the page as a selectUsers event.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.circle.MiniApp;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CircleMessageApi;

public class NewMessageThirdParty extends NewMessageActivity {

	WebView webView;
	CircleMessageApi circleService = new CircleMessageApi();
	MiniApp miniApp;
	/**
	 * Uploaded attachment ids from collectUploadedIds, passed unchanged to postMessage when the
	 * page's content arrives.
	 */
	ArrayList<String> attachmentIds = new ArrayList<String>();
	/**
	 * Starts true, so a getContent reply is accepted unless a validate reply has set this to
	 * false.
	 */
	boolean contentValid = true;

	@Override
	public void collectUploadedIds(ArrayList<String> attachIds) {
		super.collectUploadedIds(attachIds);
		attachmentIds.addAll(attachIds);
		// Validation is requested before content. A failed validation shows a toast and stops the
		// getContent reply from posting.
		webView.loadUrl("javascript:Bridge.validate()");

		webView.loadUrl("javascript:Bridge.getContent()");

		onAttachmentsChanged();

	}

	class JsBridgeHandler {



		/**
		 * Dispatches page replies by command name; a command other than validate or getContent is
		 * ignored.
		 */
		public void onJsCall(String cmd, String arg) {

			if (cmd.equals("validate")) {

				// Only the exact text "true" passes; any other text is treated as the error
				// message and shown as the toast.
				contentValid = arg.equals("true");
				if (!contentValid) {
					WBSysUtils.toast(NewMessageThirdParty.this, arg, Toast.LENGTH_SHORT);
				}
			}

			if (cmd.equals("getContent")) {

				// A null content reply, or one after a failed validation, is ignored and nothing is
				// posted.
				if(arg == null || !contentValid){
					return;
				}

				int groupId;

				try {

					JSONObject jsonObject = new JSONObject(arg);
					String body = jsonObject.optString("body");
					JSONObject storyJsonObject = jsonObject.optJSONObject("story");
					String story = storyJsonObject == null ? null : storyJsonObject.toString();
					ArrayList<String> attIds = attachmentIds;

					// The group chosen through the contact flow wins when one is set; otherwise
					// the id selected elsewhere in the activity is used.
					if (needSendContact && group != null) {
						groupId = group.getId();
					} else {
						groupId = selectedGroupId;
					}

					// -1 means no receiver was chosen, so the user is asked to pick one and
					// nothing is posted.
					if (groupId == -1) {
						WBSysUtils.toast(NewMessageThirdParty.this, getResources()
								.getString(R.string.mx_toast_receiver_select), Toast.LENGTH_SHORT);
						return;
					}

					circleService.postMessage(groupId, body, story,attIds, selectedTopics, new WBViewCallBack(NewMessageThirdParty.this,
							true, getResources().getString(R.string.mx_warning_dialog_title),
							getResources()
									.getString(R.string.mx_warning_dialog_in_progress)) {

						@Override
						public void failure(MXError error) {
							super.failure(error);
						}

						@Override
						public void success(Object data) {
							saveSelectedGroup();

							Intent data_intent = new Intent();
							// The success payload is cast to a list, and only its first element
							// goes back to the caller as "messagePO".
							data_intent.putExtra("messagePO", (Serializable) ((ArrayList) data).get(0));
							setResult(RESULT_OK, data_intent);
							finish();
						}
					});
				} catch (JSONException e) {
					MXLog.e("mx_app_warning", e);
				}
			}

		}
	}

	@Override
	public void performSend() {
		// Only uploads here; the posting step continues in collectUploadedIds once uploaded ids
		// are delivered to it.
		uploadAttachments(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data == null) {
			return;
		}

		// 9 is the request code used by openContactPicker.
		if (requestCode == 9) {
			// 将选择的人员传给页面
			ContactsResult result = (ContactsResult) data.getSerializableExtra("result_for_choice");
			List<WBPersonPO> results = result.getPersonResult();

			int count = results.size();
			if (count > 0) {
				String str_result = "";
				int i = 0;
				// Every person but the last is followed by a comma, and the last is appended after
				// the loop without one; for two people the result is
				// "[{id:1,name:"A",avr_url:"u1"},{id:2,name:"B",avr_url:"u2"}]". Keys are
				// unquoted, so this is a JavaScript object literal rather than strict JSON. An
				// empty choice sends nothing to the page.
				for (i = 0; i < count - 1; i++) {
					WBPersonPO person = results.get(i);

					str_result = str_result + "{id:" + person.getId() + ",name:" + JSONObject.quote(String.valueOf(person.getName())) + ",avr_url:" + JSONObject.quote(String.valueOf(person.getAvatar_url())) + "},";
				}
				str_result = str_result + "{id:" + results.get(i).getId() + ",name:" + JSONObject.quote(String.valueOf(results.get(i).getName())) + ",avr_url:" + JSONObject.quote(String.valueOf(results.get(i).getAvatar_url())) + "}";
				String users = "[" + str_result + "]";

				String javaScript = "javascript:Bridge.trigger(" + "\"native.selectUsers\"," + users + ")";
				webView.loadUrl(javaScript);
			}

		}
	}
	/**
	 * Only the mode "multi" opens the picker; any other mode, including null, does nothing.
	 */
	public void openContactPicker(String mode) {
			if ("multi".equals(mode)) {

				ContactsParams params = new ContactsParams.Builder().setMode(101).build(this);
				ContactIntentAdapter.getInstance().startContactActivityForResult(this, params, 9);

			}
	}
}
