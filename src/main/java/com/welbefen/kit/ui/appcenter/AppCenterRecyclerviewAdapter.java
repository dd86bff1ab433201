/*
 * Binds a list of AppInfo items to grid cells that show an avatar, a name, install or update
 * flags, a removal mark in delete mode and a download progress label. Each bind registers the
 * cell's progress text with AppCenterDownloadManager and records the holder in viewHolderMap under
 * its app id, which updateDownUIByAppId() later uses to route download events to the matching
 * cell. Apps queued with installApp() are passed to the install listener the next time their cell
 * is bound, then dequeued. Taps go to an OnItemClickListener, which the two-argument constructor
 * leaves unset until setOnItemClickListener() is called.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.appcenter.internal.AppCenterAutoDownHelper;
import com.welbefen.kit.ui.appcenter.internal.AppCenterDownloadManager;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppInstallListeners;
import unnamed.PreferenceHelper;

/**
 * cell 单元关联
 */
public class AppCenterRecyclerviewAdapter extends
        RecyclerView.Adapter<AppCenterRecyclerviewAdapter.ViewHolder> {

    /**
     * Read once at construction; when true, the download callbacks leave cells untouched and
     * showUpdateFlag shows flags only for type-1 apps.
     */
    private final boolean isSilent;
    /**
     * Held by reference, so addAll, addAllAfterClear, clear and removeItem change the caller's
     * list too.
     */
    private List<AppInfo> datas;
    private OnItemClickListener onItemClickListener;
    private LayoutInflater inflater;
    private Context context;
    private AppCenterDownloadManager mDownloadManager;
    private final ImageLoader mImageLoader;
    /**
     * User captured at construction; without a current identity, update flags are never drawn.
     */
    private final UserAccount mUserAccount;
    private final AppCenterManager appCenterManager;
    /**
     * Apps waiting for their next bind to fire onAppInstallListener. Matched with contains(), so
     * AppInfo equality decides duplicates, and guarded by its own lock in installApp and
     * removeInstallApp.
     */
    private final ArrayList<AppInfo> waitInstallItems = new ArrayList<>();
    private AppInstallListeners.AppInstallListener onAppInstallListener;
    /**
     * Maps app id to the last holder bound for it. Entries are overwritten on each bind, and a
     * holder bound to another app drops its old entry.
     */
    private HashMap<String, ViewHolder> viewHolderMap = new HashMap<>(); // 用于绑定下载进度
    /**
     * Changed only through enableDeleteStatus and disabeDeleteStatus, which rebind every cell to
     * show or hide removeStatusImage.
     */
    private boolean isDeleteStatus = false;

    public interface OnAppInstallListener{
        boolean onInstall(AppInfo appInfo, View view);
    }

    /**
     * Both constructors load the same singletons and silent flag; only this one sets the click
     * listener.
     */
    public AppCenterRecyclerviewAdapter(List<AppInfo> datas, Context context,
                                        OnItemClickListener onItemClickListener) { // constructor
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.mDownloadManager = mDownloadManager.getInstance();
        mImageLoader = ImageLoader.getInstance();
        mUserAccount = MXCacheManager.getInstance().getCurrentUser();
        appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        isSilent = PreferenceHelper.getBoolean(context,"mx_app_loading_is_silent",false);

    }

    /**
     * setOnItemClickListener() must be called before cells are tapped, since onClick and
     * onLongClick call the listener without a null check.
     */
    public AppCenterRecyclerviewAdapter(List<AppInfo> datas, Context context) {
        this.datas = datas;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mDownloadManager = mDownloadManager.getInstance();
        mImageLoader = ImageLoader.getInstance();
        mUserAccount = MXCacheManager.getInstance().getCurrentUser();
        appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        isSilent = PreferenceHelper.getBoolean(context,"mx_app_loading_is_silent",false);
    }

    // cell 单元内容的点击监听器,给外部实现
    public interface OnItemClickListener {
        void onItemClick(int position, View view);

        void onItemLongClick(int position, View view, RecyclerView.ViewHolder holder);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {

        TextView nicknameText;
        TextView upgradeProgressText;
        ImageView avatarImage;
        ImageView newFlagImage;
        ImageView needInstallFlagImage;
        RelativeLayout infoContainer;
        View rootView;
        ImageView removeStatusImage;
        MXThemeSwitch addSwitch;

        public ViewHolder(View v) {
            super(v);
            rootView = v;
            avatarImage = (ImageView) v.findViewById(R.id.app_avatar_iv);
            nicknameText = (TextView) v.findViewById(R.id.brand_service_nickname);
            newFlagImage = (ImageView) v.findViewById(R.id.app_new_flag);
            needInstallFlagImage = (ImageView) v.findViewById(R.id.app_need_install_flag);
            upgradeProgressText = (TextView) v.findViewById(R.id.app_upgrade_progress);
            infoContainer = (RelativeLayout) v.findViewById(R.id.app_info_container);
            removeStatusImage = (ImageView) v.findViewById(R.id.app_remove_status_img);
            addSwitch = (MXThemeSwitch) v.findViewById(R.id.app_add_switch);
            // itemView is the same view as rootView, so the whole cell takes taps and long
            // presses.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        // cell 单元内容的点击监听器
        @Override
        public void onClick(View v) {

            // getLayoutPosition() is the position as currently laid out, which can briefly differ
            // from the adapter position right after a data change.
            onItemClickListener.onItemClick(getLayoutPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            onItemClickListener.onItemLongClick(getLayoutPosition(), v, this);
            // Returning false does not consume the long press, so the view's default long-click
            // handling still runs.
            return false;
        }
    }

    public boolean isDeleteStatus() {
        return isDeleteStatus;
    }

    public void enableDeleteStatus() {
        // Does nothing when already in delete mode, so no rebind happens.
        if (!isDeleteStatus) {
            isDeleteStatus = true;
            notifyDataSetChanged();
        }
    }

    public void disabeDeleteStatus() {
        if (isDeleteStatus) {
            isDeleteStatus = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {


        // The second parameter is the view type; one layout serves every item.
        ViewHolder holder = new ViewHolder(inflater.inflate(
                R.layout.mx_cmcontact_public_list_item, viewGroup, false));
        return holder;
    }

    public List<AppInfo> getDatas() {
        return datas;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) { // 给cell赋值
        final AppInfo appInfo;
        // A null entry returns early, leaving the recycled holder showing what it last displayed.
        appInfo = datas.get(position);

        if (appInfo == null) {
            return;
        }

        if (holder != null) {
            // The holder is unmapped from the app it showed before and mapped to this one, so
            // progress for the old app no longer reaches a recycled cell. Example: holder H bound
            // to app A, then rebound to app B, leaves only B→H in the map.
            viewHolderMap.values().remove(holder);
            viewHolderMap.put(appInfo.getApp_id(), holder);
        }

        View v = holder.rootView;

        if (holder.removeStatusImage != null) {
            if (isDeleteStatus) {
                holder.removeStatusImage.setVisibility(View.VISIBLE);
            } else {
                holder.removeStatusImage.setVisibility(View.GONE);
            }
        }

        // Progress visibility follows the manager's current download state for this app, so a
        // recycled cell doesn't keep another app's progress.
        mDownloadManager.addProgressView(appInfo.getApp_id(), holder.upgradeProgressText);

        if (mDownloadManager.appIsDownloading(appInfo.getApp_id())) {
            holder.upgradeProgressText.setVisibility(View.VISIBLE);
        } else {
            holder.upgradeProgressText.setVisibility(View.GONE);
        }

        // Placeholders keep their cell space with the content hidden; the "more" placeholder
        // returns without changing the cell's views.
        if (appInfo.isPlaceHolder()) {

            if (!"more".equals(appInfo.getApp_id())) {
                holder.infoContainer.setVisibility(View.INVISIBLE);
                holder.rootView.setVisibility(View.VISIBLE);
                getAppNeedInstallFlagIcon(holder).setVisibility(View.GONE);
                getAppNewFlagIcon(holder).setVisibility(View.GONE);
            }

            return;
        } else {
            holder.infoContainer.setVisibility(View.VISIBLE);
        }

        // 绑定头像、昵称
        mImageLoader.displayRoundedImage(appInfo.getAvatar_url(), holder.avatarImage, 10);
        // A null avatar URL falls back to the default head image.
        if (appInfo.getAvatar_url() != null) {
            mImageLoader.displayRoundedImage(appInfo.getAvatar_url(), holder.avatarImage, 10);
        } else {
            holder.avatarImage.setImageResource(R.drawable.mx_brand_default_head);
        }

        // The add button replaces the avatar set above and never shows flags.
        if (appInfo.isAppCenterAddButton()) {
            holder.avatarImage.setImageResource(R.drawable.mx_btn_bg_grid_add_selector);
            getAppNeedInstallFlagIcon(holder).setVisibility(View.GONE);
            getAppNewFlagIcon(holder).setVisibility(View.GONE);
        }

        holder.nicknameText.setText(appInfo.getName());

        // 当前用户已有身份且不是添加按钮时显示更新标记
        if (mUserAccount != null && mUserAccount.getCurrentIdentity() != null
                && !appInfo.isAppCenterAddButton()) {
            showUpdateFlag(appInfo, holder);
        }

        // A queued app fires the install listener with the cell's root view on this bind and is
        // then dequeued, so it fires once.
        if (waitInstallItems.contains(appInfo)) {
            if (onAppInstallListener != null) {
                onAppInstallListener.onInstall(appInfo, v);
            }
            removeInstallApp(appInfo);
        }

    }

    private boolean isBoderShown() {
        return context.getResources().getDimension(R.dimen.mx_appcenter_grid_item_stroke) != 0;
    }

    private ImageView getAppNeedInstallFlagIcon(ViewHolder holder) {
        return holder.needInstallFlagImage;
    }

    private ImageView getAppNewFlagIcon(ViewHolder holder) {
        return holder.newFlagImage;
    }

    public void addAllAfterClear(List<AppInfo> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    public void addAll(List<AppInfo> list) {

        datas.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {

        datas.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int position) { // 删除item
        // Only the removed position is notified, so later cells shift rather than rebind; a
        // position outside datas throws IndexOutOfBoundsException.
        datas.remove(position);
        notifyItemRemoved(position);
    }

    public void updateDownUIByAppId(final String appId) {

        // Only apps with a bound cell get a listener. Each callback looks the holder up again by
        // app id, so once the cell is rebound to another app the event is dropped, and silent mode
        // suppresses every callback.
        if (!viewHolderMap.containsKey(appId)) {
            return;
        }

        AppCenterAutoDownHelper.getInstance().addDownListener(appId, new AppCenterManager.OnAPPUpgradeListener() {

            @Override
            public void onUpdateFail(String appId, MXError error) {
                if (!viewHolderMap.containsKey(appId)) {
                    return;
                }

                if (isSilent) {
                    return;
                }
                ViewHolder holder = viewHolderMap.get(appId);
                holder.upgradeProgressText.setVisibility(View.GONE);
                // After a failure the progress is hidden and every cell is rebound, so the flags
                // are worked out again.
                notifyDataSetChanged();
            }

            @Override
            public void onStartInstall(String appId) {
                if (!viewHolderMap.containsKey(appId)) {
                    return;
                }

                if (isSilent) {
                    return;
                }
                ViewHolder holder = viewHolderMap.get(appId);
                // Install start clears the text but keeps the label visible.
                holder.upgradeProgressText.setText("");
                holder.upgradeProgressText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart(String appId) {
                if (!viewHolderMap.containsKey(appId)) {
                    return;
                }

                if (isSilent) {
                    return;
                }
                ViewHolder holder = viewHolderMap.get(appId);
                holder.upgradeProgressText.setVisibility(View.VISIBLE);
                holder.upgradeProgressText.setText("0%");
                // Both flags are hidden when the download starts and return only when
                // showUpdateFlag runs again on a later bind.
                holder.needInstallFlagImage.setVisibility(View.GONE);
                holder.newFlagImage.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(int progress, String appId) {
                if (!viewHolderMap.containsKey(appId)) {
                    return;
                }

                if (isSilent) {
                    return;
                }
                ViewHolder holder = viewHolderMap.get(appId);
                holder.upgradeProgressText.setText(progress + "%");
                holder.upgradeProgressText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onInstallComplete(String appId) {
                if (!viewHolderMap.containsKey(appId)) {
                    return;
                }

                if (isSilent) {
                    return;
                }
                ViewHolder holder = viewHolderMap.get(appId);
                holder.upgradeProgressText.setVisibility(View.GONE);

            }

            @Override
            public void onGetUpdateInfoSuccess(AppUpgradeInfo upgradeInfo) {

            }

            @Override
            public void onDownloadComplete(String appId) {
                if (!viewHolderMap.containsKey(appId)) {
                    return;
                }

                if (isSilent) {
                    return;
                }
                ViewHolder holder = viewHolderMap.get(appId);
                // The completion text stays until onInstallComplete hides the label.
                holder.upgradeProgressText.setText(context.getString(R.string.mx_tip_complete));
                holder.upgradeProgressText.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showUpdateFlag(AppInfo appInfo, ViewHolder holder) {

        ImageView needInstallFlagImage = getAppNeedInstallFlagIcon(holder);
        ImageView newFlagImage = getAppNewFlagIcon(holder);

        // Both flags are reset first because holders are recycled.
        needInstallFlagImage.setVisibility(View.GONE);
        newFlagImage.setVisibility(View.GONE);

        // 静默更新时仅类型 1 显示更新提示
        if (isSilent && appInfo.getType() != 1) {
            return;
        }

        // Only types 1 and 3 get flags. A current version of 0 shows the need-install flag, and a
        // higher version code shows the new flag. Example: installed 5 and newest 7 gives the new
        // flag; installed 7 and newest 7 gives none.
        if (appInfo.getType() != 3 && appInfo.getType() != 1) {
            return;
        }

        int currentVersion = appCenterManager.getCurrentVersion(context, appInfo);
        int newestVersion = appInfo.getVersion_code();
        if (currentVersion == 0) {
            needInstallFlagImage.setVisibility(View.VISIBLE);
        } else if (newestVersion > currentVersion) {
            newFlagImage.setVisibility(View.VISIBLE);
        }

    }

    public void installApp(AppInfo appInfo) {
        // Type-0 apps are never queued and an app already queued isn't added twice; the listener
        // fires on the app's next bind, not here.
        synchronized (waitInstallItems) {
            if (appInfo.getType() == 0) {
                return;
            }
            if (waitInstallItems.contains(appInfo)) {
                return;
            }
            waitInstallItems.add(appInfo);
        }
    }

    public void removeInstallApp(AppInfo appInfo) {
        // Removing an app that isn't queued does nothing.
        synchronized (waitInstallItems) {
            if (waitInstallItems.contains(appInfo)) {
                waitInstallItems.remove(appInfo);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnAppInstallListener(AppInstallListeners.AppInstallListener onAppInstallListener){
        // Receives the apps queued by installApp() as their cells bind; with a null listener,
        // queued apps are still dequeued on bind.
        this.onAppInstallListener = onAppInstallListener;
    }
}
