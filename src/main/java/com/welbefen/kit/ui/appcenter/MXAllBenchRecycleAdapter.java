/*
 * Fills a workbench grid from one flat list that mixes category title rows, app cells, placeholder
 * cells and a tall blank spacer, with an optional footer row after the data. getItemViewType maps
 * each position to a code (0 title, 1 app cell, 2 spacer, 9 footer), onCreateViewHolder builds the
 * matching holder, and onBindViewHolder recomputes the code to fill it. The host sets shared state
 * through the setters. editing switches cells between launching and showing add/delete buttons,
 * commonUseApps decides which of those buttons appears, allAppInfo is used to check categories for
 * default installs, and mHandler receives the add (201) and delete (202) messages. Outside edit
 * mode, a tap passes several guards, a 1000 ms debounce and an optional app-click listener before
 * AppcenterLaunchHelper launches the app.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AllAppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterDownloadManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

import unnamed.PreferenceHelper;

public class MXAllBenchRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order. It must be non-null, because getItemCount reads its size without a
     * check.
     */
    private List<AppInfo> list;
    private Context context;
    private boolean isSilent;
    /**
     * When true, cells show add/delete buttons and a tap toggles the app's common-use membership
     * instead of launching it.
     */
    private boolean editing = false;
    private Handler mHandler;
    private AllAppInfo allAppInfo;
    /**
     * Apps already marked as common use. In edit mode, an app found here by id gets the delete
     * button and any other app gets the add button.
     */
    private List<AppInfo> commonUseApps;
    /**
     * Time of the last accepted launch tap. It is shared by all cells, so two launches from any
     * cells less than 1000 ms apart are refused.
     */
    private long lastTimeClick = 0;
    /**
     * When true, one footer row is appended after the last list entry.
     */
    private boolean haveFoot;

    public MXAllBenchRecycleAdapter(Context context, List<AppInfo> appInfos, boolean haveFoot) {
        this.context = context;
        this.list = appInfos;
        this.haveFoot = haveFoot;
        isSilent = PreferenceHelper.getBoolean(context, "mx_app_loading_is_silent", false);
    }

    /**
     * Hands the app to AppcenterLaunchHelper unless that helper already reports the app as
     * loading, or the app's progress text contains a percent sign. Either guard stops a second
     * launch of the same app. kitPattern and hiddenWorkbench are passed through unchanged.
     */
    private void appInstallOrUpdate(AppInfo appInfo, View view, boolean kitPattern, boolean hiddenWorkbench) {
        if (view == null) {
            return;
        }

        boolean isLoading = AppcenterLaunchHelper.getInstance().loadingAppContain(appInfo.getApp_id());
        if (isLoading) {
            return;
        }

        String progress = appInfo.getProgressText();
        if (!TextUtils.isEmpty(progress) && progress.contains("%")) {

            return;
        }

        AppcenterLaunchHelper.getInstance().launch(context, appInfo, kitPattern, hiddenWorkbench);

    }

    @Override
    public int getItemCount() {
        // With a footer, the count is the list size plus one. For example, 12 entries give 13
        // rows, and the last row is the footer.
        return haveFoot ? (list.size()+1) : list.size();
    }

    @Override
    public int getItemViewType(int position) {

        // (position + 1) == list.size() + 1 reduces to position == list.size(), which is the row
        // just past the data. With 12 entries, position 12 is the footer. This check must come
        // first, because list.get would throw for that position.
        if (haveFoot && (position + 1) == list.size() + 1) {
            return 9;
        }

        AppInfo info = list.get(position);

        // Both kinds of placeholder use the app-cell layout (type 1) and are told apart during
        // bind. Big placeholders become the spacer, top-level categories (type 0, depth 0) become
        // titles, and everything else, including depth-1 categories, is an app cell.
        if (info.isPlaceHolder()) {

            return 1;
        }

        // 當分類下沒有分類供子選擇，會使用到一個佔位符
        if (info.isNoDataPlaceHolder()) {


            return 1;
        }

        if (info.isBigPlaceHolder()) {

            return 2;
        }

        if (info.getType() == 0 && info.getDepth() == 0) {

            return 0;
        }

        return 1;
    }

    private boolean isBoderShown(){
        Resources res = context.getResources();
        float stroke = res.getDimension(R.dimen.mx_appcenter_grid_item_stroke);
        if (stroke == 0){
            return false;
        }
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // Each branch casts to the holder class that onCreateViewHolder built for the same type
        // code.
        if (getItemViewType(position) == 9) {

            FootViewHolder myholder = (FootViewHolder) holder;
            // The footer row exists whenever haveFoot is set, but its inner view is hidden when
            // this preference is false. The preference defaults to shown.
            boolean haveFoot = PreferenceHelper.getBoolean(context,"mx_appcenter_foot_view_shown",true);
            myholder.footView.setVisibility(haveFoot?View.VISIBLE:View.GONE);
            return;
        }

        if (getItemViewType(position) == 0) {

            ((TitleViewHolder) holder).tv.setText(list.get(position).getName());

            return;
        }

        if (getItemViewType(position) == 2) {

            BigPlaceViewHolder myholder = (BigPlaceViewHolder) holder;
            myholder.placeView.setBackgroundColor(Color.WHITE);
            // The spacer's minimum height is read from the static
            // MXAllWorkBenchActivity.bigPlaceViewHeight each time the row binds.
            myholder.placeView.setMinimumHeight(MXAllWorkBenchActivity.bigPlaceViewHeight);
            return;
        }

        if (getItemViewType(position) == 1) {

            final AppViewHolder viewHolder = (AppViewHolder) holder;
            AppInfo appInfo = list.get(position);

            // Binding stops here when there is no current user, so the cell's views keep whatever
            // they showed before.
            if (MXCacheManager.getInstance().getCurrentUser() == null) {
                return;
            }

            ImageLoader imageLoader = ImageLoader.getInstance();

            // Registers this cell's progress view with the download manager under the app id. The
            // view stays visible only while that app is downloading, and this runs even for
            // placeholders.
            AppCenterDownloadManager.getInstance().addProgressView(appInfo.getApp_id(), viewHolder.progress);

            if (AppCenterDownloadManager.getInstance().appIsDownloading(appInfo.getApp_id())) {
                viewHolder.progress.setVisibility(View.VISIBLE);
            } else {
                viewHolder.progress.setVisibility(View.GONE);
            }

            // Plain placeholders keep their grid slot (INVISIBLE, not GONE). They also drop any
            // click listener left over from a recycled binding.
            if (appInfo.isPlaceHolder()) {

                viewHolder.container.setVisibility(View.INVISIBLE);
                viewHolder.itemView.setOnClickListener(null);
                return;
            }

            // A no-data placeholder shows a fixed icon and the entry's name, and it is not
            // clickable.
            if (appInfo.isNoDataPlaceHolder()) {

                viewHolder.container.setVisibility(View.VISIBLE);
                viewHolder.avatar.setImageResource(R.drawable.mx_all_bench_cate_no_child_icon);
                viewHolder.nickname.setText(appInfo.getName());
                viewHolder.itemView.setOnClickListener(null);
                return;
            }


            viewHolder.container.setVisibility(View.VISIBLE);

            imageLoader.displayImage(appInfo.getAvatar_url(), viewHolder.avatar);
            // Apps without an avatar URL get the default brand image. Otherwise the loader applies
            // the kit's app-icon display options.
            if (appInfo.getAvatar_url() != null) {
                imageLoader.displayImage(appInfo.getAvatar_url(), viewHolder.avatar, MXKit.getInstance().getAppIconImageOptions());
            } else {

                viewHolder.avatar.setImageResource(R.drawable.mx_brand_default_head);
            }


            viewHolder.nickname.setText(appInfo.getName());

            /**
             * 控制是否 显示 删除或者添加按钮
             */
            if (editing) {

                // A null or empty commonUseApps means nothing is common yet, so every app shows
                // the add button.
                if (commonUseApps != null && !commonUseApps.isEmpty()) {

                    AppInfo appInfo1 = HandleAppCenterData.getInstance().getAppInfoByAppId(appInfo.getApp_id(), commonUseApps);

                    if (appInfo1 == null) {

                        viewHolder.addButton.setVisibility(View.VISIBLE);
                        viewHolder.deleteButton.setVisibility(View.GONE);

                    } else {

                        viewHolder.addButton.setVisibility(View.GONE);
                        viewHolder.deleteButton.setVisibility(View.VISIBLE);

                    }
                } else {
                    viewHolder.addButton.setVisibility(View.VISIBLE);
                    viewHolder.deleteButton.setVisibility(View.GONE);
                }

            } else {
                viewHolder.addButton.setVisibility(View.GONE);
                viewHolder.deleteButton.setVisibility(View.GONE);
            }

            // These checks run after the edit-mode choice, so they override it. A category (type
            // 0) hides both buttons when allAppInfo is set and
            // HandleAppCenterData.containDefautalInstallApp reports true for its sub-app ids
            // against the full app and category lists. Any other entry hides both buttons when its
            // own default-install flag is set.
            if (appInfo.getType() == 0) {
                List<String> subApps = appInfo.getApps();
                if (allAppInfo != null) {

                    if (HandleAppCenterData.getInstance().containDefautalInstallApp(subApps, allAppInfo.getAllAppList(), allAppInfo.getAllCategoryList())) {

                        viewHolder.deleteButton.setVisibility(View.GONE);
                        viewHolder.addButton.setVisibility(View.GONE);
                    }
                }


            } else {

                boolean is_default_install = appInfo.isIs_default_install();

                if (is_default_install) {

                    viewHolder.deleteButton.setVisibility(View.GONE);
                    viewHolder.addButton.setVisibility(View.GONE);
                }
            }

            // The add button sends what = 201 and the delete button sends what = 202. Both put the
            // entry at the bound position in obj, and nothing is sent while mHandler is unset.
            viewHolder.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mHandler != null) {
                        Message message = Message.obtain();
                        AppInfo appInfo1 = list.get(position);
                        message.what = 201;
                        message.obj = appInfo1;
                        mHandler.sendMessage(message);
                    }
                }
            });

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (mHandler != null) {

                        Message message = Message.obtain();
                        AppInfo appInfo1 = list.get(position);
                        message.what = 202;
                        message.obj = appInfo1;
                        mHandler.sendMessage(message);
                    }
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AppInfo appInfo = list.get(position);

                    // In edit mode the whole cell acts as a toggle. Default-installed apps ignore
                    // the tap. Otherwise the cell makes the same 202/201 choice as the buttons,
                    // based on whether the app id is found in commonUseApps.
                    if (editing) {

                        if (appInfo.isIs_default_install()) {
                            return;
                        }

                        if (mHandler != null) {

                            Message message = Message.obtain();
                            AppInfo appInfo1 = list.get(position);

                            AppInfo tempAppInfo = HandleAppCenterData.getInstance().getAppInfoByAppId(appInfo.getApp_id(), commonUseApps);
                            if (tempAppInfo != null) {
                                message.what = 202;
                            } else {
                                message.what = 201;
                            }

                            message.obj = appInfo1;
                            mHandler.sendMessage(message);
                        }

                        return;
                    }

                    // Outside edit mode, placeholders and depth-1 categories do nothing when
                    // tapped.
                    if (appInfo.isPlaceHolder()) {

                        return;
                    }

                    if (appInfo.getType() == 0 && appInfo.getDepth() == 1) {

                        return;
                    }

                    // An app that AppcenterLaunchHelper lists as installing is not launched again.
                    if (AppcenterLaunchHelper.getInstance().getInstallingApps().contains(appInfo.getApp_id())){

                        return;
                    }

                    // For example, a tap accepted at T blocks a tap at T+600 ms, and a tap at
                    // T+1200 ms is accepted again. lastTimeClick changes only when a tap is
                    // accepted.
                    long nowMillis = System.currentTimeMillis();
                    long intevel = nowMillis - lastTimeClick;

                    if(intevel < 1000){
                        return;
                    }

                    lastTimeClick = nowMillis;

                    // A registered app-click listener can stop the launch by returning false.
                    // Without a listener, the app launches directly. On both paths, a launch
                    // exception is logged and shown as a short toast instead of propagating to the
                    // click.
                    AppCenterManager.OnAppClickListener listener = MXUIEngine.getInstance().getAppCenterManager().getAppListener();
                    if (listener != null) {

                        boolean isOk = listener.onClick(context,appInfo.getApp_id());

                        if (isOk) {
                            try {
                                appInstallOrUpdate(appInfo, view, true, true);
                            } catch (Exception e) {
                                MXLog.e("mx_app_warning", e);
                                WBSysUtils.toast(context, context.getResources().getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        try {
                            appInstallOrUpdate(appInfo, view, true, true);
                        } catch (Exception e) {
                            MXLog.e("mx_app_warning", e);
                            WBSysUtils.toast(context, context.getResources().getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
                        }
                    }

                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // getItemViewType only returns 0, 1, 2 or 9, so one branch always matches. Type 2 is a
        // bare View with no layout, and its height is set during bind.
        if (viewType == 0) {

            View itemView = View.inflate(context, R.layout.mx_all_bench_title_item_layout, null);
            holder = new TitleViewHolder(itemView);

        } else if (viewType == 1) {

            View itemView = View.inflate(context, R.layout.mx_cmcontact_public_grid_item, null);
            holder = new AppViewHolder(itemView);

        } else if (viewType == 2) {

            View view = new View(context);
            holder = new BigPlaceViewHolder(view);
        } else if (viewType == 9) {
            View itemView = View.inflate(context, R.layout.mx_work_bench_footview, null);
            holder = new FootViewHolder(itemView);
        }

        return holder;
    }

    private class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView nickname;
        RelativeLayout container;
        TextView progress;
        ImageView addButton;
        ImageView deleteButton;

        public AppViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.app_avatar_iv);
            nickname = (TextView) itemView.findViewById(R.id.brand_service_nickname);
            container = (RelativeLayout) itemView.findViewById(R.id.app_info_container);
            progress = (TextView) itemView.findViewById(R.id.app_upgrade_progress);
            addButton = (ImageView) itemView.findViewById(R.id.add_btn);
            deleteButton = (ImageView) itemView.findViewById(R.id.del_btn);
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {


        private TextView tv;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.mx_all_bench_title);
        }
    }

    private class BigPlaceViewHolder extends RecyclerView.ViewHolder {

        View placeView;

        public BigPlaceViewHolder(View itemView) {
            super(itemView);
            this.placeView = itemView;
        }
    }

    public void setAllAppInfo(AllAppInfo allAppInfo) {
        this.allAppInfo = allAppInfo;
    }

    /**
     * Only the flag changes here. Rows already on screen keep their buttons until they are
     * rebound.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setmHandler(Handler mHandler) {

        this.mHandler = mHandler;

    }

    /**
     * The list reference is read during both bind and tap handling to decide between add (201) and
     * delete (202).
     */
    public void setCommonUseApps(List<AppInfo> commonUseApps) {
        this.commonUseApps = commonUseApps;
    }

    private class FootViewHolder extends RecyclerView.ViewHolder {

        View footView;

        public FootViewHolder(View itemView) {
            super(itemView);
            // footView is the inner ivFoot view that bind shows or hides, not the whole footer
            // row.
            footView = itemView.findViewById(R.id.ivFoot);
        }
    }

}
