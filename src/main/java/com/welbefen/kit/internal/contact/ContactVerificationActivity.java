/*
 * Lets the user edit a verification message and send it for the person id passed in the intent.
 * onCreate prefills the text with a default that includes the current identity's name and puts the
 * cursor at its end. The title bar's right button sends the trimmed text through
 * ContactRepository, and on success it toasts and closes the screen. The keyboard is shown 200 ms
 * after creation and hidden 200 ms after each pause.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import unnamed.ContactRepository;

/**
 * just for add new friend
 */

public class ContactVerificationActivity extends BaseActivity {

	public static final String personalIdKey = "personal_id";
	private ImageButton backButton;
	private TextView titleName;
	private MXThemeTitleBarButton rightButton;
	private EditText verificationEdit;
	/**
	 * Set to -1 when the intent carries no personal_id.
	 */
	private int personalId;

	private void handleIntent() {
		personalId = getIntent().getIntExtra(personalIdKey, -1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_add_friend_verification_layout);
		backButton = (ImageButton) this.findViewById(R.id.title_left_button);
		titleName = (TextView) this.findViewById(R.id.title_name);
		rightButton = (MXThemeTitleBarButton) this.findViewById(R.id.title_right_cancel_button);
		verificationEdit = (EditText) this.findViewById(R.id.mx_add_new_friend_verification_edit);
		titleName.setText(R.string.mx_search_add_friend_verification_header_title);
		rightButton.setText(R.string.mx_search_add_friend_verification_header_right_text);
		rightButton.setVisibility(View.VISIBLE);
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		// Without a current user and identity, setup stops here: the text stays empty, neither
		// button gets a listener and the keyboard is not shown.
		if (account == null || account.getCurrentIdentity() == null) {
			return;
		}
		handleIntent();
		String defaultText = getString(R.string.mx_search_add_friend_verification_edit_default, account.getCurrentIdentity().getName());
		verificationEdit.setText(defaultText);
		// The cursor goes after the default text, e.g. a 20-character default puts it at index 20.
		verificationEdit.setSelection(defaultText.length());
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leading and trailing spaces are trimmed before sending; a failure only runs the
				// base callback handling, so the screen stays open.
				ContactRepository.getInstance().loadPeopleByKeyword(personalId, verificationEdit.getText().toString().trim(), new WBViewCallBack(ContactVerificationActivity.this) {
					@Override
					public void failure(MXError error) {
						super.failure(error);
					}

					@Override
					public void success(Object arg0) {
						super.success(arg0);
						WBSysUtils.toast(getApplicationContext(), R.string.mx_search_add_friend_verification_send_success, Toast.LENGTH_SHORT);
						finish();
					}
				});
			}
		});

		new Handler(this.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				WBSysUtils.showSoftInput(ContactVerificationActivity.this, verificationEdit);
			}
		}, 200);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hiding is delayed by 200 ms on the main looper, the same delay used when showing the
		// keyboard in onCreate.
		new Handler(this.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				WBSysUtils.hideSoftInput(ContactVerificationActivity.this, verificationEdit);
			}
		}, 200);
	}
}
