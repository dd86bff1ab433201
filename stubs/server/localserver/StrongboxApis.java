/*
 * Stand-in for the app's own server (not available): the strongbox job. Registered on LocalServer
 * at its start. GET /api/v2/strongbox/randomcode gives each user a random key of its own, kept for
 * the server's life, with which the app encrypts what it puts in the box. Each user's box holds
 * entries (seeded from strongbox.json), each of one or more parts (a text, a file...):
 * GET /api/v2/strongbox/data lists them newest first, a page of `limit` entries older than `id`,
 * as parts carrying their entry's id (waterline_id), the first part the one the list shows;
 * POST /api/v2/strongbox/data saves a new entry: its `data` is the entry's parts as the app encrypts
 * them (AES/CBC as unnamed.CryptoUtil does, with the app's fixed key string and the user's key as
 * the salt, or none while the user was given none); DELETE /api/v2/strongbox/data?id= removes an
 * entry of the user's. GET /api/v2/strongbox/file?uploadfileid=a,b gives the box records of the
 * user's uploaded files (FileApis), in the order asked: the box keeps a file under its upload's id.
 * GET /api/v2/strongbox/downloadfile?boxfileid= gives the bytes of a box file of the user's, as
 * FileApis gives a download. A seeded part's `content` is stored as such a file, saved elsewhere,
 * with the file's online view (owa_url) unless the part gives its own. POST
 * /api/v2/strongbox/updata replaces the parts of an entry of the user's (id) with its new `data`,
 * encrypted as a new entry's; GET /api/v2/strongbox/preview?boxfileid= gives the online view
 * (owa_url) of a box file of the user's, 404 for a file that has none. A test may have the next new
 * entry refused (refuseNextSave), as a server down for a moment refuses it.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StrongboxApis {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<LocalServer, Map<Integer, String>> CODES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<LocalServer, List<JSONObject>> ENTRIES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<LocalServer, Boolean> REFUSE_SAVE = Collections.synchronizedMap(new WeakHashMap<>());

    private StrongboxApis() {
    }

    /** The key given to the user with this id, or null. */
    public static String randomCode(LocalServer server, int userId) {
        return CODES.get(server).get(userId);
    }

    /** The next new entry saved on this server is refused (503). */
    public static void refuseNextSave(LocalServer server) {
        REFUSE_SAVE.put(server, true);
    }

    /** The ids of the entries the user with this id holds, newest first. */
    public static List<Integer> entryIds(LocalServer server, int userId) {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject entry : mine(ENTRIES.get(server), userId)) {
            ids.add(entry.getIntValue("id"));
        }
        return ids;
    }

    /** The parts of the user's entry with this id, as the app encrypted them, or null. */
    public static JSONArray parts(LocalServer server, int userId, int id) {
        for (JSONObject entry : mine(ENTRIES.get(server), userId)) {
            if (entry.getIntValue("id") == id) {
                return entry.getJSONArray("parts");
            }
        }
        return null;
    }

    static void register(LocalServer server) {
        Map<Integer, String> codes = new ConcurrentHashMap<>();
        CODES.put(server, codes);
        List<JSONObject> entries = Collections.synchronizedList(new ArrayList<>());
        for (Object o : LocalServer.load("strongbox.json").getJSONArray("entries")) {
            JSONObject entry = (JSONObject) o;
            for (Object p : entry.getJSONArray("parts")) {
                JSONObject part = (JSONObject) p;
                if (part.containsKey("content")) {
                    JSONObject file = FileApis.store(server, entry.getIntValue("owner"), part.getString("file_name"),
                            ((String) part.remove("content")).getBytes(StandardCharsets.UTF_8));
                    part.put("file_id", file.getLongValue("id"));
                    part.put("file_size", file.getLongValue("size"));
                    part.put("download_url", "/api/v2/strongbox/downloadfile?boxfileid=" + file.getLongValue("id"));
                    part.putIfAbsent("owa_url", file.getString("owa_url"));
                }
            }
            entries.add(entry);
        }
        ENTRIES.put(server, entries);
        server.serve("GET /api/v2/strongbox/data", call -> {
            int limit = Integer.parseInt(call.params.getOrDefault("limit", "20"));
            int before = Integer.parseInt(call.params.getOrDefault("id", String.valueOf(Integer.MAX_VALUE)));
            JSONArray items = new JSONArray();
            int count = 0;
            for (JSONObject entry : mine(entries, me(call))) {
                if (entry.getIntValue("id") >= before) {
                    continue;
                }
                if (count++ == limit) {
                    break;
                }
                JSONArray parts = entry.getJSONArray("parts");
                for (int i = 0; i < parts.size(); i++) {
                    JSONObject item = new JSONObject(parts.getJSONObject(i));
                    item.put("id", entry.getIntValue("id") * 100 + i);
                    item.put("waterline_id", entry.getIntValue("id"));
                    item.put("show_at_list", i == 0);
                    item.put("sender_id", me(call));
                    item.put("created_at", entry.getLongValue("created_at"));
                    items.add(item);
                }
            }
            JSONObject result = new JSONObject();
            result.put("items", items);
            return result.toJSONString();
        });
        server.serve("POST /api/v2/strongbox/updata", call -> {
            JSONArray parts = parts(call, codes);
            for (JSONObject entry : mine(entries, me(call))) {
                if (String.valueOf(entry.getIntValue("id")).equals(call.params.get("id"))) {
                    entry.put("parts", parts);
                    return "{\"id\":" + entry.getIntValue("id") + "}";
                }
            }
            throw new LocalServer.Refusal(404, "not_found", "no such entry: " + call.params.get("id"));
        });
        server.serve("GET /api/v2/strongbox/preview", call -> {
            JSONObject file = file(server, call, call.params.getOrDefault("boxfileid", ""));
            if (file.getString("owa_url") == null) {
                throw new LocalServer.Refusal(404, "not_found", "no online view of " + file.getString("name"));
            }
            JSONObject result = new JSONObject();
            result.put("owa_url", file.getString("owa_url"));
            return result.toJSONString();
        });
        server.serve("POST /api/v2/strongbox/data", call -> {
            if (REFUSE_SAVE.remove(server) != null) {
                throw new LocalServer.Refusal(503, "service_unavailable", "the box can't save now");
            }
            JSONArray parts = parts(call, codes);
            JSONObject entry = new JSONObject();
            synchronized (entries) {
                int id = 7000;
                for (JSONObject e : entries) {
                    id = Math.max(id, e.getIntValue("id"));
                }
                entry.put("id", id + 1);
                entry.put("owner", me(call));
                entry.put("created_at", System.currentTimeMillis());
                entry.put("parts", parts);
                entries.add(entry);
            }
            return "{\"id\":" + entry.getIntValue("id") + "}";
        });
        server.serve("DELETE /api/v2/strongbox/data", call -> {
            String id = call.params.get("id");
            for (JSONObject entry : mine(entries, me(call))) {
                if (String.valueOf(entry.getIntValue("id")).equals(id)) {
                    entries.remove(entry);
                    return "{}";
                }
            }
            throw new LocalServer.Refusal(404, "not_found", "no such entry: " + id);
        });
        server.serve("GET /api/v2/strongbox/file", call -> {
            JSONArray items = new JSONArray();
            for (String id : call.params.getOrDefault("uploadfileid", "").split(",")) {
                JSONObject file = file(server, call, id);
                JSONObject info = new JSONObject();
                info.put("boxfileid", file.getLongValue("id"));
                info.put("filename", file.getString("name"));
                info.put("fileSize", file.getLongValue("size"));
                items.add(info);
            }
            JSONObject result = new JSONObject();
            result.put("items", items);
            return result.toJSONString();
        });
        server.serve("GET /api/v2/strongbox/downloadfile",
                call -> FileApis.download(server, call, file(server, call, call.params.getOrDefault("boxfileid", "")).getLongValue("id")));
        server.serve("GET /api/v2/strongbox/randomcode", call -> {
            String code = codes.computeIfAbsent(me(call),
                    id -> String.format("%016x", RANDOM.nextLong()));
            return "{\"randomcode\":\"" + code + "\"}";
        });
    }

    /** The parts of the call's data, opened with the user's key. */
    private static JSONArray parts(LocalServer.Call call, Map<Integer, String> codes) {
        try {
            return JSONArray.parseArray(decrypt(call.params.get("data"), codes.getOrDefault(me(call), "")));
        } catch (Exception e) {
            throw new LocalServer.Refusal(422, "invalid_params", "the data does not open with the user's key");
        }
    }

    /** The record of the user's stored file with this id; 404 for any other. */
    private static JSONObject file(LocalServer server, LocalServer.Call call, String id) {
        JSONObject file = id.matches("\\d+") ? FileApis.record(server, Long.parseLong(id)) : null;
        if (file == null || file.getIntValue("creator_id") != me(call)) {
            throw new LocalServer.Refusal(404, "not_found", "no such uploaded file: " + id);
        }
        return file;
    }

    /** The user's entries, newest first. */
    private static List<JSONObject> mine(List<JSONObject> entries, int userId) {
        List<JSONObject> mine = new ArrayList<>();
        synchronized (entries) {
            for (JSONObject entry : entries) {
                if (entry.getIntValue("owner") == userId) {
                    mine.add(entry);
                }
            }
        }
        mine.sort((a, b) -> b.getIntValue("id") - a.getIntValue("id"));
        return mine;
    }

    /** The app's cipher: the key is the first 16 bytes of the fixed key string's SHA-256, the IV the salt's MD5. */
    private static String decrypt(String data, String salt) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("YOUR_16_CHAR_KEY".getBytes(StandardCharsets.UTF_8)), 16);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(MessageDigest.getInstance("MD5").digest(salt.getBytes(StandardCharsets.UTF_8))));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private static int me(LocalServer.Call call) {
        return call.session.user.getIntValue("id");
    }
}
