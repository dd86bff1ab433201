/*
 * Lets the user pick images and videos from the device media store, browse them by folder, and
 * hands the chosen file paths back to the calling activity as a result. A background thread does
 * the first query, and a popup of folders reloads the grid on the main thread whenever a different
 * folder is chosen. Taps either toggle selection in the grid adapter or open a preview screen, and
 * that screen's result is merged back into the adapter's items and selection. Pressing send
 * prepares thumbnail and optionally compressed paths on a worker thread, then returns parallel
 * path arrays and finishes.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GalleryGroupItem;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.im.ConversationRecentImagePreviewActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeButton;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.FileUtils2;
import unnamed.GalleryPickerAdapter;
import unnamed.ImageCompressor;
import unnamed.MediaFolderPopup;

public class GalleryActivity extends BaseActivity {

	/**
	 * Intent extra keys, shared with the preview screens and callers; several are sent both to and
	 * from the preview activities so that selection state survives the round trip.
	 */
	public static final String EXTRA_IS_ORIGN_IMAGE_ENABLE = "IS_ORIGN_IMAGE_ENABLE";
	public static final String EXTRA_IS_FROM_ALBUM = "IS_FROM_ALBUM";
	public static final String EXTRA_IS_ORIGIN_IMAGE = "IS_ORIGIN_IMAGE";
	public static final String EXTRA_EDIT_AND_SCAN = "EDIT_AND_SCAN";
	public static final String EXTRA_IS_SERVER_SIZE_LIMIT = "is_server_size_limit";
	public static final String EXTRA_TOTAL_SIZE_MAIL = "total_size_mail";
	public static final String EXTRA_HAD_SELECTED_IMAGE = "HAD_SELECTED_IMAGE";
	public static final String EXTRA_ALL_MEDIA_TYPE = "all_media_type";
	/**
	 * SQL selection clause that keeps rows whose mime type starts with image/ and drops any whose
	 * mime type ends in /gif; it is appended to the bucket filter when GIFs are not wanted.
	 */
	public static final String IMAGE_NOT_GIF_SELECTION = "mime_type like 'image/%' AND mime_type NOT like '%/gif'";

	public static final String EXTRA_IS_MULTI_SELECT = "is_multi_select";
	public static final String EXTRA_NO_IMAGE_EDIT = "MX_NO_IMAGEEDIT";
	public static final String EXTRA_COMPANY_MODE = "INTENT_KEY_COMPANY_MODE";
	public static final String EXTRA_IS_SELECT_CUSTOM_EMOJI = "is_select_custom_emoji";
	public static final String EXTRA_IS_CONVERSATION_GALLERY = "is_conversation_gallery";
	public static final String EXTRA_IS_INCLUDE_GIF_IMAGE = "is_include_gif_image";
	public static final String EXTRA_IS_NEED_COMPRESS_BEFORE_BACK = "is_need_compress_before_back";
	public static final String EXTRA_COMPRESS_WITH_LIMIT_MAX_SIZE = "compress_image_with_limit_max_size";

	public static final String EXTRA_THUMBNAIL_PATH = "THUMBNAIL_PATH";
	public static final String EXTRA_ALL_PATH = "all_path";
	public static final String EXTRA_ALL_THUMBNAIL_PATH = "all_thumbnail_path";
	public static final String EXTRA_PREPARE_SMALL_PATH = "prepare_small_path";
	public static final String EXTRA_CURRENT_ATTACHMENTS_SIZE = "INTENT_KEY_CURRENT_ATTACHMENTS_SIZE";
	public static final String EXTRA_IMAGE_MAX_SIZE = "INTENT_KEY_IMAGE_MAX_SIZE";
	public static final String EXTRA_IS_MAX_SIZE_ENABLE = "IS_MAX_SIZE_ENABLE";

	/**
	 * Starts the picker with no extras, so every setting falls back to the defaults read in
	 * handleIntentData, such as multi-select on and a maximum of 9 items.
	 */
	public static void launchForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, GalleryActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	private ProgressDialog progressDialog;
	private GridView gridView = null;
	private Handler handler = null;
	private GalleryPickerAdapter adapter = null;
	private TextView titleView = null;
	private LinearLayout middleTitleLayout = null;
	private MXThemeButton sendButton = null;
	private ContentResolver contentResolver = null;
	private DataLoaderThread loaderThread;
	private TextView sendCountView = null;
	/**
	 * Bucket id of the folder shown; the localized gallery title string doubles as the id of the
	 * all-media group, which the loaders treat as no bucket filter.
	 */
	private String currentGroupId = null;
	/**
	 * 0 loads images and videos, 1 skips the image query and 2 skips the video query, as
	 * loadMediaItems checks.
	 */
	private int mediaTypeFilter = 0;
	private MediaFolderPopup groupPopup = null;
	private RelativeLayout footerBar;
	private CheckBox originalCheckBox;

	private boolean multiSelect = true;
	private boolean maxSizeEnabled = true;
	private boolean noImageEdit = false;
	private boolean editAndScan = false;
	private boolean companyMode = false;
	private boolean serverSizeLimit;
	private int currentAttachmentsSize;
	private int imageMaxSize;
	private int totalSizeMail;
	/**
	 * Latest list handed to the adapter, replaced on each reload and refreshed from the adapter
	 * before merging preview results.
	 */
	private List<GalleryItem> items = new ArrayList<GalleryItem>();
	private boolean selectCustomEmoji = false;
	private boolean conversationGallery = false;
	private boolean needCompressBeforeBack = false;
	private boolean noOriginImageButton = false;
	/**
	 * Compression limit read from the intent; the send step divides it by 1024 before passing it
	 * as kilobytes, and 0 turns the size-limited compression off.
	 */
	private int compressMaxSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mx_sd_card_media_folder_preview);

		// Must run before init, because init configures the adapter, footer and buttons from the
		// fields this fills in.
		handleIntentData();

		if (currentGroupId == null || "".equals(currentGroupId)) {
			finish();
		}
		init();
	}

	private void verifyAdapterEmpty() {
		adapter.isEmpty();
	}

	/**
	 * Adds up the lengths of every selected item, which come from the media store SIZE column, so
	 * the sum is in bytes; updateSendState formats it for the original-image checkbox label.
	 */
	private long getSelectedTotalLength() {
		long tatal = 0;
		for (GalleryItem galleryItem : adapter.getSelectedItems()) {
			tatal += galleryItem.getLength();
		}
		return tatal;
	}

	private void handleIntentData() {
		// Starts in the all-media group by using the title string as the group id, the same value
		// the image and video loaders compare against.
		currentGroupId = getResources().getString(R.string.mx_gallery_title);
		multiSelect = getIntent().getBooleanExtra(EXTRA_IS_MULTI_SELECT, true);
		maxSizeEnabled = getIntent().getBooleanExtra(EXTRA_IS_MAX_SIZE_ENABLE, true);
		currentAttachmentsSize = getIntent().getIntExtra(EXTRA_CURRENT_ATTACHMENTS_SIZE, 0);
		// Defaults: a maximum of 9 items, multi-select on and the server size limit on when the
		// caller leaves them unset.
		imageMaxSize = getIntent().getIntExtra(EXTRA_IMAGE_MAX_SIZE, 9);
		noImageEdit = getIntent().getBooleanExtra(EXTRA_NO_IMAGE_EDIT, false);
		companyMode = getIntent().getBooleanExtra(EXTRA_COMPANY_MODE, false);
		serverSizeLimit = getIntent().getBooleanExtra(EXTRA_IS_SERVER_SIZE_LIMIT, true);
		totalSizeMail = getIntent().getIntExtra(EXTRA_TOTAL_SIZE_MAIL, 0);
		selectCustomEmoji = getIntent().getBooleanExtra(EXTRA_IS_SELECT_CUSTOM_EMOJI, false);
		conversationGallery = getIntent().getBooleanExtra(EXTRA_IS_CONVERSATION_GALLERY, false);
		needCompressBeforeBack = getIntent().getBooleanExtra(EXTRA_IS_NEED_COMPRESS_BEFORE_BACK, false);
		noOriginImageButton = getIntent().getBooleanExtra("no_origin_image_btn", false);
		compressMaxSize = getIntent().getIntExtra(EXTRA_COMPRESS_WITH_LIMIT_MAX_SIZE, 0);
	}

	/**
	 * Builds the progress dialog lazily and reuses it; it cannot be cancelled, so it stays up
	 * until the send worker's main-thread callback dismisses it.
	 */
	private ProgressDialog getOrCreateProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(getString(R.string.mx_prompt_info));
			progressDialog.setMessage(getString(R.string.mx_conversation_compress_dialog_tip));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(null);
		}
		return progressDialog;
	}

	/**
	 * Wires up views, the adapter and listeners, then starts the loader thread last, so the
	 * handler and adapter it uses already exist when its result is posted.
	 */
	private void init() {
		contentResolver = getContentResolver();
		handler = new Handler();
		gridView = (GridView) findViewById(R.id.media_in_folder_gv);
		footerBar = (RelativeLayout) findViewById(R.id.album_footer_bar);
		final View systemTitle = findViewById(R.id.system_title);
		// Adapter limits: the selection cap is imageMaxSize on top of currentAttachmentsSize
		// already attached, and the size limit uses totalSizeMail as its base.
		adapter = new GalleryPickerAdapter(this, conversationGallery);
		adapter.setSelectable(maxSizeEnabled);
		adapter.setMaxCount(imageMaxSize);
		adapter.setBaseCount2(currentAttachmentsSize);
		adapter.setSizeLimited(serverSizeLimit);
		adapter.setBaseSize(totalSizeMail);
		ImageButton button = (ImageButton) findViewById(R.id.title_left_button);

		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Custom-emoji selection hides the footer with the send and original controls; noImageEdit
		// below can also hide it.
		if (selectCustomEmoji) {
			footerBar.setVisibility(View.GONE);
		} else {
			footerBar.setVisibility(View.VISIBLE);
		}

		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.mx_gallery_title);
		titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.mx_btn_arrow_down, 0);

		// On dismiss the popup reports the chosen group; a reload happens only when that group id
		// is non-null and differs from the current one, and it queries on the main thread.
		groupPopup = new MediaFolderPopup(this, isIncludeGifImage());
		groupPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.mx_btn_arrow_down, 0);

				GalleryGroupItem selectedGroup = groupPopup.getSelectedGroup();

				if (!currentGroupId.equals(selectedGroup.getGroupID()) && selectedGroup.getGroupID() != null) {
					gridView.smoothScrollToPosition(0);
					currentGroupId = selectedGroup.getGroupID();
					mediaTypeFilter = selectedGroup.getMediaType();
					titleView.setText(selectedGroup.getName());
					// Each folder change replaces the list and rewinds the grid to the top before
					// the new items arrive.
					items = loadMediaItems();
					adapter.loadItems(items);
				}
			}

		});

		middleTitleLayout = (LinearLayout) findViewById(R.id.middle_title);
		middleTitleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the title arrow up while the popup is open; the dismiss listener sets it
				// back down.
				if (!groupPopup.isShowing()) {
					titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.mx_btn_arrow_up, 0);

					WindowUtils.showAsDropDown(groupPopup, systemTitle, 0, 0, Gravity.START | Gravity.TOP);
				}
			}
		});

		sendButton = (MXThemeButton) findViewById(R.id.media_send);
		// Stays disabled until at least one item is selected; itemSelectListener and
		// updateSendState switch it on.
		sendButton.setEnabled(false);

		sendCountView = (TextView) findViewById(R.id.media_ok);
		originalCheckBox = (CheckBox) findViewById(R.id.orign_send);
		if (noImageEdit) {
			footerBar.setVisibility(View.GONE);
		}

		if (noOriginImageButton) {
			originalCheckBox.setVisibility(View.GONE);
		} else {
			originalCheckBox.setVisibility(View.VISIBLE);
		}

		// Toggling the original checkbox refreshes its label, which shows the total selected size
		// only while checked.
		originalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateSendState();
			}
		});

		sendButton.setOnClickListener(sendClickListener);

		adapter.setItemSelectListener(new GalleryPickerAdapter.OnItemSelectListener() {
			@Override
			public void onItemSelected(GalleryItem item, boolean isSelected) {
				// Videos always open the video preview under request code 12, whose OK result is
				// passed straight back to the caller.
				if (item.isVideo()) {
					Intent intent = new Intent(GalleryActivity.this,
							GalleryVideoPreviewActivity.class);
					intent.putExtra("video_item", item);
					intent.putExtra(EXTRA_IS_MULTI_SELECT, multiSelect && !noImageEdit);
					intent.putExtra(EXTRA_IS_ORIGIN_IMAGE, originalCheckBox.isChecked());
					intent.putExtra(EXTRA_HAD_SELECTED_IMAGE, adapter.getSelectedItems());
					intent.putExtra(EXTRA_IS_MAX_SIZE_ENABLE, maxSizeEnabled);
					intent.putExtra(EXTRA_IMAGE_MAX_SIZE, imageMaxSize);
					intent.putExtra(EXTRA_CURRENT_ATTACHMENTS_SIZE, currentAttachmentsSize);
					startActivityForResult(intent, 12);
				} else {
					// With image editing off, tapping an image returns that single path at once
					// under the single_path key, without previewing.
					if (noImageEdit) {
						originalCheckBox.setVisibility(View.GONE);
						Intent data = new Intent().putExtra("single_path", item.getSdcardPath());
						setResult(RESULT_OK, data);
						finish();
					} else {
						// Otherwise the image is previewed under request code 3 with the current
						// selection, original flag and limits, so onActivityResult can merge any
						// changes back.
						Intent i = new Intent(GalleryActivity.this, ConversationRecentImagePreviewActivity.class);
						item.setChecked(isSelected);
						item.setOriginal(originalCheckBox.isChecked());
						i.putExtra("recent_image", item);
						i.putExtra(EXTRA_IS_FROM_ALBUM, true);
						i.putExtra(EXTRA_IS_ORIGIN_IMAGE, originalCheckBox.isChecked());
						i.putExtra(EXTRA_HAD_SELECTED_IMAGE, adapter.getSelectedItems());
						i.putExtra(EXTRA_IS_MAX_SIZE_ENABLE, maxSizeEnabled);
						i.putExtra(EXTRA_IMAGE_MAX_SIZE, imageMaxSize);
						i.putExtra(EXTRA_CURRENT_ATTACHMENTS_SIZE, currentAttachmentsSize);
						i.putExtra(EXTRA_COMPANY_MODE, companyMode);
						i.putExtra("no_origin_image_btn", noOriginImageButton);
						i.putExtra(EXTRA_IS_SELECT_CUSTOM_EMOJI, selectCustomEmoji);
						startActivityForResult(i, 3);
					}
				}
			}
		});

		// The position listener that toggles selection and updates the send count is attached only
		// in multi-select mode, which is also the only mode that shows the send button.
		if (multiSelect) {
			adapter.setPositionListener(itemSelectListener);
			sendButton.setVisibility(View.VISIBLE);
		} else {
			sendButton.setVisibility(View.GONE);
		}

		adapter.setMultiSelect(multiSelect);

		gridView.setAdapter(adapter);
		loaderThread = new DataLoaderThread(this);
		loaderThread.start();
	}

	/**
	 * Runs the image and video queries for the current group according to mediaTypeFilter, then
	 * merges and sorts them; each query sorts on its own, so this sort interleaves the two lists.
	 */
	private ArrayList<GalleryItem> loadMediaItems() {
		ArrayList<GalleryItem> mediaItems = new ArrayList<GalleryItem>();

		if (mediaTypeFilter != 1) {
			mediaItems.addAll(loadImageItems());
		}

		if (mediaTypeFilter != 2) {
			mediaItems.addAll(loadVideoItems());
		}

		// newest first, ordered by media store id
		Collections.sort(mediaItems, new Comparator<GalleryItem>() {

			@Override
			public int compare(GalleryItem o2, GalleryItem o1) {
				// Parameters arrive as o2 then o1 and the ids are compared the other way round,
				// giving descending order: ids 5 and 9 compare as Long.compare(9, 5), positive, so
				// 9 comes first.
				long time1 = Long.parseLong(o1.getId());
				long time2 = Long.parseLong(o2.getId());
				return Long.compare(time1, time2);
			}
		});

		return mediaItems;
	}

	/**
	 * Queries external image storage for the current bucket, or for every bucket when the group is
	 * the all-media title; a failed query is logged and yields an empty or partial list rather
	 * than throwing.
	 */
	private ArrayList<GalleryItem> loadImageItems() {

		ArrayList<GalleryItem> imageItems = new ArrayList<GalleryItem>();

		// The bucket id goes in as a bound argument, and the GIF exclusion is added only when the
		// intent did not ask for GIFs.
		String where = MediaStore.Images.Media.BUCKET_ID + " =?" + (isIncludeGifImage() ? "" : " AND " + IMAGE_NOT_GIF_SELECTION);
		String[] selectionArgs = new String[1];
		selectionArgs[0] = currentGroupId;
		Cursor mCursor = null;

		try {
			String[] projection = {
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.SIZE,
					MediaStore.Images.Media.MIME_TYPE
			};

			try {
				if (currentGroupId.equals(getResources().getString(R.string.mx_gallery_title))) {
					mCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							projection, isIncludeGifImage() ? "" : IMAGE_NOT_GIF_SELECTION,
							null, MediaStore.Images.Media._ID + " DESC");
				}
				else {
					mCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							projection, where, selectionArgs, MediaStore.Images.Media._ID + " DESC");
				}

				if (mCursor != null && mCursor.getCount() > 0) {
					while (mCursor.moveToNext()) {
						GalleryItem item = new GalleryItem();
						item.setId(mCursor.getString(mCursor.getColumnIndex(BaseColumns._ID)));
						item.setSdcardPath(mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
						item.setLength(mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
						item.setMimeType(mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
						item.setMediaType(0);

						// Rows reporting a size of zero are skipped, so empty or unfinished files
						// never reach the grid.
						if (item.getLength() != 0) {
							imageItems.add(item);
						}
					}
				}
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}

		return imageItems;
	}

	/**
	 * Same pattern for videos, with duration added; both the all-media group and the
	 * all_video_group id query every bucket, and GIF filtering does not apply.
	 */
	private ArrayList<GalleryItem> loadVideoItems() {

		ArrayList<GalleryItem> videoItems = new ArrayList<GalleryItem>();
		String where = MediaStore.Images.Media.BUCKET_ID + " =?";
		String[] selectionArgs = new String[1];
		selectionArgs[0] = currentGroupId;
		Cursor mCursor = null;

		try {
			String[] projection = {
					MediaStore.Video.Media.DATA,
					MediaStore.Video.Media._ID,
					MediaStore.Video.Media.SIZE,
					MediaStore.Video.Media.MIME_TYPE,
					MediaStore.Video.Media.DURATION
			};

			try {
				if (currentGroupId.equals(getResources().getString(R.string.mx_gallery_title))
						|| "all_video_group".equals(currentGroupId)) {
					mCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							projection, null, null, MediaStore.Video.Media._ID + " DESC");
				} else {
					mCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							projection, where, selectionArgs, MediaStore.Video.Media._ID + " DESC");
				}

				if (mCursor != null && mCursor.getCount() > 0) {
					while (mCursor.moveToNext()) {
						GalleryItem item = new GalleryItem();
						item.setId(mCursor.getString(mCursor.getColumnIndex(BaseColumns._ID)));
						item.setSdcardPath(mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA)));
						item.setLength(mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
						item.setMimeType(mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
						item.setDuration(mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
						item.setMediaType(1);
						// Videos use their own file path as the thumbnail path, which the send
						// step returns for them.
						item.setSdcardThumbnailPath(mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA)));

						if (item.getLength() != 0) {
							videoItems.add(item);
						}
					}
				}
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}

		return videoItems;
	}

	/**
	 * Read from the intent on each call instead of being cached, and used by both the image query
	 * and the folder popup.
	 */
	private boolean isIncludeGifImage() {
		return getIntent().getBooleanExtra(EXTRA_IS_INCLUDE_GIF_IMAGE, false);
	}

	/**
	 * Holds the activity weakly so this thread does not keep a finished activity alive. The query
	 * runs on this thread, and the adapter update is posted to the activity's handler, which init
	 * created on the main thread.
	 */
	static class DataLoaderThread extends Thread {
		/**
		 * The activity is read through the weak reference at every step; the posted runnable
		 * checks it for null and for destruction before touching the adapter.
		 */
		private WeakReference<GalleryActivity> activityRef;

		public DataLoaderThread(GalleryActivity activity) {
			activityRef = new WeakReference<GalleryActivity>(activity);
		}

		@Override
		public void run() {
			Looper.prepare();
			// The group id is captured before querying so the posted result can be thrown away if
			// the user switched folders while the query ran.
			final String groupId = activityRef.get().currentGroupId;
			final ArrayList<GalleryItem> loadedItems = activityRef.get().loadMediaItems();
			// The posted runnable is dropped if onDestroy has already cleared the handler's
			// callbacks. Posted after the query, it is also skipped when the screen is gone or
			// another group was picked meanwhile.
			activityRef.get().handler.post(new Runnable() {
				@Override
				public void run() {
					if (activityRef.get() == null || activityRef.get().isDestroyed()
							|| !groupId.equals(activityRef.get().currentGroupId)) {
						return;
					}
					activityRef.get().items = loadedItems;
					activityRef.get().adapter.loadItems(activityRef.get().items);
					activityRef.get().verifyAdapterEmpty();
				}
			});
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * The send handler does nothing but show a toast when no item is selected; otherwise it fills
	 * five parallel arrays, one slot per selected item in adapter order, on a worker thread.
	 */
	View.OnClickListener sendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final ArrayList<GalleryItem> selectedItems = adapter.getSelectedItems();
			if (selectedItems.size() == 0) {
				WBSysUtils.toast(GalleryActivity.this, getString(R.string.mx_toast_select_pic_you_want_send), Toast.LENGTH_SHORT);
				return;
			}
			final String[] paths = new String[selectedItems.size()];
			final String[] imThumbnailPaths = new String[selectedItems.size()];
			final String[] smallPaths = new String[selectedItems.size()];
			final String[] thumbnailPaths = new String[selectedItems.size()];
			final String[] mediaTypes = new String[selectedItems.size()];

			// The dialog is shown before the worker starts and dismissed in the main-thread
			// callback just before the result is set.
			showDialog();

			ThreadHelper.runOnWorker(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < paths.length; i++) {
						paths[i] = selectedItems.get(i).getSdcardPath();
						mediaTypes[i] = String.valueOf(selectedItems.get(i).getMediaType());
						// Videos only get a thumbnail path, falling back to the file path itself;
						// their imThumbnailPaths and smallPaths slots stay null.
						if (selectedItems.get(i).isVideo()) {
							thumbnailPaths[i] = selectedItems.get(i).getSdcardThumbnailPath();

							if (thumbnailPaths[i] == null) {
								thumbnailPaths[i] = paths[i];
							}
						} else {
							// Conversation galleries that need compression get both an IM
							// thumbnail and a small bitmap; other compressing callers get only one
							// compressed path, and only when the original checkbox is unchecked.
							if (conversationGallery && needCompressBeforeBack) {
								imThumbnailPaths[i] = WBSysUtils.createImThumbnail(paths[i]);
								smallPaths[i] = WBSysUtils.prepareSmallBitmap(paths[i]);
							} else if (needCompressBeforeBack && !originalCheckBox.isChecked()) {
								// With a limit set, the image is compressed to JPEG within 1920 by
								// 1080; for example a limit of 2097152 gives setMaxSizeKb(2048).
								// If compression throws IOException, the small bitmap path is used
								// instead.
								if (compressMaxSize != 0) {
									File imgFile = new File(paths[i]);
									try {
										File file = ImageCompressor.from(GalleryActivity.this, imgFile).setMaxSizeKb(compressMaxSize / 1024)
												.setMaxWidth(1920).setMaxHeight(1080).setCompressFormat(Bitmap.CompressFormat.JPEG).setSampleSize(4).compressToFile();
										imThumbnailPaths[i] = file.getAbsolutePath();
									} catch (IOException e) {
										imThumbnailPaths[i] = WBSysUtils.prepareSmallBitmap(paths[i]);
									}
								} else {
									imThumbnailPaths[i] = WBSysUtils.prepareSmallBitmap(paths[i]);
								}
							}

							// Images also report their stored thumbnail path, or their own path
							// when none is set.
							thumbnailPaths[i] = selectedItems.get(i).getSdcardThumbnailPath();

							if (thumbnailPaths[i] == null) {
								thumbnailPaths[i] = paths[i];
							}
						}
					}

					// The result is built on the main thread after every slot is filled, so the
					// caller gets the finished arrays in one intent.
					ThreadHelper.runOnMain(new Runnable() {
						@Override
						public void run() {
							Dialog pd = getProgressDialog();
							if (pd != null) {
								pd.dismiss();
							}

							Intent data = new Intent();
							data.putExtra(EXTRA_ALL_PATH, paths);
							data.putExtra(EXTRA_THUMBNAIL_PATH, thumbnailPaths);
							data.putExtra(EXTRA_ALL_THUMBNAIL_PATH, imThumbnailPaths);
							data.putExtra(EXTRA_PREPARE_SMALL_PATH, smallPaths);
							data.putExtra(EXTRA_ALL_MEDIA_TYPE, mediaTypes);
							// The original-image flag is always written, true or false, so callers
							// never rely on a missing extra.
							if (originalCheckBox.isChecked()) {
								data.putExtra(EXTRA_IS_ORIGN_IMAGE_ENABLE, true);
							} else {
								data.putExtra(EXTRA_IS_ORIGN_IMAGE_ENABLE, false);
							}
							setResult(RESULT_OK, data);
							finish();
						}
					});
				}
			});
		}
	};

	private void showDialog() {
		getOrCreateProgressDialog().show();
	}

	/**
	 * Returns the dialog without creating it, so it is null if it was never shown; the send
	 * callback checks for that.
	 */
	private ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	/**
	 * Attached only in multi-select mode; it toggles the tapped position, then updates the send
	 * label and button from the new selection count.
	 */
	GalleryPickerAdapter.OnPositionClickListener itemSelectListener = new GalleryPickerAdapter.OnPositionClickListener() {
		@Override
		public void onPositionClick(int position) {
			adapter.toggleSelection(position);
			int selectCount = adapter.getSelectedItems().size();
			if (selectCount > 0) {
				sendCountView
						.setText(getResources().getString(R.string.mx_send) + "(" + String.valueOf(selectCount) + ")");
				sendButton.setEnabled(true);
			} else {
				sendCountView.setText(getResources().getString(R.string.mx_send));
				sendButton.setEnabled(false);
			}
			// Also recomputes the original checkbox label, since the selected total size just
			// changed.
			updateSendState();
		}
	};

	/**
	 * Keeps the original checkbox and send button in step with the selection: for example, three
	 * selected items with the box checked show the send label with (3) and the box label with
	 * their formatted total size.
	 */
	protected void updateSendState() {
		boolean isChecked = originalCheckBox.isChecked();
		int selectCount = adapter.getSelectedItems().size();
		if (isChecked && selectCount > 0) {
			String sizeString = FileUtils2.formatFileSize(getSelectedTotalLength());
			originalCheckBox.setText(getString(R.string.mx_button_send_original_pic) + "(" + sizeString + ")");
		} else {
			originalCheckBox.setText(getString(R.string.mx_button_send_original_pic));
			// Unchecking here fires the checkbox listener, which calls this method again; on that
			// pass the box is unchecked, so it does not recurse further.
			if (isChecked && selectCount <= 0) {
				originalCheckBox.setChecked(false);
			}
		}

		if (selectCount > 0) {
			sendCountView.setText(getResources().getString(R.string.mx_send) + "(" + String.valueOf(selectCount) + ")");
			sendButton.setEnabled(true);
		} else {
			sendCountView.setText(getResources().getString(R.string.mx_send));
			sendButton.setEnabled(false);
		}
	}

	/**
	 * Request 3 is the image preview and request 12 the video preview; OK results either update
	 * items in place or are passed through to the caller, and a cancelled result that has data is
	 * merged back into the adapter.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 3) {
			// After an edit-and-scan round trip, the matching item takes the edited path,
			// thumbnail and length, and the picker stays open.
			editAndScan = data.getBooleanExtra(EXTRA_EDIT_AND_SCAN, false);
			if (editAndScan) {
				GalleryItem recentImage = (GalleryItem) data.getSerializableExtra("recent_image");
				items = adapter.getItems();
				for (GalleryItem i : items) {
					if (i.getId().equals(recentImage.getId())) {
						i.setSdcardThumbnailPath(recentImage.getSdcardThumbnailPath());
						i.setLength(recentImage.getLength());
						i.setSdcardPath(recentImage.getSdcardPath());
						i.setId(recentImage.getId());
					}
				}
				adapter.notifyDataSetChanged();

			} else {
				// Any other OK result from the image preview already holds the final selection, so
				// it is returned unchanged and the picker closes.
				setResult(RESULT_OK, data);
				finish();
			}
		} else if (resultCode == RESULT_CANCELED && data != null) {
			// A cancelled preview still returns the item's updated state; the matching item by id
			// gets its paths, length and checked flag, and the adapter selection adds or removes
			// it. The loop stops at the first match.
			GalleryItem recentImage = (GalleryItem) data.getSerializableExtra("recent_image");
			MXLog.d("Gallery", "result item -> " + recentImage);
			items = adapter.getItems();
			for (GalleryItem i : items) {
				if (i.getId().equals(recentImage.getId())) {
					i.setSdcardThumbnailPath(recentImage.getSdcardThumbnailPath());
					i.setLength(recentImage.getLength());
					i.setSdcardPath(recentImage.getSdcardPath());
					i.setId(recentImage.getId());
					i.setChecked(recentImage.isChecked());
					if (data.getBooleanExtra(EXTRA_EDIT_AND_SCAN, false)) {
						i.setEditThumbnailPath(recentImage.getEditThumbnailPath());
					}
					if (recentImage.isChecked()) {
						adapter.addSelectedItem(recentImage);
					} else {
						adapter.removeItem(recentImage);
					}
					break;
				}
			}
			// The previewed item's original flag sets the picker's original checkbox, which in
			// turn triggers updateSendState through its listener.
			if (recentImage.isOriginal()) {
				int selectCount = adapter.getSelectedItems().size();
				sendCountView.setText(getResources().getString(R.string.mx_send) + "(" + String.valueOf(selectCount)
						+ ")");
				sendButton.setEnabled(true);
				originalCheckBox.setChecked(true);
			} else {
				originalCheckBox.setChecked(false);
			}
			adapter.notifyDataSetChanged();

			updateSendState();
		}
		// Video preview results are passed through only when they are OK and carry data.
		if (resultCode == RESULT_OK && requestCode == 12 && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Clears the adapter's thumbnails and drops every pending handler message, including a loader
	 * result that has not run yet.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.clearThumbnails();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Back finishes the picker without setting a result, so the caller receives the default
	 * cancelled result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				finish();
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
