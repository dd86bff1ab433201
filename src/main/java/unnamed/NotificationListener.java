/*
 * Single-method callback that receives a non-null WeexInstance through onNotify.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface NotificationListener {
    void onNotify(@NonNull WeexInstance weexInstance);
}
