/*
 * Adds long-press text selection to a TextView. A touch listener records the finger position. A
 * long press then selects two characters at that point, highlights them with a background span,
 * and shows two draggable handle popups and an action popup with copy, select all, forward,
 * collect and add-contact. Dragging a handle maps the finger to a text offset and calls
 * selectText, which orders the bounds and reapplies the span. Scrolling hides the popups, and the
 * next pre-draw reshows them after a delay. Shared state is selectionInfo, spannable,
 * highlightSpan, emojiSpans and isHide. Detaching the view removes the listeners and drops the
 * popups.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.SpannableTextView;

/**
 * 文本选择控制器
 *
 */
public final class TextSelectionController {

	/**
	 * Delay before the popups reappear once a scroll has produced a new frame.
	 */
	private static final int REFRESH_DELAY_MS = 100;

	/**
	 * Length of the initial long-press selection. It is also the minimum kept when a selection is
	 * clamped at the end of the text.
	 */
	private static final int SELECTION_SIZE = 2;

	/**
	 * A single span object, moved on each change. It is set to null by resetSelectionInfo and
	 * recreated in applySelectionSpan.
	 */
	private BackgroundColorSpan highlightSpan;

	private final int selectedColor;

	private final int cursorHandleColor;

	private final int cursorHandleSize;

	private final boolean copyEnabled;

	private final ViewAccessibilityHelper listener;

	private TextView textView;

	private Spannable spannable;

	private Context context;

	/**
	 * start is inclusive and end exclusive, as used by subSequence and the INCLUSIVE_EXCLUSIVE
	 * span. resetSelectionInfo clears selectedText but leaves both bounds.
	 */
	private TextSpan selectionInfo = new TextSpan();

	private ViewTreeObserver.OnPreDrawListener preDrawListener;

	/**
	 * Set by the scroll listener and cleared by the pre-draw listener. At most one reshow is
	 * queued per scroll.
	 */
	private boolean scrolling;

	private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

	private SelectionPopup operatePopup;

	private SelectionHandle startHandle;

	private SelectionHandle endHandle;

	/**
	 * Remembered so resetSelectionInfo can clear the background color it set on these spans.
	 */
	private EmojiSpan[] emojiSpans;

	private final Runnable showSelectViewRunnable = new Runnable() {

		@Override
		public void run() {
			// A selection cleared while this runnable was pending does not come back.
			if (isHide) {
				return;
			}
			if (operatePopup != null) {
				operatePopup.show();
			}
			if (startHandle != null) {
				showCursorHandle(startHandle);
			}
			if (endHandle != null) {
				showCursorHandle(endHandle);
			}
		}
	};

	/**
	 * Clamps the range to the text, adjusts it around an emoji, highlights it and reports the
	 * selected text. When the end passes the text length, end becomes the length, and start is
	 * pulled back to keep SELECTION_SIZE characters. For example, length 10 with start 9 and end
	 * 11 becomes 8..10. A text shorter than that starts at 0.
	 */
	private void applySelectionSpan() {
		if (spannable == null) {
			return;
		}
		if (highlightSpan == null) {
			highlightSpan = new BackgroundColorSpan(selectedColor);
		}
		if (selectionInfo.end >= spannable.length()) {
			selectionInfo.end = spannable.length();
			if (selectionInfo.end - selectionInfo.start < SELECTION_SIZE) {
				if (spannable.length() >= SELECTION_SIZE) {
					selectionInfo.start = selectionInfo.end - SELECTION_SIZE;
				}
				else {
					selectionInfo.start = 0;
				}
			}
		}
		emojiSpans = spannable.getSpans(selectionInfo.start, selectionInfo.end, EmojiSpan.class);
		String str = spannable.subSequence(selectionInfo.start, selectionInfo.end).toString();
		if (str.startsWith("/:")) {
			// When the range starts with "/:", holds exactly one EmojiSpan and does not reach the
			// text end, end becomes start plus that span's source length. For example, start 5
			// with a source of length 4 gives end 9.
			if (emojiSpans != null && emojiSpans.length == 1 && selectionInfo.end != spannable.length()) {
				selectionInfo.end = selectionInfo.start + emojiSpans[0].getSource().length();
			}
		}
		if (emojiSpans != null && emojiSpans.length > 0) {
			for (EmojiSpan emojiBackgroundSpan : emojiSpans) {
				emojiBackgroundSpan.setBackgroundColor(selectedColor);
			}
		}
		selectionInfo.selectedText = spannable.subSequence(selectionInfo.start, selectionInfo.end).toString();
		// Setting an already attached span moves it to the new range, so repeated calls keep one
		// highlight.
		spannable.setSpan(highlightSpan, selectionInfo.start, selectionInfo.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		if (listener != null) {
			listener.onTitleSet(selectionInfo.selectedText);
		}
	}

	/**
	 * 识别文本中的手机号
	 *
	 * @param arr 文本中的链接
	 * @return 手机号，没有则为null
	 */
	private String getTelNumber(URLSpan[] arr) {
		// Returns the first link whose URL starts with "tel:", with "tel:" removed, or null when
		// there are no links or none match.
		String phone = null;
		if (arr == null || arr.length <= 0) {
			return null;
		}
		for (URLSpan s : arr) {
			String tmp = s.getURL();
			if (tmp.startsWith("tel:")) {
				phone = tmp.replace("tel:", "");
				break;
			}
		}
		return phone;
	}

	private SelectionHandle getCursorHandle(boolean isLeft) {
		// Handles swap isLeft when they cross during a drag, so the handle is found by its current
		// side, not by which field holds it.
		if (startHandle.isLeft == isLeft) {
			return startHandle;
		}
		return endHandle;
	}

	/**
	 * 释放
	 */
	private void destroy() {
		textView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
		textView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		resetSelectionInfo();
		hideSelectView();
		startHandle = null;
		endHandle = null;
		operatePopup = null;
	}

	private void postShowSelectView(int duration) {
		// Removing the earlier post first keeps at most one pending show. A duration of zero or
		// less runs the show at once.
		textView.removeCallbacks(showSelectViewRunnable);
		if (duration <= 0) {
			showSelectViewRunnable.run();
		}
		else {
			textView.postDelayed(showSelectViewRunnable, duration);
		}
	}

	/**
	 * 设置文本选择
	 * @param startPos 开始下标
	 * @param endPos 结束小标
	 */
	private void selectText(int startPos, int endPos) {
		// Passing -1 for a bound keeps its current value. A drag of the start handle, for example,
		// calls selectText(index, -1). Bounds given out of order are swapped, so 7..3 becomes
		// 3..7.
		boolean reversed;
		if (startPos != -1) {
			selectionInfo.start = startPos;
		}
		if (endPos != -1) {
			selectionInfo.end = endPos;
		}
		if (selectionInfo.start > selectionInfo.end) {
			reversed = true;
		}
		else {
			reversed = false;
		}
		if (reversed) {
			int temp = selectionInfo.start;
			selectionInfo.start = selectionInfo.end;
			selectionInfo.end = temp;
		}
		applySelectionSpan();
		// && binds tighter than ||, so either the call asked for the whole text or the clamped
		// selection covers it. Then collect appears, select-all is hidden and any tel: link is
		// offered for add-contact. Otherwise the reverse.
		if (startPos == 0 && endPos == textView.getText().length() || selectionInfo.selectedText.length() == textView.getText().length()) {
			operatePopup.setCollectVisible(true);
			operatePopup.setSelectAllVisible(false);
			String text = getTelNumber(textView.getUrls());
			operatePopup.updateCopiedText(text);
		}else {
			operatePopup.setCollectVisible(false);
			operatePopup.setSelectAllVisible(true);
			operatePopup.updateCopiedText(null);
		}
	}

	/**
	 * Places the handle at the horizontal position of its offset and at the bottom of that
	 * offset's line, in layout coordinates; showAt adds the window offset.
	 */
	private void showCursorHandle(SelectionHandle miniSelectionATSeekBar) {
		Layout layout = textView.getLayout();
		int i;
		if (miniSelectionATSeekBar.isLeft) {
			i = selectionInfo.start;
		}
		else {
			i = selectionInfo.end;
		}
		miniSelectionATSeekBar.showAt((int) layout.getPrimaryHorizontal(i),
				layout.getLineBottom(layout.getLineForOffset(i)));
	}

	private void hideSelectView() {
		// Set first so the pending show runnable and the scroll listener ignore later triggers.
		isHide = true;
		if (startHandle != null) {
			startHandle.dismiss();
		}
		if (endHandle != null) {
			endHandle.dismiss();
		}
		if (operatePopup != null) {
			operatePopup.dismiss();
		}
	}


	/**
	 * Clears any earlier selection, creates the handles on first use and selects SELECTION_SIZE
	 * characters starting at the offset under (x, y). If no Spannable text is available, or the
	 * offset is at or past the text end, nothing is shown and isHide stays true. Here the popups
	 * are shown directly, not posted.
	 */
	private void showSelectView(int x, int y) {
		hideSelectView();
		resetSelectionInfo();
		isHide = false;
		if (startHandle == null) {
			startHandle = new SelectionHandle(true);
		}
		if (endHandle == null) {
			endHandle = new SelectionHandle(false);
		}
		int offset = SelectUtils.getPreciseOffset(textView, x, y);
		int tmpLength = offset + SELECTION_SIZE;
		if (textView.getText() instanceof Spannable) {
			spannable = (Spannable) textView.getText();
		}
		if (spannable == null || offset >= textView.getText().length()) {
			isHide = true;
			return;
		}
		selectText(offset, tmpLength);
		showCursorHandle(startHandle);
		showCursorHandle(endHandle);
		operatePopup.show();
	}

	/**
	 * 使TextView可以正常接收触摸事件，注册监听器用于按触摸事件做相应的设置
	 */
	private void initListener() {
		textView.setFocusableInTouchMode(true);
		// Re-setting the text as SPANNABLE makes getText return a Spannable, which the highlight
		// span and the click lookup need.
		textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
		// With no movement method, the TextView does not act on its ClickableSpans itself; the
		// click listener below finds and calls them.
		textView.setMovementMethod(null);
		textView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showSelectView(touchX, touchY);
				return true;
			}
		});
		textView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				// Returning false lets the view keep handling the event, so long-click and click
				// still fire after the position is stored.
				return false;
			}
		});
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//未处于选择状态时，优先交给点击位置的可点击span处理，否则回调点击
				if (isHide) {
					CharSequence cs = textView.getText();
					if (cs instanceof Spannable) {
						int offset = SelectUtils.getPreciseOffset(textView, touchX, touchY);
						// getPreciseOffset may return values outside the text, so only offsets
						// from 0 to the length are used for the span lookup.
						if (offset >= 0 && offset <= cs.length()) {
							ClickableSpan[] spans = ((Spannable) cs).getSpans(offset, offset, ClickableSpan.class);
							if (spans != null && spans.length > 0) {
								spans[0].onClick(v);
								return;
							}
						}
					}
					if (listener != null) {
						listener.onViewAttached(v);
					}
				}
				else {
					// While a selection is showing, a tap clears it. This holds with or without a
					// listener.
					resetSelectionInfo();
					hideSelectView();
				}
			}
		});
		textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

			@Override
			public void onViewAttachedToWindow(View v) {
				// Non-null on the first attach, because initListener creates the popup, so
				// listeners are added only once. It is null only after destroy.
				if (operatePopup == null) {
					textView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
					textView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
					operatePopup = new SelectionPopup(context);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				destroy();
			}
		});
		// Assigned after the attach listener above; that listener reads the field only when it
		// fires.
		preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (scrolling) {
					scrolling = false;
					postShowSelectView(REFRESH_DELAY_MS);
				}
				// Returning true lets the frame draw normally.
				return true;
			}
		};
		textView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

			@Override
			public void onScrollChanged() {
				// Only the first scroll event of a burst acts, and only while a selection is
				// showing.
				if (scrolling || isHide) {
					return;
				}
				scrolling = true;
				if (operatePopup != null) {
					operatePopup.dismiss();
				}
				if (startHandle != null) {
					startHandle.dismiss();
				}
				if (endHandle != null) {
					endHandle.dismiss();
				}
			}
		};
		textView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
		// Creating the popup here keeps onViewAttachedToWindow from registering the listeners a
		// second time.
		operatePopup = new SelectionPopup(context);
	}

	/**
	 * 清除文本选择
	 */
	private void resetSelectionInfo() {
		// Sets emoji backgrounds to 0 and removes the highlight, but leaves start and end, which
		// later selectText calls with -1 rely on.
		selectionInfo.selectedText = null;
		if (spannable != null) {
			if (emojiSpans != null && emojiSpans.length > 0) {
				for (EmojiSpan emojiBackgroundSpan : emojiSpans) {
					emojiBackgroundSpan.setBackgroundColor(0);
				}
			}
			if (highlightSpan != null) {
				spannable.removeSpan(highlightSpan);
				highlightSpan = null;
			}
			emojiSpans = null;
		}
	}

	/**
	 * Action bar shown above the first selected line. Its buttons act on
	 * selectionInfo.selectedText, and every button but select-all clears the selection afterward.
	 */
	private class SelectionPopup {
		private int[] location = new int[2];

		private PopupWindow popupWindow;

		private View selectAllView;

		private View collectView;

		private View addContactView;

		private String phoneNumber;

		private final View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.tv_copy) {
					//复制
					ClipboardManager clipboardManager = (ClipboardManager)
							//剪贴板
							context.getSystemService(Context.CLIPBOARD_SERVICE);
					String text = SpannableTextView.getCopyText(selectionInfo.selectedText);
					// The converted text is used both as the clip label and as its content.
					ClipData clipData = ClipData.newPlainText(text, text);
					clipboardManager.setPrimaryClip(clipData);
					if (listener != null) {
						listener.onHintSet(v, text);
					}
					resetSelectionInfo();
					hideSelectView();
				}
				else if (id == R.id.tv_select_all) {
					//全选后重新显示两个手柄和弹窗
					hideSelectView();
					selectText(0, textView.getText().length());
					isHide = false;
					showCursorHandle(startHandle);
					showCursorHandle(endHandle);
					operatePopup.show();
				}
				else if (id == R.id.tv_forward) {
					//转发
					if (listener != null) {
						listener.onLabelSet(v, selectionInfo.selectedText);
					}
					resetSelectionInfo();
					hideSelectView();
				}
				else if (id == R.id.tv_collect) {
					if (listener != null) {
						listener.onTextAnnounced(v, selectionInfo.selectedText);
					}
					resetSelectionInfo();
					hideSelectView();
				}
				else if (id == R.id.tv_add_contact) {
					// getOuter resolves to the enclosing controller, so this is the same listener
					// the other branches use.
					if (getOuter().listener != null) {
						getOuter().listener.onDescriptionSet(v, SelectionPopup.this.phoneNumber);
					}
					resetSelectionInfo();
					hideSelectView();
				}
			}
		};

		/**
		 * Collect and add-contact start hidden. selectText shows them only when the whole text is
		 * selected, add-contact only when a tel: link exists. With copy disabled, the copy button
		 * is removed from the layout.
		 */
		public SelectionPopup(Context context) {
			View mQuickContentView = View.inflate(context, R.layout.mx_text_operate_window_layout,
					null);
			popupWindow = new PopupWindow(mQuickContentView, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, false);
			popupWindow.setClippingEnabled(false);
			View copyView = mQuickContentView.findViewById(R.id.tv_copy);
			if (copyEnabled) {
				copyView.setOnClickListener(mClickListener);
			}
			else {
				copyView.setVisibility(View.GONE);
			}
			selectAllView = mQuickContentView.findViewById(R.id.tv_select_all);
			selectAllView.setOnClickListener(mClickListener);
			mQuickContentView.findViewById(R.id.tv_forward).setOnClickListener(mClickListener);
			collectView = mQuickContentView.findViewById(R.id.tv_collect);
			addContactView = mQuickContentView.findViewById(R.id.tv_add_contact);
			collectView.setOnClickListener(mClickListener);
			addContactView.setOnClickListener(mClickListener);
			collectView.setVisibility(View.GONE);
			addContactView.setVisibility(View.GONE);
		}

		public void dismiss() {
			popupWindow.dismiss();
		}

		void updateCopiedText(String dataText) {
			phoneNumber = dataText;
			// TextUtils.isEmpty treats both null and "" as no number, so the button stays hidden
			// for either.
			addContactView.setVisibility(TextUtils.isEmpty(dataText) ? View.GONE : View.VISIBLE);
		}

		void setCollectVisible(boolean visible) {
			collectView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		/**
		 * 设置全选按钮是否可见
		 */
		void setSelectAllVisible(boolean visible) {
			selectAllView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		public boolean isShowing() {
			return popupWindow.isShowing();
		}

		public void show() {
			View contentView = popupWindow.getContentView();
			// Measuring with UNSPECIFIED specs gives the content's natural size before it is
			// shown, which the placement below needs.
			contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int contentWidth = contentView.getMeasuredWidth();
			int contentHeight = contentView.getMeasuredHeight();
			textView.getLocationInWindow(location);
			int margin = PADDING_MID;
			Layout layout = textView.getLayout();
			// x is the selection start in window coordinates. y puts the popup's bottom a margin
			// above the top of the start line.
			int i = (int) layout.getPrimaryHorizontal(selectionInfo.start) + location[0];
			int j = layout.getLineTop(layout.getLineForOffset(selectionInfo.start)) + location[1] - contentHeight - margin;
			// Clamping order: a left edge at or past 0 moves to the margin, a top above the status
			// bar drops just below it, and a right overflow centers it. For example, screen width
			// 1080, content 400 and x 900 give (1080 - 400) >> 1 = 340.
			if (i <= 0) {
				i = margin;
			}
			int statusBarHeight = SelectUtils.getStatusBarHeight(textView.getContext());

			if (j < statusBarHeight) {
				j = statusBarHeight + margin;
			}
			if (i + contentWidth > SelectUtils.getScreenWidth(context)) {
				i = (SelectUtils.getScreenWidth(context) - contentWidth) >> 1;
			}

			popupWindow.setElevation(8);
			popupWindow.showAtLocation(textView, Gravity.TOP | Gravity.START, i, j);
		}

		final TextSelectionController getOuter() {
			return TextSelectionController.this;
		}
	}

	/**
	 * Last touch position in view coordinates, written by the touch listener and read by the
	 * long-click and click listeners.
	 */
	private int touchX, touchY;

	/* 选择框是否隐藏 */
	private boolean isHide = true;

	/**
	 * Defaults: opaque blue handles, light blue highlight, 24 dp handles and copy enabled. The
	 * color setters take resource ids and resolve them at once, so they need a TextView with
	 * resources.
	 */
	public static class TextSelectionBuilder {

		private ViewAccessibilityHelper listener;

		private TextView textView;

		private int handleColor;

		private int highlightColor;

		private float handleSize;

		private boolean copyEnabled;

		public TextSelectionBuilder(TextView textView) {
			this.handleColor = 0xFF1379D6;
			this.highlightColor = 0xFFAFE1F4;
			this.handleSize = 24;
			this.copyEnabled = true;
			this.textView = textView;
		}

		public TextSelectionBuilder setHandleSize(float size) {
			this.handleSize = size;
			return this;
		}

		public TextSelectionBuilder setHandleColor(@ColorRes int color) {
			this.handleColor = textView.getResources().getColor(color);
			return this;
		}

		public TextSelectionBuilder setListener(ViewAccessibilityHelper listener) {
			this.listener = listener;
			return this;
		}

		public TextSelectionBuilder setCopyEnabled(boolean copyEnabled) {
			this.copyEnabled = copyEnabled;
			return this;
		}

		public TextSelectionController build() {
			return new TextSelectionController(this);
		}

		public TextSelectionBuilder setHighlightColor(@ColorRes int color) {
			this.highlightColor = textView.getResources().getColor(color);
			return this;
		}
	}

	/**
	 * initListener runs here, so the controller is active as soon as build returns.
	 */
	private TextSelectionController(TextSelectionBuilder builder) {
		this.textView = builder.textView;
		this.context = this.textView.getContext();
		this.selectedColor = builder.highlightColor;
		this.cursorHandleColor = builder.handleColor;
		this.cursorHandleSize = SelectUtils.dp2px(context, builder.handleSize);
		this.copyEnabled = builder.copyEnabled;
		this.listener = builder.listener;
		initListener();
	}

	/**
	 * Pixel gap between the action popup, the selected line and the screen edges.
	 */
	private static final int PADDING_MID = 16;

	/**
	 * A handle drawn as a View inside its own unclipped PopupWindow. The popup is handleWidth plus
	 * padding on each side wide and handleHeight plus half the padding tall. A drag moves one
	 * selection bound and can swap the handle's side.
	 */
	private class SelectionHandle extends View {

		private Paint paint;

		private boolean isLeft;

		private PopupWindow popupWindow;

		/**
		 * cursorHandleSize is already in pixels. At 24 dp on a density-2 screen, for example, that
		 * is 48 px, giving a radius of 24 and a width of 48.
		 */
		private int circleRadius = cursorHandleSize / 2;

		private int handleWidth = circleRadius * 2;

		private int handleHeight = handleWidth;

		private int padding = 25;

		private int[] location = new int[2];

		/**
		 * Selection bounds captured on ACTION_DOWN. update compares the dragged offset to them to
		 * detect when one handle crosses the other.
		 */
		private int beforeDragStart;

		private int beforeDragEnd;

		private int touchDownX;

		private int touchDownY;

		public SelectionHandle(boolean isStartHandle) {
			super(context);
			this.isLeft = isStartHandle;
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(cursorHandleColor);
			popupWindow = new PopupWindow(SelectionHandle.this);
			popupWindow.setClippingEnabled(false);
			popupWindow.setWidth(handleWidth + padding * 2);
			popupWindow.setHeight(handleHeight + padding / 2);
			invalidate();
		}

		private void changeDirection() {
			this.isLeft = !this.isLeft;
			invalidate();
		}

		private void updateCursorHandle() {
			// Moves the already shown popup; -1 for width and height keeps its size. A left handle
			// is shifted left by its width, so its squared corner meets the start offset.
			textView.getLocationInWindow(location);
			Layout layout = textView.getLayout();
			if (isLeft) {
				popupWindow.update((int) layout.getPrimaryHorizontal(selectionInfo.start) - handleWidth + getInnerX(),
						layout.getLineBottom(layout.getLineForOffset(selectionInfo.start)) + getInnerY(), -1, -1);
			}
			else {
				popupWindow.update((int) layout.getPrimaryHorizontal(selectionInfo.end) + getInnerX(),
						layout.getLineBottom(layout.getLineForOffset(selectionInfo.end)) + getInnerY(), -1, -1);
			}
		}

		public void showAt(int x, int y) {
			textView.getLocationInWindow(location);
			// x and y are layout coordinates; getInnerX and getInnerY add the TextView's window
			// position and padding.
			int offset = isLeft ? handleWidth : 0;
			popupWindow.showAtLocation(textView, Gravity.NO_GRAVITY, x - offset + getInnerX(), y + getInnerY());
		}

		public void dismiss() {
			popupWindow.dismiss();
		}

		/**
		 * Maps the drag point to a text offset and moves this handle's bound. Nothing happens when
		 * the offset does not change. Crossing the other handle swaps both handles' sides. For
		 * example, with 3..8 and the left handle dragged to 10, the selection becomes 8..10 and
		 * this handle turns into the right one.
		 */
		public void update(int x1, int y1) {
			textView.getLocationInWindow(location);
			int offset;
			if (isLeft) {
				offset = selectionInfo.start;
			}
			else {
				offset = selectionInfo.end;
			}
			int cur_y = y1 - location[1];
			int index = SelectUtils.getHysteresisOffset(textView, x1, cur_y, offset);
			if (offset == index) {
				return;
			}
			// Removes the old highlight and emoji backgrounds before selectText applies the new
			// range.
			resetSelectionInfo();
			//拖动越过另一个手柄时交换两个手柄的方向
			if (this.isLeft) {
				if (index > beforeDragEnd) {
					SelectionHandle handle = getCursorHandle(false);
					changeDirection();
					handle.changeDirection();
					beforeDragStart = beforeDragEnd;
					selectText(beforeDragStart, index);
					handle.updateCursorHandle();
				}else {
					selectText(index, -1);
				}
				updateCursorHandle();
			}else {
				// Mirror case: with 3..8 and the right handle dragged to 1, the selection becomes
				// 1..3 and the handles swap sides.
				if (index < beforeDragStart) {
					SelectionHandle handle = getCursorHandle(true);
					handle.changeDirection();
					changeDirection();
					beforeDragEnd = beforeDragStart;
					selectText(index, beforeDragEnd);
					handle.updateCursorHandle();
				}else {
					selectText(beforeDragStart, index);
				}
				updateCursorHandle();
			}
		}

		public int getInnerX() {
			// Subtracting padding offsets the popup's inner padding, so the drawn circle, not the
			// popup edge, lines up with the text.
			return location[0] - padding + textView.getPaddingLeft();
		}


		public int getInnerY() {
			return location[1] + textView.getPaddingTop();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// A circle with a filled square over one top quadrant. The square is on the inner side
			// (right for left, left for right), so that corner points at the selection bound.
			canvas.drawCircle(padding + circleRadius, circleRadius, circleRadius, paint);
			if (this.isLeft) {
				canvas.drawRect(circleRadius + padding, 0, circleRadius + padding + circleRadius, circleRadius, paint);
			}
			else {
				canvas.drawRect(padding, 0, padding + circleRadius, circleRadius, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returns true for every action, so the handle receives the whole drag. The action
			// popup is hidden while moving and shown again on up or cancel.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//记录拖动前的选择范围和按下位置
					beforeDragStart = selectionInfo.start;
					beforeDragEnd = selectionInfo.end;
					this.touchDownX = (int) event.getX();
					this.touchDownY = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					operatePopup.dismiss();
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();
					// The target is the raw finger position shifted by the touch-down point inside
					// the handle minus the handle size; update turns it into a text offset.
					update(x + this.touchDownX - handleWidth, y + this.touchDownY - handleHeight);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					operatePopup.show();
					break;
			}
			return true;
		}
	}

}
