/*
 * A class annotation, visible at runtime, whose single flag asks for lazy loading unless it is set
 * to false.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 懒加载注解，默认需要懒加载
 */
@Retention(RetentionPolicy.RUNTIME) //运行时注解
@Target(ElementType.TYPE) //注解位置在类上
public @interface LazyLoad {

    boolean lazyload() default true;

}
