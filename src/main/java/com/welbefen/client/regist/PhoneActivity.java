/*
 * Collects a phone number, email address or login name, checks it with the server, and forwards to
 * the SMS code screen through RegisterNavigator. onCreate reads four boolean intent extras that
 * choose the mode. These flags then set the input hint, type and length limit, the rule for
 * enabling Next, which server check runs and which URL a code is sent to. Phone registration and
 * password reset go through checkAccountRegistered, which forwards directly; email registration
 * goes through checkPhoneRegistered, which calls sendAuthCode first. Each request shows the
 * progress bar and disables Next, a failure or refusal hides it and enables Next again, and each
 * forward finishes this activity.
 */
package com.welbefen.client.regist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.skin.MXThemeButton;
import com.welbefen.kit.ui.widget.skin.MXThemeTextView;

import unnamed.AuthCodeRequester;
import unnamed.AppUtils;
import unnamed.RegisterNavigator;

public class PhoneActivity extends RootActivity {
	private MXVariableEditText phoneInput;
	private TextView titleView;
	private ImageButton backButton;
	private MXThemeButton nextButton;
	private MXThemeTextView registPageView;
	private TextView markedWordsView;
	private ProgressBar progressBar;
	private String currentInput=null;
	/**
	 * Text for the quit dialog; it is set only in the register or reset branches of initView, so
	 * it stays null when neither flag is on.
	 */
	private String quitMessage=null;
	private boolean accountExists=false;
	private boolean phoneExists=false;
	private boolean phoneRegister=false;
	/**
	 * This initial value does not survive onCreate, because readIntentFlags overwrites it with the
	 * extra, which defaults to false.
	 */
	private boolean emailRegister=true;
	private boolean resetPassword=false;
	private boolean isRegister=false;
    private MXApiCallback apiCallback;

	/**
	 * Must run before bindListeners, which uses the views found here; readIntentFlags is called
	 * inside it so the mode flags are set before anything reads them.
	 */
	private void initView() {
		setContentView(R.layout.regist_with_phone_layout);
		phoneInput=(MXVariableEditText) findViewById(R.id.input_phone_number);
		titleView=(TextView) findViewById(R.id.title_name);
		backButton=(ImageButton) findViewById(R.id.title_left_button);
		nextButton=(MXThemeButton) findViewById(R.id.next_btn);
		registPageView=(MXThemeTextView) findViewById(R.id.regist_page);
		markedWordsView=((TextView)findViewById(R.id.regist_marked_words));
		progressBar=(ProgressBar)findViewById(R.id.progress_bar);
		titleView.setText(getResources().getString(R.string.regist_by_phone));
		readIntentFlags();
		// Phone wins when both register flags are true; with neither flag set, only the quit
		// message is assigned and the default title stays.
		if(isRegister){
			if(phoneRegister){
				phoneInput.setHint(R.string.plx_input_phone_number);
				titleView.setText(R.string.regist_by_phone);
				phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
				// The limit of 11 matches the exact length the text watcher waits for before it
				// enables Next.
				phoneInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(11)});
			}else if(emailRegister){
				phoneInput.setHint(R.string.plx_input_email_address);
				titleView.setText(R.string.regist_by_email);
				markedWordsView.setText(R.string.plx_input_email_address);
				phoneInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				phoneInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(30)});
			}
			quitMessage=getString(R.string.quit_regist);
		}else if (resetPassword) {
			titleView.setText(R.string.reset_password);
			quitMessage=getString(R.string.quit_reset_password);
			phoneInput.setHint(R.string.plx_input_login_name);
			markedWordsView.setText(R.string.plx_input_login_name);
		}
	}
	
	/**
	 * Each missing extra reads as false, so a launch with no extras leaves every mode off and a
	 * Next click does nothing.
	 */
	private void readIntentFlags(){
		Intent intent = getIntent();
		phoneRegister = intent.getBooleanExtra("phone_register", false);
		emailRegister = intent.getBooleanExtra("email_register", false);
		resetPassword = intent.getBooleanExtra("reset_password", false);
		isRegister=intent.getBooleanExtra("is_register", false);
	}
	
	private void bindListeners(){
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String input=phoneInput.getText().toString();
				// Only the register modes check the format first and show a dialog on a bad value;
				// reset mode sends the raw input to the server.
				if (isRegister) {
					if (phoneRegister) {
						if (AppUtils.isValidPhone(input)) {
							checkAccountRegistered(input);
						} else {
							showMessageDialog(getString(R.string.phone_number_format_error));
						}
					} else if (emailRegister) {
						if (AppUtils.isValidEmail(input)) {
							checkPhoneRegistered(input);
						} else {
							showMessageDialog(getString(R.string.email_address_format_error));
						}
					}
				}else if(resetPassword){
					checkAccountRegistered(input);
				}
			}
		});
		phoneInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// In phone registration Next is enabled only at exactly 11 trimmed characters, and
				// the keyboard is hidden at that point. For example, typing the 11th digit hides
				// the keyboard, and deleting one disables Next again. Other modes need just one
				// non-space character.
				if (phoneRegister&&!resetPassword) {
					if (s.toString().trim().length()==11) {
						((InputMethodManager) PhoneActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).
						hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
						nextButton.setEnabled(true);
					}else{
						nextButton.setEnabled(false);
					}
				}else{
					if (s.toString().trim().length()>0) {
						nextButton.setEnabled(true);
					}else{
						nextButton.setEnabled(false);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	private void bindBackButton(){
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showQuitDialog();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		bindListeners();
		bindBackButton();
	}
	
	/**
	 * The hardware back key is consumed, so leaving always goes through the confirmation dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showQuitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The dialog cannot be cancelled, so only its two buttons close it; the positive one finishes
	 * the activity and hides the keyboard.
	 */
	private void showQuitDialog(){
		MXDialog.Builder builder = (MXDialog.Builder) new MXDialog.Builder(this).setMessage(quitMessage).setNegativeButton(
                getString(R.string.regiset_cancel_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.regiset_cancel_yes), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PhoneActivity.this.finish();
						((InputMethodManager) PhoneActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).
						hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
					}
				});
        builder.create();
		builder.setCancelable(false);
        builder.show();
	}
	
	/**
	 * Used for email registration. The server's boolean "exists" is stored in phoneExists. In
	 * register mode a free address gets an auth code from the registers endpoint and a taken one
	 * shows a toast. Outside register mode the test is inverted and the forget-password endpoint
	 * is used.
	 */
	private void checkPhoneRegistered(final String phone){
    	AuthCodeRequester requester = new AuthCodeRequester();
    	progressBar.setVisibility(View.VISIBLE);
        // Next stays disabled until one of the callbacks runs, so it cannot be clicked again while
        // this request is pending.
        nextButton.setEnabled(false);
    	requester.checkPhoneExists(this, phone, new MXRequestCallBack(this){

			@Override
			public void onFailure(MXError error) {
				progressBar.setVisibility(View.GONE);
                nextButton.setEnabled(true);
				// Progress and button state are restored before the superclass handles the error.
				super.onFailure(error);
			}

			@Override
			public void onSuccess(String message) {
				progressBar.setVisibility(View.GONE);
				JSONObject json = JSON.parseObject(message);
				// If parsing yields null, the flag keeps its previous value, which may come from
				// an earlier attempt.
				if(json != null && !json.equals("")){
					phoneExists = json.getBoolean("exists");
				}
				if (isRegister) {
					if (!phoneExists) {
						// The progress bar was just hidden, so no indicator shows while the code
						// is sent; Next stays disabled until a sendAuthCode callback runs.
						sendAuthCode(PhoneActivity.this,phone,"/api/v1/registers/send_auth_code");
					}else{
						progressBar.setVisibility(View.GONE);
						nextButton.setEnabled(true);
						Toast.makeText(context,getString(R.string.email_address_has_been_registed), Toast.LENGTH_SHORT).show();
					}
				}else{
					if (!phoneExists) {
						progressBar.setVisibility(View.GONE);
						nextButton.setEnabled(true);
						Toast.makeText(context,getString(R.string.email_did_not_registed), Toast.LENGTH_SHORT).show();
					}else{
						sendAuthCode(PhoneActivity.this,phone,"/api/v1/forget_password/send_auth_code");
					}
				}
			}
    	});
    }
	
	/**
	 * Used for phone registration and password reset. In register mode an unknown account forwards
	 * to the SMS screen and a known one shows a toast; reset mode does the opposite. The forward
	 * passes the mode flags and the fresh accountExists value, then finishes this activity.
	 */
	private void checkAccountRegistered(final String phone){
    	AuthCodeRequester requester = new AuthCodeRequester();
    	progressBar.setVisibility(View.VISIBLE);
        nextButton.setEnabled(false);
    	requester.checkAccountExists(this, phone, new MXRequestCallBack(this){
			@Override
			public void onFailure(MXError error) {
				progressBar.setVisibility(View.GONE);
                nextButton.setEnabled(true);
				super.onFailure(error);
			}
			@Override
			public void onSuccess(String message) {
				JSONObject json = JSON.parseObject(message);
				if(json != null && !json.equals("")){
					// As in checkPhoneRegistered, a null parse leaves the stored flag unchanged.
					accountExists = json.getBoolean("exists");
				}

				if (isRegister) {
					if (!accountExists) {
						progressBar.setVisibility(View.GONE);
						RegisterNavigator.startSmsCodeActivity(PhoneActivity.this, phone, resetPassword, accountExists, isRegister);
						PhoneActivity.this.finish();
					}else{
						progressBar.setVisibility(View.GONE);
						nextButton.setEnabled(true);
						Toast.makeText(context,getString(R.string.phone_number_has_been_registed), Toast.LENGTH_SHORT).show();
					}
				}else{
					if (!accountExists) {
						progressBar.setVisibility(View.GONE);
						nextButton.setEnabled(true);
						Toast.makeText(context,getString(R.string.account_did_not_registed), Toast.LENGTH_SHORT).show();
					}else{
						progressBar.setVisibility(View.GONE);
						RegisterNavigator.startSmsCodeActivity(PhoneActivity.this, phone, resetPassword, accountExists, isRegister);
						PhoneActivity.this.finish();
					}
				}
			}
    	});
    }

	/**
	 * On success, the server message is passed to the next screen unparsed. On failure the
	 * progress bar is hidden and Next is enabled again.
	 */
	private void sendAuthCode(Context context,final String phone,String url){
    	AuthCodeRequester requester = new AuthCodeRequester();
    	// The context passed in is used both for the request and for its callback.
    	requester.sendAuthCode(context,phone,url,new MXRequestCallBack(context){
			
			@Override
			public void onFailure(MXError error) {
				progressBar.setVisibility(View.GONE);
				nextButton.setEnabled(true);
				super.onFailure(error);
			}
			
			@Override
			public void onSuccess(String message) {
				progressBar.setVisibility(View.GONE);
				// Unlike the forward in checkAccountRegistered, this one carries the phone and
				// email mode flags and the raw server message.
				RegisterNavigator.startSmsCodeActivityWithMessage(PhoneActivity.this, phone,
						phoneRegister, emailRegister, resetPassword, isRegister, message);
				PhoneActivity.this.finish();
			}
    	});
	}
	
	/**
	 * The message is wrapped in a 16sp TextView and set as the dialog's view rather than passed as
	 * dialog text.
	 */
	private void showMessageDialog(String message){
		TextView carrier_info = new TextView(this);
		carrier_info.setText(message);
		carrier_info.setTextSize(16F);
		MXDialog.Builder builder = (MXDialog.Builder) new MXDialog.Builder(this).setView(carrier_info)
				.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
        builder.create();
		builder.setCancelable(false);
        builder.show();
	}
}
