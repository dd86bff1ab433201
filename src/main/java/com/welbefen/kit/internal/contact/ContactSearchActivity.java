/*
 * Hosts a contact search screen. onCreate reads the contact params, parent department id, custom
 * department type and history message ids from the launching intent. It then builds a contact view
 * from ContactViewFactory, ties that view to the search input and places it in the content layout.
 * The view reports back through a state-change listener, and a confirmed selection goes back to
 * the caller as an OK result carrying the ContactsResult plus, when present, the history ids. If
 * the soft keyboard is still open at confirmation, the result waits for a layout pass that shows
 * it closed.
 */
package com.welbefen.kit.internal.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactsPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.Department;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.view.BaseContactView;
import com.welbefen.kit.internal.contact.view.MultiChoiceContactView;

import java.util.AbstractCollection;

import unnamed.ContactViewFactory;
import unnamed.KeyboardHelper;
import unnamed.LoadingDialog;

public class ContactSearchActivity extends BaseActivity {
	/**
	 * Extra keys written by start and read back in onCreate; the other two extras use literal keys
	 * that must match on both sides.
	 */
	public static final String parentDeptIdKey = "parent_dept_id";
	public static final String customDeptTypeKey = "custom_dept_type";

	private RelativeLayout rootLayout;
	private LinearLayout contentLayout;
	private TextView titleLeftButton;
	private ImageView clearButton;
	private EditText searchInput;
	private BaseContactView contactView;
	private ContactsParams contactsParams;
	private int parentDeptId;
	private String customDeptType = null;
	/**
	 * Comma-separated ids; the number of pieces after splitting on commas is what the history
	 * message button shows.
	 */
	private String selectHistoryMessageIds;
	private LoadingDialog loadingDialog;

	/**
	 * Launches the screen for a result; the caller's onActivityResult gets RESULT_OK with a
	 * result_for_choice extra and, when non-empty, select_history_message.
	 */
	public static void start(Activity activity, ContactsParams startParam, int parent_dept_id, String customDeptType, String selectHistoryMessageIds, int requestCode) {

		Intent intent = new Intent(activity, ContactSearchActivity.class);

		intent.putExtra("mxkit_contact_params", startParam);
		intent.putExtra(parentDeptIdKey, parent_dept_id);
		intent.putExtra(customDeptTypeKey, customDeptType);
		intent.putExtra("select_history_message", selectHistoryMessageIds);

		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(240);
		setContentView(R.layout.mx_contact_search);
		contactsParams = (ContactsParams) getIntent().getSerializableExtra("mxkit_contact_params");
		// Without params in the intent, a normal-mode setup starting at the default department is
		// built, so the rest of the activity never sees null params.
		if (contactsParams == null) {
			contactsParams = new ContactsParams.Builder().setMode(ContactsParams.CONTACT_NORMAL_MODE).setStartDepartment(new Department(ContactsParams.DEFLAUT_START_DEPT_ID)).setPersonInfo(ContactsParams.CONTACT_PERSON_PHONE).build(this);
		}
		// A missing parent department id defaults to 0.
		parentDeptId = getIntent().getIntExtra(parentDeptIdKey, 0);
		customDeptType = getIntent().getStringExtra(customDeptTypeKey);
		selectHistoryMessageIds = getIntent().getStringExtra("select_history_message");
		rootLayout = (RelativeLayout) this.findViewById(R.id.mx_contact_search_all_parent);
		titleLeftButton = (TextView) this.findViewById(R.id.title_left_button);
		contentLayout = (LinearLayout) this.findViewById(R.id.mx_contact_search_content);
		clearButton = (ImageView) this.findViewById(R.id.mx_search_input_delete);
		// Clearing the text also fires the watcher below, which then hides this button again.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchInput.setText("");
			}
		});
		searchInput = (EditText) this.findViewById(R.id.search_input);
		// Only afterTextChanged acts: the clear button shows for any non-empty text, so typing "a"
		// shows it and deleting back to "" hides it.
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable editable) {

				String inputValue = editable.toString();
				if (inputValue.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});

		// Tapping the content area outside the list dismisses the soft keyboard.
		contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KeyboardHelper.hideSoftInput(ContactSearchActivity.this);
			}
		});

		// Hint precedence: add-new-friend enabled wins over department-only selection, which wins
		// over the default contact list hint.
		if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(this)) {
			searchInput.setHint(R.string.mx_conversation_all_user_list_search_hint);
		} else if (contactsParams.isOnlySelectDeptments()) {
			searchInput.setHint(R.string.mx_contact_dept_search_hint);
		} else {
			searchInput.setHint(R.string.mx_contact_list_search_hint);
		}

		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popContactStackOrFinish();
			}
		});

		// The factory picks the view from the params and ties it to searchInput; the params,
		// parent id, custom type and history ids are all set before initView is called.
		contactView = ContactViewFactory.getInstance().createContactViewWithInput(ContactSearchActivity.this, contactsParams, searchInput);
		contactView.setParams(contactsParams);
		contactView.setParent_id(parentDeptId);
		contactView.setCustomTypeDept(customDeptType);
		contactView.setSelectHistoryMessageIds(selectHistoryMessageIds);
		contactView.initView();
		// The button count is the number of comma-separated ids, e.g. "4,7,9" gives 3; a null or
		// empty string gives 0.
		if (TextUtils.isEmpty(selectHistoryMessageIds)) {
			contactView.updateHistoryMessageButton(0);
		} else {
			String[] array = selectHistoryMessageIds.split(",");
			contactView.updateHistoryMessageButton(array.length);
		}
		// Any children from the layout file are removed so the contact view is the only child,
		// filling the content area.
		contentLayout.removeAllViews();
		contentLayout.addView(contactView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Only selectConfirm and searchCancel act here; the department navigation and select-all
		// callbacks are left empty on this screen.
		contactView.setOnContactViewStateChangeListener(new BaseContactView.OnContactViewStateChangeListener() {
			@Override
			public void selectConfirm(ContactsResult result) {
				// With the keyboard up, the layout listener is registered on rootLayout first and
				// the keyboard is hidden afterwards, so the layout change caused by hiding it is
				// what lets finishWithResult send the result.
				boolean isKeyboardShowing = computeKeyboardOpen();
				if (isKeyboardShowing) {
					finishWithResult(rootLayout, result);
					KeyboardHelper.hideSoftInput(ContactSearchActivity.this);
				} else {
					// Keyboard already closed: reply and finish at once, with the same extras that
					// finishWithResult sends.
					Intent intent = new Intent();
					ContactsResult contactsResult = result;
					intent.putExtra("result_for_choice", contactsResult);
					if (!TextUtils.isEmpty(selectHistoryMessageIds)) {
						intent.putExtra("select_history_message", selectHistoryMessageIds);
					}

					setResult(RESULT_OK, intent);
					finish();
				}

			}

			@Override
			public void goChildDept(ContactsPO po) {}

			@Override
			public void backToParent(ContactsPO po) {}

			@Override
			public void backToRoot(ContactsPO po) {}

			@Override
			public void refreshAllSelectedIcon(boolean isAllSelected) {}

			@Override
			public void searchCancel() {
				finish();
			}
		});

		// Created here and dismissed in onDestroy.
		loadingDialog = new LoadingDialog.KeyboardPopupBuilder(this).configure().create();

		// Focus and a forced soft keyboard are requested on the main looper after a 200 ms delay.
		new Handler(this.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				searchInput.requestFocus();
				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				m.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
			}
		}, 200);

	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed and the field cleared before the base teardown, so the dialog
		// does not outlive the activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Treats the keyboard as open when the visible frame's bottom sits above the root view's
	 * height by more than the navigation bar. With height 2000, bar 100 and bottom 1200,
	 * 2000-1200-100 = 700 > 0, so it is open. With bottom 1900 the gap is 0, so it is closed.
	 */
	private boolean computeKeyboardOpen() {
		// 获得当前可视区域
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int screenHeight = getWindow().getDecorView().getRootView().getHeight(); // 获得屏幕整体的高度
		int navigationBarHeight = WBSysUtils.getNavigationBarHeight(this);
		return (screenHeight - rect.bottom - navigationBarHeight) > 0;
	}

	/**
	 * Returns the selection result once the soft keyboard has closed.
	 * 
	 * @param targetView
	 * @param result
	 */
	private void finishWithResult(final View targetView, final ContactsResult result) {
		// The listener returns early on every layout while the keyboard is still open; on the
		// first layout with it closed, it removes itself before replying, so the result is sent
		// and finish called only once.
		targetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				boolean heightDifference = computeKeyboardOpen();
				if (heightDifference) {
					return;
				}

				targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				Intent intent = new Intent();
				ContactsResult contactsResult = result;
				intent.putExtra("result_for_choice", contactsResult);
				if (!TextUtils.isEmpty(selectHistoryMessageIds)) {
					intent.putExtra("select_history_message", selectHistoryMessageIds);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private boolean handleBack() {
		// A stack of zero or one entries leaves nothing to go back to, so the screen closes;
		// otherwise the view handles back, and a false reply also finishes. Both branches report
		// the key as consumed.
		AbstractCollection contactStack = contactView.getContactStack();
		if (contactStack.size() == 1 || contactStack.isEmpty()) {
			finish();
			return true;
		} else {
			boolean result = contactView.onBackPressed();
			if (!result) {
				finish();
			}
			return true;
		}
	}

	private boolean popContactStackOrFinish() {
		// Unlike handleBack, a deeper stack jumps straight to the root instead of going back one
		// level.
		AbstractCollection contactStack = contactView.getContactStack();
		if (contactStack.size() == 1 || contactStack.isEmpty()) {
			finish();
			return true;
		} else {
			contactView.goToRoot();
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is taken over; every other key goes to the default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return handleBack();

			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1002 with RESULT_OK updates the history ids, and the button is
		// recounted the same way as in onCreate.
		if (resultCode == RESULT_OK && requestCode == 1002) {
			selectHistoryMessageIds = data.getStringExtra("select_history_message");
			contactView.setSelectHistoryMessageIds(selectHistoryMessageIds);
			if (TextUtils.isEmpty(selectHistoryMessageIds)) {
				contactView.updateHistoryMessageButton(0);
			} else {
				String[] array = selectHistoryMessageIds.split(",");
				contactView.updateHistoryMessageButton(array.length);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// In multi-choice mode the view is cast to MultiChoiceContactView, and its selected views
		// are restored on every resume.
		if (contactsParams.getMode() == ContactsParams.CONTACT_MULTI_COHICE_MODE) {
			((MultiChoiceContactView) contactView).restoreSelectedViews();
		}
	}
}
