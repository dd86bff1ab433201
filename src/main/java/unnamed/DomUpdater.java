package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * The scrolling parent of a Weex component: it applies options (such as scrolling the component
 * into view) to a component it holds.
 */
public interface DomUpdater {
    void applyOptions(com.taobao.weex.ui.component.d component, JSONObject options);
}
