/*
 * Lets the user rename a group conversation, starting from the "Conversation_name" extra. Blank
 * input is rejected with a toast; any other input is sent through changeConversationName. On
 * success the typed name goes back to the caller with RESULT_OK. onCreate creates the
 * ConversationService before initView, and the save listener depends on that field being set.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import unnamed.ConversationService;
import unnamed.EmojiUtils;

public class ConversationSettingChangeNameActivity extends BaseActivity {

	private ConversationEditText nameEditText = null;
	private ImageButton leftButton = null;
	private MXThemeTitleBarButton rightButton = null;
	private TextView titleView = null;
	private ConversationService conversationService = null;
	/**
	 * -999 is the fallback when the intent has no "Conversation_id".
	 */
	private int conversationId = -999;

	private void initView() {
		setContentView(R.layout.mx_conversation_message_setting_change_name);
		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(R.string.mx_message_setting_change_title);
		String name = getIntent().getStringExtra("Conversation_name");
		nameEditText = (ConversationEditText) findViewById(R.id.changed_name);
		// The name is capped at 60 characters, both through the widget setter and through a
		// LengthFilter.
		nameEditText.setMaxLength(60);
		nameEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60) });
		if (null != name && !"".equals(name)) {
			nameEditText.setText(EmojiUtils.parseEmoji(this, name, nameEditText.getTextSize()));
			nameEditText.setSelection(name.length());
		}
		conversationId = getIntent().getIntExtra("Conversation_id", -999);
		rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
		rightButton.setText(R.string.mx_save);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The untrimmed text is what gets sent, while the blank check uses a trimmed copy:
				// "  a " is sent with its spaces, but "   " is rejected.
				String strAddress = nameEditText.getText().toString();
				String inputName = strAddress;
				if ("".equals(strAddress.trim())) {
					WBSysUtils.toast(ConversationSettingChangeNameActivity.this,
							getString(R.string.mx_toast_input_group_chat_name), Toast.LENGTH_SHORT);
				} else {
					// The callback also receives true and the warning dialog's title and
					// in-progress message strings.
					conversationService.changeConversationName(conversationId, strAddress, new WBViewCallBack(
							ConversationSettingChangeNameActivity.this, true,
							getResources().getString(R.string.mx_warning_dialog_title),
							getResources().getString(R.string.mx_warning_dialog_in_progress)) {
						@Override
						public void failure(MXError error) {
							super.failure(error);
						}

						@Override
						public void success(Object v) {
							Intent intent = new Intent();
							// The returned name is the local input, not anything read from the
							// server response.
							intent.putExtra("Conversation_name", inputName);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					});
				}
			}
		});
		leftButton = (ImageButton) findViewById(R.id.title_left_button);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing through the left button sets no result, so the caller does not get
				// RESULT_OK.
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This field is created before initView so that the save listener never finds it null.
		conversationService = new ConversationService();
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

}
