package com.welbefen.kit.plugin.web.common;

import android.net.Uri;
import android.text.TextUtils;

public final class LocalResourceUrlHelper {
    public static final String LEGACY_RES_SCHEME = "mxlocalresources";
    public static final String LEGACY_RES_SCHEME_PUB = "mxLocalResources";
    public static final String LOCAL_RES_HOST = "mxlocalresources.local";

    private static final String LOCAL_RES_URL_PREFIX = "https://" + LOCAL_RES_HOST + "/";
    private static final String LEGACY_RES_PUB_PREFIX = LEGACY_RES_SCHEME_PUB + "://";
    private static final String LEGACY_RES_PREFIX = LEGACY_RES_SCHEME + "://";

    private LocalResourceUrlHelper() {
    }

    public static String buildUrl(String localId) {
        if (TextUtils.isEmpty(localId)) {
            return "";
        }
        String normalizedId = localId.startsWith("/") ? localId.substring(1) : localId;
        return LOCAL_RES_URL_PREFIX + normalizedId;
    }

    public static String normalizeToHttpsUrl(String rawUrl) {
        if (TextUtils.isEmpty(rawUrl) || !isLocalResUrl(rawUrl)) {
            return rawUrl;
        }
        if (rawUrl.startsWith(LOCAL_RES_URL_PREFIX)) {
            return rawUrl;
        }
        String localId = extractLocalId(rawUrl);
        return buildUrl(localId);
    }

    public static String trimPublicLocalResUrl(String rawUrl) {
        if (TextUtils.isEmpty(rawUrl)) {
            return rawUrl;
        }
        if (rawUrl.startsWith(LEGACY_RES_PUB_PREFIX)) {
            String localId = extractLocalId(rawUrl);
            return LEGACY_RES_PREFIX + localId;
        }
        return rawUrl;
    }

    public static boolean isLocalResUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith(LOCAL_RES_URL_PREFIX)) {
            return true;
        }
        if (url.startsWith(LEGACY_RES_PUB_PREFIX)) {
            return true;
        }
        return url.toLowerCase().startsWith(LEGACY_RES_PREFIX);
    }

    public static boolean isLocalResUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        if ("https".equalsIgnoreCase(uri.getScheme()) && LOCAL_RES_HOST.equalsIgnoreCase(uri.getHost())) {
            return true;
        }
        return LEGACY_RES_SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    public static String extractLocalId(Uri uri) {
        if (uri == null) {
            return "";
        }
        // Here the scheme and host are compared ignoring case, unlike in the string overload. A
        // path that is empty or just "/" counts as no id.
        if ("https".equalsIgnoreCase(uri.getScheme()) && LOCAL_RES_HOST.equalsIgnoreCase(uri.getHost())) {
            String path = uri.getPath();
            if (TextUtils.isEmpty(path) || "/".equals(path)) {
                return "";
            }
            return path.startsWith("/") ? path.substring(1) : path;
        }
        // Any other Uri, including one with the legacy scheme, goes through the string overload,
        // which returns "" for URLs it doesn't recognise.
        return extractLocalId(uri.toString());
    }

    public static String extractLocalId(String rawUrl) {
        if (TextUtils.isEmpty(rawUrl)) {
            return "";
        }
        if (rawUrl.startsWith(LOCAL_RES_URL_PREFIX)) {
            return rawUrl.substring(LOCAL_RES_URL_PREFIX.length());
        }
        if (rawUrl.startsWith(LEGACY_RES_PUB_PREFIX)) {
            return rawUrl.substring(LEGACY_RES_PUB_PREFIX.length());
        }
        if (rawUrl.toLowerCase().startsWith(LEGACY_RES_PREFIX)) {
            return rawUrl.substring(LEGACY_RES_PREFIX.length());
        }
        return "";
    }
}
