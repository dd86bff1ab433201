/*
 * Defines the push type strings as constants inside the PushType annotation, which is kept only in
 * source.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PushConstants {

    // 推送类型
    @Retention(RetentionPolicy.SOURCE)
    public @interface PushType {
        String REGISTER = "push_register";
        String TRANSMIT = "push_transmit";
        String NO_SHOW_BY_FOLD = "push_no_show_by_fold";
        String DELETE_BY_FOLD = "push_delete_by_fold";
    }
}
