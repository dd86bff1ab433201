package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so reflection can read it, and allowed only on types.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonMapping {
    /**
     * Annotation members cannot default to null, so Void.class and the empty strings and arrays
     * mean "not set".
     */
    Class<?> targetClass() default Void.class;

    com.amap.api.col.n3.be[] converters() default {};

    String[] excludedFields() default {};

    Class<?>[] interfaces() default {};

    String alias() default "";

    String pattern() default "";

    String[] fields() default {};

    com.amap.api.col.n3.g namingStrategy() default com.amap.api.col.n3.g.CamelCase;

    com.amap.api.col.n3.n[] serializers() default {};
}
