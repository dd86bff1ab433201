/*
 * Stand-in for the app's own server (not available): the web apps' jobs. Registered on LocalServer
 * at its start.
 * - The pages of the URL apps: GET /h5/<app>/<file> answers webapps/pages/<app>/<file> to anyone,
 *   as a web server would.
 * - The app packages of the offline apps (apps.json, type 3): each one's upgrade_info_url
 *   (/webapps/<app_id>/upgrade_info) tells its newest version, the size of its zip and the zip's
 *   MD5 ("fingerprint"); /webapps/<app_id>/package.zip answers the zip, built once in memory from
 *   the tree webapps/packages/<app_id>/. Both need a signed-in user. The upgrade list
 *   (/api/v1/apps/update_info_list) gives the upgrade info of each listed app whose package is newer
 *   than the version_code the app gives, as the check before login does for the bundled apps.
 * - SSO tokens: POST /api/v1/oauth/sso_token with an app_id gives the signed-in user a random token
 *   for that app, which the app's own server would then check (ssoTokenOwner).
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class WebAppApis {
    /** Per running server: each SSO token given, with the login name and app id it was given for. */
    private static final Map<LocalServer, Map<String, String>> TOKENS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private WebAppApis() {
    }

    /** "login name/app id" of the user and app an SSO token was given for, or null: the app's own server's check. */
    public static String ssoTokenOwner(LocalServer server, String token) {
        return TOKENS.get(server).get(token);
    }

    static void register(LocalServer server) {
        Map<String, String> tokens = new ConcurrentHashMap<>();
        TOKENS.put(server, tokens);
        Map<String, byte[]> zips = new ConcurrentHashMap<>();

        server.servePublic("GET /h5/*/*", call -> {
            byte[] page = read("webapps/pages/" + call.parts[0] + "/" + call.parts[1]);
            if (page == null) {
                throw new LocalServer.Refusal(404, "not_found", "no such page");
            }
            return call.raw(page, call.parts[1].endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
        });
        server.serve("GET /webapps/*/upgrade_info", call -> upgradeInfo(call.parts[0], zips).toJSONString());
        // The bundled apps' check before login: the upgrade info of each listed app that has a package here.
        server.servePublic("GET /api/v1/apps/noauth_update_info_list", call -> {
            JSONArray infos = new JSONArray();
            for (Object o : JSONArray.parseArray(call.params.getOrDefault("app_list", "[]"))) {
                JSONObject app = app(((JSONObject) o).getString("app_id"));
                if (app != null && app.getIntValue("type") == 3 && WebAppApis.class.getResource("webapps/packages/" + app.getString("app_id")) != null) {
                    infos.add(upgradeInfo(app.getString("app_id"), zips));
                }
            }
            return infos.toJSONString();
        });
        server.serve("GET /api/v1/apps/update_info_list", call -> {
            JSONArray infos = new JSONArray();
            for (Object o : JSONArray.parseArray(call.params.getOrDefault("app_list", "[]"))) {
                JSONObject app = app(((JSONObject) o).getString("app_id"));
                if (app != null && app.getIntValue("type") == 3 && hasPackage(app.getString("app_id"))
                        && app.getIntValue("version_code") > ((JSONObject) o).getIntValue("version_code")) {
                    infos.add(upgradeInfo(app.getString("app_id"), zips));
                }
            }
            return infos.toJSONString();
        });
        server.serve("GET /webapps/*/package.zip", call -> {
            offlineApp(call.parts[0]);
            return call.raw(zips.computeIfAbsent(call.parts[0], WebAppApis::zip), "application/zip");
        });
        server.serve("POST /api/v1/oauth/sso_token", call -> {
            String appId = call.params.get("app_id");
            if (appId == null || app(appId) == null) {
                throw new LocalServer.Refusal(404, "app_not_found", "no such app: " + appId);
            }
            byte[] bytes = new byte[24];
            RANDOM.nextBytes(bytes);
            String token = java.util.HexFormat.of().formatHex(bytes);
            tokens.put(token, call.session.user.getString("login_name") + "/" + appId);
            JSONObject r = new JSONObject();
            r.put("sso_token", token);
            return r.toJSONString();
        });
    }

    /** The newest version of an offline app's package: its version, the size and MD5 of its zip, where to get it. */
    private static JSONObject upgradeInfo(String appId, Map<String, byte[]> zips) {
        JSONObject app = offlineApp(appId);
        byte[] zip = zips.computeIfAbsent(appId, WebAppApis::zip);
        JSONObject r = new JSONObject();
        r.put("app_id", app.getString("app_id"));
        r.put("app_name", app.getString("name"));
        r.put("version", app.getString("version"));
        r.put("version_code", app.getIntValue("version_code"));
        r.put("description", app.getString("description"));
        r.put("created_at", "2025-12-01T09:00:00Z");
        r.put("size", zip.length);
        r.put("fingerprint", md5(zip));
        r.put("upgrade_url", "/webapps/" + appId + "/package.zip");
        r.put("mandatory_upgrade", false);
        return r;
    }

    /** Whether the offline app of this id has a package here. */
    static boolean hasPackage(String appId) {
        return WebAppApis.class.getResource("webapps/packages/" + appId) != null;
    }

    /** The size of the zip of the offline app's package. */
    static int packageSize(String appId) {
        return zip(appId).length;
    }

    /** The organisation's app of this id, as apps.json holds it, or null. */
    private static JSONObject app(String appId) {
        for (Object o : LocalServer.load("apps.json").getJSONArray("apps")) {
            if (appId.equals(((JSONObject) o).getString("app_id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject offlineApp(String appId) {
        JSONObject app = app(appId);
        if (app == null || app.getIntValue("type") != 3) {
            throw new LocalServer.Refusal(404, "app_not_found", "no such app package: " + appId);
        }
        return app;
    }

    /** The bytes of a file of this folder, or null. */
    private static byte[] read(String name) {
        if (name.contains("..")) {
            return null;
        }
        try (InputStream in = WebAppApis.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /** The zip of webapps/packages/<appId>/, its entries in name order with a fixed time, so its MD5 stays the same. */
    private static byte[] zip(String appId) {
        URL folder = WebAppApis.class.getResource("webapps/packages/" + appId);
        if (folder == null) {
            throw new LocalServer.Refusal(404, "app_not_found", "no package for " + appId);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(Paths.get(folder.toURI()))) {
            Path root = Paths.get(folder.toURI());
            List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            for (Path file : files) {
                ZipEntry entry = new ZipEntry(root.relativize(file).toString().replace('\\', '/'));
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            return java.util.HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
