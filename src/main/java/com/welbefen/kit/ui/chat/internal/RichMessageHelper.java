/*
 * Helps the chat UI show and edit rich messages. It builds draft keys for each identity, checks
 * whether a stored draft is empty, and rebuilds the editor from saved draft blocks. It also scales
 * image display sizes, works out a maximum message height and indents JSON text for display.
 * getInstance hands out one shared instance, so the id list and the long-click flag are state
 * shared by every caller, reached through plain getters and setters. isDraftEmpty depends on
 * getDraftKey, and restoreDraft depends on doAddBlockImageSpan.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.richeditor.CustomRichEditText;
import com.welbefen.kit.ui.widget.richeditor.bean.ImageVm;
import com.welbefen.kit.ui.widget.richeditor.callback.OnImageClickListener;
import com.welbefen.kit.ui.widget.richeditor.model.BlockImageSpanVm;
import com.welbefen.kit.ui.widget.richeditor.model.DraftEditorBlock;
import com.welbefen.kit.ui.widget.richeditor.model.RichEditorBlock;
import com.welbefen.kit.ui.widget.richeditor.span.BlockImageSpan;

import java.util.ArrayList;
import java.util.List;

public class RichMessageHelper {
	/**
	 * The getter returns this list itself, so callers change it directly. With Integer elements,
	 * remove(int) removes by position, not by id.
	 */
	private List<Integer> isShowAllMessageId = new ArrayList<Integer>();
	private static final String KEY_FULL_EDIT_DRAFT = "key_full_edit_draft";
	private boolean isLongClicking = false;

	/**
	 * Marks the span with whether it came from a draft. The click listener it passes is empty, so
	 * tapping an inserted image does nothing.
	 */
	private void doAddBlockImageSpan(CustomRichEditText mRichEditText,
			String filePath, ImageVm imageVm, boolean isFromDraft) {
		BlockImageSpanVm blockImageSpanVm = new BlockImageSpanVm(imageVm);
		blockImageSpanVm.setFromDraft(isFromDraft);
		mRichEditText.insertBlockImage(filePath, blockImageSpanVm,
				new OnImageClickListener() {

					@Override
					public void onClick(BlockImageSpan imageSpan) {
					}
				});
	}

	public static RichMessageHelper getInstance() {
		return SingletonHolder.getHelper();
	}

	/**
	 * 获取指定数量的制表符
	 */
	private String getSpaceOrTab(int spaceNum) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < spaceNum; i++) {
			sb.append('\t');
		}
		return sb.toString();
	}

	public void clearShowAllMessageId() {
		isShowAllMessageId.clear();
	}

	/**
	 * Scopes drafts to both the current identity and the conversation, for example identity 7 and
	 * conversation 12 give "key_full_edit_draft_7_12". It returns null when there is no current
	 * user or identity.
	 */
	public String getDraftKey(int conversationId) {
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount != null && userAccount.getCurrentIdentity() != null) {
			return KEY_FULL_EDIT_DRAFT + "_"
					+ userAccount.getCurrentIdentity().getId() + "_"
					+ conversationId;
		}
		return null;
	}

	/**
	 * Adds a newline and tab indentation after each opening bracket and comma, and before each
	 * closing bracket. For example {"a":[1,2]} becomes { / tab "a":[ / two tabs 1, / two tabs 2 /
	 * tab ] / }. Characters inside quoted strings are copied unchanged, and whitespace already in
	 * the input is kept.
	 */
	public String getFormatJson(String json) {
		int number = 0;
		boolean inString = false;
		boolean escaped = false;
		// 要返回的字符串
		StringBuffer formatJson = new StringBuffer();
		for (int i = 0; i < json.length(); i++) {
			// 获取当前的字符，每次递增
			char current = json.charAt(i);
			// Tracks escapes so that a backslash-quote inside a string does not end it.
			if (inString) {
				formatJson.append(current);
				if (escaped) {
					escaped = false;
				} else if (current == '\\') {
					escaped = true;
				} else if (current == '"') {
					inString = false;
				}
				continue;
			}
			if (current == '"') {
				inString = true;
			}
			switch (current) {
				case '[':
					number++;
					// An empty array "[]" stays on one line. The depth still rises here and falls
					// again at the matching ']'.
					if (json.charAt(i + 1) == ']') {
						formatJson.append(current);
					} else {
						formatJson.append(current + "\n");
						formatJson.append(getSpaceOrTab(number));
					}
					break;
				case '{':
					number++;
					formatJson.append(current + "\n");
					formatJson.append(getSpaceOrTab(number));
					break;
				case ']':
					number--;
					if (json.charAt(i - 1) == '[') {
						formatJson.append(current);
					} else {
						formatJson.append("\n");
						formatJson.append(getSpaceOrTab(number));
						formatJson.append(current);
					}
					break;
				case '}':
					number--;
					formatJson.append("\n");
					formatJson.append(getSpaceOrTab(number));
					formatJson.append(current);
					break;
				case ':':
					formatJson.append(current);
					break;
				case ',':
					formatJson.append(current + "\n");
					formatJson.append(getSpaceOrTab(number));
					break;
				default:
					formatJson.append(current);
				}
			}

		return formatJson.toString();
	}

	public List<Integer> getIsShowAllMessageId() {
		return isShowAllMessageId;
	}

	/**
	 * Returns the width and height in pixels, chosen by aspect ratio. For 200x400 the ratio is
	 * 0.5, so the width is the 110dp value and the height is that width divided by 0.5, twice it.
	 * Non-positive sizes come back unchanged.
	 */
	public int[] getRichImageWidth(Context activity, int realWidth,
			int realHeight) {
		int[] w_h = null;

		if (realWidth <= 0 || realHeight <= 0) {
			w_h = new int[] { realWidth, realHeight };
			return w_h;
		}
		w_h = new int[2];
		int oneThird_maxWidth = WindowUtils.dip2px(activity, 240);
		int half_maxWidth = WindowUtils.dip2px(activity, 150);
		int half_minWidht = WindowUtils.dip2px(activity, 110);
		int half_minHeight = WindowUtils.dip2px(activity, 80);
		float rate = (float) realWidth / (float) realHeight;

		// Very tall images get a fixed height: the 150dp value divided by 0.6, which is 250dp.
		if (rate < 0.3) {
			w_h[0] = half_minWidht;
			w_h[1] = (int) (half_maxWidth / 0.6);
		} else if (rate < 1.0) {
			w_h[0] = half_minWidht;
			w_h[1] = (int) (half_minWidht / rate);
		} else if (rate <= 3.0) {
			w_h[0] = half_maxWidth;
			w_h[1] = (int) (half_maxWidth / rate);
		} else if (rate > 3.0) {
			w_h[0] = oneThird_maxWidth;
			w_h[1] = oneThird_maxWidth / 3;
		}
		return w_h;
	}

	/**
	 * Sets a fixed 230dp width and keeps the aspect ratio, so 400x200 gives a height of half that
	 * width.
	 */
	public int[] getRichImageWidthMatch(Context activity, int realWidth,
			int realHeight) {
		int[] w_h = null;

		if (realWidth <= 0 || realHeight <= 0) {
			w_h = new int[] { realWidth, realHeight };
			return w_h;
		}
		w_h = new int[2];
		int oneThird_maxWidth = WindowUtils.dip2px(activity, 230);
		float rate = (float) realWidth / (float) realHeight;

		w_h[0] = oneThird_maxWidth;
		w_h[1] = (int) (oneThird_maxWidth / rate);
		return w_h;
	}

	/**
	 * Reports a draft as empty when there is no key, no stored object or empty text. The stored
	 * object is cast to String.
	 */
	public boolean isDraftEmpty(int conversationId) {
		String draftKey = RichMessageHelper.getInstance().getDraftKey(
				conversationId);
		if (TextUtils.isEmpty(draftKey)) {
			return true;
		}
		Object object = WBSysUtils.readObj(draftKey);
		if (object == null) {
			return true;
		}
		String content = (String) (object);
		if (TextUtils.isEmpty(content)) {
			return true;
		}
		return false;
	}

	public boolean isLongClicking() {
		return isLongClicking;
	}

	/**
	 * Clears the editor first, so the blocks replace what it held rather than being added to it.
	 * Blocks whose type is neither "image" nor "block_normal_text" are skipped.
	 */
	public void restoreDraft(List<DraftEditorBlock> blocks,
			CustomRichEditText mRichEditText) {
		// 添加blocks数据
		mRichEditText.clearContent();
		for (DraftEditorBlock block : blocks) {
			String blockType = block.getBlockType();
			if (TextUtils.equals("image", blockType)) {
				ImageVm image = block.getImage();
				doAddBlockImageSpan(mRichEditText, image.getPath(), image, true);
			} else if (TextUtils.equals("block_normal_text", blockType)) {
				// Copies the type, text and inline styles into the editor's own block type before
				// inserting it.
				RichEditorBlock tempBlock = new RichEditorBlock();
				tempBlock.setBlockType(block.getBlockType());
				tempBlock.setText(block.getText());
				tempBlock.setInlineStyleEntityList(block
						.getInlineStyleEntities());
				mRichEditText.insertBlockText(tempBlock);
			}

		}
	}

	/**
	 * Subtracts the status bar height and fixed 48dp and 140dp amounts from the screen height.
	 */
	public int richMessageMaxHeight(Context ctx) {
		int height = WindowUtils.getScreenHeight(ctx)
				- MXStatusBarUtils
						.getStatusBarHeight(ctx) - WindowUtils.dip2px(ctx, 48)
						- WindowUtils.dip2px(ctx, 140);
		return height;
	}

	public void setLongClicking(boolean isLongClicking) {
		this.isLongClicking = isLongClicking;
	}

	/**
	 * The holder class is initialized, and the helper created, only on the first getInstance call.
	 */
	private static final class SingletonHolder {
		private static final RichMessageHelper HELPER = new RichMessageHelper();

		static RichMessageHelper getHelper() {
			return HELPER;
		}
	}
}
