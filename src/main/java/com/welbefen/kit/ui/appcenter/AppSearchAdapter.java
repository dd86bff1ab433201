/*
 * Binds app search results to list rows. Each row shows the app name with the search condition
 * highlighted, the app icon, the names of its categories and a button that adds the app to the
 * common-use list or removes it. The list is the caller's own instance and is read directly, so
 * the caller refills it and then calls notifyDataSetChanged; setCondition changes the highlight
 * text used on the next bind. Category names come from ChatDatabase under the identity read from
 * MXCacheManager. Button taps go through HandleAppCenterData, and a successful change refreshes
 * the rows on the main thread.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.view.roundedimageview.RoundedImageView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterDownloadManager;
import com.welbefen.kit.ui.widget.MXButton;

import java.util.List;

import unnamed.ChatDatabase;
import unnamed.StringUtils2;

public class AppSearchAdapter extends BaseAdapter {

	private Context context;

	private List<AppInfo> list;

	/**
	 * Limit on subscribed apps, read once at construction and passed to addCommonUseApp.
	 */
	private int maxSubscribeAppNum;

	private String condition;

	/**
	 * Identity id read at construction and used for category lookups; it stays 0 when there is no
	 * current identity.
	 */
	private int currentUseId;

	public AppSearchAdapter(final Context context, final List<AppInfo> list, String condition) {
		this.context = context;

		this.list = list;

		this.condition = condition;

		UserAccount user = MXCacheManager.getInstance().getCurrentUser();
		if (user != null && user.getCurrentIdentity() != null) {
			currentUseId = user.getCurrentIdentity().getId();
		}

		maxSubscribeAppNum = MXUIEngine.getInstance().getAppCenterManager().getSubscribeAppMaxNum();
	}

	/**
	 * Holder kept in each row's tag, so recycled rows skip the findViewById calls.
	 */
	class ViewHold {

		Button handleButton;
		TextView progressView;

		RoundedImageView icon;
		TextView name;
		TextView position;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		// A row is inflated only when the ListView offers no recycled view; otherwise the holder
		// is taken from the view's tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.mx_app_search_item_layout, null);
			viewHold = new ViewHold();

			viewHold.icon = (RoundedImageView) convertView.findViewById(R.id.mx_app_icon);

			viewHold.name = (TextView) convertView.findViewById(R.id.mx_app_name);
			viewHold.position = (TextView) convertView.findViewById(R.id.mx_app_position);
			viewHold.handleButton = ((MXButton) convertView.findViewById(R.id.mx_handle_app_btn));
			viewHold.progressView = (TextView) convertView.findViewById(R.id.app_upgrade_progress);
			convertView.setTag(viewHold);

		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		StringBuilder content = new StringBuilder(list.get(position).getName());

		// highlightWithContext builds HTML that marks the condition inside the name; an empty
		// result falls back to the plain name.
		String highlightName = StringUtils2.highlightWithContext(context, content, condition, 0);
		if (TextUtils.isEmpty(highlightName)) {
			viewHold.name.setText(list.get(position).getName());
		} else {
			viewHold.name.setText(Html.fromHtml(highlightName));
		}
		// 设置 图标 为圆形

		int iconRadius = MXKit.getInstance().getAppIconRoundPixels();
		viewHold.icon.setCornerRadius(iconRadius);
		// An app with no icon address shows the default icon, as the app centre's other lists do.
		if (list.get(position).getAvatar_url() != null) {
			Uri uri = Uri.parse(list.get(position).getAvatar_url());

			ImageLoader.getInstance().displayImage(uri, viewHold.icon);
		} else {
			viewHold.icon.setImageResource(R.drawable.mx_brand_default_head);
		}
		// Each category id is looked up as an app record for the current identity, and the record
		// names are joined with " | ". For example, ids resolving to "Office" and "HR" give
		// "Office | HR". Ids with no record are skipped, and a null or empty category list shows
		// the "others" text.
		List<String> categories = list.get(position).getCategories();
		String category = "";
		if (categories != null && categories.size() != 0) {

			for (int i = 0; i < categories.size(); i++) {
				String categoryId = categories.get(i);
				ChatDatabase database = ChatDatabase.getInstance(context);
				AppInfo appinfo = database.queryAppInfo(currentUseId, categoryId);
				if (appinfo != null) {
					if (i == categories.size() - 1) {
						category += appinfo.getName();
					} else {
						category += appinfo.getName();
						category += " | ";
					}
				}

			}
		} else {
			category = context.getString(R.string.mx_app_category_others);
		}
		viewHold.position.setText(category);

		if (list.get(position).isIs_default_install()) {
			viewHold.handleButton.setVisibility(View.GONE);
		} else {
			viewHold.handleButton.setVisibility(View.GONE);
		}

		// A commonUse value of "Y" means the app is already in the common-use list, so the button
		// is selected and offers removal; any other value, null included, offers adding.
		if (TextUtils.equals("Y", list.get(position).getCommonUse())) {
			viewHold.handleButton.setSelected(true);
			viewHold.handleButton.setText(R.string.mx_app_search_item_handle_app_delete);
		} else {
			viewHold.handleButton.setSelected(false);
			viewHold.handleButton.setText(R.string.mx_app_search_item_handle_app_add);
		}
		// On every bind, the row's progress view is registered with the download manager under the
		// app id; it is shown only while that app is downloading.
		AppCenterDownloadManager.getInstance().addProgressView(list.get(position).getApp_id(), viewHold.progressView);
		if (AppCenterDownloadManager.getInstance().appIsDownloading(list.get(position).getApp_id())) {
			viewHold.progressView.setVisibility(View.VISIBLE);
		} else {
			viewHold.progressView.setVisibility(View.GONE);
		}
		viewHold.handleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//app  删除 或 增加
				// The position captured at bind time is read from the list when the button is
				// tapped.
				AppInfo info = list.get(position);
				AppCenterService appCenterService = new AppCenterService();
				if (TextUtils.equals("Y", info.getCommonUse())) {
					HandleAppCenterData.getInstance().showDeleteDialog(context, info, new MXCommonCallBack() {
						@Override
						public void onSuccess(Object object) {
							// The refresh is posted to the main thread because
							// notifyDataSetChanged updates views.
							ThreadHelper.runOnMain(() -> {
								notifyDataSetChanged();
							});
						}

						@Override
						public void mxError(Object object) {

						}
					});
				} else {
					// Adding goes through addCommonUseApp with the subscription limit read at
					// construction.
					HandleAppCenterData.getInstance().addCommonUseApp(context, info, maxSubscribeAppNum,
							new MXCommonCallBack() {
								@Override
								public void onSuccess(Object object) {
									ThreadHelper.runOnMain(() -> {
										notifyDataSetChanged();
									});
								}

								@Override
								public void mxError(Object object) {

								}
							});
				}
			}
		});
		return convertView;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
