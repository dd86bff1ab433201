/*
 * Settings screen that lists every account from AccountManager as a row, and each row opens that
 * account's detail screen. It also has a debug toggle that is shown only when debug preferences
 * are enabled. onCreate wires the back button, debug toggle and account rows, then gets the
 * LocalBroadcastManager before registering a logout receiver that closes the screen; onDestroy
 * unregisters it. onResume clears and rebuilds the rows, so changes made on the detail screen show
 * on return. Going back opens the default account, or the first listed one, before finishing.
 */
package com.welbefen.kit.mail.setting;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.FolderList;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.search.LocalSearch;
import com.welbefen.kit.mail.k9.search.SearchAccount;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.MailSource;

public class MailSettingActivity extends K9Activity {
	/**
	 * Starts as an empty array so handleBack can safely check its length; each loadAccounts call
	 * replaces it with the current list.
	 */
	private Account[] accounts = new Account[]{};
	private BroadcastReceiver logoutReceiver;
	private LinearLayout accountsContainer;
	private LocalBroadcastManager localBroadcastManager;
	private ActionBar actionBar;

	/**
	 * Returns false for a disabled account without any message, and for an unavailable one after a
	 * toast naming its address. A SearchAccount is skipped but still returns true. Otherwise the
	 * folder list opens when the default folder name is "-NONE-". In every other case a local
	 * search opens, limited to that one folder and to this account's uuid.
	 */
	private boolean openAccount(MailSource card) {
		// search accounts need no handling here
		if(!(card instanceof SearchAccount)){
			Account account = (Account) card;
			if(!account.isEnabled()) {
				return false;
			}
			if (!account.isAvailable(this)) {
				WBSysUtils.toast(this, this.getString(
						R.string.mx_mail_account_unavailable,
						account.getEmail()), Toast.LENGTH_SHORT);
				return false;
			} else {
				if ("-NONE-".equals(account.getDefaultFolderName())) {
					FolderList.start(this, account);
				} else {
					LocalSearch tmpSearch = new LocalSearch(account.getDefaultFolderName());
					tmpSearch.addAllowedFolder(account.getDefaultFolderName());
					MXLog.log("mxmail", "onOpenAccount, uuid: {} ", account.getUuid());
					tmpSearch.addAccountUuid(account.getUuid());
					MessageList.openSearch(this, tmpSearch,false,true);
				}
			}
		}

		return true;
	}

	/**
	 * Only appends rows and never clears the container, so a caller that reloads must remove the
	 * old views first. Each row's tag holds its account, and the click handler reads the account
	 * back from the clicked view.
	 */
	private void loadAccounts(){
		accounts = AccountManager.getInstance(this).getAccounts();
		accountsContainer = findViewById(R.id.accounts_container);
		for(final Account account:accounts){
			View accountView = LayoutInflater.from(this).inflate(R.layout.mx_setting_account_item,null);
			accountView.setTag(account);
			TextView accountName = accountView.findViewById(R.id.account_name);
			accountName.setText(account.getName());
			accountsContainer.addView(accountView);
			accountView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view){
					Account account = (Account)view.getTag();
					MailSettingInfoActivity.start(MailSettingActivity.this,account);
				}
			});
		}
	}

	/**
	 * Clicking the row flips the checkbox, copies the new state into MXMail.DEBUG and then saves
	 * the settings on a background thread. If debug is not enabled, the row keeps its layout's
	 * default visibility and has no listener.
	 */
	private void setupDebugToggle(){
		final LinearLayout debugLayout = (LinearLayout) findViewById(R.id.mail_setting_debug);
		final CheckBox debugCheckBox = (CheckBox) findViewById(R.id.mail_setting_debug_check);
		if(MXSharePreferenceEngine.isDebugEnable(this)){
			debugLayout.setVisibility(View.VISIBLE);
			debugLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view){
					if(debugCheckBox.isChecked()){
						debugCheckBox.setChecked(false);
					}else{
						debugCheckBox.setChecked(true);
					}
					// Set before the thread starts, so MXMail.save writes the value the user just
					// chose.
					MXMail.DEBUG = debugCheckBox.isChecked();
					new Thread(new Runnable(){

						@Override
						public void run(){
							SharedPreferences.Editor editor = AccountManager.getInstance(MailSettingActivity.this.getApplicationContext())
									.getPreferences().edit();
							MXMail.save(editor);
							editor.commit();
						}
					}).start();
				}
			});
			// Sets the initial checkbox state; setChecked here does not fire the row's click
			// listener, so nothing is saved.
			debugCheckBox.setChecked(MXMail.DEBUG);
		}
	}

	/**
	 * Sets the title to the preferences label, then hides the action bar before handing off to
	 * K9Activity's finishActionBarSetup.
	 */
	private void setupActionBar(){
		actionBar = this.getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setIcon(R.drawable.mx_btn_back);
		actionBar.setCustomView(R.layout.mx_mail_actionbar_custom);
		actionBar.setDisplayHomeAsUpEnabled(false );
		actionBar.setHomeButtonEnabled(true);
		TextView titleTextView = (TextView) actionBar.getCustomView()
				.findViewById(R.id.actionbar_title_first);
		// Set the title
		titleTextView.setText(this
				.getString(R.string.mx_mail_preferences_action));
		actionBar.hide();
		super.finishActionBarSetup();
	}

	/**
	 * Finishes this screen when the logout action arrives on the local broadcast bus.
	 * localBroadcastManager must already be assigned, which onCreate does first.
	 */
	private void registerLogoutReceiver(){
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.welbefen.mail.logout");
		logoutReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
				if("com.welbefen.mail.logout".equals(intent.getAction())) {
					MailSettingActivity.this.finish();
				}
			}
		};
		localBroadcastManager.registerReceiver(logoutReceiver, filter);
	}

	private void setupBackButton() {
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_mx_mail_activity_mail_setting_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack(MailSettingActivity.this);
			}
		});
	}

	/**
	 * Static helper used by the back button's listener to run handleBack on the given activity.
	 */
	static boolean goBack(MailSettingActivity activity){
		return activity.handleBack();
	}

	/**
	 * Always finishes and returns true, so the back key counts as handled. The default account
	 * wins; accounts[0] is used only when there is no default and the list is not empty. With no
	 * accounts the screen just finishes. The result of openAccount is not checked, so the screen
	 * finishes even when nothing opened.
	 */
	private boolean handleBack(){

		Account account = AccountManager.getInstance(this).getDefaultAccount();
		if(account!=null){
			openAccount(account);
		}else if (accounts.length > 0) {
			openAccount(accounts[0]);
		}
		this.finish();
		return  true;
	}



	public static void start(Context context){
		Intent intent = new Intent(context,MailSettingActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_mail_activity_mail_setting);
		MXStatusBarUtils.setStatusBarViewColorRes(this, R.color.mx_white);
		setupBackButton();
		setupDebugToggle();
		loadAccounts();
		// Must come before registerLogoutReceiver, which uses this manager.
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
		registerLogoutReceiver();
		setupActionBar();
	}

	@Override
	protected void onDestroy(){
		if(logoutReceiver!=null){
			localBroadcastManager.unregisterReceiver(logoutReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return handleBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if(itemId==android.R.id.home) {
			this.finish();
		}
		return true;
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Needed because loadAccounts only appends; without it every resume would add a second
		// copy of each row, including the first resume right after onCreate.
		accountsContainer.removeAllViews();
		loadAccounts();
	}

	@Override
	protected void onStop(){
		super.onStop();
		// Calls the title update listener each time the screen stops, if one is set.
		if(MXMail.getInstance().getOnTitleUpdateListener()!=null){
			MXMail.getInstance().getOnTitleUpdateListener().onTitleUpdate();
		}
	}
}
