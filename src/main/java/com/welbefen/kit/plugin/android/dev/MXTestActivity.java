/*
 * Hosts manual test actions for the kit. onCreate binds every control, then wires a
 * conversation-save action and an encrypt/decrypt pair that shows and copies its result. Only when
 * the kit supplies an operation manager factory does it also wire a camera switch and device
 * buttons that call into the MXMDMAPI the factory returns. The operationManager field is assigned
 * in that branch and read later by those listeners. Encryption goes through calculateSecretInfo,
 * which receives the two text fields as read at click time.
 */
package com.welbefen.kit.plugin.android.dev;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXMDMAPI;
import com.welbefen.kit.api.MXOperationManagerFactory;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.exception.MXException;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

import unnamed.ChatSettings;
import unnamed.ConversationService;

public class MXTestActivity extends RootActivity {

    /**
     * Set only inside the factory branch of onCreate; the listeners that use it are registered in
     * the same branch, after the assignment.
     */
    MXMDMAPI operationManager;
    private TextView secretResult;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_test);

		MXButton clearChatListButton = (MXButton) this.findViewById(R.id.clear_chat_list);
		com.welbefen.kit.ui.widget.skin.MXThemeSwitch disableCameraSwitch = (com.welbefen.kit.ui.widget.skin.MXThemeSwitch) this.findViewById(R.id.disable_camera);

		MXButton lockScreenButton = (MXButton)this.findViewById(R.id.mx_admin_lock_screen);
		MXButton lockScreenMaxTimeButton = (MXButton)this.findViewById(R.id.mx_admin_lock_screen_max_time);
		MXButton ringButton = (MXButton)this.findViewById(R.id.mx_mdm_ring);
		MXButton pwdPolicyButton = (MXButton)this.findViewById(R.id.mx_mdm_pwd_policy);

		EditText etInput = (EditText) findViewById(R.id.mx_et_input);
		EditText etKey = (EditText) findViewById(R.id.mx_secret_key);
		MXButton btnEncrypt = (MXButton) findViewById(R.id.mx_btn_encrypt);
		MXButton btnDecrypt = (MXButton) findViewById(R.id.mx_btn_decrypt);
		secretResult = (TextView) findViewById(R.id.tv_result);

		// Queries the current conversation list and hands it to
		// ConversationService.saveConversations. The WBViewCallBack is created with a dialog title
		// and a wait message. On success, the chat settings are marked dirty before the chat list
		// is refreshed and a success toast is shown; on failure, only a failure toast is shown.
		clearChatListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				List<Conversation> list = MXUIEngine.getInstance().getChatManager()
						.queryConversationList(MXTestActivity.this);

				ConversationService conversationService = new ConversationService();
				conversationService.saveConversations(MXTestActivity.this, list, new WBViewCallBack(MXTestActivity.this, true,
						getResources().getString(R.string.mx_warning_dialog_title), getString(R.string.mx_dialog_delete_inprogress_please_wait)) {
					@Override
					public void failure(MXError error) {
						WBSysUtils.toast(mContext, R.string.mx_tip_fail, Toast.LENGTH_SHORT);
					}

					@Override
					public void success(Object obj) {
						ChatSettings.getInstance().markDirty();
						ChatController.getInstance().refreshChatList(context);
						WBSysUtils.toast(mContext, R.string.mx_tip_handle_success, Toast.LENGTH_SHORT);
					}
				});

			}
		});

		// The lambdas read both fields when clicked, not when registered, so the current text is
		// used; the flag picks encrypt (true) or decrypt (false).
		btnEncrypt.setOnClickListener(v -> calculateSecretInfo(etKey.getText().toString(), etInput.getText().toString(), true));
		btnDecrypt.setOnClickListener(v -> calculateSecretInfo(etKey.getText().toString(), etInput.getText().toString(), false));

		MXOperationManagerFactory operationManagerFactory = MXKit.getInstance().getOperationManagerFactory();
		// Without a factory, none of the device controls get listeners, and the camera switch
		// keeps its layout default.
		if( null != operationManagerFactory && !operationManagerFactory.equals("")){
			operationManager = operationManagerFactory.getOperationManager();
			// Seeded before the listener is attached, so this initial setChecked does not call
			// setCameraDisabled.
			disableCameraSwitch.setChecked(operationManager.getCameraDisabled(this));
			disableCameraSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(MXThemeSwitch buttonView, boolean isChecked) {
					try {
						operationManager.setCameraDisabled(MXTestActivity.this,isChecked);
					} catch (MXException e) {
						MXLog.e("mx_app_warning",e);
						buttonView.setOnCheckedChangeListener(null);
						buttonView.setChecked(operationManager.getCameraDisabled(MXTestActivity.this));
						buttonView.setOnCheckedChangeListener(this);
					}
				}
			});
			lockScreenButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						operationManager.lockNow(MXTestActivity.this,"");
					} catch (MXException e) {
						MXLog.e("mx_app_warning",e);
					}
				}
			});
			lockScreenMaxTimeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					operationManager.setMaximumTimeToLock(MXTestActivity.this,10000);
				}
			});
			ringButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					operationManager.ringDevice(MXTestActivity.this);
				}
			});

			pwdPolicyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends a GPS_ENABLED_CHANGE broadcast with enabled set to false instead of
					// calling the operation manager.
					Intent gpsGo = new Intent("android.location.GPS_ENABLED_CHANGE");
					gpsGo.putExtra("enabled", false);
					sendBroadcast(gpsGo);
				}
			});
		}
	}

	/**
	 * 加解密计算
	 * @param key 密钥
	 * @param content 要加密/解密的内容
	 * @param isEncrypt true:加密，false：解密
	 */
	private void calculateSecretInfo(String key, String content, boolean isEncrypt) {
		// Either field empty, e.g. a key with blank content, shows a prompt and returns before
		// MXAPI is called, leaving the previous result on screen.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(content)) {
			WBSysUtils.toast(this, getString(R.string.mx_input_text_please), Toast.LENGTH_LONG);
			return;
		}
		String resultStr;
		if (isEncrypt) {
			resultStr = MXAPI.getInstance(this).encryptString("YOUR_APP_KEY", key, content);
		} else {
			resultStr = MXAPI.getInstance(this).decryptString("YOUR_APP_KEY", key, content);
		}

		// The same string goes to the result view and, below, to the clipboard, replacing its
		// previous content.
		secretResult.setText(resultStr);
		// 加密结果复制到剪贴板
		ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(resultStr);
		WBSysUtils.toast(this, getString(R.string.mx_toast_have_copy_to_clipboard), Toast.LENGTH_SHORT);
	}
}
