/*
 * Screen for writing a topic's text with emoji, @-mentions and image attachments, returning the
 * text and uploaded ids to the caller instead of posting. onCreate takes the word limit from the
 * circle manager before initView builds the editor, counter and length filter, and
 * initSmileyButton runs last because the emoji panel binds to the editor. Sending rejects blank
 * text, uploads attachments, and collectUploadedIds ends the activity through sendResult. Draft
 * text is saved once per pause, keyed by the current identity, with canSaveDraft re-armed on
 * resume.
 */
package com.welbefen.kit.internal.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.NewMessageBottomBar;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.PersonListCallback;
import unnamed.UploadChunker;

/**
 * 创建话题Activity
 */
public class NewMessageTopicActivity extends NewMessageActivity implements PersonListCallback {

	/* 选择表情布局 */
	private LinearLayout smileyLayout = null;
	/* 表情面板 */
	private EmojiPanel emojiPanel = null;
	/**
	 * Cleared after one draft save in onPause and set again in onResume, so each pause saves at
	 * most once.
	 */
	protected boolean canSaveDraft = true;
	/* 输入框 */
	protected ConversationEditText contentEdit;
	/* 话题可输入字符数统计 */
	protected TextView countTips;
	/**
	 * 判断草稿是否属于当前用户身份下，如果不属于则无法获取草稿
	 */
	protected int identityId = -1;
	/**
	 * 话题内容最大字数(动态消息是10000)
	 */
	protected int maxWords = 10000;

	/**
	 * @Description 初始化表情按钮
	 */
	private void initSmileyButton() {
		// Toggles between the emoji panel and the soft keyboard; the panel takes keyboardHeight so
		// it fills the space the keyboard used.
		NewMessageBottomBar bottomBar = (NewMessageBottomBar) rootView.findViewById(R.id.new_message_bottombar);
		smileyLayout = (LinearLayout) bottomBar.findViewById(R.id.add_smiley_layout);
		bindSmileyPanel();

		final ImageView smileyButton = (ImageView) bottomBar.findViewById(R.id.add_smiley);
		smileyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Panel open: close it, restore the smiley icon and bring the keyboard back.
				if (emojiPanel.isShown()) {
					emojiPanel.setVisibility(View.GONE);
					smileyButton.setImageResource(R.drawable.mx_input_smile_grey);
					WindowUtils.showKeyBoard(contentEdit);
				} else {
					// When the keyboard is up it is hidden first, so the panel and keyboard are
					// never shown together.
					if (keyboardVisible) {
						WindowUtils.hideSoftInput(contentEdit);
						View emojiView = emojiPanel;
						if (emojiView != null) {
							ViewGroup.LayoutParams params = emojiView.getLayoutParams();
							params.height = keyboardHeight;
							emojiPanel.setVisibility(View.VISIBLE);
						}
					} else {
						View emojiView = emojiPanel;
						if (emojiView != null) {
							ViewGroup.LayoutParams params = emojiView.getLayoutParams();
							params.height = keyboardHeight;
							emojiPanel.setVisibility(View.VISIBLE);
						}
					}
					smileyButton.setImageResource(R.drawable.mx_btn_chat_bar_switch);
				}
			}
		});
		smileyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 将表情panel绑定到页面中并赋予实例变量
	 */
	private void bindSmileyPanel() {
		// Binding routes chosen emoji into contentEdit, so contentEdit must already be assigned
		// when this runs.
		emojiPanel = (EmojiPanel) findViewById(R.id.message_smiley_panel);
		emojiPanel.bindEditText(contentEdit);
	}

	/**
	 * Static accessor used by the editor's click listener in onCreate.
	 */
	static EmojiPanel getEmojiPanel(NewMessageTopicActivity newMessageTopicActivity) {
		return newMessageTopicActivity.emojiPanel;
	}

	/**
	 * @Description 附加图片
	 * @param uri
	 */
	@SuppressLint("InflateParams")
	private void attachImage(Uri uri) {
		String temp = null;
		String filePath = null;
		String smallbitmapPath = null;
		if (uri.toString().startsWith("file://")) {
			temp = uri.toString().replaceAll("file://", "");
			filePath = temp;
			smallbitmapPath = WBSysUtils.prepareSmallBitmap(temp);
		} else if (uri.toString().startsWith("content://")) {
			Uri image_uri = Uri.parse(uri.toString());
			try {
				// For content URIs the real path comes from the MediaStore DATA column; if the
				// query throws, the path is rebuilt from the decoded URI by keeping what follows
				// "raw" and the character after it.
				Cursor c = managedQuery(image_uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
				if (c.moveToFirst())
					temp = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
			} catch (Exception e) {
				temp = Uri.parse(Uri.decode(uri.toString())).getPath();
				if (temp != null && temp.startsWith("/")) {
					temp = temp.substring(temp.indexOf("raw") + 4, temp.length());
				}
			}
			filePath = temp;
			if (temp == null || "".equals(temp)) {
				return;
			}
			smallbitmapPath = WBSysUtils.prepareSmallBitmap(temp);
		} else {
			return;
		}
		if (smallbitmapPath != null) {
			// The upload carries the reduced bitmap from prepareSmallBitmap, while the preview and
			// thumbnail URIs point at the original file.
			UploadFile file = new UploadFile(new File(smallbitmapPath));
			// The upload name is the current time in milliseconds plus the original extension,
			// e.g. "/sdcard/a.jpg" becomes "12345.jpg".
			file.setFileName(System.currentTimeMillis() + filePath.substring(filePath.lastIndexOf(".")));
			file.setFileType(FileType.IMAGE);
			file.setImageUris("file://" + filePath);
			file.setImageThumbnailUris("file://" + filePath);
			UploadChunker ay = new UploadChunker(file);
			attachments.add(ay);

			RelativeLayout attachLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_comm_draft_attach_icon, null);
			ImageView attachIcon = (ImageView) attachLayout.findViewById(R.id.attach_icon);
			String url = "file://" + filePath;
			ImageLoader.getInstance().displayImage(url, attachIcon);

			final String fileUrl = url;
			attachIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewMessageTopicActivity.this, ImageDetailsActivity.class);
					// The image list is rebuilt at click time, so the viewer's start position
					// reflects attachments removed since this one was added.
					imageAttachments = filterImageAttachments(attachments);
					// 将图片详情界面的Gallery的初始位置指定。
					ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
					// imageUrls goes in empty and is sent as the viewer's image list after
					// indexOfImage returns the start position.
					intent.putExtra("image_position", indexOfImage(imageAttachments, fileUrl, imageUrls));
					intent.putExtra("image_urls", imageUrls);
					// 设置图片详情界面的启动动画类型为渐变出现。
					intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
					intent.putExtra("INTENT_KEY_CANCELABLE", true);
					startActivityForResult(intent, 11);

				}
			});

			ImageView delBtn = (ImageView) attachLayout.findViewById(R.id.del_btn);
			// The delete button is tied to this attachment's chunker.
			delBtn.setOnClickListener(new DeleteClickListener(ay));
			WBSysUtils.showWaterMarkOnView(attachLayout, true);
		}
	}

	protected void sendResult(ArrayList<String> attachIds) {
		// The trimmed text and the uploaded ids are handed back to the caller, which does the
		// posting.
		String message = contentEdit.getText().toString().trim();
		Intent data_intent = new Intent();
		data_intent.putExtra("body", message);
		data_intent.putStringArrayListExtra("attachIds", attachIds);
		setResult(RESULT_OK, data_intent);
		finish();
	}

	@Override
	public void collectUploadedIds(ArrayList<String> attachIds) {
		super.collectUploadedIds(attachIds);
		sendResult(attachIds);
	}

	@Override
	public void onPersonsLoaded(List<WBPersonPO> persons) {
		// The emoji panel is closed before mentions are inserted into the editor.
		if (null != emojiPanel && emojiPanel.getVisibility() == View.VISIBLE) {
			emojiPanel.setVisibility(View.GONE);
		}
		insertMentions(contentEdit, persons);
	}

	@SuppressLint("InflateParams")
	protected void initView() {
		// Depends on maxWords already holding its final value: both the counter, e.g. "0/10000",
		// and the length filter are sized from it.
		RelativeLayout placeHolder = (RelativeLayout) rootView.findViewById(R.id.plugin);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View contentView = layoutInflater.inflate(R.layout.mx_new_message_sub_text, null);
		placeHolder.addView(contentView);
		contentEdit = (ConversationEditText) contentView.findViewById(R.id.text);
		countTips = (TextView) contentView.findViewById(R.id.count_tips);
		String string = String.valueOf(contentEdit.getText());
		if (string.length() == 0) {
			countTips.setText(String.format(Locale.CHINA, "0/%d", maxWords));
		} else {
			countTips.setText(String.format(Locale.CHINA, "%d/%d", string.length(), maxWords));
		}
		// LengthFilter truncates typed or pasted input beyond maxWords characters.
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxWords) });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setText(R.string.mx_send);
		hideAtPersonLayout();
		bottomBar.hideOptionalButtons();
		// Without a current user or identity, identityId stays -1 and onPause saves no draft.
		UserAccount mCurrentUser = MXCacheManager.getInstance().getCurrentUser();
		if (mCurrentUser != null && mCurrentUser.getCurrentIdentity() != null) {
			identityId = mCurrentUser.getCurrentIdentity().getId();
		}
		maxWords = MXUIEngine.getInstance().getCircleManager().getMaxCircleWords();
		initView();
		contentEdit.setHint(R.string.mx_new_topic_content_hint);
		contentEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Either way the keyboard is shown; if the emoji panel was open it is closed
				// first.
				if (emojiPanel.isShown()) {
					View emojiPanel = NewMessageTopicActivity.getEmojiPanel(NewMessageTopicActivity.this);
					if (emojiPanel != null) {
						emojiPanel.setVisibility(View.GONE);
					}
					WindowUtils.showKeyBoard(contentEdit);
				} else {
					WindowUtils.showKeyBoard(contentEdit);
				}
			}
		});

		// In landscape, the Done action hides the keyboard; returning false leaves default
		// handling of the action in place.
		contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Configuration mConfiguration = getResources().getConfiguration();
				if (mConfiguration != null && mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE && actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				}
				return false;
			}

		});

		contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Configuration mConfiguration = getResources().getConfiguration();
				if (mConfiguration != null && mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE && actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				}
				return false;
			}

		});

		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts raw characters including spaces, e.g. 12 typed characters with a limit of
				// 10000 show "12/10000".
				int inputCount = s.length();
				countTips.setText(inputCount + "/" + maxWords);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		setAtPersonSelector(this);
		initSmileyButton();
	}

	@Override
	protected void onPause() {
		// The draft is the trimmed text, saved only when an identity is known and no save has
		// happened since the last resume.
		String message = contentEdit.getText().toString().trim();
		if (identityId != -1 && canSaveDraft) {
			MXPreferenceEngine.getInstance(this).saveCircleMessageDraft(message, identityId);
			canSaveDraft = false;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		canSaveDraft = true;
		super.onResume();
	}

	@Override
	public void performSend() {
		// Text that is empty after trimming shows a toast and starts no upload.
		if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
			WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_message_topic_content_needed), Toast.LENGTH_SHORT);
			return;
		}
		uploadAttachments(false);
	}

}
