package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法级注解 - 用于标记方法
 */
@Target(ElementType.METHOD)  // 注解应用到方法
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodMarker2 {

}
