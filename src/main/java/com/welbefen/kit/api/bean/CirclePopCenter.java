/*
 * Shows a focusable drop-down popup that lists the current user's group categories and groups, and
 * reports the user's pick to a Handler the host supplies. init reads the current identity from
 * MXCacheManager, rebuilds the list, and resolves group IDs through the group cache captured in
 * the constructor. Picking a group sends message what=1 with the GroupPO (or null) as obj; the
 * "all" item clears the selection and sends an empty what=0. Member icons open
 * GroupMembersActivity for a result, and the header buttons open other screens; each of these
 * dismisses the popup. dismiss and the anchored show path notify an optional
 * OnStateChangedListener.
 */
package com.welbefen.kit.api.bean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.GroupActivity;
import com.welbefen.kit.internal.common.GroupMembersActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserGroupCategory;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.contact.NewCircleActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.ActivityUtils;

public class CirclePopCenter extends PopupWindow {

	private Activity mContext;

	private LinearLayout all_my_attention;
	private LinearLayout new_workcircle_btn = null;
	private LinearLayout view_group_list;
	private View view_divider;
	private LinearLayout circle_option_layout;
	private View mask_area = null;
	private ScrollView all_group_scroll;
	private LinearLayout all_groups_layout;
	private LinearLayout all_group_scroll_layout;
	private Handler switchPopHandler;
	private OnStateChangedListener mOnStateChangedListener;
	/**
	 * Id of the highlighted category; -1 means no category is selected.
	 */
	private int selectedCategoryID = -1;
	private GroupPO selectedGroup = null;
	/**
	 * Category id to its inflated container view, so refreshPopLayout can restyle a category by
	 * id.
	 */
	private Map<Integer, View> catagoryMap = new HashMap<Integer, View>();
	private LayoutInflater mInflater = null;
	/**
	 * Group id to GroupPO lookup, read once at construction; group IDs missing from it are left
	 * out of the list.
	 */
	private HashMap<String, GroupPO> cachedGroups = null;

	public interface OnStateChangedListener {
		public void onDismiss();

		public void onOpen();
	}

	/**
	 * Optional; dismiss and showAsDropDown check for null before notifying it.
	 */
	public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
		this.mOnStateChangedListener = onStateChangedListener;
	}

	public void show(View root) {

		showAsDropDown(root);

	}

	/**
	 * Must be set before any list item is clicked, because sendGroupSelectResult and the "all"
	 * item's click handler call methods on this Handler directly.
	 */
	public void setswitchPopHandler(Handler handler) {
		this.switchPopHandler = handler;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (null != mOnStateChangedListener) {
			mOnStateChangedListener.onDismiss();
		}
	}

	@SuppressLint("InflateParams")
	public CirclePopCenter(Activity context, View view, int width, int height) {
		// The true argument makes the popup focusable from the start, so it takes key events such
		// as back.
		super(view, width, height, true);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		cachedGroups = MXCacheManager.getInstance().cachedGroups();
		all_group_scroll = (ScrollView) view.findViewById(R.id.all_group_scroll);
		all_group_scroll_layout = (LinearLayout) view.findViewById(R.id.all_group_scroll_layout);
		all_groups_layout = (LinearLayout) view.findViewById(R.id.all_groups_layout);
		view_group_list = (LinearLayout) view.findViewById(R.id.view_group_list);
		new_workcircle_btn = (LinearLayout) view.findViewById(R.id.new_workcircle_btn);
		mask_area = view.findViewById(R.id.mask_area);
		view_divider = view.findViewById(R.id.view_divider);
		setFocusable(true);
		setOutsideTouchable(true);
		// An empty drawable gives the popup a non-null background, which outside-touch dismissal
		// relies on on some platform versions.
		BitmapDrawable bdDrawable = new BitmapDrawable();
		setBackgroundDrawable(bdDrawable);
		circle_option_layout = (LinearLayout) view.findViewById(R.id.circle_option_layout);
		new_workcircle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewCircleActivity.start(mContext);
				dismiss();
			}
		});
		view_group_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GroupActivity.class);
				mContext.startActivity(intent);
				dismiss();
			}
		});
		mask_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Sizes the scroll container for the current orientation before the first show.
		resetAllGroupHeight(context);
	}

	/**
	 * Hides or shows the new-circle button together with its divider, so no stray divider remains.
	 */
	public void handleCreateCicleBtn(boolean isVisible) {
		new_workcircle_btn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		view_divider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void handleGroupOptionBtn(boolean isVisible) {
		circle_option_layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		super.showAsDropDown(anchor, xoff, yoff, gravity);
		if (null != mOnStateChangedListener) {
			mOnStateChangedListener.onOpen();
		}
	}

	@SuppressWarnings("deprecation")
	public void updateHeight(Context context) {
		Activity activity = ActivityUtils.getActivity2(context);
		Objects.requireNonNull(activity);
		int pop_height = WindowUtils.getAppHeight(activity) - WindowUtils.dip2px(context, 48f);
		this.setHeight(pop_height);
	}

	/**
	 * Rebuilds the list from the current identity. With no user or no identity it returns and
	 * keeps whatever was built before.
	 */
	public void init() {
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount == null || userAccount.getCurrentIdentity() == null) {
			return;
		}
		UserIdentity currentIdentity = userAccount.getCurrentIdentity();
		List<UserGroupCategory> displayGroupCategories = currentIdentity.getDisplayGroupCategories();
		List<String> displayGroups = currentIdentity.getDisplayGroups();
		// The count adds joined groups and displayed categories, not the displayed groups that are
		// actually rendered.
		int groupWidgetItemNumber = currentIdentity.getJoined_groups().size();
		if (displayGroupCategories != null && !displayGroupCategories.isEmpty()) {
			groupWidgetItemNumber = groupWidgetItemNumber + displayGroupCategories.size();
		}
		int focused_categoryID = -1;
		// Few items fit without scrolling; otherwise use the scrollable container
		if (groupWidgetItemNumber <= 6) {
			all_group_scroll.setVisibility(View.GONE);
			all_groups_layout.setVisibility(View.VISIBLE);
			all_groups_layout.removeAllViews();

			createAllMyAttention();
			all_groups_layout.addView(all_my_attention);
			focused_categoryID = addCategorys(displayGroupCategories, all_groups_layout);
			addDisplayGroups(displayGroups, all_groups_layout);

		} else {
			all_group_scroll.setVisibility(View.VISIBLE);
			all_groups_layout.setVisibility(View.GONE);
			all_group_scroll_layout.removeAllViews();

			createAllMyAttention();
			all_group_scroll_layout.addView(all_my_attention);
			focused_categoryID = addCategorys(displayGroupCategories, all_group_scroll_layout);
			addDisplayGroups(displayGroups, all_group_scroll_layout);
		}
		// With nothing else in the list, the divider under the "all" item is hidden.
		if (groupWidgetItemNumber == 0) {
			all_my_attention.findViewById(R.id.group_divider).setVisibility(View.GONE);
		}
		// Highlights the first category that has groups. This is skipped when no category was ever
		// added.
		if (!catagoryMap.isEmpty()) {
			refreshPopLayout(focused_categoryID);
		}

	}

	/**
	 * Inflates one container per category and nests a row for each cached group under it. Returns
	 * the id of the first category whose group list is non-empty, or -1 if there is none.
	 */
	private int addCategorys(List<UserGroupCategory> displayGroupCategories, LinearLayout parentLayout) {

		int focused_categoryID = -1;
		if (displayGroupCategories != null && !displayGroupCategories.isEmpty()) {
			for (int i = 0; i < displayGroupCategories.size(); i++) {
				final UserGroupCategory cat = displayGroupCategories.get(i);
				final View catLayout = mInflater.inflate(R.layout.mx_pop_work_circle_category_item, null);
				// A category id that repeats replaces the earlier map entry, but both containers
				// are still added to the layout.
				catagoryMap.put(cat.getId(), catLayout);
				TextView cat_name_view = (TextView) catLayout.findViewById(R.id.groups_category_name);
				cat_name_view.setText(cat.getName());
				List<String> catgorygroupIDs = cat.getGroups();
				if (catgorygroupIDs != null && !catgorygroupIDs.isEmpty()) {
					cat_name_view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_mm_submenu_down, 0);
					if (focused_categoryID == -1) {
						focused_categoryID = cat.getId();
					}

					LinearLayout catagory_groups_layout = (LinearLayout) catLayout.findViewById(R.id.catagory_groups_layout);
					catagory_groups_layout.removeAllViews();
					for (int j = 0; j < catgorygroupIDs.size(); j++) {
						String groupID = catgorygroupIDs.get(j);
						// IDs with no cached group are skipped silently.
						final GroupPO group = cachedGroups.get(groupID);
						if (group == null) {
							continue;
						}
						final boolean isPublic = group.isPublic_group();
						View groupItem = mInflater.inflate(R.layout.mx_pop_work_circle_category_group_item, null);
						String name = group.getName();
						TextView tv_name = (TextView) groupItem.findViewById(R.id.name);
						tv_name.setText(name);
						groupItem.setOnClickListener(new View.OnClickListener() {

							// A category group click keeps selectedCategoryID unchanged, unlike
							// the top-level group rows.
							@Override
							public void onClick(View v) {
								setSelectedGroup(group);
								sendGroupSelectResult();
							}
						});
						ImageView imageView = (ImageView) groupItem.findViewById(R.id.member_icon);
						// Main groups show no member icon, so only non-main groups can open the
						// member list.
						if (group.isMain()) {
							imageView.setVisibility(View.GONE);
						} else {
							imageView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent = new Intent(mContext, GroupMembersActivity.class);
									intent.putExtra("group_id", group.getId());
									intent.putExtra("group_name", group.getName());
									intent.putExtra("is_public", isPublic);
									// Request code 10002 sends the result to the host activity's
									// onActivityResult.
									mContext.startActivityForResult(intent, 10002);
									dismiss();
								}
							});
						}

						// The last row's divider is hidden, with the position measured against the
						// ID list.
						if (j == catgorygroupIDs.size() - 1) {
							groupItem.findViewById(R.id.group_divider).setVisibility(View.GONE);
						}
						catagory_groups_layout.addView(groupItem);
					}

				}

				parentLayout.addView(catLayout);
			}

		}

		return focused_categoryID;
	}

	/**
	 * Renders top-level groups: it resolves the IDs through the cache, drops unknown ones, and
	 * sorts the rest by GroupPO's natural ordering.
	 */
	private void addDisplayGroups(List<String> displayGroups, LinearLayout parentLayout) {
		if (displayGroups != null && !displayGroups.isEmpty()) {

			List<GroupPO> temp_displayGroups = new ArrayList<GroupPO>();
			for (int i = 0; i < displayGroups.size(); i++) {
				String groupID = displayGroups.get(i);
				GroupPO group = cachedGroups.get(groupID);
				if (group == null) {
					continue;
				}
				temp_displayGroups.add(group);
			}
			if (!temp_displayGroups.isEmpty()) {
				// Sorting requires GroupPO to be Comparable; the order comes from its compareTo.
				Collections.sort(temp_displayGroups);
				for (int m = 0; m < temp_displayGroups.size(); m++) {
					final GroupPO group = temp_displayGroups.get(m);
					final boolean isPublic = group.isPublic_group();
					View groupItem = mInflater.inflate(R.layout.mx_pop_work_circle_group_item, null);
					String name = group.getName();
					TextView tv_name = (TextView) groupItem.findViewById(R.id.name);
					tv_name.setText(name);
					groupItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A plain group pick clears any category selection before reporting
							// the group.
							setSelectedCategoryId(-1);
							setSelectedGroup(group);
							sendGroupSelectResult();
						}
					});
					ImageView imageView = (ImageView) groupItem.findViewById(R.id.member_icon);
					if (group.isMain()) {
						imageView.setVisibility(View.GONE);
					} else {
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(mContext, GroupMembersActivity.class);
								intent.putExtra("group_id", group.getId());
								intent.putExtra("group_name", group.getName());
								intent.putExtra("is_public", isPublic);
								mContext.startActivityForResult(intent, 10002);
								dismiss();
							}
						});
					}

					// Here the last-row check uses the filtered, sorted list, so the final
					// rendered row loses its divider.
					if (m == temp_displayGroups.size() - 1) {
						groupItem.findViewById(R.id.group_divider).setVisibility(View.GONE);
					}
					parentLayout.addView(groupItem);
				}

			}

		}
	}

	/**
	 * Builds the "all" row on each init call from the plain group-item layout, with the member
	 * icon hidden.
	 */
	private void createAllMyAttention() {
		all_my_attention = (LinearLayout) mInflater.inflate(R.layout.mx_pop_work_circle_group_item, null);
		all_my_attention.findViewById(R.id.member_icon).setVisibility(View.GONE);
		TextView tv_name = (TextView) all_my_attention.findViewById(R.id.name);
		tv_name.setText(R.string.mx_work_circle_group_all);

		all_my_attention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the group and category selection, then signals what=0 with no payload
				// instead of a group message.
				setSelectedCategoryId(-1);
				setSelectedGroup(null);
				refreshPopLayout(-1);
				getSwitchPopHandler().sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Only the scroll container gets the orientation-specific height; the plain layout keeps its
	 * own size.
	 */
	public void resetAllGroupHeight(Context context) {

		ViewGroup.LayoutParams params = all_group_scroll.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		if (WindowUtils.isLandscape(context)) {
			params.height = context.getResources().getDimensionPixelSize(
					R.dimen.mx_circle_pop_center_horizontal);

		} else {
			params.height = context.getResources().getDimensionPixelSize(
					R.dimen.mx_circle_pop_center_vertical);
		}
		all_group_scroll.setLayoutParams(params);

	}

	/**
	 * Restyles category containers. It does nothing when the id already matches, resets the
	 * previous selection to white with the down arrow, and then either whitens every container
	 * (-1) or records and marks the new id.
	 */
	private void refreshPopLayout(int selectedCategoryID) {
		if (this.selectedCategoryID == selectedCategoryID)
			return;
		if (this.selectedCategoryID != -1) {
			View cur_selected_categoryContainer = catagoryMap.get(this.selectedCategoryID);
			cur_selected_categoryContainer.setBackgroundColor(mContext.getResources().getColor(R.color.mx_white));
			TextView cur_selected_categoryName_view = (TextView) cur_selected_categoryContainer.findViewById(R.id.groups_category_name);
			cur_selected_categoryName_view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_mm_submenu_down, 0);
		}
		if (selectedCategoryID == -1) {
			Collection<View> allContainers = catagoryMap.values();
			for (Iterator iterator = allContainers.iterator(); iterator.hasNext();) {
				View view = (View) iterator.next();
				view.setBackgroundColor(mContext.getResources().getColor(R.color.mx_white));
			}

		} else {
			this.selectedCategoryID = selectedCategoryID;
			View target_categoryContainer = catagoryMap.get(this.selectedCategoryID);

			TextView target_categoryName_view = (TextView) target_categoryContainer.findViewById(R.id.groups_category_name);
			target_categoryName_view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_mm_submenu_down, 0);
		}
	}

	private void setSelectedGroup(GroupPO group) {
		this.selectedGroup = group;
	}

	private void setSelectedCategoryId(int group) {
		this.selectedCategoryID = group;
	}

	/**
	 * Sends what=1 with the current selectedGroup as obj, which may be null.
	 */
	private void sendGroupSelectResult() {
		Message msg = this.switchPopHandler.obtainMessage(1, this.selectedGroup);
		this.switchPopHandler.sendMessage(msg);
	}

	private Handler getSwitchPopHandler() {
		return this.switchPopHandler;
	}
}
