/*
 * Stand-in for the app's own server (not available): the cloud drive ("pan") job. Registered on
 * LocalServer at its start. Each user's files and folders are kept in memory, seeded from
 * pan.json ("parent" 0 is the root). GET /api/v2/pan/syncV3?time=0 answers the user's whole
 * listing, a later time the changes since then (deleted fids, added, renamed and changed items);
 * folders are made, files uploaded (a finished tus upload of FileApis, reported by its uuid), renamed,
 * moved and deleted (a folder with what it holds).
 * A file's download URL is its content on this server (for the signed-in owner), its preview a
 * page of its own behind a random link, and a file sent to one of the user's conversations is
 * posted there as a file message (ChatApis); sent to a colleague (uid), it is posted in the
 * one-to-one conversation of the two, made on first use, which the answer names. A chat file
 * (FileApis, mxfid) saved to the drive becomes a file of the user's in the folder pos.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class PanApis {
    private static final Map<LocalServer, List<JSONObject>> FILES = Collections.synchronizedMap(new WeakHashMap<>());

    private PanApis() {
    }

    /** The files and folders this server holds, deleted ones included (marked "deleted"). */
    public static List<JSONObject> files(LocalServer server) {
        return FILES.get(server);
    }

    static void register(LocalServer server) {
        List<JSONObject> files = Collections.synchronizedList(new ArrayList<>());
        long now = System.currentTimeMillis();
        for (Object o : LocalServer.load("pan.json").getJSONArray("files")) {
            JSONObject f = (JSONObject) o;
            f.put("created", now);
            f.put("changed", now);
            f.put("change", "added");
            for (Object u : server.users()) {
                if (((JSONObject) u).getIntValue("id") == f.getIntValue("owner")) {
                    f.put("owner_name", ((JSONObject) u).getString("name"));
                }
            }
            files.add(f);
        }
        FILES.put(server, files);
        Map<String, JSONObject> previews = new java.util.concurrent.ConcurrentHashMap<>();

        server.serve("GET /api/v2/pan/syncV3", call -> {
            long since = Long.parseLong(call.params.getOrDefault("time", "0"));
            JSONObject result = new JSONObject();
            long time = System.currentTimeMillis();
            if (since == 0) {
                JSONArray items = new JSONArray();
                for (JSONObject f : mine(files, call)) {
                    if (!f.getBooleanValue("deleted")) {
                        items.add(item(f));
                    }
                }
                result.put("items", items);
            } else {
                JSONArray deleted = new JSONArray();
                JSONArray added = new JSONArray();
                JSONArray renamed = new JSONArray();
                JSONArray changed = new JSONArray();
                for (JSONObject f : mine(files, call)) {
                    if (f.getLongValue("changed") <= since) {
                        continue;
                    }
                    if (f.getBooleanValue("deleted")) {
                        if (f.getLongValue("created") <= since) {
                            deleted.add(f.getLongValue("fid"));
                        }
                    } else if (f.getLongValue("created") > since) {
                        added.add(item(f));
                    } else if ("renamed".equals(f.getString("change"))) {
                        renamed.add(item(f));
                    } else {
                        changed.add(item(f));
                    }
                }
                result.put("deleted", deleted);
                result.put("added", added);
                result.put("renamed", renamed);
                result.put("changed", changed);
            }
            result.put("time", time);
            return result.toJSONString();
        });
        server.serve("POST /api/v2/pan/createDir", call -> {
            return item(add(files, call, Long.parseLong(required(call, "parent")), "dir", 0)).toJSONString();
        });
        // An upload: the user's finished tus upload (FileApis) named by uuid becomes a file in the folder pos.
        server.serve("POST /api/v2/pan/upload", call -> {
            JSONObject record = FileApis.uploaded(server, me(call), required(call, "uuid"));
            if (record == null) {
                throw new LocalServer.Refusal(404, "upload_not_found", "no such upload");
            }
            JSONObject f = add(files, call, Long.parseLong(required(call, "pos")), "file", record.getLongValue("size"));
            f.put("upload", record.getLongValue("id"));
            f.put("contentType", record.getString("content_type"));
            return item(f).toJSONString();
        });
        server.serve("PUT /api/v2/pan/rename", call -> {
            JSONObject f = file(files, call, Long.parseLong(required(call, "fid")));
            f.put("name", required(call, "name"));
            touch(f, "renamed");
            return item(f).toJSONString();
        });
        server.serve("PUT /api/v2/pan/move", call -> {
            JSONObject f = file(files, call, Long.parseLong(required(call, "srcFid")));
            long dest = Long.parseLong(required(call, "destParent"));
            folder(files, call, dest);
            f.put("parent", dest);
            touch(f, "changed");
            return item(f).toJSONString();
        });
        server.serve("DELETE /api/v2/pan/delete", call -> {
            for (String fid : required(call, "fids").split(",")) {
                delete(files, file(files, call, Long.parseLong(fid.trim())));
            }
            return "{}";
        });
        server.serve("GET /api/v2/pan/getDownloadUrl", call -> {
            JSONObject f = file(files, call, Long.parseLong(required(call, "fid")));
            JSONObject url = new JSONObject();
            url.put("downloadUrl", downloadUrl(server, f));
            return url.toJSONString();
        });
        server.serve("GET /api/v2/pan/preview", call -> {
            JSONObject f = file(files, call, Long.parseLong(required(call, "fid")));
            String token = java.util.UUID.randomUUID().toString();
            previews.put(token, f);
            JSONObject url = new JSONObject();
            url.put("previewUrl", server.url() + "/pan/preview/" + token);
            return url.toJSONString();
        });
        // A preview link is the page of the file itself, open to whoever holds the link.
        server.servePublic("GET /pan/preview/*", call -> {
            JSONObject f = previews.get(call.parts[0]);
            if (f == null) {
                throw new LocalServer.Refusal(404, "not_found", "no such preview");
            }
            String text = String.valueOf(f.getString("contentType")).startsWith("text/") ? f.getString("content") : "";
            String page = "<html><body><h1>" + escape(f.getString("name")) + "</h1><pre>" + escape(text) + "</pre></body></html>";
            return call.raw(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
        // A file sent to a conversation of the user's: posted there as a file message.
        server.serve("POST /api/v2/pan/conversation/message", call -> {
            JSONObject f = file(files, call, Long.parseLong(required(call, "fid")));
            ChatApis chat = ChatApis.BY_SERVER.get(server);
            synchronized (chat) {
                return post(server, chat, chat.member(call, Long.parseLong(required(call, "cid"))), call, f).toJSONString();
            }
        });
        // A file sent to a colleague: posted in the one-to-one conversation of the two, as a send to_user answers.
        server.serve("POST /api/v2/pan/sendToUser/message", call -> {
            JSONObject f = file(files, call, Long.parseLong(required(call, "fid")));
            ChatApis chat = ChatApis.BY_SERVER.get(server);
            synchronized (chat) {
                JSONObject conversation = chat.oneToOne(me(call), Integer.parseInt(required(call, "uid")));
                JSONArray items = new JSONArray();
                items.add(post(server, chat, conversation, call, f));
                JSONArray references = new JSONArray();
                references.add(chat.view(conversation, me(call)));
                JSONObject result = new JSONObject();
                result.put("items", items);
                result.put("references", references);
                return result.toJSONString();
            }
        });
        // A chat file (its upload, mxfid) saved to the drive: a new file of the user's in the folder pos.
        server.serve("POST /api/v2/pan/mx/upload", call -> {
            JSONObject record = FileApis.record(server, Long.parseLong(required(call, "mxfid")));
            if (record == null) {
                throw new LocalServer.Refusal(404, "file_not_found", "No chat file " + call.params.get("mxfid"));
            }
            JSONObject f = add(files, call, Long.parseLong(required(call, "pos")), record.getString("name"), "file", record.getLongValue("size"));
            f.put("upload", record.getLongValue("id"));
            f.put("contentType", record.getString("content_type"));
            return item(f).toJSONString();
        });
        server.serve("GET /pan/files/*/*", call -> {
            JSONObject f = file(files, call, call.id(0));
            byte[] data = f.containsKey("upload") ? FileApis.bytes(server, f.getLongValue("upload")) : f.getString("content").getBytes(StandardCharsets.UTF_8);
            return call.raw(data, f.getString("contentType"));
        });
    }

    /** The drive's file posted in the conversation as a file message of the user's (under ChatApis's lock). */
    private static JSONObject post(LocalServer server, ChatApis chat, JSONObject conversation, LocalServer.Call call, JSONObject f) {
        JSONObject m = chat.post(conversation, me(call), "file", null, null);
        m.put("file_id", f.getLongValue("fid"));
        m.put("name", f.getString("name"));
        m.put("size", f.getLongValue("size"));
        m.put("content_type", f.getString("contentType"));
        m.put("download_url", downloadUrl(server, f));
        return m;
    }

    /** A new item of the user's, named by the call's "name", in the folder parent. */
    private static JSONObject add(List<JSONObject> files, LocalServer.Call call, long parent, String type, long size) {
        return add(files, call, parent, required(call, "name"), type, size);
    }

    private static JSONObject add(List<JSONObject> files, LocalServer.Call call, long parent, String name, String type, long size) {
        folder(files, call, parent);
        JSONObject item = new JSONObject();
        synchronized (files) {
            long fid = 5000;
            for (JSONObject f : files) {
                fid = Math.max(fid, f.getLongValue("fid"));
            }
            item.put("fid", fid + 1);
            item.put("owner", me(call));
            item.put("owner_name", call.session.user.getString("name"));
            item.put("parent", parent);
            item.put("name", name);
            item.put("type", type);
            item.put("size", size);
            item.put("created", System.currentTimeMillis());
            item.put("changed", System.currentTimeMillis());
            files.add(item);
        }
        return item;
    }

    /** A copy of a file in the root folder of a user's drive (another's file he saves to his own space). */
    static JSONObject copy(LocalServer server, JSONObject file, JSONObject user) {
        List<JSONObject> files = FILES.get(server);
        JSONObject item = new JSONObject(new java.util.LinkedHashMap<>(file));
        synchronized (files) {
            long fid = 5000;
            for (JSONObject f : files) {
                fid = Math.max(fid, f.getLongValue("fid"));
            }
            item.put("fid", fid + 1);
            item.put("owner", user.getIntValue("id"));
            item.put("owner_name", user.getString("name"));
            item.put("parent", 0);
            item.put("created", System.currentTimeMillis());
            touch(item, "added");
            files.add(item);
        }
        return item;
    }

    static String downloadUrl(LocalServer server, JSONObject f) {
        return server.url() + "/pan/files/" + f.getLongValue("fid") + "/"
                + java.net.URLEncoder.encode(f.getString("name"), StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void delete(List<JSONObject> files, JSONObject f) {
        f.put("deleted", true);
        touch(f, "deleted");
        for (JSONObject child : new ArrayList<>(files)) {
            if (child.getLongValue("parent") == f.getLongValue("fid") && !child.getBooleanValue("deleted")) {
                delete(files, child);
            }
        }
    }

    private static void touch(JSONObject f, String change) {
        f.put("changed", System.currentTimeMillis());
        f.put("change", change);
    }

    /** The item as the sync lists it. */
    private static JSONObject item(JSONObject f) {
        JSONObject item = new JSONObject();
        item.put("fid", f.getLongValue("fid"));
        item.put("parent", f.getLongValue("parent"));
        item.put("name", f.getString("name"));
        item.put("size", f.getLongValue("size"));
        item.put("type", f.getString("type"));
        item.put("icon", f.getString("type"));
        // Times in milliseconds, as the app formats them; the creator and editor by name, as the app shows them.
        long created = f.getLongValue("created");
        long changed = f.getLongValue("changed");
        item.put("c_atime", changed);
        item.put("c_ctime", created);
        item.put("c_mtime", changed);
        item.put("rs_mtime", changed);
        item.put("s_mtime", changed);
        item.put("creator", f.getString("owner_name"));
        item.put("editor", f.getString("owner_name"));
        JSONObject exattr = new JSONObject();
        exattr.put("contentType", f.getString("contentType"));
        exattr.put("read", "true");
        exattr.put("write", "true");
        item.put("exattr", exattr);
        return item;
    }

    private static List<JSONObject> mine(List<JSONObject> files, LocalServer.Call call) {
        List<JSONObject> mine = new ArrayList<>();
        synchronized (files) {
            for (JSONObject f : files) {
                if (f.getIntValue("owner") == me(call)) {
                    mine.add(f);
                }
            }
        }
        return mine;
    }

    private static JSONObject file(List<JSONObject> files, LocalServer.Call call, long fid) {
        for (JSONObject f : mine(files, call)) {
            if (f.getLongValue("fid") == fid && !f.getBooleanValue("deleted")) {
                return f;
            }
        }
        throw new LocalServer.Refusal(404, "file_not_found", "No file " + fid);
    }

    private static void folder(List<JSONObject> files, LocalServer.Call call, long fid) {
        if (fid != 0 && !"dir".equals(file(files, call, fid).getString("type"))) {
            throw new LocalServer.Refusal(422, "not_a_folder", fid + " is not a folder");
        }
    }

    private static String required(LocalServer.Call call, String name) {
        String value = call.params.get(name);
        if (value == null || value.isEmpty()) {
            throw new LocalServer.Refusal(422, "invalid_params", name + " is required");
        }
        return value;
    }

    private static int me(LocalServer.Call call) {
        return call.session.user.getIntValue("id");
    }
}
