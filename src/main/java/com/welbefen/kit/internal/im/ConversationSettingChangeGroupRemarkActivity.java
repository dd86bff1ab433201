/*
 * Lets the user edit a group conversation's remark, starting from the remark passed in the intent,
 * and saves it through ConversationService. When the server answers with a non-null JSON object,
 * the reply is merged into the conversation stored in ChatDatabase, chat settings are marked dirty
 * and the chat manager is notified. The final remark then goes back to the caller with RESULT_OK.
 * The back key and the left title button close the screen without setting a result.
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

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.ConversationHelper;
import unnamed.ConversationService;
import unnamed.EmojiUtils;

public class ConversationSettingChangeGroupRemarkActivity extends BaseActivity {

	private ConversationEditText remarkEditText = null;
	private ImageButton leftButton = null;
	private MXThemeTitleBarButton rightButton = null;
	private TextView titleView = null;
	
	/**
	 * -999 is the fallback when the intent has no id; both ids are used to look up the local
	 * conversation row.
	 */
	private int conversationId = -999;
	private int currentUserId = -999;

	private void initView() {
		setContentView(R.layout.mx_conversation_message_setting_change_group_remark);
		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(R.string.mx_conversation_group_remark_title);
		String remark = getIntent().getStringExtra("conversation_remark");
		conversationId = getIntent().getIntExtra("Conversation_id", -999);
		currentUserId = getIntent().getIntExtra("Current_user_id", -999);
		remarkEditText = (ConversationEditText) findViewById(R.id.changed_name);
		// The 60-character cap is set twice, once through the widget setter and once through a
		// LengthFilter on the text.
		remarkEditText.setMaxLength(60);
		remarkEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60) });
		// Only a non-empty remark is prefilled, and the cursor goes after it, at the length of the
		// raw remark string.
		if (null != remark && !"".equals(remark)) {
			remarkEditText.setText(EmojiUtils.parseEmoji(this, remark, remarkEditText.getTextSize()));
			remarkEditText.setSelection(remark.length());
		}
		rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
		rightButton.setText(R.string.mx_save);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The remark is trimmed but not checked for emptiness, so an all-space entry is
				// sent as an empty remark.
				final String remark = remarkEditText.getText().toString().trim();
				new ConversationService().updateConversationRemark(conversationId, remark, new WBViewCallBack(ConversationSettingChangeGroupRemarkActivity.this){
					@Override
					public void failure(MXError error) {
						super.failure(error);
					}

					@Override
					public void success(Object v) {
						// A null response returns early, which leaves the screen open and sets no
						// result.
						if (v == null) {
							return;
						}
					JSONObject obj = (JSONObject) v;
					// The server's remark is the default value handed back to the caller.
					String conversationRemark = obj.getString("conversation_remark");
					Conversation conversation = ChatDatabase.getInstance(ConversationSettingChangeGroupRemarkActivity.this).getConversation(conversationId, currentUserId);
					// If updateFromJson returns true, the merged row is written back; if it
					// returns false, the stored remark replaces the server's value.
					if(conversation != null && ConversationHelper.updateFromJson(conversation, obj)){
						ChatDatabase.getInstance(ConversationSettingChangeGroupRemarkActivity.this).updateConversationRemark(conversation);
					}else if(conversation != null){
						conversationRemark = conversation.getConversation_remark();
					}
					
					ChatSettings.getInstance().markDirty();
						
					// The row is read again so the notification carries the stored state after any
					// write.
					conversation = ChatDatabase.getInstance(ConversationSettingChangeGroupRemarkActivity.this).getConversation(conversationId, currentUserId);
					if(conversation != null){
						MXUIEngine.getInstance().getChatManager().notifyConversationChanged(conversation);
					}

					Intent intent = new Intent();
					// A null remark becomes "", so the caller always receives a string.
					intent.putExtra("conversation_remark", conversationRemark == null ? "" : conversationRemark);
					setResult(Activity.RESULT_OK, intent);
					finish();
				
				}
				});
				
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
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back finishes without setResult, so the caller sees the default result instead
				// of RESULT_OK.
				finish();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

}
