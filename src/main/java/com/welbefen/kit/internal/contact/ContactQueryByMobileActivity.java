/*
 * Lets the user find a colleague by mobile number and opens the first match's detail screen. The
 * title bar's right button reads the input and requires it to be non-blank and made only of
 * digits. It then shows a progress dialog and passes the text to ContactService. The callback
 * closes the dialog and either starts ContactDetailActivity for the first person found or shows a
 * "user not exist" toast. onCreate creates searchService after initView has attached the listener;
 * this order works because the service is only read when the button is clicked.
 */
package com.welbefen.kit.internal.contact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ContactService;

/**
 * 根据手机号搜索同事
 */
public class ContactQueryByMobileActivity extends BaseActivity {
	private EditText searchEditText = null;
	private ImageButton leftButton = null;
	private MXThemeTitleBarButton rightButton = null;
	private TextView titleView = null;
	private ProgressDialog progressDialog;
	private ContactService searchService = null;

	/**
	 * The pattern is anchored at both ends, so find() succeeds only when the whole string is
	 * digits. Because of the * quantifier the empty string also returns true: "13800" gives true,
	 * "138a" gives false and "" gives true. That is why the caller checks for blank input
	 * separately.
	 */
	private boolean isDigitsOnly(String str) {
		Pattern pattern = Pattern.compile("^[0-9]*$");
		Matcher isNum = pattern.matcher(str);
		return isNum.find();// 判断数字
	}

	private void initView() {

		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_contact_search_mobile, null);
		setContentView(layout);
		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(R.string.mx_search_mobile);
		searchEditText = (EditText) findViewById(R.id.contact_search_account_et);
		rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
		rightButton.setText(R.string.mx_search);
		rightButton.setVisibility(View.VISIBLE);

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchStr = searchEditText.getText().toString();
				// The blank test trims the text, but the digit test sees the raw text. So " 138"
				// passes the first test, fails the second and falls through to the "please input
				// mobile number" toast.
				if (!"".equals(searchStr.trim()) && isDigitsOnly(searchStr)) {
					// Indeterminate and cancelable, so the user can close the dialog while the
					// search request keeps running.
					progressDialog = ProgressDialog.show(ContactQueryByMobileActivity.this, getString(R.string.mx_warning_dialog_title),
							getString(R.string.mx_dialog_search_in_progress_pls_wait), true, true);
					searchService.searchContact(searchStr, new WBViewCallBack(ContactQueryByMobileActivity.this) {
						@Override
						@SuppressWarnings("unchecked")
						public void success(Object o) {
							// The dialog is closed before the result is inspected, so neither
							// outcome leaves it on screen.
							progressDialog.dismiss();
							List<ContactPeople> people_list = (List<ContactPeople>) o;
							if (people_list != null && !people_list.isEmpty()) {
								// Only the first returned person is used; any further matches are
								// ignored.
								ContactPeople people = people_list.get(0);

								Intent intent = new Intent(ContactQueryByMobileActivity.this, ContactDetailActivity.class);
								intent.putExtra("person_id", people.getPerson_id());
								// Marks the detail screen as reached from a search rather than
								// from the contact list.
								intent.putExtra("searched_person_detail", true);
								startActivity(intent);
							} else {
								WBSysUtils.toast(ContactQueryByMobileActivity.this, getString(R.string.mx_toast_user_not_exist),
										Toast.LENGTH_SHORT);
							}
						}

						@Override
						public void failure(MXError error) {
							// Closes the dialog first, then leaves error reporting to the base
							// callback.
							progressDialog.dismiss();
							super.failure(error);
						}
					});
				} else {
					WBSysUtils.toast(ContactQueryByMobileActivity.this, getString(R.string.mx_toast_please_input_mobile_num),
							Toast.LENGTH_SHORT);
				}

			}
		});
		leftButton = (ImageButton) findViewById(R.id.title_left_button);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		searchService = new ContactService();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes this screen directly and returns true so the key is consumed here.
		case KeyEvent.KEYCODE_BACK:
			ContactQueryByMobileActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
