/*
 * Static helpers that turn server-relative or local strings into usable URLs and back. They strip
 * file schemes, prefix the configured server host, detect and rewrite uploaded-file version paths
 * under the /mx_file_server prefix, and resolve hostnames to addresses. The host comes from the
 * kit configuration, read on each call or, for API paths, read once and kept in a static field.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MXUrlUtils {

    /**
     * Whole-path patterns for original, video and thumbnail file versions; the thumbnail may end
     * in an optional size such as /100x100.
     */
    private static final Pattern[] fileVersionPatterns;
    private static final Pattern apiPattern = Pattern.compile("/api/v\\d/.*");
    private static final Pattern httpPattern = Pattern.compile("http(s)?://.*");
    private static final Pattern filePattern = Pattern.compile("file://.*");
    private static final Pattern rootPattern = Pattern.compile("/.*");

    /**
     * Filled on first use by cachedServerHost and never cleared, so resolveApiUrl does not see
     * later configuration changes.
     */
    private static String cachedHost;

    static {
        fileVersionPatterns = new Pattern[] {
                Pattern.compile("/uploaded_file_versions/\\d+/original"),
                Pattern.compile("/uploaded_file_versions/\\d+/video"),
                Pattern.compile("/uploaded_file_versions/[0-9]+/thumbnail(?:/([0-9]+x[0-9]+))?")
        };
    }

    /**
     * Throws, so even reflective construction fails; the class has only static members.
     */
    private MXUrlUtils() {
        super();
        throw new AssertionError();
    }

    private static String cachedServerHost() {
        if (cachedHost == null) {
            cachedHost = MXKit.getInstance().getKitConfiguration().getServerHost();
        }
        return cachedHost;
    }

    /**
     * Returns a bare host. With VPN on and a VPN host set, it takes the text before the first
     * colon, so host:8443 gives host; otherwise it takes the URI host of the configured server. A
     * configured value without a scheme yields null from getHost, and a malformed one is logged
     * and gives an empty string.
     */
    public static String getServerHost3 (Context context) {
        String serverHost;
        try {
            serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
            boolean vpnEnable = MXKit.getInstance().getKitConfiguration().isVpnEnable(context);
            String serverVPNHost = MXKit.getInstance().getKitConfiguration().getVpnServerHost(context);
            if (vpnEnable && !TextUtils.isEmpty(serverVPNHost)) {
                serverHost = serverVPNHost;
                String[] serverVPNHostPart = serverVPNHost.split(":");
                serverHost = serverVPNHostPart[0];
            } else {
                URI serverHostURI = new URI(serverHost);
                serverHost = serverHostURI.getHost();
            }
        } catch (URISyntaxException e) {
            MXLog.e("mx_app_warning", e);
            serverHost = "";
        }
        return serverHost;
    }

    @Nullable
    public static String stripFileScheme(String sourceUrl) {
        if (!TextUtils.isEmpty(sourceUrl)) {
            Matcher m = filePattern.matcher(sourceUrl);
            if (m.matches()) return sourceUrl.substring("file://".length());

            m = rootPattern.matcher(sourceUrl);
            if (m.matches() && !apiPattern.matcher(sourceUrl).matches()) return sourceUrl;
        }
        return null;
    }

    public static boolean isVersionedFilePath(URL urlToCheck) {
        if (urlToCheck == null) {
            return false;
        }

        String urlPath = urlToCheck.getPath();
        if (urlPath == null) {
            return false;
        }

        // Drops the 15-character /mx_file_server prefix so that the version patterns, which must
        // match the whole path, also accept rewritten URLs.
        if (urlPath.startsWith("/mx_file_server")) {
            urlPath = urlPath.substring(15);
        }

        for (Pattern p : fileVersionPatterns) {
            Matcher m = p.matcher(urlPath);
            if (m.matches()) {
                return true;
            }
        }
        return false;
    }

    public static String resolveUrl(String source) {
        if (TextUtils.isEmpty(source))
            return null;

        if (!source.startsWith("file://") && !source.startsWith("http") && !source.startsWith("android.resource")) {
            if (!source.startsWith("http") && source.startsWith("/")) {
                source = MXKit.getInstance().getKitConfiguration().getServerHost() + source;
            } else {
                if (!source.startsWith("http") && !source.startsWith("/")) {
                    source = MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + source;
                }
            }
        }

        return source;
    }

    public static URL toFileServerUrl(URL sourceUrl) {
        String sourcePath = sourceUrl.getPath();
        if (sourcePath == null) {
            return sourceUrl;
        }

        for (Pattern p : fileVersionPatterns) {
            Matcher m = p.matcher(sourcePath);
            if (m.matches()) {
                // The match is on the whole path, so a path already under /mx_file_server does not
                // match and is not prefixed twice. The query and fragment are appended again here.
                String fileServerPath = "/mx_file_server" + sourcePath;
                if (sourceUrl.getQuery() != null) {
                    fileServerPath = fileServerPath + "?" + sourceUrl.getQuery();
                }
                if (sourceUrl.getRef() != null) {
                    fileServerPath = fileServerPath + "#" + sourceUrl.getRef();
                }
                try {
                    return new URL(sourceUrl.getProtocol(), sourceUrl.getHost(), sourceUrl.getPort(), fileServerPath);
                } catch (IOException ignore) {
                    return sourceUrl;
                }
            }
        }
        return sourceUrl;
    }

    @Nullable
    public static String resolveApiUrl(String sourceUrl) {
        if (TextUtils.isEmpty(sourceUrl)) return null;

        Matcher m = httpPattern.matcher(sourceUrl);
        if (m.matches()) return sourceUrl;

        m = rootPattern.matcher(sourceUrl);
        // apiPattern allows only one version digit: /api/v2/items gets the cached host prefixed,
        // while /api/v10/items is returned unchanged.
        if (m.matches() && apiPattern.matcher(sourceUrl).matches()) {
            return cachedServerHost() + sourceUrl;
        }

        return sourceUrl;
    }

    public static String resolveHostAddress(String host) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        String address = "";
        try {
            InetAddress[] inetAddressArray = InetAddress.getAllByName(host);
            if (inetAddressArray == null || inetAddressArray.length == 0) {
                return address;
            }

            // Prefer IPv4
            for (InetAddress inetAddress : inetAddressArray) {
                String tempAddress = (inetAddress != null) ? inetAddress.getHostAddress() : null;
                // IPv6 literals contain colons, so the first colon-free address is taken as IPv4.
                // If none exists, the first entry's address is used, and any failure leaves an
                // empty string.
                if (!TextUtils.isEmpty(tempAddress) && tempAddress.indexOf(':') < 0) {
                    return tempAddress;
                }
            }

            // Fall back to the first address
            InetAddress inetAddress = inetAddressArray[0];
            address = (inetAddress != null) ? inetAddress.getHostAddress() : "";
            if (null == address) {
                address = "";
            }
        } catch (Throwable e) {

        }
        return address;
    }
}
