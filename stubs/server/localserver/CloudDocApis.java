/*
 * Stand-in for the app's own server (not available): the cloud documents (clouddocs.json: each user's
 * folders and documents, ids "doc-<n>", parent "0" at the top), kept in memory, through the adapters
 * the app and its pages call: a stored file (FileApis: a chat's file) saved into one of the user's
 * folders (file_upload2_wp, the yozo folder upload, the mdocs local transfer), a document sent to a
 * chat as a cloud-document card (the mdocs and WPS transfers: posted through ChatApis, in a group by
 * its id or in the one-to-one chat with a user), and a document's preview address (epdrive), its file's
 * online view (FileApis). Registered on LocalServer at its start, after FileApis.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class CloudDocApis {
    private static final Map<LocalServer, List<JSONObject>> DOCS = new WeakHashMap<>();

    private CloudDocApis() {
    }

    /** The documents and folders the server holds, as copies. */
    public static synchronized List<JSONObject> docs(LocalServer server) {
        List<JSONObject> copies = new ArrayList<>();
        for (JSONObject d : DOCS.get(server)) {
            copies.add((JSONObject) d.clone());
        }
        return copies;
    }

    static void register(LocalServer server) {
        List<JSONObject> docs = new ArrayList<>();
        for (Object o : LocalServer.load("clouddocs.json").getJSONArray("docs")) {
            JSONObject d = (JSONObject) o;
            if (d.containsKey("text")) {
                d.put("file", FileApis.store(server, d.getIntValue("owner"), d.getString("name"),
                        ((String) d.remove("text")).getBytes(StandardCharsets.UTF_8)).getLongValue("id"));
            }
            docs.add(d);
        }
        synchronized (CloudDocApis.class) {
            DOCS.put(server, docs);
        }
        server.serve("POST /api/v2/file_upload2_wp/", call -> save(server, call, call.params.get("fileId"), call.params.get("parentId")).toJSONString());
        server.serve("POST /yzFsAssist/api/v2/file/uploadByFolder", call -> answer(save(server, call, call.params.get("fileSign"), call.params.get("folderId"))));
        server.serve("POST /mx_mdocs_imadapter/api/v2/doc/transfer/local", call -> {
            JSONObject body = JSON.parseObject(call.body);
            return answer(save(server, call, body.getString("fileId"), body.getString("folderId")));
        });
        server.serve("POST /mx_mdocs_imadapter/api/v2/doc/transfer/im", call -> {
            JSONObject body = JSON.parseObject(call.body);
            JSONObject sent = send(server, call, body.getString("fileId"), body.getLongValue("conversationId"), body.getIntValue("userId"));
            return new JSONObject().fluentPut("conv_message", sent.getJSONObject("message"))
                    .fluentPut("references", new JSONArray().fluentAdd(sent.getJSONObject("conversation"))).toJSONString();
        });
        server.serve("POST /mx_wps_imadapter/api/v2/file/send", call -> {
            JSONObject body = JSON.parseObject(call.body);
            JSONArray messages = new JSONArray();
            JSONArray references = new JSONArray();
            for (Object f : body.getJSONArray("files")) {
                JSONObject sent = send(server, call, ((JSONObject) f).getString("fileId"), body.getLongValue("conversationId"), body.getIntValue("userId"));
                messages.add(sent.getJSONObject("message"));
                references.add(sent.getJSONObject("conversation"));
            }
            return answer(new JSONObject().fluentPut("conv_messages", messages).fluentPut("references", references));
        });
        server.serve("POST /epdrive/api/v1/public/filePreviewUrl", call -> {
            String id = call.params.containsKey("fileId") ? call.params.get("fileId") : JSON.parseObject(call.body).getString("fileId");
            JSONObject doc = doc(server, id, "file");
            String view = FileApis.record(server, doc.getLongValue("file")).getString("owa_url");
            return new JSONObject().fluentPut("url", "//" + server.url().substring("http://".length()) + view).toJSONString();
        });
    }

    private static String answer(JSONObject data) {
        return new JSONObject().fluentPut("code", 200).fluentPut("data", data).toJSONString();
    }

    /** The document or folder of this id and type; 404 otherwise. */
    private static synchronized JSONObject doc(LocalServer server, String id, String type) {
        for (JSONObject d : DOCS.get(server)) {
            if (d.getString("id").equals(id) && d.getString("type").equals(type)) {
                return d;
            }
        }
        throw new LocalServer.Refusal(404, "doc_not_found", "no such " + type + ": " + id);
    }

    /** A stored file saved as a document into a folder of the user's ("0": the top). */
    private static JSONObject save(LocalServer server, LocalServer.Call call, String fileId, String folderId) {
        int me = call.session.user.getIntValue("id");
        JSONObject record = fileId == null || !fileId.matches("\\d{1,18}") ? null : FileApis.record(server, Long.parseLong(fileId));
        if (record == null) {
            throw new LocalServer.Refusal(404, "file_not_found", "no such file: " + fileId);
        }
        synchronized (CloudDocApis.class) {
            String parent = folderId == null || folderId.isEmpty() ? "0" : folderId;
            if (!"0".equals(parent) && doc(server, parent, "dir").getIntValue("owner") != me) {
                throw new LocalServer.Refusal(403, "forbidden", "the folder is not yours");
            }
            List<JSONObject> docs = DOCS.get(server);
            JSONObject d = new JSONObject();
            d.put("id", "doc-" + (docs.stream().mapToInt(x -> Integer.parseInt(x.getString("id").substring(4))).max().orElse(0) + 1));
            d.put("owner", me);
            d.put("name", record.getString("name"));
            d.put("type", "file");
            d.put("parent", parent);
            d.put("file", record.getLongValue("id"));
            docs.add(d);
            return (JSONObject) d.clone();
        }
    }

    /** Posts the document as a cloud-document card to the group of this id, or to the one-to-one chat with this user. */
    private static JSONObject send(LocalServer server, LocalServer.Call call, String docId, long conversationId, int userId) {
        JSONObject doc = doc(server, docId, "file");
        JSONObject creator = null;
        for (Object o : server.users()) {
            creator = ((JSONObject) o).getIntValue("id") == doc.getIntValue("owner") ? (JSONObject) o : creator;
        }
        JSONObject data = new JSONObject().fluentPut("file_name", doc.getString("name")).fluentPut("fileId", docId)
                .fluentPut("creator_name", creator == null ? "" : creator.getString("name"));
        String body = new JSONObject().fluentPut("key", "cloud_doc").fluentPut("data", data.toJSONString()).toJSONString();
        ChatApis chat = ChatApis.of(server);
        int me = ChatApis.me(call);
        synchronized (chat) {
            JSONObject c = conversationId > 0 ? chat.member(call, conversationId) : chat.oneToOne(me, userId);
            JSONObject m = chat.post(c, me, "plugin_message", body, null);
            return new JSONObject().fluentPut("message", m).fluentPut("conversation", chat.view(c, me));
        }
    }
}
