/*
 * Installs a SkinInflaterFactory before any layout is inflated, so skin-enabled views are
 * recorded. The activity then registers with SkinManager from onResume until onDestroy, so each
 * skin change re-applies those views' attributes. Views made in code join through
 * dynamicAddSkinEnableView or dynamicAddView, which feed the same factory. Subclasses can turn off
 * the reaction to skin changes.
 */
package cn.seldato.skin.manager.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import cn.seldato.skin.manager.entity.DynamicAttr;
import cn.seldato.skin.manager.listener.IDynamicNewView;
import cn.seldato.skin.manager.listener.ISkinUpdate;
import cn.seldato.skin.manager.loader.SkinInflaterFactory;
import cn.seldato.skin.manager.loader.SkinManager;

/**
 * Fragment activity whose skin-enabled views follow the loaded skin while it is in front.
 */
public class BaseFragmentActivity extends FragmentActivity implements ISkinUpdate, IDynamicNewView {

    private SkinInflaterFactory mSkinInflaterFactory;

    private boolean isResponseOnSkinChanging = true;

    protected final void enableResponseOnSkinChanging(boolean enable) {
        isResponseOnSkinChanging = enable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSkinInflaterFactory = new SkinInflaterFactory();
        // This is set before super.onCreate because the factory must be in place before anything
        // is inflated, and a LayoutInflater accepts a factory only once.
        getLayoutInflater().setFactory(mSkinInflaterFactory);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated resumes are harmless because attach skips an observer that is already
        // registered.
        SkinManager.getInstance().attach(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().detach(this);
        // Drops the recorded views so the factory no longer holds them after the activity is gone.
        mSkinInflaterFactory.clean();
    }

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
    public void onThemeUpdate() {
        // When disabled, a skin change leaves this activity's views as they are, though the
        // activity stays attached.
        if (!isResponseOnSkinChanging) {
            return;
        }
        mSkinInflaterFactory.applySkin();
    }
}
