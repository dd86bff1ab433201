/*
 * Stand-in for the app's own server (not available): the app centre and workbench jobs (app lists, adding and removing apps). Registered on LocalServer at its start.
 * The organisation's apps, categories and banners come from apps.json; each user's added apps start
 * as the apps marked is_default_install and are kept in memory, as is the list of recently launched apps.
 * An offline app with a package (WebAppApis) carries the size of its newest package (max_version_size).
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppCenterApis {
    /** Per running server: per user id, the oids of the apps the user has added, in the user's order. */
    private static final Map<LocalServer, Map<Integer, List<Integer>>> ADDED = new ConcurrentHashMap<>();
    /** Per running server: the organisation's apps. */
    private static final Map<LocalServer, List<JSONObject>> APPS = new ConcurrentHashMap<>();

    private AppCenterApis() {
    }

    /** The app ids a user has added, as this server holds them, in the user's order. */
    public static List<String> addedAppIds(LocalServer server, String loginName) {
        List<String> ids = new ArrayList<>();
        for (Integer oid : new ArrayList<>(addedOf(server, server.user(loginName)))) {
            for (JSONObject app : APPS.get(server)) {
                if (app.getIntValue("id") == oid) {
                    ids.add(app.getString("app_id"));
                }
            }
        }
        return ids;
    }

    static void register(LocalServer server) {
        JSONObject data = LocalServer.load("apps.json");
        int networkId = server.network().getIntValue("id");
        List<JSONObject> apps = new ArrayList<>();
        for (Object o : data.getJSONArray("apps")) {
            JSONObject app = new JSONObject((JSONObject) o);
            app.put("network_id", networkId);
            app.putIfAbsent("hidden", false);
            app.putIfAbsent("auth_enable", false);
            app.putIfAbsent("intranet_enable", false);
            app.putIfAbsent("internet_enable", true);
            app.putIfAbsent("version", "1.0");
            app.putIfAbsent("version_code", 1);
            if (app.getIntValue("type") == 3 && WebAppApis.hasPackage(app.getString("app_id"))) {
                app.put("max_version_size", String.valueOf(WebAppApis.packageSize(app.getString("app_id"))));
            }
            apps.add(app);
        }
        JSONArray categories = data.getJSONArray("categories");
        // Per user id: the oids of the apps the user has added, in the user's order, and of the apps last launched.
        Map<Integer, List<Integer>> added = new ConcurrentHashMap<>();
        ADDED.put(server, added);
        APPS.put(server, apps);
        Map<Integer, List<Integer>> recent = new ConcurrentHashMap<>();

        java.util.function.Function<JSONObject, List<Integer>> addedOf = user -> addedOf(server, user);
        java.util.function.Function<Integer, JSONObject> byOid = oid -> {
            for (JSONObject app : apps) {
                if (app.getIntValue("id") == oid) {
                    return app;
                }
            }
            return null;
        };

        server.serve("GET /api/v1/apps/full", call -> {
            JSONObject r = new JSONObject();
            JSONArray addedOids = new JSONArray();
            for (Integer oid : addedOf.apply(call.session.user)) {
                addedOids.add(String.valueOf(oid));
            }
            r.put("added", addedOids);
            r.put("apps", apps);
            r.put("categories", categories);
            r.put("recent_used_apps", recentOids(recent, call.session.user));
            return r.toJSONString();
        });
        server.serve("GET /api/v1/apps/added", call -> {
            JSONArray r = new JSONArray();
            List<Integer> mine = addedOf.apply(call.session.user);
            for (Integer oid : new ArrayList<>(mine)) {
                r.add(byOid.apply(oid));
            }
            if ("true".equals(call.params.get("include_category"))) {
                for (Object c : categories) {
                    JSONArray childIds = ((JSONObject) c).getJSONArray("apps");
                    if (childIds != null && childIds.stream().anyMatch(id -> mine.contains(Integer.valueOf(String.valueOf(id))))) {
                        r.add(c);
                    }
                }
            }
            return r.toJSONString();
        });
        server.serve("GET /api/v1/apps/to_be_added", call -> {
            List<Integer> mine = addedOf.apply(call.session.user);
            JSONArray r = new JSONArray();
            for (JSONObject app : apps) {
                if (!mine.contains(app.getIntValue("id"))) {
                    r.add(app);
                }
            }
            return r.toJSONString();
        });
        // app_id: app ids separated by commas, each may be followed by its category ids; full=true
        // replaces the user's added apps with the listed ones, otherwise they are appended.
        server.serve("POST /api/v1/apps/added", call -> {
            String ids = call.params.get("app_id");
            if (ids == null || ids.replace(",", "").trim().isEmpty()) {
                throw new LocalServer.Refusal(400, "invalid_request", "app_id is required");
            }
            List<Integer> listed = new ArrayList<>();
            for (String id : ids.split(",")) {
                id = id.trim();
                if (id.isEmpty() || isCategory(categories, id)) {
                    continue;
                }
                JSONObject app = byAppId(apps, id);
                if (app == null) {
                    throw new LocalServer.Refusal(404, "app_not_found", "no such app: " + id);
                }
                if (!listed.contains(app.getIntValue("id"))) {
                    listed.add(app.getIntValue("id"));
                }
            }
            List<Integer> mine = addedOf.apply(call.session.user);
            synchronized (mine) {
                if ("true".equals(call.params.get("full"))) {
                    mine.clear();
                }
                for (Integer oid : listed) {
                    if (!mine.contains(oid)) {
                        mine.add(oid);
                    }
                }
            }
            JSONObject r = new JSONObject();
            if (!listed.isEmpty()) {
                r.put("app", byOid.apply(listed.get(0)));
            }
            JSONArray addedOids = new JSONArray();
            addedOids.addAll(mine);
            r.put("added", addedOids);
            return r.toJSONString();
        });
        server.serve("DELETE /api/v1/apps/added/*", call -> {
            JSONObject app = byAppId(apps, call.parts[0]);
            if (app == null || !addedOf.apply(call.session.user).remove(Integer.valueOf(app.getIntValue("id")))) {
                throw new LocalServer.Refusal(404, "app_not_found", "app is not among the added apps: " + call.parts[0]);
            }
            return "{}";
        });
        server.serve("GET /api/v1/apps/app/*", call -> {
            JSONObject app = byAppId(apps, call.parts[0]);
            if (app == null) {
                throw new LocalServer.Refusal(404, "app_not_found", "no such app: " + call.parts[0]);
            }
            return app.toJSONString();
        });
        server.serve("GET /api/v1/apps/recent_usage", call -> {
            JSONObject r = new JSONObject();
            r.put("recent_used_apps", recentOids(recent, call.session.user));
            return r.toJSONString();
        });
        // A launch report (eid 1 = app, tid = the app's oid) puts the app first among the recently used.
        server.serve("GET /api/v1/analysis", call -> {
            if ("1".equals(call.params.get("eid"))) {
                Integer oid = Integer.valueOf(call.params.get("tid"));
                if (byOid.apply(oid) == null) {
                    throw new LocalServer.Refusal(404, "app_not_found", "no such app: " + oid);
                }
                List<Integer> mine = recent.computeIfAbsent(call.session.user.getIntValue("id"),
                        k -> java.util.Collections.synchronizedList(new ArrayList<>()));
                synchronized (mine) {
                    mine.remove(oid);
                    mine.add(0, oid);
                }
            }
            return "{}";
        });
        server.serve("GET /api/v1/ocus/image_slider", call -> {
            JSONObject r = new JSONObject();
            r.put("last_timestamps", String.valueOf(System.currentTimeMillis()));
            r.put("data", data.getJSONArray("banners"));
            return r.toJSONString();
        });
    }

    /** A user's added apps; at first the apps marked is_default_install. */
    private static List<Integer> addedOf(LocalServer server, JSONObject user) {
        return ADDED.get(server).computeIfAbsent(user.getIntValue("id"), k -> {
            List<Integer> defaults = new ArrayList<>();
            for (JSONObject app : APPS.get(server)) {
                if (app.getBooleanValue("is_default_install")) {
                    defaults.add(app.getIntValue("id"));
                }
            }
            return java.util.Collections.synchronizedList(defaults);
        });
    }

    private static JSONArray recentOids(Map<Integer, List<Integer>> recent, JSONObject user) {
        JSONArray r = new JSONArray();
        for (Integer oid : recent.getOrDefault(user.getIntValue("id"), new ArrayList<>())) {
            r.add(String.valueOf(oid));
        }
        return r;
    }

    private static JSONObject byAppId(List<JSONObject> apps, String appId) {
        for (JSONObject app : apps) {
            if (app.getString("app_id").equals(appId)) {
                return app;
            }
        }
        return null;
    }

    private static boolean isCategory(JSONArray categories, String id) {
        for (Object c : categories) {
            if (id.equals(((JSONObject) c).getString("id"))) {
                return true;
            }
        }
        return false;
    }
}
