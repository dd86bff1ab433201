/*
 * Chooses the chat location-message adapter: the Tencent map adapter when ServiceChecker reports
 * it available for the context, otherwise the default map adapter.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.ui.chat.ChatManager;

public final class LocationAdapterFactory {


    private LocationAdapterFactory() {

    }

    public static ChatManager.LocationMessageAdapter create(Context context) {

        if (ServiceChecker.isAvailable(context)) {
            return new TencentLocationMapAdapter(context);
        } else {
            return new LocationMapAdapter(context);
        }
    }
}
