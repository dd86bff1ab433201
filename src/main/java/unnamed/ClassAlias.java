/*
 * Source-only annotation that attaches a string alias to a type; the compiler drops it, so it is
 * never present at run time.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.SOURCE)
@Target(value = ElementType.TYPE)
public @interface ClassAlias {
    String value();
}
