/*
 * Builds one text field per registration attribute from the intent and collects the typed values
 * by column name. On next, it registers the account with the phone number, both passwords, the SMS
 * code and that column map. Each field's AttrTextWatcher records its text in indexValues and, once
 * every field has been edited and none is empty, copies the values into columnValues and enables
 * the button. A successful submitAttrs runs loginAndEnter, which signs in and opens the main tab
 * screen. The back key and the title back button both go through the quit dialog.
 */
package com.welbefen.client.regist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.AuthCodeRequester;
import unnamed.LoginPrefs;

public class AttrsSettingActivity extends RootActivity {
	private String phoneNumber;
	private String registerPassword;
	private String confirmPassword;
	/**
	 * Position i in this list is the index of the i-th field, so a field's index maps back to its
	 * column.
	 */
	private List<AttrsParams> attrsParams; 
	private MXButton nextButton;
	private ImageButton leftButton;
	private LinearLayout paramsContainer;
	private ProgressBar progressBar;
	private TextView titleView;
	/**
	 * After initView this refers only to the last field created; each field keeps its own watcher.
	 */
	private EditText currentEditText;
	private List<String> paramValues = new ArrayList<String>();
	/**
	 * Maps field index to latest text; an index gets a key only after that field has changed once,
	 * so its size counts edited fields.
	 */
	private Map<Integer,String> indexValues = new HashMap<Integer,String>();
	/**
	 * Maps column name to the value sent to the server; the watcher puts entries and never removes
	 * them.
	 */
	private Map<String,String> columnValues = new HashMap<String,String>();
	private String smsCode;
	private ProgressDialog loadingDialog;
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_user_attrs_setting);
		// Extras must be read first, because initView loops over attrsParams to create the fields.
		readIntentExtras();
		initView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so that the quit dialog decides whether to leave.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showQuitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The dialog can't be cancelled, so only No (stay) or Yes (hide the keyboard and finish)
	 * closes it.
	 */
	private void showQuitDialog(){

		MXDialog.Builder dialogBuilder = (MXDialog.Builder) new MXDialog.Builder(this).setMessage(getString(R.string.quit_regist)).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int dialogResult) {
				dialogInterface.dismiss();
			}
		}).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int dialogResult) {
				dialogInterface.dismiss();
				hideKeyboard(AttrsSettingActivity.this,paramsContainer);
				finish();
			}
		});

		dialogBuilder.create();
		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
	}
	
	 /**
	  * The attribute list comes back as a Serializable and is cast unchecked; initView calls
	  * size() on it, so the extra must be present.
	  */
	 private void readIntentExtras() {
	    	phoneNumber = getIntent().getStringExtra("phone_number");
	    	registerPassword = getIntent().getStringExtra("register_password");
	        confirmPassword = getIntent().getStringExtra("confirm_password");
	    	attrsParams = (List<AttrsParams>) getIntent().getSerializableExtra("register_attrs_params");
	    	smsCode = getIntent().getStringExtra("sms_code");
	    }
	 
	 private void hideKeyboard(Context context,View view){
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	 
	 @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private void initView(){
		nextButton = (MXButton)findViewById(R.id.next_btn);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		paramsContainer = (LinearLayout)findViewById(R.id.params_container);
		leftButton = (ImageButton)findViewById(R.id.title_left_button);
		titleView = (TextView)findViewById(R.id.title_name);
		titleView.setText(getString(R.string.regist_by_phone));
		// Each field shows the attribute name as its hint and gets a watcher bound to loop index
		// i, tying the field to attrsParams.get(i).
		for(int i=0;i<attrsParams.size();i++){
			currentEditText = new MXVariableEditText(this);
			currentEditText.setHint(attrsParams.get(i).getName());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			currentEditText.setLayoutParams(lp);
			currentEditText.setSingleLine(true);
			currentEditText.setBackground(getDrawable(R.drawable.regist_attrs_edit_bg));
			currentEditText.setPadding(20, 20, 20, 20);
			paramsContainer.addView(currentEditText);
			currentEditText.addTextChangedListener(new AttrTextWatcher(i));
		}
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				progressBar.setVisibility(View.VISIBLE);
				// Nothing is submitted until columnValues holds something; for example, with two
				// attributes it stays empty until both fields have been typed.
				if(AttrsSettingActivity.this.columnValues == null || AttrsSettingActivity.this.columnValues.size() == 0){
					progressBar.setVisibility(View.GONE);
					return;
				}else{
					submitAttrs(AttrsSettingActivity.this.columnValues);
				}
			}
		});
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showQuitDialog();
			}
		});
	}
	
	 /**
	  * Signs in behind an indeterminate, non-cancelable dialog that every branch dismisses;
	  * success stores the phone number as the login account and starts the main tab screen without
	  * finishing this activity.
	  */
	 private void loginAndEnter(Context context,String username,String password) {
			loadingDialog = ProgressDialog.show(AttrsSettingActivity.this, getString(R.string.alert), getString(R.string.login_loading), true, false);
			MXKit.getInstance().loginMXKit(context, username, password, new MXKit.MXKitLoginListener() {
				@Override
				public void onFail(MXError error) {
					loadingDialog.dismiss();
					AppUtils.showToastMessage(context, error.getMessage(), Toast.LENGTH_SHORT);
				}

				@Override
				public void onSMSVerify() {
					loadingDialog.dismiss();
				}

				@Override
				public void onSuccess() {
					loadingDialog.dismiss();
					LoginPrefs.saveLoginAccount(context, phoneNumber);
					Intent intent = new Intent(context, ClientTabActivity.class);
					context.startActivity(intent);
				}
			});
		}
	 
	    /**
	     * The spinner is hidden on both outcomes; failure is left to the base callback, and
	     * success logs in with the phone number and the registration password.
	     */
	    private void submitAttrs(Map<String,String> columnValues){
	    	AuthCodeRequester authCodeRequester = new AuthCodeRequester();
	    	authCodeRequester.register(this,phoneNumber, registerPassword, confirmPassword, columnValues, smsCode, new MXRequestCallBack(this){
	    		
	    		@Override
	    		public void onFailure(MXError error) {
	    			progressBar.setVisibility(View.GONE);
	    			super.onFailure(error);
	    		}
	    		@Override
	    		public void onSuccess(String string) {
	    			progressBar.setVisibility(View.GONE);
	    			loginAndEnter(AttrsSettingActivity.this,phoneNumber, registerPassword);
	    		}
	    		
	    	});
	    }
	    
	    class AttrTextWatcher implements TextWatcher{
	    	private int index;
	    	
	    	public AttrTextWatcher(int index){
	    		this.index = index;
	    	}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// The text is recorded even when empty, so clearing a field keeps its key.
				indexValues.put(index, editable.toString());
				// The values are checked only once every field has a key; for example, three
				// attributes with fields 0 and 2 edited give size 2, so the button stays disabled.
				if(indexValues.size() == attrsParams.size()){
					Iterator iterator = indexValues.keySet().iterator();
					while(iterator.hasNext()){
						Integer key = (Integer)iterator.next();
						// The first empty value disables the button and ends the loop; values
						// copied earlier stay in columnValues.
						if(TextUtils.isEmpty(indexValues.get(key))){
							nextButton.setEnabled(false);
							return;
						}else{
							nextButton.setEnabled(true);
							columnValues.put(attrsParams.get(key).getColumn(), indexValues.get(key));
						}
					}
				}else{
					nextButton.setEnabled(false);
					return;
				}
			}
		}
}
