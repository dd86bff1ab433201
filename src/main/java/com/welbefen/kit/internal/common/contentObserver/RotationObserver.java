/*
 * Re-applies one activity's screen orientation whenever the system auto-rotate setting changes.
 * The resolver is taken only if a current user with an identity exists when the observer is built;
 * otherwise startObserver and stopObserver do nothing. Callers pair startObserver with
 * stopObserver to register and unregister the observer on that resolver.
 */
package com.welbefen.kit.internal.common.contentObserver;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WindowUtils;

public class RotationObserver extends ContentObserver {

    private ContentResolver mResolver;
    private Activity mContext;

    public RotationObserver(Activity activity, Handler handler) {
        super(handler);
        mContext = activity;
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            mResolver = mContext.getContentResolver();
        }

    }

    //自动旋转设置改变时调用
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        //根据设置更新屏幕方向
        WindowUtils.setScreenOrientation(mContext);
    }

    public void startObserver() {
        if (mResolver == null) {
            return;
        }

        // Watches only this exact setting URI, not its descendants; onChange is delivered on the
        // handler passed to the constructor.
        mResolver.registerContentObserver(
                //监听屏幕旋转设置改变
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
    }

    public void stopObserver() {
        if (mResolver == null) {
            return;
        }

        mResolver.unregisterContentObserver(this);
    }
}
