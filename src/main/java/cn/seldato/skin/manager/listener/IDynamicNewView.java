/*
 * Lets a view created in code register its skinnable attributes with its host.
 */
package cn.seldato.skin.manager.listener;

import android.view.View;

import java.util.List;

import cn.seldato.skin.manager.entity.DynamicAttr;

public interface IDynamicNewView {

    void dynamicAddView(View view, List<DynamicAttr> pDAttrs);
}
