/*
 * Contract for any object that exposes one Weex component of the bound type T.
 */
package unnamed;

public interface ComponentHolder<T extends com.taobao.weex.ui.component.d> {
    public T getComponent();
}
