package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.ui.component.d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What RenderManager keeps per instance, and what its UI-thread actions see of it: the
 * instance and its components by ref.
 */
class RenderInstanceHolder implements ActionEvent {

    private final WeexInstance instance;
    private final Map<String, d> components = new ConcurrentHashMap<>();

    RenderInstanceHolder(WeexInstance instance) {
        this.instance = instance;
    }

    public WeexInstance getInstance() {
        return instance;
    }

    /** Registers the component under its ref; a null component removes the ref. */
    public void setComponent(String ref, d component) {
        if (ref == null) {
            return;
        }
        if (component == null) {
            components.remove(ref);
        } else {
            components.put(ref, component);
        }
    }

    public d getComponent(String ref) {
        return ref == null ? null : components.get(ref);
    }

    /**
     * Extra data for a component (such as a text layout computed off the main thread); the
     * components of this build take none, so nothing is kept.
     */
    public void updateData(String ref, Object data) {
    }

    /** Gives the component's host view the size the layout node computed. */
    public void updateLayoutNode(String ref, ComponentNode node) {
        d component = getComponent(ref);
        if (component == null || node == null) {
            return;
        }
        View view = component.A0();
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = (int) node.getLayoutWidth();
        int height = (int) node.getLayoutHeight();
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /** Drops the components once the instance is removed. */
    public void destroy() {
        components.clear();
    }
}
