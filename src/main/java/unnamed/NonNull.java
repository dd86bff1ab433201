package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a value, parameter or result as never null. Checked by no tool here.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}
