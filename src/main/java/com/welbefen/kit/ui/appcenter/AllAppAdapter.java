/*
 * Binds GroupApp items to a sticky-header grid grouped by category. Each row shows the app's icon
 * and name, a download-progress text and install/update badges. In editing mode a row also shows
 * an add or added marker. Each header shows the category name, and getHeaderId returns the
 * category oid, so items with the same oid share a header. A tap on add is posted to the
 * AllAppsHandler as a Message with what 101 and the GroupApp as obj. The editing flag, the
 * added-oid list and the silent preference decide which markers and badges appear; setEditing and
 * setAddedOid take effect on the next bind.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.GroupApp;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.appcenter.internal.AppCenterDownloadManager;

import java.util.HashMap;
import java.util.List;

import unnamed.PreferenceHelper;
import unnamed.StickyHeaderAdapter;

/**
 * Declared generic, but getView and getHeaderId cast every item to GroupApp, so the list must hold
 * GroupApp objects.
 */
public class AllAppAdapter<T> extends BaseAdapter implements StickyHeaderAdapter {

    /**
     * The list.
     */
    private List<T> mItems;

    /**
     * The context.
     */
    private Context mContext;

    private boolean isSilent;

    private HashMap<String, String> progressMap = new HashMap<>();

    private AllAppsActivity.AllAppsHandler editHandler;

    private boolean editing = false;

    /**
     * Oids of apps already added, as strings; they are matched against
     * String.valueOf(groupApp.getOid()).
     */
    private List<String> addedOid;
    /**
     * Constructs a new item.
     *
     * @param ctx   the android.content.Context for retrieve string resources.
     * @param items the items to display.
     */
    public AllAppAdapter(Context ctx, List<T> items) {
        mContext = ctx;
        mItems = items;

        // Read once here, so a later change to the preference only applies to a new adapter.
        isSilent = PreferenceHelper.getBoolean(ctx, "mx_app_loading_is_silent", false);
    }

    public void setAddedOid(List<String> addedOid) {
        this.addedOid = addedOid;
    }

    public void setEditHandler(AllAppsActivity.AllAppsHandler editHandler) {
        this.editHandler = editHandler;
    }

    private AllAppsActivity.AllAppsHandler getEditHandler() {
        return editHandler;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // mItems must not be null; no null check is made here.
        return mItems.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.mx_cmcontact_public_grid_item, null);
            convertView.setBackgroundResource(R.drawable.mx_grid_list_selector);
            holder.avatar = (ImageView) convertView.findViewById(R.id.app_avatar_iv);
            holder.unreadText = (TextView) convertView.findViewById(R.id.app_unread_tv);
            holder.deleteBtn = (ImageView) convertView.findViewById(R.id.del_btn);
            holder.nickname = (TextView) convertView.findViewById(R.id.brand_service_nickname);
            holder.newFlag = (ImageView) convertView.findViewById(R.id.app_new_flag);
            holder.needInstallFlag = (ImageView) convertView.findViewById(R.id.app_need_install_flag);
            holder.infoContainer = (RelativeLayout) convertView.findViewById(R.id.app_info_container);
            holder.upgradeProgress = (TextView) convertView.findViewById(R.id.app_upgrade_progress);
            holder.addBtn = (ImageView) convertView.findViewById(R.id.add_btn);
            holder.addedBtn = (ImageView) convertView.findViewById(R.id.added_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (MXCacheManager.getInstance().getCurrentUser() == null) {
            // With no current user, a blank View is returned in place of the row, and convertView
            // is not used.
            return new View(mContext);
        }
        final GroupApp groupApp = (GroupApp) getItem(position);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The row's progress TextView is registered under the app id on every bind, so progress
        // can reach whichever view now shows that app; the progress text shows only while that app
        // is downloading.
        AppCenterDownloadManager.getInstance().addProgressView(groupApp.getApp_id(), holder.upgradeProgress);
        if (AppCenterDownloadManager.getInstance().appIsDownloading(groupApp.getApp_id())) {
            holder.upgradeProgress.setVisibility(View.VISIBLE);
        } else {
            holder.upgradeProgress.setVisibility(View.GONE);
        }

        if (groupApp.isPlaceHolder())// 是占位view
        {
            // INVISIBLE keeps the cell's size; both badges are cleared because a recycled row may
            // still show them from an earlier app.
            holder.infoContainer.setVisibility(View.INVISIBLE);
            convertView.setVisibility(View.VISIBLE);
            getAppNewFlagIcon(holder).setVisibility(View.GONE);
            getAppNeedInstallFlagIcon(holder).setVisibility(View.GONE);
            return convertView;
        } else {
            holder.infoContainer.setVisibility(View.VISIBLE);
        }
        if (groupApp.getAvatar_url() != null) {
            imageLoader.displayRoundedImage(Uri.parse(groupApp.getAvatar_url()), holder.avatar, 10);
            imageLoader.displayRoundedImage(groupApp.getAvatar_url(), holder.avatar, 10);
        } else {
            holder.avatar.setImageResource(R.drawable.mx_brand_default_head);
        }
        holder.nickname.setText(groupApp.getName());
        showUpdateFlag(groupApp, holder);

        // Example: with addedOid ["12"], an app with oid 12 shows the added marker and an app with
        // oid 13 shows add; a null or empty list gives every row add.
        if (editing) {
            if (null == addedOid || addedOid.isEmpty()) {
                holder.addBtn.setVisibility(View.VISIBLE);
                holder.addedBtn.setVisibility(View.GONE);
            } else {
                if (addedOid.contains(String.valueOf(groupApp.getOid()))) {
                    holder.addBtn.setVisibility(View.GONE);
                    holder.addedBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.addBtn.setVisibility(View.VISIBLE);
                    holder.addedBtn.setVisibility(View.GONE);
                }
            }
        } else {
            // Outside editing mode, neither marker is shown.
            holder.addBtn.setVisibility(View.GONE);
            holder.addedBtn.setVisibility(View.GONE);
        }

        // The listener is rebuilt on each bind, so a recycled row posts its current GroupApp.
        holder.addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = 101;
                msg.obj = groupApp;
                if (null != getEditHandler()) {
                    getEditHandler().sendMessage(msg);
                }
            }
        });
        return convertView;
    }

    /**
     * Clears both badges first, so a reused row never keeps the previous app's badge. Only types 3
     * and 1 get badges, and silent mode removes them for type 3 only. A local version of 0 shows
     * the need-install badge; a server version above the local one shows the new badge; an equal
     * or lower server version shows neither. Editing mode hides both. Example: local 5, server 7,
     * not editing gives the new badge.
     */
    private void showUpdateFlag(GroupApp groupApp, ViewHolder holder) {
        getAppNeedInstallFlagIcon(holder).setVisibility(View.GONE);
        getAppNewFlagIcon(holder).setVisibility(View.GONE);
        if ((groupApp.getType() == 3 || groupApp.getType() == 1)) {
            if (isSilent && groupApp.getType() != 1) {
                return;
            }
            int lastVesion = MXUIEngine.getInstance().getAppCenterManager().getCurrentVersion(mContext, groupApp);
            int serverVersion = groupApp.getVersion_code();
            if (lastVesion == 0) {
                // 没有安装过
                if (editing) {
                    getAppNeedInstallFlagIcon(holder).setVisibility(View.GONE);
                } else {
                    getAppNeedInstallFlagIcon(holder).setVisibility(View.VISIBLE);
                }

            } else if (serverVersion > lastVesion) {
                // 有更新
                if (editing) {
                    getAppNewFlagIcon(holder).setVisibility(View.GONE);
                } else {
                    getAppNewFlagIcon(holder).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private ImageView getAppNewFlagIcon(ViewHolder holder) {
        return holder.newFlag;
    }

    private ImageView getAppNeedInstallFlagIcon(ViewHolder holder) {
        return holder.needInstallFlag;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public long getHeaderId(int position) {
        // The category oid is the header id, so neighbouring items with the same oid fall under
        // one header.
        return ((GroupApp) getItem(position)).getCategoryOid();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = null;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = View.inflate(mContext, R.layout.mx_all_app_header_item_layout, null);
            holder.expandableGroup = convertView.findViewById(R.id.mx_all_app_expandable_group_layout);
            holder.headerName = (TextView) convertView.findViewById(R.id.mx_all_apps_header_name);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header group is hidden only when category display is off and
        // show-all-without-category is on; every other combination shows it, and the name is set
        // either way.
        if (!PreferenceHelper.getBoolean(mContext, "mx_appcenter_category_show", true)) {
            if (PreferenceHelper.getBoolean(mContext, "mx_appcenter_no_category_show_all", false)) {
                //不显示分类名称，展开
                holder.expandableGroup.setVisibility(View.GONE);
            } else {
                holder.expandableGroup.setVisibility(View.VISIBLE);
            }
        } else {
            holder.expandableGroup.setVisibility(View.VISIBLE);
        }
        GroupApp groupApp = (GroupApp) getItem(position);
        holder.headerName.setText(groupApp.getCategoryName());
        return convertView;
    }

    /**
     * Tagged on header views so that recycled headers skip findViewById.
     */
    protected class HeaderViewHolder {

        TextView headerName;

        View expandableGroup;

    }

    /**
     * Filled once per inflated row and reused through the view tag; getView sets every field's
     * visibility on each bind.
     */
    protected class ViewHolder {

        /**
         * Avatar image.
         */
        ImageView avatar;
        ImageView deleteBtn;

        /**
         * App name.
         */
        TextView nickname;

        /**
         * The textview displays unread messages count.
         */
        TextView unreadText;

        /**
         * 进度条
         */

        TextView upgradeProgress;

        /**
         * the image is used as a tag when the app is a need update version.
         */

        ImageView newFlag;

        /**
         * the image is used as a tag when the app is a need install.
         */
        ImageView needInstallFlag;

        /**
         * 信息container
         */

        RelativeLayout infoContainer;

        ImageView addBtn;// 添加到常用应用按钮

        ImageView addedBtn;// 已添加到常用应用的标志

    }
}
