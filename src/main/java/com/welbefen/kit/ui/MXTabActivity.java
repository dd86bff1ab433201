/*
 * Tab-host activity that adds skin switching, screenshot blocking, a floating window and
 * forwarding of lifecycle events to the listener registered with MXKit. onCreate installs a
 * SkinInflaterFactory whose tracked views are re-skinned in onThemeUpdate; onResume attaches to
 * SkinManager and onDestroy detaches and cleans the factory. The floating window is shown on each
 * resume and hidden on each pause, and a request code of 1 with RESULT_OK hands the returned scan
 * result to QrScanResultHandler.
 */
package com.welbefen.kit.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.seldato.skin.manager.entity.DynamicAttr;
import cn.seldato.skin.manager.listener.IDynamicNewView;
import cn.seldato.skin.manager.listener.ISkinUpdate;
import cn.seldato.skin.manager.loader.SkinInflaterFactory;
import cn.seldato.skin.manager.loader.SkinManager;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.util.SaturationUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;

import java.util.List;

import unnamed.QrScanResultHandler;

public class MXTabActivity extends TabActivity implements ISkinUpdate, IDynamicNewView {


    /**
     * Created in onCreate; the dynamic-add methods and onThemeUpdate use it, so calling them
     * before onCreate would hit a null field.
     */
    private SkinInflaterFactory mSkinInflaterFactory;

    private boolean isResponseOnSkinChanging = true;

    /**
     * Call this method to enable or disable activity to response skin
     * changing.
     * <p>
     * The default value is true.
     *
     * @param enable enable or disable
     */
    protected final void enableResponseOnSkinChanging(boolean enable) {
        isResponseOnSkinChanging = enable;
    }

    /**
     * Registers a view created in code so it follows later skin changes the same way inflated
     * views do.
     */
    protected void dynamicAddSkinEnableView(View view, String attrName, int attrValueResId) {
        mSkinInflaterFactory.dynamicAddSkinEnableView(this, view, attrName, attrValueResId);
    }

    protected void dynamicAddSkinEnableView(View view, List<DynamicAttr> pDAttrs) {
        mSkinInflaterFactory.dynamicAddSkinEnableView(this, view, pDAttrs);
    }

    @Override
    public void dynamicAddView(View view, List<DynamicAttr> pDAttrs) {
        mSkinInflaterFactory.dynamicAddSkinEnableView(this, view, pDAttrs);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener gets every result first, whatever the request or result code.
        MXKit.MXTabActivityStatusListener activityStatusListener = MXKit.getInstance().getTabActivityStatusListener();

        if (activityStatusListener != null) {
            activityStatusListener.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK) {
            if (null != data) {
                // Only request code 1 is treated as a scan; the result is read as a Parcelable
                // extra named "SCAN_RESULT".
                if (requestCode
                        == 1) {
                    QrScanResultHandler.getInstance()
                            .handleScanResult(this, data.getParcelableExtra(
                                    "SCAN_RESULT"), false);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup rootView = findViewById(android.R.id.content);
        // Works on the content root, which exists before any layout is set.
        SaturationUtils.getInstance().saturationView(rootView);
        MXKit.MXTabActivityStatusListener activityStatusListener = MXKit.getInstance().getTabActivityStatusListener();

        mSkinInflaterFactory = new SkinInflaterFactory();
        // Only layouts inflated after this line pass through the factory and are tracked for
        // skinning.
        getLayoutInflater().setFactory(mSkinInflaterFactory);

        if (activityStatusListener != null) {
            activityStatusListener.onCreate(MXTabActivity.this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MXKit.MXTabActivityStatusListener activityStatusListener = MXKit.getInstance().getTabActivityStatusListener();

        if (activityStatusListener != null) {
            activityStatusListener.onDestroy(MXTabActivity.this);
        }
        // Pairs with attach in onResume; clean then releases the views the factory tracked.
        SkinManager.getInstance().detach(this);
        mSkinInflaterFactory.clean();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MiniProgramsBallHelper.getInstance()
                .hideFloatWindow();
    }

    @Override
    protected void onResume() {
        // The main-page listener is told before super.onResume runs, on every resume, not only the
        // first.
        if (MXKit.getInstance().getMxMainPageStatusListener() != null) {
            MXKit.getInstance()
                    .getMxMainPageStatusListener()
                    .onDisplayed(this);
        }
        super.onResume();
        /**
         * 皮肤切换
         */
        SkinManager.getInstance().attach(this);
        MiniProgramsBallHelper.getInstance()
                .showFloatWindow(this);
        // 是否禁止截图
        if (!WBSysUtils.isAllowedSceenshot()) {
            // 禁止截图
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

    }

    @Override
    public void onThemeUpdate() {
        // While responding is disabled, theme updates are ignored and views keep their old skin
        // until a later update arrives after re-enabling.
        if (!isResponseOnSkinChanging) {
            return;
        }
        mSkinInflaterFactory.applySkin();
    }

    @Override
    public void onWindowFocusChanged(boolean isFore) {
        super.onWindowFocusChanged(isFore);

        // When screenshots are disallowed, the FLAG_SECURE set in onResume stays on and focus
        // changes never clear it.
        if (!WBSysUtils.isAllowedSceenshot()) {
            return;
        }
        // On Android 12 and later with screenshots allowed, the window is secured only while it
        // lacks focus, for example when another window takes focus, and the flag is cleared when
        // focus returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!isFore) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }


    }


}
