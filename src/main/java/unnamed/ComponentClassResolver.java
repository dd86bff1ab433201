/*
 * Contract that picks, from a type string and a Weex instance, which subclass of the Weex
 * component class d to create.
 */
package unnamed;

/**
 * 根据当前组件type resolve class
 */

public interface ComponentClassResolver {
    public Class<? extends com.taobao.weex.ui.component.d> resolveComponentClass(String type, WeexInstance instance);
}
