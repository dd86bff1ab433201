/*
 * Stand-in for the app's own server (not available): the sticker store. Packs are sold for
 * points (stickers.json); a user orders a pack and is charged its price when his points cover it,
 * and is refused otherwise. Each user also has his own pack of custom stickers (type 1): a custom
 * sticker is made from a file he uploaded (kept in his pack when "bound", else only made, as for
 * a sticker he sends), and another's sticker may be saved into it. A user's list (myList) is his
 * custom pack and the packs he holds (stickers.json's holdings and those ordered); a pack's detail
 * lists its stickers; a store pack's pictures (/stickers/<pack>/<file>) are drawn on request, a
 * plain block in a colour of the picture's own. Registered by ChatExtrasApis. State lives in
 * memory, per server.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class StickerApis {
    private static final Map<LocalServer, StickerApis> BY_SERVER = new java.util.WeakHashMap<>();

    private final JSONObject data = LocalServer.load("stickers.json");
    /** The packs each user holds ("userId-packUuid"). */
    private final List<String> orders = new ArrayList<>();
    /** Every custom sticker made, by uuid. */
    private final Map<String, JSONObject> customs = new HashMap<>();
    /** The custom stickers in each user's pack, by user id, newest first. */
    private final Map<Integer, List<String>> customPacks = new HashMap<>();

    private StickerApis() {
    }

    static void register(LocalServer server) {
        StickerApis apis = new StickerApis();
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, apis);
        }
        server.serve("GET /mx_integral/api/v2/production/*/*", apis::production);
        server.serve("POST /mxexp/api/v2/exp/order/*", apis::order);
        server.serve("GET /mxexp/api/v2/exp/myList", apis::myList);
        server.serve("GET /stickers/*/*", call -> call.raw(apis.picture("/stickers/" + call.parts[0] + "/" + call.parts[1]), "image/png"));
        server.serve("GET /mxexp/api/v2/exp/pack/*", apis::packDetail);
        server.serve("POST /mxexp/api/v2/exp/custom", call -> apis.custom(server, call));
        server.serve("POST /mxexp/api/v2/exp/custom/save", apis::save);
        apis.data.getJSONObject("holdings").forEach((user, packs) -> {
            for (Object pack : (JSONArray) packs) {
                apis.orders.add(user + "-" + pack);
            }
        });
    }

    /** A store pack's picture (its surface, a sticker's path or thumbnail): a rounded block in a colour of its own, as a PNG. */
    private synchronized byte[] picture(String path) {
        boolean known = false;
        for (Object p : data.getJSONArray("packs")) {
            known |= path.equals(((JSONObject) p).getString("surface"));
            for (Object e : ((JSONObject) p).getJSONArray("exps")) {
                known |= path.equals(((JSONObject) e).getString("path")) || path.equals(((JSONObject) e).getString("thumbnail"));
            }
        }
        if (!known) {
            throw new LocalServer.Refusal(404, "not_found", "no such picture: " + path);
        }
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
        g.fillRoundRect(10, 10, 100, 100, 30, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A user's own pack of custom stickers, as a pack the app reads. */
    private JSONObject customPack(int userId) {
        JSONObject pack = new JSONObject();
        pack.put("uuid", "custom-" + userId);
        pack.put("name", "Custom");
        pack.put("type", 1);
        pack.put("count", customPacks.getOrDefault(userId, List.of()).size());
        return pack;
    }

    /** The user's packs: his custom pack, then those he holds. */
    private synchronized String myList(LocalServer.Call call) {
        int user = call.session.user.getIntValue("id");
        JSONArray exps = new JSONArray();
        exps.add(customPack(user));
        for (Object p : data.getJSONArray("packs")) {
            if (orders.contains(user + "-" + ((JSONObject) p).getString("uuid"))) {
                JSONObject pack = (JSONObject) ((JSONObject) p).clone();
                pack.remove("exps");
                exps.add(pack);
            }
        }
        return new JSONObject(Map.of("exps", exps)).toJSONString();
    }

    /** A pack's fields and its stickers (exps): the user's own custom pack, or a store pack. */
    private synchronized String packDetail(LocalServer.Call call) {
        int user = call.session.user.getIntValue("id");
        JSONObject pack;
        if (call.parts[0].equals("custom-" + user)) {
            pack = customPack(user);
            JSONArray exps = new JSONArray();
            for (String uuid : customPacks.getOrDefault(user, List.of())) {
                exps.add(sticker(uuid, pack));
            }
            pack.put("exps", exps);
        } else {
            pack = pack(call.parts[0]);
        }
        return new JSONObject(Map.of("data", pack)).toJSONString();
    }

    /** A custom sticker made of the user's uploaded file (fid); kept in his pack when bound. */
    private String custom(LocalServer server, LocalServer.Call call) {
        int user = call.session.user.getIntValue("id");
        String fid = call.params.getOrDefault("fid", "");
        JSONObject file = fid.matches("\\d{1,18}") ? FileApis.record(server, Long.parseLong(fid)) : null;
        if (file == null || file.getIntValue("creator_id") != user) {
            throw new LocalServer.Refusal(404, "file_not_found", "no such file: " + fid);
        }
        byte[] bytes = FileApis.bytes(server, file.getLongValue("id"));
        return make(user, file, bytes, "true".equals(call.params.get("bound")));
    }

    private synchronized String make(int user, JSONObject file, byte[] bytes, boolean bound) {
        JSONObject sticker = new JSONObject();
        sticker.put("uuid", UUID.randomUUID().toString());
        sticker.put("name", file.getString("name"));
        sticker.put("description", new JSONObject(Map.of("en", "", "cn", "")));
        sticker.put("path", file.getString("download_url"));
        sticker.put("thumbnail", file.getString("download_url"));
        sticker.put("size", bytes.length);
        sticker.put("sha1", sha1(bytes));
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            sticker.put("width", image == null ? 0 : image.getWidth());
            sticker.put("height", image == null ? 0 : image.getHeight());
        } catch (IOException e) {
            throw new LocalServer.Refusal(422, "invalid_image", "the file is no picture");
        }
        customs.put(sticker.getString("uuid"), sticker);
        if (bound) {
            customPacks.computeIfAbsent(user, u -> new ArrayList<>()).add(0, sticker.getString("uuid"));
        }
        return new JSONObject(Map.of("data", sticker(sticker.getString("uuid"), customPack(user)))).toJSONString();
    }

    /** Saves a custom sticker (uuid), another's or one sent, into the user's own pack. */
    private synchronized String save(LocalServer.Call call) {
        int user = call.session.user.getIntValue("id");
        String uuid = call.params.getOrDefault("uuid", "");
        if (!customs.containsKey(uuid)) {
            throw new LocalServer.Refusal(404, "exp_not_found", "no such sticker");
        }
        List<String> pack = customPacks.computeIfAbsent(user, u -> new ArrayList<>());
        pack.remove(uuid);
        pack.add(0, uuid);
        return new JSONObject(Map.of("data", sticker(uuid, customPack(user)))).toJSONString();
    }

    /** A custom sticker as the app reads it, in the given pack. */
    private JSONObject sticker(String uuid, JSONObject pack) {
        JSONObject sticker = (JSONObject) customs.get(uuid).clone();
        sticker.put("packUuid", pack.getString("uuid"));
        sticker.put("pack", pack.clone());
        return sticker;
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user (by id) makes a custom sticker of this picture in his pack, as his client does; its fields. */
    public static JSONObject custom(LocalServer server, int userId, String name, byte[] picture) {
        JSONObject file = FileApis.store(server, userId, name, picture);
        StickerApis apis = of(server);
        return JSONObject.parseObject(apis.make(userId, file, picture, true)).getJSONObject("data");
    }

    /** The uuids of the custom stickers in the user's pack, newest first. */
    public static List<String> customs(LocalServer server, int userId) {
        StickerApis apis = of(server);
        synchronized (apis) {
            return new ArrayList<>(apis.customPacks.getOrDefault(userId, List.of()));
        }
    }

    private static StickerApis of(LocalServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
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
        StickerApis apis = of(server);
        synchronized (apis) {
            return apis.orders.contains(userId + "-" + packUuid);
        }
    }
}
