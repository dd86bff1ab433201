/*
 * Shows one gallery image full screen so the user can select it, choose whether to send the
 * original, open an image editor, and then send or go back. onCreate sizes a spacer under the
 * translucent status bar, reads the intent extras, and swaps any selected entry that has the same
 * id for the current item before initView wires the handlers. Every handler shares recentImage and
 * selectedImages. Sending sets RESULT_OK with either parallel path arrays (album launch) or the
 * single item. Back sets RESULT_CANCELED carrying the item with its original and selected flags
 * refreshed.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.photo.PhotoView;
import com.welbefen.kit.internal.core.image.edit.IMGEditActivity;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import unnamed.FileUtils2;
import unnamed.EmojiUtils;

public class ConversationRecentImagePreviewActivity extends BaseActivity {

	private ImageButton backButton;

	private RelativeLayout headerView;

	private RelativeLayout footerView;

	/**
	 * Flipped by tapping the photo; true hides both header and footer.
	 */
	private boolean isFullScreen = false;

	private PhotoView photoView;

	private CheckBox originalCheckBox;

	private LinearLayout originalClickArea;

	private Button sendButton = null;

	private boolean fromAlbum = false;// 判断是否是从相册启动，如果是，则需要返回一个String数组而不是一条GalleryItem对象

	private static final int REQUEST_EDIT_IMAGE = 1;

	private TextView editButton;

	private GalleryItem recentImage;

	/**
	 * Set only when the editor returns RESULT_OK; adds EDIT_AND_SCAN to the back result and
	 * decides what a later cancelled edit restores.
	 */
	private boolean edited = false;

	/**
	 * Target file for the editor, chosen before launching it; when non-empty at send time it
	 * replaces the item's path and thumbnail path.
	 */
	private String editSavePath;

	private boolean companyMode = false;

	/**
	 * May arrive null from the intent; initView turns null into an empty list, and
	 * findSelectedItem and updateSendButton rely on that.
	 */
	private ArrayList<GalleryItem> selectedImages;
	private CheckBox chooseCheckBox;
	private boolean customEmoji = false;
	private ImageView emojiImage;
	private View emojiContainer;
	private View detailContainer;

	private boolean noOriginImageButton = false;

	private View statusBarHolder;

	// 控制附件内图片总数上限
	private boolean maxSizeEnabled = true;

	/**
	 * Defaults to 9. Adding is blocked once selected count plus currentAttachmentsSize reaches
	 * this value.
	 */
	private int maxImageCount;

	private int currentAttachmentsSize;

	/**
	 * getIdentifier returns 0 when the platform dimen is not found, so the spacer then collapses
	 * to zero height.
	 */
	private int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		} else {
			return 0;
		}
	}

	/**
	 * Any entry with the same id is removed before recentImage is added, so the list holds at most
	 * one entry for this image, it is the current object, and it moves to the end. Deselecting
	 * removes the match by id. The send button count is refreshed afterwards.
	 */
	private void setImageSelected(boolean selected) {
		if (selectedImages == null) {
			return;
		}
		chooseCheckBox.setChecked(selected);

		if (selected) {
			GalleryItem foundItem = findSelectedItem();
			if (foundItem != null) {
				selectedImages.remove(foundItem);
			}
			selectedImages.add(recentImage);
		} else {
			GalleryItem foundItem = findSelectedItem();
			if (findSelectedItem() != null) {
				selectedImages.remove(foundItem);
			}
		}
		updateSendButton();
	}

	/**
	 * The recent_image extra is required, because initView dereferences recentImage without a
	 * check. The other extras fall back to the defaults given here.
	 */
	private void readIntentExtras() {
		recentImage = (GalleryItem) getIntent().getSerializableExtra(
				"recent_image");
		fromAlbum = getIntent().getBooleanExtra("IS_FROM_ALBUM", false);
		companyMode = getIntent().getBooleanExtra("INTENT_KEY_COMPANY_MODE",
				false);
		selectedImages = (ArrayList<GalleryItem>) getIntent()
				.getSerializableExtra("HAD_SELECTED_IMAGE");
		customEmoji = getIntent().getBooleanExtra("is_select_custom_emoji",
				false);
		noOriginImageButton = getIntent().getBooleanExtra(
				"no_origin_image_btn", false);
		// 控制附件内图片总数上限
		maxSizeEnabled = getIntent().getBooleanExtra("IS_MAX_SIZE_ENABLE",
				true);
		maxImageCount = getIntent().getIntExtra("INTENT_KEY_IMAGE_MAX_SIZE", 9);
		currentAttachmentsSize = getIntent().getIntExtra(
				"INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", 0);
	}

	/**
	 * The file at the edit thumbnail path is the editor's output, so backing out discards it; the
	 * send path keeps it.
	 */
	private void finishWithResult() {

		// 在退出时删除缩略图
		if (!TextUtils.isEmpty(recentImage.getEditThumbnailPath())) {
			File temp = new File(recentImage.getEditThumbnailPath());
			if (temp.exists()) {
				temp.delete();
			}
		}
		// 更新原图和选中状态并传递给前界面
		recentImage.setOriginal(originalCheckBox.isChecked());
		// Selected means an entry with this id is still in the list, whatever object it is.
		recentImage.setChecked(findSelectedItem() != null);
		Intent intent = new Intent();
		intent.putExtra("recent_image", recentImage);
		if (edited) {
			intent.putExtra("EDIT_AND_SCAN", true);
		}
		// RESULT_CANCELED still carries the item so the caller can read its updated flags.
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Only GIFs can be oversize; any other file returns false. A missing file has length 0 and so
	 * passes.
	 */
	private boolean isFileOversize(String path) {
		if (FileUtils2.isGifFile(path)) {
			long size = EmojiUtils.getInstance().getMaxGifSize();
			File file = new File(path);
			if (file.length() > size) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Extras must be read before replaceSelectedItem and initView, which both use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.mx_recentimage_preview);

		initStatusBarHolder();

		readIntentExtras();

		/*
		 * 如果已选中的列表里面有与当前图片id相同的图片，则替换为当前图片
		 */
		replaceSelectedItem();

		initView();

	}

	/**
	 * 将已选列表里重复的图片替换成当前的图片,以保证选择的叉和选择的状态，路径等相同
	 */
	private void replaceSelectedItem() {
		if (selectedImages == null || selectedImages.isEmpty()) {
			return;
		}
		int replaceIndex = -1;
		for (int i = 0; i < selectedImages.size(); i++) {
			GalleryItem item = selectedImages.get(i);
			if (item != null && TextUtils.equals(item.getId(), recentImage.getId())) {
				replaceIndex = i;
				break;
			}
		}
		if (replaceIndex != -1) {
			selectedImages.remove(replaceIndex);
			selectedImages.add(recentImage);
		}
	}

	/**
	 * The translucent status flag lets content draw under the status bar, so this spacer keeps the
	 * header below it.
	 */
	private void initStatusBarHolder() {
		statusBarHolder = findViewById(R.id.statusbar_holder);
		int statusbarHeight = getStatusBarHeight(getWindow().getContext());
		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, statusbarHeight);
		statusBarHolder.setLayoutParams(layoutParams);
	}

	/**
	 * Matches by id rather than by reference and returns the first hit. Requires a non-null list.
	 */
	private GalleryItem findSelectedItem() {
		for (int i = 0; i < selectedImages.size(); i++) {
			GalleryItem item = selectedImages.get(i);
			if (item != null
					&& TextUtils.equals(recentImage.getId(), item.getId())) {
				return item;
			}
		}
		return null;
	}

	private void initView() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		headerView = (RelativeLayout) findViewById(R.id.view_header);
		footerView = (RelativeLayout) findViewById(R.id.view_footer);
		backButton = (ImageButton) findViewById(R.id.title_left_back_button);
		photoView = (PhotoView) findViewById(R.id.iv_showimg_detail);
		sendButton = (Button) findViewById(R.id.media_send);
		originalClickArea = (LinearLayout) findViewById(R.id.checbox_click_area);
		editButton = (TextView) findViewById(R.id.media_edit);
		emojiContainer = findViewById(R.id.view_emoji_contain);
		detailContainer = findViewById(R.id.view_detail_contain);
		emojiImage = (ImageView) findViewById(R.id.iv_emoji);
		if (companyMode) {
			// 企业模式下按钮显示为保存图片
			sendButton.setText(getString(R.string.company_save_pic));
		}
		// Handlers below assume a non-null list from here on.
		if (selectedImages == null) {
			selectedImages = new ArrayList<GalleryItem>();
		}
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An oversize GIF or custom emoji shows a dialog whose OK finishes with no result
				// set.
				if (customEmoji || FileUtils2.isGifFile(recentImage.getSdcardPath())) {
					if (isFileOversize(recentImage.getSdcardPath())) {
						WBSysUtils.showSystemOnlyOkDialog(
								ConversationRecentImagePreviewActivity.this,
								"",
								getString(R.string.mx_custom_gif_oversize),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										ConversationRecentImagePreviewActivity.this
												.finish();
									}
								}, false);
						return;
					}
				}

				// 如果来自相册，则回传路径数组，否则回传当前图片
				if (fromAlbum) {
					// Applying the edited path first lets it flow into the arrays, since
					// recentImage is the list's own object after replace or select.
					if (!TextUtils.isEmpty(editSavePath)) {
						recentImage.setSdcardPath(editSavePath);
						recentImage.setSdcardThumbnailPath(editSavePath);
					}
					// 未选择任何图片时默认发送当前图片
					if (selectedImages.isEmpty()) {
						selectedImages.add(recentImage);
					}

					// The three arrays are parallel by index. THUMBNAIL_PATH falls back to the
					// original path when an item has no thumbnail, and all_thumbnail_path holds
					// what prepareSmallBitmap returns.
					String[] originPaths = new String[selectedImages.size()];
					String[] paths = new String[selectedImages.size()];
					String[] thumPaths = new String[selectedImages.size()];
					for (int i = 0; i < originPaths.length; i++) {
						originPaths[i] = selectedImages.get(i).getSdcardPath();
						thumPaths[i] = selectedImages.get(i)
								.getSdcardThumbnailPath();
						paths[i] = WBSysUtils
								.prepareSmallBitmap(originPaths[i]);
						if (thumPaths[i] == null) {
							thumPaths[i] = originPaths[i];
						}
					}

					Intent intent = new Intent();
					intent.putExtra("all_path", originPaths);
					intent.putExtra("THUMBNAIL_PATH", thumPaths);
					intent.putExtra("all_thumbnail_path", paths);

					// 这里要回传原图开关的状态
					if (originalCheckBox.isChecked()) {
						intent.putExtra("IS_ORIGN_IMAGE_ENABLE", true);
					} else {
						intent.putExtra("IS_ORIGN_IMAGE_ENABLE", false);
					}
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// The non-album caller gets only the current item plus the original flag under
					// isorigin.
					if (!TextUtils.isEmpty(editSavePath)) {
						recentImage.setSdcardPath(editSavePath);
						recentImage.setSdcardThumbnailPath(editSavePath);
					}
					// 返回当前图片及原图开关状态
					Intent intent = new Intent();
					intent.putExtra("recent_image", recentImage);
					intent.putExtra("isorigin", originalCheckBox.isChecked());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});

		editButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GalleryItem item = recentImage;
				if (item == null) {
					return;
				}
				String path = item.getSdcardPath();
				if (TextUtils.isEmpty(path)) {
					return;
				}
				// The timestamp goes before the last dot, so /a/b.jpg at time 1700 becomes
				// /a/b_edit_1700.jpg; a path without a dot gets the suffix appended. The editor
				// always reads the item's unedited source path, because editing only changes the
				// edit thumbnail path.
				long currentTime = System.currentTimeMillis();
				if (path.contains(".")) {
					int index = path.lastIndexOf(".");
					String prefix = path.substring(0, index);
					String suffix = path.substring(index, path.length());
					editSavePath = prefix + "_edit_" + currentTime + suffix;
				} else {
					editSavePath = path + "_edit_" + currentTime;
				}
				Intent intent = new Intent(
						ConversationRecentImagePreviewActivity.this,
						IMGEditActivity.class);
				intent.putExtra("IMAGE_URI",
						Uri.fromFile(new File(recentImage.getSdcardPath())));
				intent.putExtra("IMAGE_SAVE_PATH", editSavePath);
				startActivityForResult(intent, REQUEST_EDIT_IMAGE);
			}
		});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		originalCheckBox = (CheckBox) findViewById(R.id.orign_send);
		// When the original is chosen, the label shows the formatted file size.
		if (recentImage.isOriginal()) {
			originalCheckBox.setChecked(true);
			long size = recentImage.getLength();
			originalCheckBox.setText(getString(R.string.mx_origin_picture)
					+ "(" + FileUtils2.formatFileSize(size) + ")");
		} else {
			originalCheckBox.setText(R.string.mx_origin_picture);
		}
		if (noOriginImageButton) {
			originalCheckBox.setVisibility(View.GONE);
		} else {
			originalCheckBox.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(
				new File(recentImage.getSdcardPath()), photoView);
		// Turning on the original while nothing is selected also selects the current image.
		originalClickArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				originalCheckBox.setChecked(!originalCheckBox.isChecked());
				if (originalCheckBox.isChecked()) {
					long size = recentImage.getLength();
					originalCheckBox
							.setText(getString(R.string.mx_origin_picture)
									+ "(" + FileUtils2.formatFileSize(size) + ")");

					// 如果选择列表为空，则同时选中当前图片
					if (selectedImages == null || selectedImages.isEmpty()) {
						setImageSelected(true);
					}
				} else {
					originalCheckBox
							.setText(getString(R.string.mx_origin_picture));
				}
			}
		});

		photoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isFullScreen = !isFullScreen;
				updateFullScreenViews();
			}
		});
		// GIFs and custom emoji skip editing and the original toggle. A GIF is forced to original,
		// and the image is shown in the separate emoji view.
		if (customEmoji || FileUtils2.isGifFile(recentImage.getSdcardPath())) {
			emojiContainer.setVisibility(View.VISIBLE);
			detailContainer.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			originalClickArea.setVisibility(View.GONE);
			if (FileUtils2.isGifFile(recentImage.getSdcardPath())) {
				originalCheckBox.setChecked(true);
			} else {
				originalCheckBox.setChecked(false);
			}
			ImageLoader.getInstance().displayImage(
					Uri.fromFile(new File(recentImage.getSdcardPath())),
					emojiImage);
		} else {
			emojiContainer.setVisibility(View.GONE);
			detailContainer.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			originalClickArea.setVisibility(View.VISIBLE);
		}
		LinearLayout clickArea = (LinearLayout) findViewById(R.id.choose_checbox_click_area);
		chooseCheckBox = (CheckBox) findViewById(R.id.cb_choose);

		// The limit is checked only when adding. For example, with a max of 9, 2 attachments and 7
		// selected, 7 + 2 >= 9, so adding is refused and the toast shows 9 - 2 = 7.
		clickArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!chooseCheckBox.isChecked() && maxSizeEnabled
						&& selectedImages != null && selectedImages.size()
						+ currentAttachmentsSize >= maxImageCount) {
					WBSysUtils.toast(
							ConversationRecentImagePreviewActivity.this,
							String.format(
									getString(R.string.mx_work_circle_image_max_alert),
									(maxImageCount - currentAttachmentsSize)),
							Toast.LENGTH_SHORT);
					return;
				}
				chooseCheckBox.setChecked(!chooseCheckBox.isChecked());
				setImageSelected(chooseCheckBox.isChecked());
			}
		});

		// Sets the initial enabled state and count label from the incoming selection.
		updateSendButton();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled edit resets editSavePath to the last successful edit's file, or to null if
		// there was none, so a send never points at a file the editor did not save.
		if (resultCode != Activity.RESULT_OK) {
			if (requestCode == REQUEST_EDIT_IMAGE) {
				editSavePath = edited ? recentImage.getEditThumbnailPath() : null;
			}
			return;
		}
		switch (requestCode) {
		case REQUEST_EDIT_IMAGE:
			edited = true;
			// The view is cleared before the edited file is loaded with ImageLoader.CACHE_NONE.
			photoView.setImageURI(null);
			ImageLoader.getInstance().displayImage(new File(editSavePath),
					photoView, ImageLoader.CACHE_NONE);
			// Storing the output here is what lets finishWithResult delete it and a later
			// cancelled edit restore it.
			recentImage.setEditThumbnailPath(editSavePath);
			// A successful edit selects the image while the limit allows it.
			if (findSelectedItem() != null || !maxSizeEnabled || selectedImages.size()
					+ currentAttachmentsSize < maxImageCount) {
				setImageSelected(true);
			}
			break;
		default:
			break;
		}
	}

	private void updateFullScreenViews() {
		if (isFullScreen) {
			headerView.setVisibility(View.GONE);
			footerView.setVisibility(View.GONE);
		} else {
			headerView.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The checkbox is synced to membership only when the list is non-empty; when it is empty,
	 * setImageSelected has already cleared it.
	 */
	private void updateSendButton() {
		if (selectedImages.isEmpty()) {
			sendButton.setEnabled(false);
			sendButton.setText(getResources().getString(R.string.mx_send));
		} else {
			sendButton.setEnabled(true);
			sendButton.setText(getResources().getString(R.string.mx_send) + "("
					+ selectedImages.size() + ")");
			boolean checked = findSelectedItem() != null;
			chooseCheckBox.setChecked(checked);
		}
	}

	/**
	 * Back goes through finishWithResult to set the result, and the super call still runs after
	 * finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}
}
