/*
 * Renders app-center search hits as clickable rows. For each AppSearchItem it inflates a row,
 * fills icon, title and position text, and sets a common-use button. That button's label reflects
 * the app's "Y" flag, and CommonUseClickListener handles taps on it. Each row's progress label is
 * registered with the shared download manager under the app id. A tap on the row runs a chain of
 * guards before handing the app to the launch helper, which also gets the inherited loading view.
 * The subscribe limit is read once per view and later passed along when an app is added to common
 * use.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterDownloadManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.ui.widget.MXButton;

import unnamed.AppSearchItem;
import unnamed.CardInfo;
import unnamed.ImageUtil;

public class AppSearchResultView extends SearchResultView {

    /**
     * Read from the app center manager at construction, so a later change to the limit is not seen
     * by this view.
     */
    private int subscribeAppMaxNum = MXUIEngine.getInstance().getAppCenterManager().getSubscribeAppMaxNum();
    
    public AppSearchResultView(Context context) {
        super(context);
    }

    public AppSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static accessor so CommonUseClickListener, in the same package, can pass this view's limit
     * to addCommonUseApp.
     */
    static int getSubscribeAppMaxNum(AppSearchResultView view) {
        return view.subscribeAppMaxNum;
    }
    
    @Override
    protected void addItemView(final CardInfo item) {
        // Items of any other CardInfo type are skipped and add no row.
        if(item instanceof AppSearchItem){
            View appItem = LayoutInflater.from(context)
                    .inflate(R.layout.mx_app_search_item_layout, null);
            final ImageView icon = (ImageView) appItem.findViewById(R.id.mx_app_icon);
            TextView appName = (TextView) appItem.findViewById(R.id.mx_app_name);
            TextView appPostion = (TextView) appItem.findViewById(R.id.mx_app_position);
            final MXButton commonUseButton = (MXButton) appItem.findViewById(R.id.mx_handle_app_btn);
            final TextView progressTxt = appItem.findViewById(R.id.app_upgrade_progress);
            // Only a non-null, non-empty avatar URL is resolved to an absolute URI and loaded;
            // otherwise the default avatar drawable is shown.
            if (!"".equals(item.getAvatarUrl()) && item.getAvatarUrl() != null) {
                ImageLoader.getInstance().displayImage(Uri.parse(ImageUtil.toAbsoluteUrl(item.getAvatarUrl())),icon, MXKit.getInstance().getAppIconImageOptions(), false);
            } else {
                icon.setImageResource( R.drawable.mx_default_icon_avatar);
            }

            if (!TextUtils.isEmpty(item.getTitle())) {
                // The title is parsed as HTML, so markup in it is rendered as styled text rather
                // than shown literally.
                appName.setText(Html.fromHtml(item.getTitle()));
            }
            appPostion.setText(item.getStructureDesc());
            final AppSearchItem searchItem = ((AppSearchItem)item);
            if(searchItem.getAppInfo().isIs_default_install()){
                commonUseButton.setVisibility(GONE);
            }else{
                commonUseButton.setVisibility(GONE);
            }
            // The initial label uses the same rule as the add and delete callbacks: "Y" means
            // already common-use, so the button offers deletion.
            if (TextUtils.equals("Y",searchItem.getAppInfo().getCommonUse())) {
                commonUseButton.setSelected(true);
                commonUseButton.setText(R.string.mx_app_search_item_handle_app_delete);
            }else {
                commonUseButton.setSelected(false);
                commonUseButton.setText(R.string.mx_app_search_item_handle_app_add );
            }

            // The download manager keeps this TextView keyed by app id. The row shows it only
            // while that app is downloading at bind time.
            AppCenterDownloadManager.getInstance().addProgressView(searchItem.getAppInfo().getApp_id(),progressTxt);
            if(AppCenterDownloadManager.getInstance().appIsDownloading(searchItem.getAppInfo().getApp_id())){
                progressTxt.setVisibility(VISIBLE);
            }else {
                progressTxt.setVisibility(GONE);
            }

            // The listener keeps the item and button so the add or delete callback can relabel
            // this exact button later.
            commonUseButton.setOnClickListener(new CommonUseClickListener(this, item, commonUseButton));
            appItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppInfo appInfo = ((AppSearchItem)item).getAppInfo();
                   // Guards run in order, and any one ends the tap: the app is mid-install, the
                   // external listener returns false, the app is already loading, or its progress
                   // text contains "%".
                   if(AppcenterLaunchHelper.getInstance().getInstallingApps().contains(appInfo.getApp_id())){
                       return;
                   }
                    // An installed OnAppClickListener can veto the default launch by returning
                    // false. If none is installed, the built-in launch path is always tried.
                    AppCenterManager.OnAppClickListener extendedAppListener = MXUIEngine.getInstance().getAppCenterManager().getAppListener();
                    if (extendedAppListener != null){
                        if (!extendedAppListener.onClick(context, appInfo.getApp_id())) {
                            return;
                        }
                    }
                    if(AppcenterLaunchHelper.getInstance().loadingAppContain(appInfo.getApp_id())){
                        return;
                    }
                    String downloadText = appInfo.getProgressText();
                    if(!TextUtils.isEmpty(downloadText) && downloadText.contains("%")){
                        return;
                    }
                    // The inherited loading view may be null. It is shown only if present, but it
                    // is passed to the launch helper either way.
                    if(loadingView != null){
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    AppcenterLaunchHelper.getInstance().setLoadingView(loadingView);
                    appInfo.setScenario_id(1304);
                    AppcenterLaunchHelper.getInstance().launch(context, appInfo, true);
                }
            });
            containerLayout.addView(appItem);
        }
    }


}
