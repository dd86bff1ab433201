package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so reflection can read it, and allowed only on types. The feature and naming
 * types are fastjson's (serializer features, property naming, parse features).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonMapping {
    /**
     * Annotation members cannot default to null, so Void.class and the empty strings and arrays
     * mean "not set".
     */
    Class<?> targetClass() default Void.class;

    com.alibaba.fastjson.serializer.SerializerFeature[] converters() default {};

    String[] excludedFields() default {};

    Class<?>[] interfaces() default {};

    String alias() default "";

    String pattern() default "";

    String[] fields() default {};

    com.alibaba.fastjson.PropertyNamingStrategy namingStrategy() default com.alibaba.fastjson.PropertyNamingStrategy.CamelCase;

    com.alibaba.fastjson.parser.Feature[] serializers() default {};
}
