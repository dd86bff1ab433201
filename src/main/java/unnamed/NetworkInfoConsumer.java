/*
 * Keeps a sliding menu, its views, a network and the current user, and on accept passes all of
 * them, together with the received value, to SlidingMenu.applyNetworkInfo.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.client.core.NetworkInfo;
import com.welbefen.client.widget.SlidingMenu;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXNetwork;

public final class NetworkInfoConsumer implements ValueConsumer {
    public final SlidingMenu slidingMenu;
    public final NetworkInfo networkInfo;
    public final TextView nameView;
    public final ImageView iconView;
    public final View container;
    public final MXNetwork network;
    public final MXCurrentUser currentUser;
    public final ImageView avatarView;

    public NetworkInfoConsumer(
            SlidingMenu slidingMenu,
            NetworkInfo networkInfo,
            TextView nameView,
            ImageView iconView,
            View container,
            MXNetwork network,
            MXCurrentUser currentUser,
            ImageView avatarView) {
        this.slidingMenu = slidingMenu;
        this.networkInfo = networkInfo;
        this.nameView = nameView;
        this.iconView = iconView;
        this.container = container;
        this.network = network;
        this.currentUser = currentUser;
        this.avatarView = avatarView;
    }

    /**
     * The incoming object is cast to NetworkInfo, so any other type throws ClassCastException,
     * while null passes the cast as is. Both the stored networkInfo and the received one are
     * passed, in that order, so the static method sees the captured value and the new one side by
     * side.
     */
    @Override
    public final void accept(Object obj) {
        SlidingMenu.applyNetworkInfo(
                slidingMenu,
                networkInfo,
                nameView,
                iconView,
                container,
                network,
                currentUser,
                avatarView,
                (NetworkInfo) obj);
    }
}
