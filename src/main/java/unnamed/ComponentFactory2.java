package unnamed;

import java.lang.reflect.InvocationTargetException;

/**
 * 组件构造工厂
 */
public interface ComponentFactory2 {

    /**
     * 创建组件
     *
     * @param instance 引擎实例
     * @param node 节点
     * @param parent 父组件
     */
    com.taobao.weex.ui.component.d createComponent(WeexInstance instance, ComponentNode node, com.taobao.weex.ui.component.k parent)
      throws IllegalAccessException, InvocationTargetException, InstantiationException;

}
