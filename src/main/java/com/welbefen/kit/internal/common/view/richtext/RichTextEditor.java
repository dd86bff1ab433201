/*
 * Implements a vertically scrolling editor that stores a document as an ordered list of child
 * views in one container: EditText boxes for text, RelativeLayout items for images and videos, and
 * LinearLayout items for other files. Insert calls split the current text box at its cursor and
 * place the new item between the two halves. A delete key press at the start of a box removes or
 * merges the item before it. getEditInfoList later tells the kinds apart by view class and turns
 * each one into a SafeBoxEditInfo record. The focus listener, the item factories and removals keep
 * currentEditText, tagCounter and focusIndex up to date, and the insert and merge steps depend on
 * them.
 */
package com.welbefen.kit.internal.common.view.richtext;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.SafeBoxEditInfo;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.ui.news.Uitls.ScreenWidthUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.EmojiUtils;
import unnamed.FileUtils2;
import unnamed.FileViewTool;
import unnamed.StringUtils2;

/**
 * Item kinds are told apart by view class alone, so the file layout must stay a LinearLayout, the
 * image layout a RelativeLayout, and text items EditText.
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class RichTextEditor extends ScrollView {

	private Context context;
	private static final int VERTICAL_PADDING_DP = 10;

	private static final int HORIZONTAL_PADDING_DP = 15;
	private LayoutTransition layoutTransition;

	private LayoutInflater inflater;

	// One instance is shared by every text box made in createEditText, so each box handles the
	// delete key the same way.
	private OnKeyListener keyListener;

	private OnRichTextClickListener onRichTextClickListener;

	// Shared by every close button; each button carries its item's tag, so the click can find the
	// item to remove.
	private OnClickListener closeClickListener;

	// Shared by every text box; gaining focus is what makes a box the target of later inserts.
	private OnFocusChangeListener focusListener;
	private LinearLayout container;

	// When true, focusing a box no longer opens the soft keyboard.
	private boolean insertTextEnabled;

	// Target of every insert and of hideKeyboard; it is reassigned on focus, merge and
	// construction and is never null after the constructor.
	private EditText currentEditText;

	// Each created item gets the next value as its tag, starting at 1, so tags stay unique while
	// the view lives.
	private int tagCounter = 1;

	private int horizontalPadding = 0;

	// Child index where the last removed item sat, so after removal focusIndex - 1 and focusIndex
	// are its former neighbours; mergeEditTexts reads it. It starts at 0, and then the merge finds
	// no pair.
	private int focusIndex = 0;

	// The shorter constructors delegate down to the three-argument one, which does all the setup.
	public RichTextEditor(Context context) {
		this(context, null);
		this.context = context;
	}

	public RichTextEditor(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;

		inflater = LayoutInflater.from(context);

		// The ScrollView holds a single vertical LinearLayout with all items
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(Color.WHITE);
		initLayoutTransition();

		addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Returning false lets the EditText still run its own delete handling after handleDelete.
		keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {

						EditText edit = (EditText) view;
						handleDelete(edit);
					}
				}
				return false;
			}
		};

		closeClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The close button's tag equals its item's tag, so findViewWithTag returns the
				// whole image item rather than the button.
				removeChildView(container.findViewWithTag(view.getTag()));
			}
		};

		focusListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					// The runnable reads currentEditText when it runs 200 ms later, by which point
					// the next line has made it the newly focused box.
					if (!insertTextEnabled) {
						Handler handler = new Handler(context.getMainLooper());
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								WBSysUtils.showSoftInput(context, currentEditText);
							}
						}, 200);
					}
					currentEditText = (EditText) view;
				}
			}
		};

		// The first box fills the height, so touching anywhere in the empty editor reaches a text
		// box.
		LinearLayout.LayoutParams firstEditParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Must be set before createEditText, which reads it for the left and right padding.
		horizontalPadding = WindowUtils.dip2px(this.context, HORIZONTAL_PADDING_DP);
		EditText firstEdit = createEditText("", WindowUtils.dip2px(this.context, VERTICAL_PADDING_DP));
		container.addView(firstEdit, firstEditParam);
		currentEditText = firstEdit;
		// Replaces the listener set in createEditText; it shows the cursor on whichever box is
		// current at the moment of the touch.
		currentEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					currentEditText.setCursorVisible(true);
				}
				return false;
			}
		});

	}

	// The returned box is not yet attached; callers choose its position in the container.
	private EditText createEditText(String hint, int paddingTop) {
		EditText editText = (EditText) inflater.inflate(R.layout.mx_rich_edit_item_delete, null);

		editText.setOnKeyListener(keyListener);
		editText.setTag(tagCounter++);
		editText.setPadding(horizontalPadding, paddingTop, horizontalPadding, 0);
		editText.setHint(hint);
		editText.setOnFocusChangeListener(focusListener);
		// Pairs with insertTextAtCursor, which hides the cursor after an insert; the next touch
		// down shows it again, and returning false lets the touch still move the cursor.
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((EditText) v).setCursorVisible(true);
				}
				return false;
			}
		});
		return editText;
	}

	private LinearLayout createFileView() {
		LinearLayout fileLayout = (LinearLayout) inflater.inflate(R.layout.mx_rich_edit_file_view, null);
		fileLayout.setTag(tagCounter++);

		return fileLayout;
	}

	private RelativeLayout createImageView() {
		RelativeLayout imageLayout = (RelativeLayout) inflater.inflate(R.layout.mx_rich_edit_image_view, null);
		imageLayout.setTag(tagCounter++);
		View closeView = imageLayout.findViewById(R.id.image_close);
		// Copying the item tag here is what lets closeClickListener find the item from the button.
		closeView.setTag(imageLayout.getTag());
		closeView.setOnClickListener(closeClickListener);
		return imageLayout;
	}

	private void initLayoutTransition() {
		layoutTransition = new LayoutTransition();
		container.setLayoutTransition(layoutTransition);

		layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
			@Override
			public void startTransition(LayoutTransition transition, ViewGroup container, View view, int
					transitionType) {

			}

			@Override
			public void endTransition(LayoutTransition transition, ViewGroup container, View view, int
					transitionType) {
				transition.isRunning();
			}
		});

		// removeChildView ignores removals while a transition is running, so this 300 ms also
		// limits how quickly items can be removed one after another.
		layoutTransition.setDuration(300);
	}

	private void handleDelete(EditText editText) {
		// Only when the cursor is at the very start of the text
		if (editText.getSelectionStart() == 0) {
			// For the first child this is -1, getChildAt returns null, and nothing happens.
			int index = container.indexOfChild(editText);
			View preView = container.getChildAt(index - 1);
			if (null != preView) {
				if (preView instanceof RelativeLayout) {
					removeChildView(preView);
				} else if (preView instanceof EditText) {
					// Merge this text into the previous edit box
					String str = editText.getText().toString();
					EditText preEdit = (EditText) preView;
					String preStr = preEdit.getText().toString();
					// The transition is switched off around the removal so the box disappears at
					// once and the merged text does not shift visibly during an animation.
					container.setLayoutTransition(null);
					container.removeView(editText);
					container.setLayoutTransition(layoutTransition);
					// Example: previous box "ab" and this box "cd" give "abcd", with the cursor
					// placed at 2, between the joined parts.
					preEdit.setText(preStr + str);
					preEdit.requestFocus();
					preEdit.setSelection(preStr.length(), preStr.length());
					currentEditText = preEdit;
				} else if (preView instanceof LinearLayout) {
					removeChildView(preView);
				}
			}

		}
	}

	private int getMargin(){
		return WindowUtils.dip2px(context,20);
	}

	// While an animation runs, the call is dropped without error, so a quick second delete or long
	// press may have no effect.
	private void removeChildView(View view) {
		if (!layoutTransition.isRunning()) {
			// Recorded before removal, so afterwards it is the index of the view that followed the
			// removed one.
			focusIndex = container.indexOfChild(view);
			container.removeView(view);
		}
	}

	// Inserted without animation so the split text appears at once in its final position.
	private void addTextView(int index, String text) {
		EditText editText_new = createEditText("", getResources().getDimensionPixelSize(R.dimen
				.edit_padding_top));
		editText_new.setText(text);
		container.setLayoutTransition(null);
		container.addView(editText_new, index);
		container.setLayoutTransition(layoutTransition);
	}

	private void addImageView(final int index, final Bitmap bitmap,
	                          final CollectionObject collectionObject, final
	                          String absolutePath, final FileType type, boolean animation) {
		final RelativeLayout imageLayout = createImageView();
		final DataImageView imageView = (DataImageView) imageLayout.findViewById(R.id.edit_imageView);

		imageView.setImageBitmap(bitmap);
		imageView.setBitmap(bitmap);
		// Remote images are drawn from the placeholder bitmap first and replaced when loading
		// completes; their stored path is cleared, so getEditInfoList reports a null path for
		// them.
		if (absolutePath != null && absolutePath.startsWith("http://")) {
			ImageLoader.getInstance().displayImage(absolutePath, imageView, new ImageLoadingListener.Impl() {
				@Override
				public void onLoadCompleted(ImageView imageView, Drawable drawable) {
					imageView.setImageDrawable(drawable);

					Bitmap loadBitmap = ((BitmapDrawable) drawable).getBitmap();
					// Height keeps the aspect ratio at full screen width; for a 1080-pixel screen
					// and a 600×400 image this gives 1080 * 400 / 600 = 720.
					int height = (ScreenWidthUtil.getScreenWidth(context) * loadBitmap.getHeight()
							/ loadBitmap.getWidth());
					imageView.setLayoutParams(new FrameLayout.LayoutParams
							(FrameLayout.LayoutParams.MATCH_PARENT, height));

				}
			});
			imageView.setAbsolutePath(null);
		} else {
			// Scale the image to the screen width
			if (bitmap != null) {
				int height = (ScreenWidthUtil.getScreenWidth(context) * bitmap.getHeight() / bitmap.getWidth());
				imageView.setLayoutParams(new FrameLayout.LayoutParams
						(FrameLayout.LayoutParams.MATCH_PARENT, height));
				imageView.setAbsolutePath(absolutePath);
			} else {
				imageView.setImageResource(R.drawable.mx_safety_deposit_box_list_photo_default);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.width = 500;
				params.height = 500;
				imageView.setLayoutParams(params);
				imageView.setAbsolutePath(collectionObject.getDownload_url());
			}
		}


		imageView.setFileType(type);
		if (collectionObject != null) {
			imageView.setFileId(collectionObject.getFile_id());
		}
		// Video items reuse the image layout and differ only by the visible mask over the
		// thumbnail.
		if (type.equals(FileType.VIDEO)) {
			ImageView mask = (ImageView) imageLayout.findViewById(R.id.video_mask);
			mask.setVisibility(View.VISIBLE);
		}

		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FileViewTool ft = new FileViewTool(context);
				if (type.equals(FileType.IMAGE)) {
					// A local copy that still exists is opened directly; otherwise the click is
					// passed to onRichTextClickListener, which must have been set.
					if (absolutePath != null) {
						File file = new File(absolutePath);
						if (file.exists()) {
							String extension = FileUtils2.getFileExtension(file.getName());
							ft.showMedia(absolutePath, "image", extension, -1, null, context);
						} else {
							onRichTextClickListener.onRichTextClick(collectionObject, type);
						}
					} else {
						onRichTextClickListener.onRichTextClick(collectionObject, type);
					}
				} else if (type.equals(FileType.VIDEO)) {

					if (absolutePath != null) {
						File file = new File(absolutePath);
						if (file.exists()) {
							String extension = FileUtils2.getFileExtension(file.getName());
							ft.showMedia(absolutePath, "video", extension, -1, null, context);
						} else {
							onRichTextClickListener.onRichTextClick(collectionObject, type);
						}
					} else {
						onRichTextClickListener.onRichTextClick(collectionObject, type);
					}
				}

			}
		});

		// A long press removes the whole item, subject to the same running-transition check as
		// other removals.
		imageView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				removeChildView(imageLayout);
				return true;
			}
		});
		// Without animation, the item is added 200 ms later; a text box inserted by the caller at
		// the same index in the meantime ends up after this item.
		if (animation) {
			container.addView(imageLayout, index);
		} else {
			container.postDelayed(new Runnable() {
				@Override
				public void run() {
					container.addView(imageLayout, index);
				}
			}, 200);
		}
	}

	public void insertTextMessage(CollectionObject collectionObject) {
		insertTextAtCursor(collectionObject, FileType.TEXT);
	}

	public void setInsertText(boolean insertText) {
		this.insertTextEnabled = insertText;
	}

	public void insertFile(CollectionObject collectionObject, final String absolutePath, boolean animation) {
		insertFileAtCursor(collectionObject, absolutePath, FileType.UNKNOWN, animation);
	}

	public void insertImage(CollectionObject collectionObject, final String absolutePath, boolean animation) {
		// The decode is scaled down to about the screen width so that large photos are not loaded
		// at full size.
		Bitmap bitmap = decodeSampledBitmap(absolutePath, WindowUtils.getScreenWidth(context));
		insertImageAtCursor(bitmap, collectionObject, absolutePath, FileType.IMAGE, animation);
	}

	public void insertVideo(CollectionObject collectionObject, final String absolutePath, boolean animation) {
		// May be null when no frame can be read, in which case addImageView shows the placeholder.
		Bitmap bitmap = createVideoThumbnail(absolutePath);
		insertVideoAtCursor(bitmap, collectionObject, absolutePath, FileType.VIDEO, animation);
	}

	public interface OnRichTextClickListener {
		void onRichTextClick(CollectionObject collectionObject, FileType fileType);
	}

	// Uses the current box's window token, so the editor must be attached for the keyboard to be
	// hidden.
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(currentEditText.getWindowToken(), 0);
	}

	public OnRichTextClickListener getOnRichTextClickListener() {
		return onRichTextClickListener;
	}

	public void setOnRichTextClickListener(OnRichTextClickListener listener) {
		this.onRichTextClickListener = listener;
	}

	private void insertFileAtCursor(CollectionObject collectionObject, String absolutePath, FileType fileType,
	                                boolean aninmation) {
		// Example: "hello world" with the cursor at 6 gives beginStr "hello" and endStr "world",
		// and the result is "hello", file, "world"; trimming drops the spaces around the cursor.
		String content = currentEditText.getText().toString();
		int cursorIndex = currentEditText.getSelectionStart();
		String beginStr = content.substring(0, cursorIndex).trim();
		int lastEditIndex = container.indexOfChild(currentEditText);
		// With nothing before the cursor, the file goes at the box's own index, pushing the box
		// and its whole text below the file.
		if (content.length() == 0 || beginStr.length() == 0) {
			addFileView(lastEditIndex, collectionObject, absolutePath, fileType, aninmation);
		} else {
			// Split the text at the cursor and insert the file between both parts
			currentEditText.setText(beginStr);
			String endStr = content.substring(cursorIndex).trim();
			// A trailing box is added when the current box is the last child, even if endStr is
			// empty, so that a text box always follows a file inserted at the end.
			if ((container.getChildCount() - 1 == lastEditIndex) || endStr.length() > 0) {
				addTextView(lastEditIndex + 1, endStr);
			}
			// Inserted at the same index as the trailing box, which pushes that box one place
			// down, below the file.
			addFileView(lastEditIndex + 1, collectionObject, absolutePath, fileType, aninmation);
			currentEditText.requestFocus();
			currentEditText.setSelection(beginStr.length(), beginStr.length());
		}
		hideKeyboard();
	}

	private void addFileView(final int index, final CollectionObject collectionObject,
	                         final String absolutePath, final FileType fileType, boolean aninmation) {

			final LinearLayout fileLayout = createFileView();
			final DataImageView fileImage = (DataImageView) fileLayout.findViewById(R.id.file_thumb);

			fileImage.setAbsolutePath(absolutePath);
			fileImage.setFileType(fileType);
			String fileName = null;
			long fileSize = 0;
			String extension = null;
			// A local path takes priority for name and size; without one, both come from
			// collectionObject, which must then be non-null.
			if (absolutePath != null) {
				File file = new File(absolutePath);
				fileName = file.getName();
				fileSize = file.length();
				extension = FileUtils2.getFileExtension(fileName);
			} else {
				fileName = collectionObject.getFile_name();
				fileSize = collectionObject.getFile_size();
				extension = FileUtils2.getFileExtension(fileName);
			}
			fileImage.setImageResource(FileUtils2.getFileIconResId(extension));
			TextView fileNameText = (TextView) fileLayout.findViewById(R.id.file_name);
			fileNameText.setText(fileName);
			TextView fileSizeText = (TextView) fileLayout.findViewById(R.id.file_size);
			fileSizeText.setText(WBSysUtils.getFileSize(fileSize));
			if (collectionObject != null) {
				fileImage.setFileId(collectionObject.getFile_id());
			}
			fileLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (absolutePath != null) {
						File file = new File(absolutePath);
						if (file.exists()) {
							String fName = file.getName();
							String extension = FileUtils2.getFileExtension(fName);
							FileViewTool ft = new FileViewTool(context);
							ft.showFileByType(absolutePath, extension, context);
						} else {
							onRichTextClickListener.onRichTextClick(collectionObject, fileType);
						}
					} else {
						onRichTextClickListener.onRichTextClick(collectionObject, fileType);
					}
				}
			});

			fileLayout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// v is the file item itself, because this listener is set on fileLayout.
					removeChildView(v);
					return true;
				}
			});

			if (aninmation) {
				container.addView(fileLayout, index);
			} else {
				container.postDelayed(new Runnable() {
					@Override
					public void run() {
						container.addView(fileLayout, index);
					}
				}, 200);
			}

	}

	private void insertImageAtCursor(Bitmap bitmap, CollectionObject collectionObject,
	                                 String absolutePath, FileType type, boolean animation) {
		// Same split as insertFileAtCursor, but it places an image item.
		String content = currentEditText.getText().toString();
		int cursorIndex = currentEditText.getSelectionStart();
		String beginStr = content.substring(0, cursorIndex).trim();
		int lastEditIndex = container.indexOfChild(currentEditText);
		if (content.length() == 0 || beginStr.length() == 0) {
			addImageView(lastEditIndex, bitmap, collectionObject, absolutePath, type, animation);
		} else {
			currentEditText.setText(beginStr);
			String endStr = content.substring(cursorIndex).trim();
			if ((container.getChildCount() - 1 == lastEditIndex) || endStr.length() > 0) {
				addTextView(lastEditIndex + 1, endStr);
			}
			addImageView(lastEditIndex + 1, bitmap, collectionObject, absolutePath, type, animation);
			currentEditText.requestFocus();
			currentEditText.setSelection(beginStr.length(), beginStr.length());
		}
		hideKeyboard();
	}

	private void insertTextAtCursor(CollectionObject collectionObject, FileType fileType) {
		String content = currentEditText.getText().toString();
		int cursorIndex = currentEditText.getSelectionStart();
		String beginStr = content.substring(0, cursorIndex).trim();
		int lastEditIndex = container.indexOfChild(currentEditText);

		// Only text and notice messages contribute their title as text
		EditText editText = createEditText("", getResources().getDimensionPixelSize(R.dimen
				.edit_padding_top));
		editText.setText(!"text_message".equals(collectionObject.getMessage_type())
				&& !"notice_message".equals(collectionObject.getMessage_type()) ? null
				: StringUtils2.isHtml(collectionObject.getTitle())
				? Html.fromHtml(collectionObject.getTitle()).toString()
				: EmojiUtils.parseEmoji(StringUtils2.normalizeText(collectionObject.getTitle())));
		// With nothing before the cursor, the new box goes above the current one, and the cursor
		// stays at 0 in the current box.
		if (content.length() == 0 || beginStr.length() == 0) {
			container.setLayoutTransition(null);
			container.addView(editText, lastEditIndex);
			container.setLayoutTransition(layoutTransition);
			currentEditText.requestFocus();
			currentEditText.setSelection(beginStr.length());
		} else {
			currentEditText.setText(beginStr);
			String endStr = content.substring(cursorIndex).trim();
			// Focus and selection are set here only when a trailing box is added; otherwise the
			// current box keeps its state after setText.
			if ((container.getChildCount() - 1 == lastEditIndex) || endStr.length() > 0) {
				addTextView(lastEditIndex + 1, endStr);
				currentEditText.requestFocus();
				currentEditText.setSelection(beginStr.length(), beginStr.length());
			}
			container.setLayoutTransition(null);
			// Inserted at the same index as the trailing box, so the message text sits between
			// beginStr and endStr.
			container.addView(editText, lastEditIndex + 1);
			container.setLayoutTransition(layoutTransition);
		}
		// The edit box shows its cursor again on the next touch down.
		currentEditText.setCursorVisible(false);
		hideKeyboard();
	}

	private void insertVideoAtCursor(Bitmap bitmap, CollectionObject collectionObject,
	                                 String absolutePath, FileType type, boolean animation) {
		// Same split as insertImageAtCursor, but it passes the video thumbnail and type.
		String content = currentEditText.getText().toString();
		int cursorIndex = currentEditText.getSelectionStart();
		String beginStr = content.substring(0, cursorIndex).trim();
		int lastEditIndex = container.indexOfChild(currentEditText);
		if (content.length() == 0 || beginStr.length() == 0) {
			addImageView(lastEditIndex, bitmap, collectionObject, absolutePath, type, animation);
		} else {
			currentEditText.setText(beginStr);
			String endStr = content.substring(cursorIndex).trim();
			if ((container.getChildCount() - 1 == lastEditIndex) || endStr.length() > 0) {
				addTextView(lastEditIndex + 1, endStr);
			}
			addImageView(lastEditIndex + 1, bitmap, collectionObject, absolutePath, type, animation);
			currentEditText.requestFocus();
			currentEditText.setSelection(beginStr.length(), beginStr.length());
		}
		hideKeyboard();
	}

	private Bitmap decodeSampledBitmap(String absolutePath, int reqWidth) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels, to choose the
		// sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(absolutePath, options);
		int inSampleSize = 1;
		if (options.outWidth > reqWidth) {
			// Example: a 4000-pixel-wide image with reqWidth 1080 gives 1 + 4000 / 1080 = 4,
			// decoding about 1000 pixels wide.
			inSampleSize = 1 + options.outWidth / reqWidth;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(absolutePath, options);
	}

	public Bitmap createVideoThumbnail(String url) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			retriever.setDataSource(url);
			// With no argument, the retriever picks a frame itself; any failure is logged and null
			// is returned.
			bitmap = retriever.getFrameAtTime();
		} catch (Throwable e) {
			MXLog.e("mx_app_warning", e);
		} finally {
			// Release runs even after a failed read; its own failures are only logged, so this
			// method never throws.
			try {
				retriever.release();
			} catch (RuntimeException ex) {
				MXLog.e("mx_app_warning", ex);
			} catch (IOException e) {
				MXLog.e("mx_app_warning", e);
			}
		}
		return bitmap;
	}

	public List<SafeBoxEditInfo> getEditInfoList() {
		// Runs first so that two text boxes left next to each other by the last removal are
		// reported as one text entry.
		mergeEditTexts();
		List<SafeBoxEditInfo> editInfoList = new ArrayList<>();
		int num = container.getChildCount();
		for (int index = 0; index < num; index++) {
			View itemView = container.getChildAt(index);
			SafeBoxEditInfo editInfo = new SafeBoxEditInfo();
			if (itemView instanceof EditText) {
				EditText item = (EditText) itemView;
				// When the emoji conversion gives text, the convertible part is removed from the
				// raw text and any remainder is appended after the converted text.
				String beginStr = EmojiUtils.convertText(item.getText().toString());
				if (!TextUtils.isEmpty(beginStr) && !TextUtils.isEmpty(item.getText().toString())) {
					String str = item.getText().toString().replace(
							EmojiUtils.getConvertiblePart(item.getText().toString()), "");
					if (!TextUtils.isEmpty(str)) {
						editInfo.setInputStr(beginStr + str);
					} else {
						editInfo.setInputStr(beginStr);
					}
				} else {
					editInfo.setInputStr(item.getText().toString());
				}
				editInfo.setType(FileType.TEXT);
				// Empty boxes, including the usual trailing one, are left out of the result.
				if (!TextUtils.isEmpty(item.getText().toString())) {
					editInfoList.add(editInfo);
				}
			} else if (itemView instanceof RelativeLayout) {
				// Image and video items both report the path, file id and type stored on their
				// DataImageView, so remote images give a null path here.
				DataImageView dataImageView = ((DataImageView) itemView.findViewById(R.id.edit_imageView));
				editInfo.setImagePath(dataImageView.getAbsolutePath());
				editInfo.setFileId(dataImageView.getFileId());
				editInfo.setType(dataImageView.getFileType());
				editInfoList.add(editInfo);
			} else if (itemView instanceof LinearLayout) {
				DataImageView dataImageView = ((DataImageView) itemView.findViewById(R.id.file_thumb));
				editInfo.setImagePath(dataImageView.getAbsolutePath());
				editInfo.setType(dataImageView.getFileType());
				editInfo.setFileId(dataImageView.getFileId());
				editInfoList.add(editInfo);
			}
		}
		return editInfoList;
	}

	private void mergeEditTexts() {
		// Joins the two edit boxes left adjacent by the last removed item
		View preView = container.getChildAt(focusIndex - 1);
		View currentView = container.getChildAt(focusIndex);
		if (preView != null && preView instanceof EditText
				&& currentView != null && currentView instanceof EditText) {
			MXLog.d("LeiTest", "\u5408\u5e76EditText");
			EditText preEdit = (EditText) preView;
			EditText currentEdit = (EditText) currentView;
			String preStr = preEdit.getText().toString();
			String currentStr = currentEdit.getText().toString();
			String mergedStr = preStr;
			// Example: "ab" and "cd" merge into "ab\ncd"; an empty second box leaves "ab"
			// unchanged, and in both cases the cursor goes to the end of the first part.
			if (currentStr.length() > 0) {
				mergedStr = preStr + "\n" + currentStr;
			}

			container.setLayoutTransition(null);
			container.removeView(currentEdit);
			preEdit.setText(mergedStr);
			preEdit.requestFocus();
			preEdit.setSelection(preStr.length(), preStr.length());
			container.setLayoutTransition(layoutTransition);
		}
	}

}
