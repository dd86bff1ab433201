/*
 * Stand-in for the app's own server (not available): the external networks of the network list
 * (networks.json), kept in memory. The user (has_joined_by) sees the networks he joined, those his
 * organisation owns and those of other organisations related to his; each with whether he joined it
 * ("true", "false", or "pending" while a network that approves its members has his request). Joining
 * adds him (or his request), leaving drops him; the answer carries the network in meta. Each network's
 * picture, a block in a colour of its own, is kept as a file (FileApis) when first listed. Registered on
 * LocalServer at its start.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public final class NetworkApis {
    private static final Map<LocalServer, JSONArray> NETWORKS = new WeakHashMap<>();

    private NetworkApis() {
    }

    /** The network with this id, as the server holds it (members, pending requests). */
    public static synchronized JSONObject network(LocalServer server, int id) {
        for (Object o : NETWORKS.get(server)) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static void register(LocalServer server) {
        JSONArray networks = LocalServer.load("networks.json").getJSONArray("networks");
        for (Object o : networks) {
            ((JSONObject) o).putIfAbsent("pending", new JSONArray());
        }
        synchronized (NetworkApis.class) {
            NETWORKS.put(server, networks);
        }
        server.serve("GET /api/v1/networks/my_joined", call -> list(server, call, "my_joined"));
        server.serve("GET /api/v1/networks/ours", call -> list(server, call, "ours"));
        server.serve("GET /api/v1/networks/related", call -> list(server, call, "related"));
        server.serve("POST /api/v1/networks/*/members", call -> operate(server, call, true));
        server.serve("DELETE /api/v1/networks/*/members", call -> operate(server, call, false));
    }

    private static String list(LocalServer server, LocalServer.Call call, String which) {
        int me = member(call);
        int home = server.network().getIntValue("id");
        JSONArray r = new JSONArray();
        synchronized (NetworkApis.class) {
            for (Object o : NETWORKS.get(server)) {
                JSONObject n = (JSONObject) o;
                boolean shown = "my_joined".equals(which) ? n.getJSONArray("members").contains(me)
                        : "ours".equals(which) ? n.getIntValue("owner_network") == home
                        : n.getIntValue("owner_network") != home && n.getJSONArray("related_to") != null
                                && n.getJSONArray("related_to").contains(home);
                if (shown) {
                    if (!n.containsKey("avatar_url")) {
                        n.put("avatar_url", server.url() + FileApis.store(server, 0, "network-" + n.getIntValue("id") + ".png",
                                picture(n.getIntValue("id"))).getString("download_url"));
                    }
                    r.add(view(n, me));
                }
            }
        }
        return r.toJSONString();
    }

    /** Joins (or asks to join, where the network approves its members) or leaves the network of the path. */
    private static String operate(LocalServer server, LocalServer.Call call, boolean join) {
        int me = call.session.user.getIntValue("id");
        synchronized (NetworkApis.class) {
            JSONObject n = network(server, (int) call.id(0));
            if (n == null) {
                throw new LocalServer.Refusal(404, "network_not_found", "no such network");
            }
            List<Object> members = n.getJSONArray("members");
            if (!join) {
                if (!members.remove((Object) me) && !n.getJSONArray("pending").remove((Object) me)) {
                    throw new LocalServer.Refusal(404, "not_a_member", "you are not a member of this network");
                }
            } else if (!members.contains(me)) {
                (n.getIntValue("permission") == 0 ? n.getJSONArray("pending") : members).remove((Object) me);
                (n.getIntValue("permission") == 0 ? n.getJSONArray("pending") : members).add(me);
            }
            return new JSONObject().fluentPut("meta", new JSONObject().fluentPut("network", view(n, me))).toJSONString();
        }
    }

    /** The network as ExternalNetworkPO reads it, for this user. */
    private static JSONObject view(JSONObject n, int me) {
        JSONObject v = new JSONObject();
        v.put("id", n.getIntValue("id"));
        v.put("name", n.getString("name"));
        v.put("avatar_url", n.getString("avatar_url"));
        v.put("permission", n.getIntValue("permission"));
        v.put("joined", n.getJSONArray("members").contains(me) ? "true" : n.getJSONArray("pending").contains(me) ? "pending" : "false");
        return v;
    }

    /** A 64-pixel square in a colour of the network's own. */
    private static byte[] picture(int id) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((id * 0.27f) % 1f, 0.5f, 0.8f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The user the lists are for (has_joined_by: his identity's id), who must be the signed-in user. */
    private static int member(LocalServer.Call call) {
        String by = call.params.get("has_joined_by");
        int me = call.session.user.getIntValue("id");
        if (by == null || !by.equals(String.valueOf(me))) {
            throw new LocalServer.Refusal(400, "invalid_request", "has_joined_by must be the signed-in user");
        }
        return me;
    }
}
