/*
 * Lists online files under one filter at a time and supports pull-to-refresh, paged loading and
 * uploading a file. The filter is set by currentQueryType, currentGroupId and currentGroup. The
 * filter popup changes these fields and then calls onRefresh. onRefresh reloads page 1 and
 * onLoadMore appends the next page; both end in onLoad, which stops the list's spinners and
 * decides between the list and the empty image. The files list is shared with the adapter and
 * changed in place. onActivityResult takes a file path from the upload dialog's temp file or from
 * a chosen content URI, uploads it, and refreshes the list on success.
 */
package com.welbefen.kit.internal.common;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.PopCenterEntity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.common.view.pop.VioletPopupLayoutGravity;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.DownloadManager;
import unnamed.FileListAdapter;
import unnamed.FileOptionPopup;
import unnamed.FileRepository;
import unnamed.MessageActionListener;
import unnamed.UploadFileTypeDialog;

/**
 * The MessageActionListener callbacks are implemented with empty bodies and have no effect in this
 * screen.
 */
public class OnlineFileActivity extends BaseActivity implements MessageActionListener, IXListViewListener {
	private TextView titleView;
	private ImageButton leftButton;
	private MXThemeTitleBarButton rightButton;
	private XListView listView;
	private ImageView emptyView;
	private ProgressBar loadingBar;
	private FileOptionPopup popupMenu;
	private LinearLayout middleTitle;
	private FileQueryType currentQueryType = FileQueryType.FILE_FOLLOW_BY_ME;

	/**
	 * One-based page counter. onRefresh resets it to 1, and onLoadMore increments it and steps it
	 * back on failure.
	 */
	private int page;
	/**
	 * Stays -1 until a group is chosen and is passed to every query. After that it keeps the last
	 * chosen group id even when the filter returns to a non-group type.
	 */
	private int currentGroupId = -1;
	private GroupPO currentGroup;

	private FileRepository fileService;
	/**
	 * Created once in onCreate and handed to the adapter. Later code only clears, adds to and
	 * notifies it, so the adapter keeps the same list.
	 */
	private ArrayList<DecorateFilePO> files;
	private FileListAdapter adapter;
	private UploadFileTypeDialog uploadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_online_file);
		files = new ArrayList<DecorateFilePO>();
		page = 1;
		fileService = new FileRepository();
		middleTitle = (LinearLayout) findViewById(R.id.middle_title);
		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(R.string.mx_onlinefile);
		leftButton = (ImageButton) findViewById(R.id.title_left_button);
		leftButton.setVisibility(View.VISIBLE);
		rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.mx_upload);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadDialog = new UploadFileTypeDialog(OnlineFileActivity.this, R.style.mx_common_dialog);
				uploadDialog.show();
			}
		});
		loadingBar = (ProgressBar) findViewById(R.id.firstloading);
		emptyView = (ImageView) findViewById(R.id.nodata);
		listView = (XListView) findViewById(R.id.xlist);
		// Loading more is off at first; onLoad turns it on once some files exist.
		listView.setPullLoadEnable(false);
		adapter = new FileListAdapter(OnlineFileActivity.this, files);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);

		titleView.setText(currentQueryType.getDesc(this));
		// Runs before the popup is built; its callbacks touch only the title, the list and onLoad.
		onRefresh();
		popupMenu = new FileOptionPopup(LayoutInflater.from(this).inflate(R.layout.mx_pop_center, null), WBSysUtils.getDimen(this, R.dimen.mx_center_pop_width), WBSysUtils.getDimen(this, R.dimen.mx_center_pop_height), true);
		popupMenu.init(this);
		middleTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the popup is already showing, further taps do nothing.
				if (!popupMenu.isShowing()) {
					popupMenu.show(v, VioletPopupLayoutGravity.CENTER);
				}
			}
		});
		// Must run after popupMenu exists, because the entries are set on it and their click
		// handlers dismiss it.
		initPopupEntries();
	}

	public void initPopupEntries() {
		final ArrayList<PopCenterEntity> entries = WBSysUtils.initFileOption(this);
		final ArrayList<PopCenterEntity> groupEntries = new ArrayList<PopCenterEntity>();

		final List<String> groups = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getJoined_groups();
		final HashMap<String, GroupPO> groupMap = MXCacheManager.getInstance().cachedGroups();

		// Each joined group id is looked up in the cached group map to build one popup entry.
		Iterator<String> iterator = groups.iterator();
		while (iterator.hasNext()) {
			PopCenterEntity entity = new PopCenterEntity();
			final GroupPO group = groupMap.get(iterator.next());
			entity.setName(group.getName());
			entity.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id is used by the query and the GroupPO by the title set in onRefresh's
					// success.
					currentGroupId = group.getId();
					currentQueryType = FileQueryType.FILE_GROUP;
					currentGroup = group;
					popupMenu.dismiss();
					loadingBar.setVisibility(View.VISIBLE);
					onRefresh();
				}
			});
			groupEntries.add(entity);
		}

		Iterator<PopCenterEntity> entryIter = entries.iterator();
		while (entryIter.hasNext()) {
			final PopCenterEntity entity = entryIter.next();
			final String name = entity.getName();
			entity.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Entries are matched by their display name against each type's description. A
					// name that matches neither leaves currentQueryType as it was; for example, it
					// stays FILE_GROUP if a group was chosen before.
					if (name.equals(FileQueryType.FILE_FOLLOW_BY_ME.getDesc(OnlineFileActivity.this))) {
						currentQueryType = FileQueryType.FILE_FOLLOW_BY_ME;
					} else if (name.equals(FileQueryType.FILE_UPLOAD_BY_ME.getDesc(OnlineFileActivity.this))) {
						currentQueryType = FileQueryType.FILE_UPLOAD_BY_ME;
					}
					popupMenu.dismiss();
					loadingBar.setVisibility(View.VISIBLE);
					onRefresh();
				}
			});
		}
		popupMenu.setMenuItems(entries);
		popupMenu.setGroupItems(groupEntries);
	}

	// ends the refresh/load-more state and toggles the empty view
	private void onLoad() {
		loadingBar.setVisibility(View.GONE);
		listView.stopRefresh();
		listView.stopLoadMore();
		String refreshTime = WBSysUtils.getNowTime(getString(R.string.mx_refresh_format_m_d));
		listView.setRefreshTime(refreshTime);

		// With no files, pull-up loading is turned off and the empty image is shown.
		if (!files.isEmpty()) {
			listView.setPullLoadEnable(true);
			emptyView.setVisibility(View.GONE);
		} else {
			listView.setPullLoadEnable(false);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		// Starts again from page 1 with the current filter.
		page = 1;
		fileService.queryFiles(currentQueryType, currentGroupId, -1, -1, page, new WBViewCallBack(this) {
			@Override
			public void failure(MXError error) {
				super.failure(error);
				onLoad();
			}

			@Override
			public void success(Object object) {
				super.success(object);
				ArrayList<DecorateFilePO> newFiles = (ArrayList<DecorateFilePO>) object;

				// Each file gets its local download status before it is shown.
				for (FilePO file : newFiles) {
					FileStatus status = DownloadManager.getInstance(mContext).getFileStatus(file);
					file.setStatus(status);
				}
				// The title follows the filter; for a group it shows that group's name from
				// currentGroup.
				if (currentQueryType != FileQueryType.FILE_GROUP) {
					titleView.setText(currentQueryType.getDesc(OnlineFileActivity.this));
				} else {
					titleView.setText(currentGroup.getName());
				}
				// The contents are replaced in place, so the adapter's reference stays valid.
				files.clear();
				files.addAll(newFiles);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		});
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request. On failure it is decremented again; for example, if page
		// 3 fails the counter goes back to 2, so the next load-more asks for 3 again.
		page++;
		fileService.queryFiles(currentQueryType, currentGroupId, -1, -1, page, new WBViewCallBack(this) {
			@Override
			public void failure(MXError error) {
				super.failure(error);
				page--;
				// A failure stops only the load-more spinner and does not run onLoad.
				listView.stopLoadMore();
			}

			@Override
			public void success(Object object) {
				ArrayList<DecorateFilePO> newFiles = (ArrayList<DecorateFilePO>) object;
				// An empty or null page is treated as the end of the list: pull-up loading is
				// turned off, and page keeps its incremented value.
				if (newFiles == null || newFiles.isEmpty()) {
					loadingBar.setVisibility(View.GONE);
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setPullLoadEnable(false);
					return;
				}

				for (FilePO file : newFiles) {
					FileStatus status = DownloadManager.getInstance(mContext).getFileStatus(file);
					file.setStatus(status);
				}

				// New files are added after the existing ones.
				int startPos = files.size();
				files.addAll(startPos, newFiles);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		});
	}

	@Override
	public void onMessageAttachClick(WBNormalMessageAttachmentPO model, int position, int attachType) {

	}

	@Override
	public void messageDataChange(Object message) {

	}

	@Override
	public void messageRemoved(MessagePO message) {
	}

	@Override
	public void onScrollTo(MessagePO message) {
	}

	@Override
	public void messageShare(MessagePO message) {
	}

	@Override
	public void messageMoreOption(MessagePO message) {
	}

	@Override
	public void messageReplyRemoved(MessagePO replyMessage, MessagePO message) {
	}

	@Override
	public void invalidateLayout() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String filePath = null;
		super.onActivityResult(requestCode, resultCode, intent);
		// Results other than RESULT_OK are ignored.
		if (resultCode != RESULT_OK)
			return;

		// For request code 2 the path comes from the temp file held by the dialog opened by the
		// upload button. If that dialog was never created, there is nothing to upload.
		if (requestCode == 2) {
			if (uploadDialog == null)
				return;
			filePath = uploadDialog.tempFile.getAbsolutePath();
		} else {
			if (intent == null)
				return;
			Cursor cursor = null;
			// 如果是选择文件
			if (requestCode == 3 || requestCode == 4 || requestCode == 5 || requestCode == 6 || requestCode == 7) {
				Uri uri = intent.getData();
				if (uri != null) {
					try {
						cursor = getContentResolver().query(uri, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							// Only the first row is read, and the path is taken from the data
							// column.
							int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
							// getColumnIndex returns -1 when the column is missing; filePath then
							// stays null.
							if (column >= 0 && cursor.getString(column) != null) {
								filePath = cursor.getString(column);
							}
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		}

		// Without a path nothing is uploaded and nothing is shown to the user.
		if (filePath != null) {
			// The callback is built with the warning title and the uploading text. A failure shows
			// only a toast and does not refresh the list.
			fileService.uploadFile(filePath, new WBViewCallBack(this, true, getString(R.string.mx_warning_dialog_title), getString(R.string.mx_toast_uploading)) {
				@Override
				public void failure(MXError error) {
					WBSysUtils.toast(OnlineFileActivity.this, OnlineFileActivity.this.getString(R.string.mx_toast_upload_fail), Toast.LENGTH_SHORT);
				}

				@Override
				public void success(Object object) {
					// On success the loader is shown again and the list is reloaded from page 1.
					loadingBar.setVisibility(View.VISIBLE);
					onRefresh();
				}
			});

		}
	}
}
