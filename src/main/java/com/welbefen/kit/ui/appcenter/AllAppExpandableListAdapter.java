/*
 * Drives an expandable list of app categories, where each group is a category header and its
 * children are app rows. Each row shows an avatar, a name, the download progress and install or
 * update flags. In edit mode the row also shows an add switch. Clicking that switch posts a
 * Message to the edit handler with the app as obj: what 101 when the switch is checked and 102
 * otherwise. The host must call setEditing, setAddedOid and setEditHandler to set the shared state
 * that every bind reads. changeData swaps in new contents and refreshes the list.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.appcenter.internal.AppCenterDownloadManager;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

import java.util.List;

import unnamed.PreferenceHelper;

public class AllAppExpandableListAdapter<T> extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Group entries, indexed by group position; childItems runs parallel to it, so
     * childItems.get(i) holds the apps of group i.
     */
    private List<AppInfo> mItems;
    private List<List<AppInfo>> childItems;
    /**
     * String forms of app oids that count as added; rows compare them against
     * String.valueOf(getOid()).
     */
    private List<String> addedOid;
    /**
     * Gets the switch click messages; while it is null, clicks are dropped.
     */
    private AllAppsActivity.AllAppsHandler editHandler;
    private boolean editing = false;

    /**
     * Read once in the constructor, so a later change to the preference has no effect on an
     * existing adapter.
     */
    private final boolean isSilent;

    public AllAppExpandableListAdapter(Context context, List<AppInfo> items, List<List<AppInfo>> childItems) {
        mContext = context;
        mItems = items;
        this.childItems = childItems;
        isSilent = PreferenceHelper.getBoolean(mContext, "mx_app_loading_is_silent", false);
    }

    private ImageView getAppNeedInstallFlagIcon(ViewHolder holder) {
        return holder.needInstallFlag;
    }
    private ImageView getAppNewFlagIcon(ViewHolder holder) {
        return holder.newFlag;
    }

    /**
     * Both flags are hidden first so a recycled row never keeps a flag from its last app. In
     * silent mode only type 1 apps can get a flag. For type 1 or 3, an installed version of 0
     * shows the need-install flag, and a higher available version shows the new flag: for example,
     * installed 5 and available 7 shows new, while 7 and 7 shows nothing. Both flags stay hidden
     * while editing.
     */
    private void showUpdateFlag(AppInfo info, ViewHolder holder){
        getAppNeedInstallFlagIcon(holder).setVisibility(View.GONE);
        getAppNewFlagIcon(holder).setVisibility(View.GONE);
        if(isSilent && info.getType()!=1){
            return ;
        }
        if(info.getType() == 3 || info.getType() == 1){
            int currentVersion = MXUIEngine.getInstance().getAppCenterManager().getCurrentVersion(mContext,info);
            int maxVersion = info.getVersion_code();
            if(currentVersion == 0){
                if(editing){
                    getAppNeedInstallFlagIcon(holder).setVisibility(View.GONE);
                }else{
                    getAppNeedInstallFlagIcon(holder).setVisibility(View.VISIBLE);
                }
            }else if(maxVersion > currentVersion){
                if(editing){
                    getAppNewFlagIcon(holder).setVisibility(View.GONE);
                }else{
                    getAppNewFlagIcon(holder).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The held lists are cleared and refilled in place, so the lists first passed to the
     * constructor change too. Because the clear comes before the copy, the arguments must be
     * different list objects from the ones held here.
     */
    public void changeData(List<AppInfo> items, List<List<AppInfo>> childItems) {
        mItems.clear();
        this.childItems.clear();
        mItems.addAll(items);
        this.childItems.addAll(childItems);
        this.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object item = null;
        // Returns null when the child list or that group's list is null; the positions are taken
        // to be in range.
        if (childItems != null && childItems.get(groupPosition) != null) {
            item = childItems.get(groupPosition).get(childPosition);
        }
        return item;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions and change when the data changes, which matches hasStableIds
        // returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A recycled view is reused only if its tag is this adapter's ViewHolder; otherwise a new
        // row is inflated and its view lookups are cached in the tag.
        if (view == null || !(view.getTag() instanceof AllAppExpandableListAdapter.ViewHolder)) {
            holder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_cmcontact_public_list_item, null);
            holder.avatar = ((ImageView) view.findViewById(R.id.app_avatar_iv));
            holder.nickname = ((TextView) view.findViewById(R.id.brand_service_nickname));
            holder.newFlag = ((ImageView) view.findViewById(R.id.app_new_flag));
            holder.needInstallFlag = ((ImageView) view.findViewById(R.id.app_need_install_flag));
            holder.upgradeProgress = ((TextView) view.findViewById(R.id.app_upgrade_progress));
            holder.infoContainer = (RelativeLayout) view.findViewById(R.id.app_info_container);
            holder.removeStatusImage = ((ImageView) view.findViewById(R.id.app_remove_status_img));
            holder.addSwitch = (MXThemeSwitch) view.findViewById(R.id.app_add_switch);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // With no current user, a bare untagged View is returned, so the check above never reuses
        // it and inflates a real row next time.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return new View(mContext);
        }
        final AppInfo e = (AppInfo) getChild(groupPosition, childPosition);
        ImageLoader loader = ImageLoader.getInstance();
        // Registers this row's progress text under the app id so the download manager can update
        // it; whether it shows depends on the app's current download state.
        AppCenterDownloadManager.getInstance().addProgressView(e.getApp_id(), holder.upgradeProgress);
        if (AppCenterDownloadManager.getInstance().appIsDownloading(e.getApp_id())) {
            holder.upgradeProgress.setVisibility(View.VISIBLE);
        } else {
            holder.upgradeProgress.setVisibility(View.GONE);
        }

        // A placeholder keeps its row space but hides its content (INVISIBLE, not GONE), and it
        // returns before any switch listener is attached.
        if (e.isPlaceHolder()) {
            holder.infoContainer.setVisibility(View.INVISIBLE);
            view.setVisibility(View.VISIBLE);
            getAppNeedInstallFlagIcon(holder).setVisibility(View.GONE);
            getAppNewFlagIcon(holder).setVisibility(View.GONE);
            return view;
        }

        holder.infoContainer.setVisibility(View.VISIBLE);
        if (e.getAvatar_url() != null) {
            // The avatar is drawn with rounded corners of radius 10; apps without an avatar URL
            // get the default head image.
            loader.displayRoundedImage(e.getAvatar_url(), holder.avatar, 10);
        } else {
            holder.avatar.setImageResource(R.drawable.mx_brand_default_head);
        }
        holder.nickname.setText(e.getName());
        showUpdateFlag(e, holder);
        if (editing) {
            holder.addSwitch.setVisibility(View.VISIBLE);
            // Apps installed by default and the add-button entry show the switch locked in the on
            // position.
            if (e.isIs_default_install() || e.isAppCenterAddButton()) {
                holder.addSwitch.setEnabled(false);
                holder.addSwitch.setChecked(true);
            } else {
                holder.addSwitch.setEnabled(true);
                // Otherwise the switch is on only when the app's oid string is in addedOid; a null
                // or empty list leaves every row off.
                if (addedOid != null && !addedOid.isEmpty()) {
                    String appOid = String.valueOf(e.getOid());
                    if (addedOid.contains(appOid)) {
                        holder.addSwitch.setChecked(true);
                    } else {
                        holder.addSwitch.setChecked(false);
                    }
                } else {
                    holder.addSwitch.setChecked(false);
                }
            }
        } else {
            holder.addSwitch.setVisibility(View.GONE);
        }
        // A fresh listener is set on each bind, replacing the one from an earlier app, so a
        // recycled row always reports the app it shows now. The checked state is read when the
        // click happens.
        holder.addSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = holder.addSwitch.isChecked();
                Message message = Message.obtain();
                message.obj = e;
                if (isChecked) {
                    message.what = 101;
                } else {
                    message.what = 102;
                }
                AllAppsActivity.AllAppsHandler handler = getEditHandler();
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        });

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        // Returns 0 for a group index past the end or a null group list, so such groups show no
        // children.
        if (childItems != null && childItems.size() > groupPosition && childItems.get(groupPosition) != null) {
            count = childItems.get(groupPosition).size();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Object obj = null;
        // Returns null only when there are no groups at all.
        if (mItems == null) {
            return obj;
        }
        return mItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new HeaderViewHolder();
            view = View.inflate(parent.getContext(), R.layout.mx_all_app_header_item_layout, null);
            holder.container = view.findViewById(R.id.mx_all_app_expandable_group_layout);
            holder.nameText = ((TextView) view.findViewById(R.id.mx_all_apps_header_name));
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }
        // When this preference is set and there is exactly one group, its header is hidden so the
        // apps look like a flat list; with two or more groups every header shows.
        boolean notShow = PreferenceHelper.getBoolean(mContext, "mx_appcenter_no_category_show_all", false);
        if (notShow && mItems != null && mItems.size() == 1) {
            holder.container.setVisibility(View.GONE);
        } else {
            holder.container.setVisibility(View.VISIBLE);
        }
        AppInfo groupItem = (AppInfo) getGroup(groupPosition);
        holder.nameText.setText(groupItem.getName());
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    public void setAddedOid(List<String> addedOid) {
        this.addedOid = addedOid;
    }

    public void setEditHandler(AllAppsActivity.AllAppsHandler editHandler) {
        this.editHandler = editHandler;
    }

    /**
     * Does not refresh the list; rows pick up the new mode only after the host calls
     * notifyDataSetChanged.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    private AllAppsActivity.AllAppsHandler getEditHandler() {
        return editHandler;
    }

    /**
     * Caches a group header's container and name text in the view tag.
     */
    protected class HeaderViewHolder {
        View container;
        TextView nameText;
    }

    /**
     * Caches one app row's views in the view tag so a rebind skips findViewById.
     */
    protected class ViewHolder {
        ImageView avatar;
        ImageView newFlag;
        ImageView needInstallFlag;
        TextView subtitle;
        TextView nickname;
        ImageView removeStatusImage;
        ImageView badgeIcon;
        TextView upgradeProgress;

        RelativeLayout infoContainer;
        MXThemeSwitch addSwitch;
    }
}
