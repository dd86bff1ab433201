package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retained at runtime so the bean name and singleton flag can be read by reflection. It is allowed
 * on types only.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})

public @interface Registered {
    /**
     * Наименование бина, которое будет связано с создаваемым классом.
     */
    public String name();

    /**
     * Признак singleton бина
     */
    public boolean singleton() default false;
}
