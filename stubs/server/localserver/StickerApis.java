/*
 * Stand-in for the app's own server (not available): the sticker store. Packs are sold for
 * points (stickers.json); a user orders a pack and is charged its price when his points cover it,
 * and is refused otherwise. Registered by ChatExtrasApis. State lives in memory, per server.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StickerApis {
    private static final Map<LocalServer, StickerApis> BY_SERVER = new java.util.WeakHashMap<>();

    private final JSONObject data = LocalServer.load("stickers.json");
    /** The packs each user holds ("userId-packUuid"). */
    private final List<String> orders = new ArrayList<>();

    private StickerApis() {
    }

    static void register(LocalServer server) {
        StickerApis apis = new StickerApis();
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, apis);
        }
        server.serve("GET /mx_integral/api/v2/production/*/*", apis::production);
        server.serve("POST /mxexp/api/v2/exp/order/*", apis::order);
    }

    private JSONObject pack(String uuid) {
        for (Object p : data.getJSONArray("packs")) {
            if (((JSONObject) p).getString("uuid").equals(uuid)) {
                return (JSONObject) p;
            }
        }
        throw new LocalServer.Refusal(404, "production_not_found", "no such sticker pack");
    }

    /** A pack as the store sells it: its price in points, and the pack with its stickers. */
    private synchronized String production(LocalServer.Call call) {
        JSONObject pack = pack(call.parts[1]);
        JSONObject production = new JSONObject();
        production.put("name", pack.getString("name"));
        production.put("description", pack.getString("description"));
        production.put("surface", pack.getString("surface"));
        production.put("integral", pack.getIntValue("integral"));
        production.put("sid", pack.getString("uuid"));
        production.put("data", pack);
        return new JSONObject(Map.of("data", production)).toJSONString();
    }

    /** Orders a pack: its price comes off the user's points; refused when they fall short. */
    private synchronized String order(LocalServer.Call call) {
        JSONObject pack = pack(call.parts[0]);
        String user = call.session.user.getString("id");
        JSONObject points = data.getJSONObject("points");
        if (points.getIntValue(user) < pack.getIntValue("integral")) {
            throw new LocalServer.Refusal(402, "insufficient_points", "Not enough points to buy this pack");
        }
        points.put(user, points.getIntValue(user) - pack.getIntValue("integral"));
        orders.add(user + "-" + pack.getString("uuid"));
        return new JSONObject(Map.of("data", pack)).toJSONString();
    }

    /** Whether the user holds the pack. */
    public static boolean holds(LocalServer server, int userId, String packUuid) {
        StickerApis apis;
        synchronized (BY_SERVER) {
            apis = BY_SERVER.get(server);
        }
        synchronized (apis) {
            return apis.orders.contains(userId + "-" + packUuid);
        }
    }
}
