package com.welbefen.kit.ui.appcenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.BadgeUtils;
import com.welbefen.kit.internal.common.view.roundedimageview.RoundedImageView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterDownloadManager;

import java.util.List;

import unnamed.ImageUtil;

/**
 * Binds AppInfo items to tab grid cells. Every bind resets the flags, badge and progress view, so
 * recycled cells carry nothing over.
 */
public class MXTabAppGridAdapter extends BaseQuickAdapter<AppInfo, MXTabAppGridAdapter.TabAppViewHolder> {

    public MXTabAppGridAdapter(@Nullable List<AppInfo> data) {
        super(R.layout.mx_tab_app_item_layout, data);
    }

    @Override
    protected void convert(TabAppViewHolder helper, AppInfo item) {
        helper.nicknameText.setText(item.getName());
        String url = ImageUtil.toAbsoluteUrl(item.getAvatar_url());
        int roundPixels = MXKit.getInstance().getAppIconRoundPixels();
        helper.avatarView.setCornerRadius(roundPixels);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, helper.avatarView);
        }
        showUpdateFlag(item, helper);
        setUnReadCount(item, helper);
        // Registers this cell's progress view under the app id on every bind. Visibility follows
        // the current download state.
        AppCenterDownloadManager.getInstance().addProgressView(item.getApp_id(), helper.upgradeProgressView);

        if (AppCenterDownloadManager.getInstance().appIsDownloading(item.getApp_id())) {
            helper.upgradeProgressView.setVisibility(View.VISIBLE);
        } else {
            helper.upgradeProgressView.setVisibility(View.GONE);
        }
    }

    private void setUnReadCount(AppInfo appInfo, TabAppViewHolder helper) {
        // The add button never shows a badge.
        if (appInfo.isAppCenterAddButton()) {
            helper.unreadCountView.setVisibility(View.GONE);
            return;
        }

        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            helper.unreadCountView.setVisibility(View.GONE);
            return;
        }
        int identityId = userAccount.getCurrentIdentity().getId();
        // A category's badge is the sum of its apps' unread counts, for example 2 + 0 + 5 = 7.
        if (appInfo.getType() == 0) {
            int unreadAppsCount = 0;
            List<AppInfo> appsInfo = HandleAppCenterData.getInstance().getAppInfoByCategoryId(getContext(), appInfo.getApps());
            for (AppInfo app : appsInfo) {
                unreadAppsCount += MXPreferenceEngine.getInstance(getContext()).getAppUnreadCount(app.getApp_id(), identityId);
            }
            BadgeUtils.setCornerBadge(helper.unreadCountView, unreadAppsCount, MXKit.getInstance().getAppIconRoundPixels(), 13);
        } else {
            int unreadCount = MXPreferenceEngine.getInstance(getContext()).getAppUnreadCount(appInfo.getApp_id(), identityId);
            BadgeUtils.setCornerBadge(helper.unreadCountView, unreadCount, MXKit.getInstance().getAppIconRoundPixels(), 13);
        }
    }

    private void showUpdateFlag(AppInfo appInfo, TabAppViewHolder helper) {
        ImageView needInstallFlagIcon = helper.needInstallFlagIcon;
        ImageView newFlagIcon = helper.newFlagIcon;
        // Both flags are hidden first, and only type 1 apps can show either one.
        needInstallFlagIcon.setVisibility(View.GONE);
        newFlagIcon.setVisibility(View.GONE);

        if (appInfo.getType() != 1) {
            return;
        }
        int currentVersion = MXUIEngine.getInstance().getAppCenterManager().getCurrentVersion(getContext(), appInfo);
        int catch_version_code = appInfo.getVersion_code();

        // A current version of 0 shows the need-install flag instead of the new flag.
        if (currentVersion == 0) {
            needInstallFlagIcon.setVisibility(View.VISIBLE);
            return;
        }

        // The new flag shows only when the catalog version is higher, for example 12 against an
        // installed 10.
        if (catch_version_code > currentVersion) {
            newFlagIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the cell's views once per holder.
     */
    static class TabAppViewHolder extends BaseViewHolder {
        RoundedImageView avatarView;
        TextView nicknameText;
        TextView unreadCountView;
        TextView upgradeProgressView;
        ImageView newFlagIcon, needInstallFlagIcon;

        public TabAppViewHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.app_avatar_iv);
            nicknameText = itemView.findViewById(R.id.brand_service_nickname);
            unreadCountView = itemView.findViewById(R.id.app_unread_tv);
            upgradeProgressView = itemView.findViewById(R.id.app_upgrade_progress);
            newFlagIcon = itemView.findViewById(R.id.app_new_flag);
            needInstallFlagIcon = itemView.findViewById(R.id.app_need_install_flag);
        }
    }
}
