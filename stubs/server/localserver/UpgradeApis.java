/*
 * Stand-in for the app's own server (not available): the app-upgrade job. Registered on LocalServer at its start.
 * The releases of upgrade.json, one per client id: GET /api/v1/mobile/update_info answers the newest
 * release of the asked app_id when its version_code is above the asked one (with the MD5 fingerprint,
 * size and download address of its package), else that no upgrade is needed. The package itself
 * (GET /api/v1/mobile/packages/<app_id>) is a zip made at start that names the release.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpgradeApis {
    /** Per server, the app ids whose package arrives damaged (its last byte changed on the way). */
    private static final Map<LocalServer, Set<String>> DAMAGED = new ConcurrentHashMap<>();

    private UpgradeApis() {
    }

    /** From now on this app's package arrives damaged, so it no longer matches the fingerprint offered. */
    public static void damage(LocalServer server, String appId) {
        DAMAGED.computeIfAbsent(server, s -> ConcurrentHashMap.newKeySet()).add(appId);
    }

    static void register(LocalServer server) {
        JSONObject releases = LocalServer.load("upgrade.json");
        Map<String, byte[]> packages = new HashMap<>();
        for (String appId : releases.keySet()) {
            packages.put(appId, pack(releases.getJSONObject(appId)));
        }

        server.servePublic("GET /api/v1/mobile/update_info", call -> {
            String appId = call.params.get("app_id");
            JSONObject release = appId == null ? null : releases.getJSONObject(appId);
            if (release == null) {
                throw new LocalServer.Refusal(404, "app_not_found", "No app " + appId);
            }
            int asked;
            try {
                asked = Integer.parseInt(call.params.getOrDefault("version_code", "0"));
            } catch (NumberFormatException e) {
                throw new LocalServer.Refusal(400, "invalid_version_code", "version_code must be a number");
            }
            JSONObject info = new JSONObject(release);
            boolean newer = release.getIntValue("version_code") > asked;
            info.put("needUpgrade", newer);
            if (newer) {
                byte[] apk = packages.get(appId);
                info.put("fingerprint", md5(apk));
                info.put("size", apk.length);
                info.put("upgrade_url", server.url() + "/api/v1/mobile/packages/" + appId);
            }
            return info.toJSONString();
        });
        server.servePublic("GET /api/v1/mobile/packages/*", call -> {
            byte[] apk = packages.get(call.parts[0]);
            if (apk == null) {
                throw new LocalServer.Refusal(404, "package_not_found", "No package for " + call.parts[0]);
            }
            if (DAMAGED.getOrDefault(server, Set.of()).contains(call.parts[0])) {
                apk = apk.clone();
                apk[apk.length - 1] ^= 1;
            }
            return call.raw(apk, "application/vnd.android.package-archive");
        });
    }

    /** A zip naming the release, standing for its install package. */
    private static byte[] pack(JSONObject release) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("release.json"));
            zip.write(release.toJSONString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
