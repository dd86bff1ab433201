package unnamed;

import com.huawei.agconnect.core.service.auth.TokenSnapshot;

/**
 * Listener for AGConnect token snapshots.
 */

public interface TokenListener {
    /**
     * Called with a token snapshot.
     *
     * @param tokenSnapshot TokenSnapshot object
     */
    void onToken(TokenSnapshot tokenSnapshot);
}
