/*
 * Source-only annotation on types that carries a list of strings and is discarded after
 * compilation.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface ClassGroup {
    String[] value();
}
