/*
 * Lets the user edit text handed in under "speech_content" and returns it to the caller, switching
 * between the soft keyboard, an emoji panel and a speech input view. onCreate creates the
 * permission request and dialog and reads the extra, then initView finds the views and wires the
 * click and touch listeners; initEmojiPanel and initSpeechInputView bind the panel and the speech
 * callbacks to the same editText. Two int flags, inputModeState for the emoji panel and
 * speechModeState for the speech view, record which panel is active (0 means active). onClick
 * calls the show or hide helpers and then toggles the flags, while the touch listener, onCancel
 * and onResume reset or read them. Sending returns RESULT_OK with isSendMessage true; backing out
 * returns only the trimmed text.
 */
package com.welbefen.kit.internal.im;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.im.view.SpeechInputView;
import com.welbefen.kit.runtimepermission.PermissionRequest;

import unnamed.EmojiUtils;
import unnamed.LoadingDialog;

/**
 * 语音输入编辑页面
 * <p>
 * 该页面结合了键盘输入和语音输入功能，用户可以在编辑文本内容的同时使用语音输入。
 * 页面包含以下主要功能：
 * <ul>
 *   <li>普通文本输入和编辑</li>
 *   <li>表情面板</li>
 *   <li>键盘/语音输入模式切换</li>
 *   <li>语音输入结果插入到文本中</li>
 * </ul>
 * </p>
 */
public class ConversationSpeechInputEditActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * 返回按钮
	 */
	private View leftButton;

	/**
	 * 标题名称
	 */
	private TextView titleName;

	/**
	 * 编辑输入框
	 */
	private ConversationEditText editText;

	/**
	 * 编辑内容区域
	 */
	private View editContent;

	/**
	 * 普通底部栏
	 */
	private View normalFooter;

	/**
	 * 底部面板容器
	 */
	private FrameLayout bottomPanel;

	/**
	 * 表情按钮
	 */
	private ImageButton smileButton;

	/**
	 * 发送按钮
	 */
	private TextView sendButton;

	/**
	 * 模式切换按钮（键盘/语音）
	 */
	private ImageButton modeSwitchButton;

	/**
	 * 表情面板
	 */
	private EmojiPanel emojiPanel;

	/**
	 * 语音输入视图
	 */
	private SpeechInputView speechInputView;

	/**
	 * 表情面板是否显示
	 */
	private boolean emojiPanelShown = false;

	/**
	 * 表情面板状态（0-表情面板显示，1-表情面板隐藏）
	 */
	private int inputModeState = 1;

	/**
	 * 语音模式状态（0-语音，1-键盘）
	 */
	private int speechModeState = 1;

	/**
	 * 权限请求对象
	 */
	private PermissionRequest permissionRequest;

	/**
	 * 页面销毁时释放的对话框
	 */
	private LoadingDialog voiceEngine;

	/**
	 * 传入的语音内容
	 */
	private String speechContent;

	/**
	 * 使用TargetApi注解为api9的初始化EmojiPanel
	 */
	@TargetApi(9)
	private void initEmojiPanel() {
		// Binding to editText makes emoji picks land in the same field the user types into.
		emojiPanel = (EmojiPanel) findViewById(R.id.message_smiley_panel);
		emojiPanel.bindEditText(editText);
	}

	/**
	 * 初始化语音输入视图
	 */
	private void initSpeechInputView() {
		speechInputView = (SpeechInputView) findViewById(R.id.mx_speech_input_view);
		// The speech view starts with the incoming text only when some was passed in.
		if (!TextUtils.isEmpty(speechContent)) {
			speechInputView.setContent(speechContent);
		}
		// permissionRequest must already exist here; onCreate creates it before calling initView,
		// which calls this method.
		speechInputView.setPermissionRequest(permissionRequest);
		speechInputView.setContentEditTextInvisible();
		speechInputView.setDivideViewShownStatus(View.GONE);
		speechInputView.setCallBackListener(new SpeechInputView.SpeechCallback() {
			@Override
			public void onEditTextClicked(String content) {
				// 编辑框点击回调
			}

			@Override
			public void onClear() {
				// Clearing in the speech view also empties the edit field, keeping the two in
				// step.
				editText.setText("");
			}

			@Override
			public void onResult2(String mResult, boolean isDone) {

				if (TextUtils.isEmpty(mResult)) {
					return;
				}

				// Results go in at the cursor start; a cursor at the very end (index equal to
				// length) or no selection (-1) takes the append branch. Example: "ab" with cursor
				// 1 and result "x" gives "axb"; with cursor 2 it appends to give "abx".
				int insertIndex = editText.getSelectionStart();
				Editable editable = editText.getEditableText();

				if (insertIndex >= 0 && insertIndex < editable.length()) {
					editable.insert(insertIndex, mResult);
				} else {
					editable.append(mResult);
				}

				// The trimmed text is mirrored back so the speech view shows the same content as
				// editText.
				speechInputView.setContent(editText.getText().toString().trim());
				// Only a final result refreshes the view state, and updateSpeechViewVisibility
				// does nothing unless speechModeState is 0.
				if (isDone) {
					updateSpeechViewVisibility();
				}
			}

			@Override
			public void onFinish(String mResult) {
				// mResult is not used; what is sent is the current trimmed content of editText,
				// and an empty field only shows a toast.
				String text = editText.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					WBSysUtils.toast(ConversationSpeechInputEditActivity.this,
									 getString(R.string.mx_send_empty_alert), Toast.LENGTH_SHORT);
					return;
				}
				/**
				 * 实现发送功能
				 */
				speechInputView.setViewShow(2);

				// Same extras as the send button, so the caller handles both paths alike.
				Intent data = new Intent();
				data.putExtra("speech_content", text);
				data.putExtra("isSendMessage", true);
				setResult(RESULT_OK, data);
				ConversationSpeechInputEditActivity.this.finish();
			}

			@Override
			public void onCancel() {
				// Resetting to 1 means the next mode-switch click goes to speech input again.
				showKeyboardInput();
				speechModeState = 1;
			}
		});
	}

	/**
	 * 隐藏表情面板
	 */
	private void hideEmojiPanel() {
		emojiPanelShown = false;
		smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);

		// Both branches hide emojiPanel; the container is hidden only when it is currently
		// visible.
		if (bottomPanel.getVisibility() == View.VISIBLE) {
			bottomPanel.setVisibility(View.GONE);
			emojiPanel.setVisibility(View.GONE);
		} else {
			emojiPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示键盘输入模式
	 */
	private void showKeyboardInput() {
		modeSwitchButton.setBackgroundResource(R.drawable.mx_input_speech_grey);
		speechInputView.setVisibility(View.GONE);

		smileButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.VISIBLE);

		InputMethodManager inputManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED raises the keyboard even though the edit field may not have been tapped.
		inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 检查键盘是否打开
	 *
	 * @return true-键盘打开，false-键盘关闭
	 */
	private boolean isKeyboardOpen() {
		Rect rect = new Rect();
		int screenHeight = getWindow().getDecorView().getHeight();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int diff = screenHeight * 2 / 3;
		return diff > rect.bottom;
	}

	/**
	 * 更新语音视图的可见性状态
	 */
	private void updateSpeechViewVisibility() {
		// With text present the view gets state 2, otherwise 0, the same choice
		// switchToSpeechInput makes.
		if (speechModeState == 0) {
			String text = editText.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				speechInputView.setViewShow(0);
			} else {
				speechInputView.setViewShow(2);
			}
		}
	}

	/**
	 * 显示表情面板
	 */
	private void showEmojiPanel() {
		emojiPanelShown = true;
		smileButton.setBackgroundResource(R.drawable.mx_input_smile_blue);
		// The keyboard is hidden first and the panel is shown 150 ms later, so the panel appears
		// after the keyboard has begun to close.
		WBSysUtils.hideSoftInput(this, editText);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (bottomPanel.getVisibility() == View.GONE) {
					bottomPanel.setVisibility(View.VISIBLE);
					emojiPanel.setVisibility(View.VISIBLE);
				} else {
					emojiPanel.setVisibility(View.VISIBLE);
				}
			}
		}, 150L);
	}

	/**
	 * 切换到语音输入模式
	 */
	private void switchToSpeechInput() {
		modeSwitchButton.setBackgroundResource(R.drawable.mx_input_smile_blue);

		// inputModeState 0 means the emoji panel is open, so it is closed and its flag reset;
		// otherwise it is the keyboard that gets hidden.
		if (inputModeState == 0) {
			hideEmojiPanel();
			inputModeState = 1;
		} else {
			InputMethodManager inputManager = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}

		// The 150 ms delay matches showEmojiPanel, so the speech view appears after the panel or
		// keyboard is gone.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String text = editText.getText().toString().trim();
				speechInputView.setVisibility(View.VISIBLE);
				smileButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.GONE);
				if (TextUtils.isEmpty(text)) {
					speechInputView.setViewShow(0);
				} else {
					speechInputView.setViewShow(2);
				}
			}
		}, 150L);
	}

	/**
	 * 初始化视图组件
	 */
	private void initView() {
		leftButton = findViewById(R.id.title_left_button);
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText(getString(R.string.mx_conversation_sppech_input_edit_title));

		editText = (ConversationEditText) findViewById(R.id.et_speech_input);
		editContent = findViewById(R.id.edit_content);

		normalFooter = findViewById(R.id.conversation_footer_normal);
		bottomPanel = (FrameLayout) findViewById(R.id.message_bottom_panel);
		smileButton = (ImageButton) findViewById(R.id.message_smile_btn);
		sendButton = (TextView) findViewById(R.id.message_send_btn);
		modeSwitchButton = (ImageButton) findViewById(R.id.message_mode_switch_btn);

		leftButton.setOnClickListener(this);
		smileButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		modeSwitchButton.setOnClickListener(this);
		editText.requestFocus();

		initEmojiPanel();
		initSpeechInputView();

		// A press on the edit field leaves emoji or speech mode and brings back the keyboard;
		// returning false lets the EditText still take focus and place the cursor.
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					if (inputModeState == 0) {
						emojiPanelShown = false;
						inputModeState = 1;
						hideEmojiPanel();
					}
					if (speechModeState == 0) {
						speechModeState = 1;
						showKeyboardInput();
					}
				}
				return false;
			}
		});

		// 设置初始语音内容
		if (!TextUtils.isEmpty(speechContent)) {
			// The field is cleared before EmojiUtils fills it, so the text is not added twice.
			editText.setText("");
			EmojiUtils.setEmojiText(editText, speechContent, 99999);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_button) {
			InputMethodManager inputManager = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			// The keyboard is hidden first, and 100 ms later the trimmed text is returned with
			// RESULT_OK but without isSendMessage.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					String text = editText.getText().toString().trim();
					Intent data = new Intent();
					data.putExtra("speech_content", text);
					setResult(RESULT_OK, data);
					finish();
				}
			}, 100L);
		} else if (id == R.id.message_send_btn) {
			String text = editText.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				WBSysUtils.toast(this, getString(R.string.mx_send_empty_alert), Toast.LENGTH_SHORT);
				return;
			}

			Intent data = new Intent();
			data.putExtra("speech_content", text);
			data.putExtra("isSendMessage", true);
			setResult(RESULT_OK, data);
			finish();
		} else if (id == R.id.message_smile_btn) {
			editText.requestFocus();
			// Flag 1 opens the panel and flag 0 closes it and raises the keyboard; the flag is
			// toggled afterwards.
			if (inputModeState == 1) {
				showEmojiPanel();
			} else {
				hideEmojiPanel();
				InputMethodManager inputManager = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			}

			// Toggles between 1 and 0: (1 + 1) % 2 = 0 and (0 + 1) % 2 = 1.
			inputModeState = (inputModeState + 1) % 2;
		} else if (id == R.id.message_mode_switch_btn) {
			editText.requestFocus();
			if (speechModeState == 1) {
				switchToSpeechInput();
			} else {
				showKeyboardInput();
			}

			// Toggled after the switch, so a click in keyboard mode (1) opens speech and sets the
			// flag to 0.
			speechModeState = (speechModeState + 1) % 2;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_activity_conversation_speech_input_edit);

		// Created before initView because initSpeechInputView passes it to the speech view.
		permissionRequest = new PermissionRequest(ConversationSpeechInputEditActivity.this);
		LoadingDialog.KeyboardPopupBuilder builder = new LoadingDialog.KeyboardPopupBuilder(this);
		voiceEngine = builder
				.withDefaults()
				.build();
		// 获取传入的语音内容
		speechContent = getIntent().getStringExtra("speech_content");
		initView();
	}

	@Override
	protected void onDestroy() {
		// Released and set to null so a second pass does nothing.
		if (voiceEngine != null) {
			voiceEngine.release();
			voiceEngine = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back returns the trimmed text like the title button, without isSendMessage, and
				// returns false after finishing.
				String text = editText.getText().toString().trim();
				Intent data = new Intent();
				data.putExtra("speech_content", text);
				setResult(RESULT_OK, data);
				finish();
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When a panel is active, focus moves to editContent and the keyboard is hidden so it does
		// not cover the panel on return.
		if (speechModeState == 0 || inputModeState == 0) {
			editContent.clearFocus();
			editContent.setFocusable(true);
			editContent.setFocusableInTouchMode(true);
			editContent.requestFocus();
			InputMethodManager inputManager = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
