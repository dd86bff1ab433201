package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime annotation on fields giving each field a name and an order.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldDescriptor {
    /**
     * @return  the name of the field.
     */
    String name();

    /**
     * @return  the order of the field.
     */
    int order();
}
