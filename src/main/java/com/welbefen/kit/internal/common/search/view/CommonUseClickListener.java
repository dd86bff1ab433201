/*
 * Handles taps on an app search row's common-use button. If the app's common-use flag is "Y", it
 * shows a delete confirmation dialog with a DeleteCallback. Otherwise it requires a signed-in user
 * with an identity, then asks to add the app, passing the owning view's subscribe limit and an
 * AddCallback. Both callbacks keep this listener and read its item and button to relabel the row.
 */
package com.welbefen.kit.internal.common.search.view;

import android.text.TextUtils;
import android.view.View;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.widget.MXButton;

import unnamed.AppSearchItem;
import unnamed.CardInfo;

class CommonUseClickListener implements View.OnClickListener {
    /**
     * Provides the Context for dialogs and the subscribe limit for adds.
     */
    final AppSearchResultView owner;
    final CardInfo item;
    final MXButton button;

    CommonUseClickListener(AppSearchResultView owner, CardInfo item, MXButton button) {
        this.owner = owner;
        this.item = item;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // The item is cast to AppSearchItem, relying on AppSearchResultView creating this listener
        // only for such items.
        AppInfo appInfo = ((AppSearchItem) this.item).getAppInfo();
        AppCenterService service = new AppCenterService();
        if (TextUtils.equals("Y", appInfo.getCommonUse())) {
            HandleAppCenterData.getInstance().showDeleteDialog(
                    this.owner.getContext(), appInfo, new DeleteCallback(this));
        } else {
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            // With no current user or identity the tap does nothing, and no add request is made.
            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                return;
            }
            HandleAppCenterData.getInstance().addCommonUseApp(this.owner.getContext(),
                    appInfo, AppSearchResultView.getSubscribeAppMaxNum(this.owner), new AddCallback(this));
        }

    }
}
