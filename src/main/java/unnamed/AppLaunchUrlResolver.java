/*
 * Handles a click by launching a URL through the shared UrlAppLaunchHelper instance. It uses the
 * clicked view's context and passes the received userId string as both of the helper's string
 * arguments.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

public class AppLaunchUrlResolver implements AtClickListener {

    private static final String DEFAULT_SCHEME = "https";

    /**
     * Parses the string and returns it unchanged when it already has a scheme; otherwise it
     * rebuilds the Uri with the https scheme added.
     */
    @NonNull
    private static Uri withDefaultScheme(@NonNull String url) {
        Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme)) {
            return uri;
        }

        return uri.buildUpon().scheme(DEFAULT_SCHEME).build();
    }

    @Override
    public void resolve(@NonNull View view, @NonNull String userId) {
        Context context = view.getContext();
        UrlAppLaunchHelper.getInstance().launchAnyUrl(context, null, userId, userId, false);
    }

}
