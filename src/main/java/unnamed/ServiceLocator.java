/*
 * A single-method contract for getting a ServiceInstance when given a Class key.
 */
package unnamed;

public interface ServiceLocator {


    /**
     * 按类型解析服务实例
     */
    ServiceInstance resolve(Class<?> webViewServiceKey);
}
