package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.io.IOException;
import java.util.List;

/**
 * How RetryingUrlFetcher fetches one address: type 1 sends the parameters in the query, type 2
 * in the body. Fetching is only tried while the device has a network connection.
 */
public abstract class UrlFetchStrategy {

    private final int type;

    protected UrlFetchStrategy(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean canFetch(Context context, String url, List<QueryParam> params) {
        return WBSysUtils.isNetworkConnected(context);
    }

    public abstract String fetchUrl(Context context, String url, List<QueryParam> params) throws IOException;
}
