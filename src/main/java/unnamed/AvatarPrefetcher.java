/*
 * Turns avatar keys or relative paths into full URLs against the configured server host, and warms
 * the image cache for them. resolveUrl holds the one rule; resolveUrls and prefetch both run each
 * entry through it and skip entries that come out empty. A prefetch failure is logged for that
 * URL, and the loop goes on with the rest.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.core.imageloader.glide.GlideImageFetcher;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 头像预加载器
 */
public final class AvatarPrefetcher {
    private AvatarPrefetcher() {
        throw new AssertionError();
    }

    /**
     * 将头像 key / 相对路径 转为完整 URL
     */
    public static String resolveUrl(String keyOrUrl) {
        if (TextUtils.isEmpty(keyOrUrl)) return keyOrUrl;
        // Anything starting with http, https included, counts as absolute. Otherwise host and key
        // are joined by plain concatenation, e.g. host "h" and key "/a.png" give "h/a.png", so one
        // of them must carry the slash.
        if (keyOrUrl.startsWith("http")) return keyOrUrl;
        String host = MXKit.getInstance().getKitConfiguration().getServerHost();
        return host + keyOrUrl;
    }

    /**
     * 批量将 key / URL 转为完整 URL
     */
    @NonNull
    public static List<String> resolveUrls(List<String> avatarUrls) {
        List<String> result = new ArrayList<>();
        if (avatarUrls == null) return result;
        for (String url : avatarUrls) {
            String resolved = resolveUrl(url);
            if (!TextUtils.isEmpty(resolved)) {
                result.add(resolved);
            }
        }
        return result;
    }

    /**
     * 对头像 URL 列表做预加载
     */
    public static void prefetch(@NonNull Context context, List<String> avatarUrls) {
        if (avatarUrls == null || avatarUrls.isEmpty()) return;
        // The application context is used, so the fetcher is not bound to a short-lived Activity.
        GlideImageFetcher fetcher = GlideImageFetcher.with(context.getApplicationContext());
        for (String url : avatarUrls) {
            String resolved = resolveUrl(url);
            if (TextUtils.isEmpty(resolved)) continue;
            try {
                fetcher.prefetch(Uri.parse(resolved));
            } catch (Exception e) {
                MXLog.log("mxdebug","[AvatarPrefetcher] prefetch error, url={}", resolved);
            }
        }
    }
}
