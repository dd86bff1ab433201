/*
 * Stand-in for the app's own server (not available): the file transfers of chat and the other jobs
 * (images, videos, files, voice). Registered on LocalServer at its start. Files live in memory:
 * - chunked uploads (HttpUploadConnection): raw POSTs to /mx_file_server/tusd/files/ with
 *   Content-Range and Session-ID; a middle chunk answers 201, the last one 200 with the file's record
 *   in a JSON array;
 * - tus 1.0 (io.tus.java client): POST creates an upload (Upload-Length, Upload-Metadata) and answers
 *   201 with its Location; HEAD gives Upload-Offset; PATCH, or POST with X-HTTP-Method-Override:
 *   PATCH, appends at Upload-Offset and answers 204 with the new offset; pre_upload_file and
 *   post_upload_file answer the records of a file about to be sent and of a finished tus upload;
 * - the legacy multipart POST /api/v1/uploaded_files;
 * - downloads: GET download_url (and thumbnail_url, with an optional size segment) with the Bearer
 *   token, whole or a byte Range (206); documents' online view (owa_url), a page with their text;
 * - file-type icons: GET /images/file_icons/<kind>.png, a plain rounded block in the kind's colour;
 * - a user's uploads (uploaded_by_me, uploaded_by/<id>), newest first in pages, each with the circle group
 *   (group_id) or conversation (conversation_id) it went to, which CircleApis and ChatApis note (placed).
 * Other job files store and read files through store, record and bytes. The files are kept under
 * ChatApis's lock, which a message's send holds while it reads its attachment here.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public final class FileApis {
    private static final Map<LocalServer, FileApis> BY_SERVER = new WeakHashMap<>();
    private static final String TUS = "/mx_file_server/tusd/files/";

    /** A tus upload in progress: its declared length, its name and the bytes received. */
    private static final class Tus {
        long length;
        String name;
        int owner;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        JSONObject record;
    }

    private final Map<Long, JSONObject> records = new LinkedHashMap<>();
    private final Map<Long, byte[]> contents = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> sessions = new HashMap<>();
    private final Map<String, Tus> uploads = new HashMap<>();
    /** Where each file went: its post's group_id or its message's conversation_id, by file id. */
    private final Map<Long, JSONObject> places = new HashMap<>();
    private long nextId = 5000;
    private final int networkId;

    private FileApis(int networkId) {
        this.networkId = networkId;
    }

    static void register(LocalServer server) {
        FileApis files = new FileApis(server.network().getIntValue("id"));
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, files);
        }
        files.serve(server, "POST " + TUS, files::postToUploads);
        files.serve(server, "HEAD " + TUS + "*", call -> {
            Tus t = files.tus(call);
            call.header("Upload-Offset", String.valueOf(t.data.size()));
            call.header("Upload-Length", String.valueOf(t.length));
            call.header("Cache-Control", "no-store");
            return "";
        });
        files.serve(server, "PATCH " + TUS + "*", files::patch);
        files.serve(server, "POST " + TUS + "*", call -> {
            if (!"PATCH".equalsIgnoreCase(call.header("X-HTTP-Method-Override"))) {
                throw new LocalServer.Refusal(405, "method_not_allowed", "only PATCH appends to an upload");
            }
            return files.patch(call);
        });
        files.serve(server, "POST /mx_file_server/api/v1/uploaded_files/pre_upload_file", files::preUpload);
        files.serve(server, "POST /mx_file_server/api/v1/uploaded_files/post_upload_file", files::postUpload);
        files.serve(server, "POST /api/v1/uploaded_files", call -> files.multipart(call).toJSONString());
        files.serve(server, "GET /api/v1/uploaded_files/*/download", call -> files.download(call, call.id(0)));
        files.serve(server, "GET /api/v1/uploaded_files/*/thumbnail", call -> files.download(call, call.id(0)));
        files.serve(server, "GET /api/v1/uploaded_files/*/thumbnail/*", call -> files.download(call, call.id(0)));
        files.serve(server, "GET /api/v2/onlinedocview/index", call -> files.owa(call, Long.parseLong(call.params.getOrDefault("fd", "0"))));
        files.serve(server, "GET /api/v1/uploaded_files/uploaded_by_me", call -> files.uploadedBy(server, call, me(call)));
        files.serve(server, "GET /api/v1/uploaded_files/uploaded_by/*", call -> files.uploadedBy(server, call, (int) call.id(0)));
        files.serve(server, "GET /api/v1/uploaded_files/*", call -> files.known(call.id(0)).toJSONString());
        server.servePublic("GET /images/file_icons/*", call -> call.raw(icon(call.parts[0]), "image/png"));
    }

    /** The colour of each kind of file icon the app asks for (FileUtils2.getFileIconUrl). */
    private static final Map<String, Color> ICON_COLOURS = Map.ofEntries(
            Map.entry("image", new Color(0x2a9d8f)), Map.entry("video", new Color(0x7b4fc4)),
            Map.entry("audio", new Color(0xe07aa0)), Map.entry("pdf", new Color(0xd64541)),
            Map.entry("doc", new Color(0x2f6fd6)), Map.entry("xls", new Color(0x2e9e4f)),
            Map.entry("ppt", new Color(0xe8772e)), Map.entry("txt", new Color(0x6c7a89)),
            Map.entry("zip", new Color(0x9a6b3f)), Map.entry("folder", new Color(0xe6b422)),
            Map.entry("unknown", new Color(0x9aa3ad)));

    /** A kind's icon: one rounded block in its colour on a clear 90 px square, as a PNG. */
    private static byte[] icon(String file) {
        Color colour = file.endsWith(".png") ? ICON_COLOURS.get(file.substring(0, file.length() - 4)) : null;
        if (colour == null) {
            throw new LocalServer.Refusal(404, "not_found", "no such icon: " + file);
        }
        BufferedImage image = new BufferedImage(90, 90, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(colour);
        g.fillRoundRect(14, 4, 62, 82, 14, 14);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private void serve(LocalServer server, String call, LocalServer.Api api) {
        server.serve(call, c -> {
            synchronized (ChatApis.of(server)) {
                return api.answer(c);
            }
        });
    }

    private static FileApis of(LocalServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    /** Stores a file of this user and answers its record: id, file_id, name, size, content_type, download_url, thumbnail_url. */
    public static JSONObject store(LocalServer server, int ownerId, String name, byte[] data) {
        FileApis files = of(server);
        synchronized (ChatApis.of(server)) {
            return files.keep(ownerId, name, data);
        }
    }

    /** The record of a stored file, or null. */
    public static JSONObject record(LocalServer server, long id) {
        FileApis files = of(server);
        synchronized (ChatApis.of(server)) {
            JSONObject r = files.records.get(id);
            return r == null ? null : new JSONObject(new LinkedHashMap<>(r));
        }
    }

    /** The record of this user's finished tus upload with this fingerprint, or null. */
    public static JSONObject uploaded(LocalServer server, int owner, String fingerprint) {
        FileApis files = of(server);
        synchronized (ChatApis.of(server)) {
            Tus t = files.uploads.get(fingerprint);
            return t == null || t.owner != owner || t.record == null ? null : new JSONObject(new LinkedHashMap<>(t.record));
        }
    }

    /** Answers the call with a stored file's bytes (whole or the Range asked), as its download_url does. */
    static String download(LocalServer server, LocalServer.Call call, long id) {
        FileApis files = of(server);
        synchronized (ChatApis.of(server)) {
            return files.download(call, id);
        }
    }

    /** Notes where a stored file went (field group_id or conversation_id), which the uploader's file list shows. */
    static void placed(LocalServer server, long id, String field, String value) {
        FileApis files = of(server);
        synchronized (ChatApis.of(server)) {
            files.places.computeIfAbsent(id, k -> new JSONObject()).put(field, value);
        }
    }

    /**
     * The files a user uploaded, newest first, a page (page from 1, limit) at a time, each with where it went, in the
     * {items, references} form FileRepository reads; another user's only where they went to a circle group the caller sees.
     */
    private String uploadedBy(LocalServer server, LocalServer.Call call, int creator) {
        int page = call.params.containsKey("page") ? Integer.parseInt(call.params.get("page")) : 1;
        int limit = call.params.containsKey("limit") ? Integer.parseInt(call.params.get("limit")) : 20;
        String q = call.params.get("q");
        java.util.List<JSONObject> found = new java.util.ArrayList<>();
        for (JSONObject r : records.values()) {
            JSONObject place = places.getOrDefault(r.getLongValue("id"), new JSONObject());
            if (r.getIntValue("creator_id") == creator && (q == null || r.getString("name").toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT)))
                    && (creator == me(call) || (place.containsKey("group_id") && CircleApis.sees(server, me(call), place.getIntValue("group_id"))))) {
                JSONObject f = new JSONObject(new LinkedHashMap<>(r));
                f.putAll(place);
                found.add(0, f);
            }
        }
        return CircleApis.uploadedFiles(server, found.subList(Math.min(found.size(), (page - 1) * limit),
                Math.min(found.size(), page * limit))).toJSONString();
    }

    /** The bytes of a stored file, or null. */
    public static byte[] bytes(LocalServer server, long id) {
        FileApis files = of(server);
        synchronized (ChatApis.of(server)) {
            return files.contents.get(id);
        }
    }

    /**
     * The file fields of a message that attaches "uploaded_file:<id>", "original_image:<id>" or
     * "voice_file:<id>", with the message_type the file gives (image, video, voice_file or file);
     * null for no attachment, 404 for a file that is not stored.
     */
    static JSONObject attachment(LocalServer server, int me, String attached) {
        if (attached == null || attached.isEmpty()) {
            return null;
        }
        int colon = attached.lastIndexOf(':');
        String kind = colon < 0 ? "" : attached.substring(0, colon);
        JSONObject r = colon < 0 || !attached.substring(colon + 1).matches("\\d{1,18}") ? null
                : record(server, Long.parseLong(attached.substring(colon + 1)));
        if (r == null || !Arrays.asList("uploaded_file", "original_image", "voice_file").contains(kind)) {
            throw new LocalServer.Refusal(404, "file_not_found", "no such file: " + attached);
        }
        String type = r.getString("content_type");
        r.put("message_type", "voice_file".equals(kind) ? "voice_file" : type.startsWith("image/") ? "image"
                : type.startsWith("video/") ? "video" : "file");
        r.put("original_image", "original_image".equals(kind));
        if ("voice_file".equals(kind)) {
            r.put("duration", amrSeconds(bytes(server, r.getLongValue("id"))));
        }
        r.remove("id");
        r.remove("creator_id");
        r.remove("created_at");
        return r;
    }

    /** The length of an AMR-NB recording: 20 ms a frame, each frame's size given by its header's mode. */
    static double amrSeconds(byte[] data) {
        int[] sizes = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
        int i = new String(data, 0, Math.min(6, data.length), StandardCharsets.ISO_8859_1).equals("#!AMR\n") ? 6 : 0;
        int frames = 0;
        while (i < data.length) {
            i += sizes[(data[i] >> 3) & 0x0f];
            frames++;
        }
        return frames * 0.02;
    }

    private JSONObject keep(int owner, String name, byte[] data) {
        long id = nextId++;
        JSONObject r = new JSONObject(new LinkedHashMap<>());
        r.put("id", id);
        r.put("file_id", id);
        r.put("name", name);
        r.put("size", data.length);
        r.put("content_type", contentType(name));
        r.put("creator_id", owner);
        r.put("created_at", Instant.now().toString());
        r.put("download_url", "/api/v1/uploaded_files/" + id + "/download");
        r.put("thumbnail_url", "/api/v1/uploaded_files/" + id + "/thumbnail");
        if (document(r.getString("content_type"))) {
            r.put("owa_url", "/api/v2/onlinedocview/index?fd=" + id + "&nd=" + networkId + "&mxLayout=1");
        }
        records.put(id, r);
        contents.put(id, data);
        return new JSONObject(new LinkedHashMap<>(r));
    }

    /** Documents get an online view (owa_url): text, PDF and office files. */
    private static boolean document(String type) {
        return type.startsWith("text/") || type.equals("application/pdf") || type.startsWith("application/vnd.ms-")
                || type.equals("application/msword");
    }

    /** The online view of a document: a page with its text, or with its name and a download link. */
    private String owa(LocalServer.Call call, long id) {
        JSONObject r = known(id);
        if (!document(r.getString("content_type"))) {
            throw new LocalServer.Refusal(404, "no_online_view", "no online view for this file");
        }
        String name = escape(r.getString("name"));
        String content = r.getString("content_type").startsWith("text/")
                ? "<pre>" + escape(new String(contents.get(id), StandardCharsets.UTF_8)) + "</pre>"
                : "<p><a href=\"" + r.getString("download_url") + "\">" + name + "</a></p>";
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>"
                + name + "</h1>" + content + "</body></html>";
        return call.raw(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private JSONObject known(long id) {
        JSONObject r = records.get(id);
        if (r == null) {
            throw new LocalServer.Refusal(404, "file_not_found", "no such file");
        }
        return r;
    }

    static String contentType(String name) {
        String ext = name == null || name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "amr": return "audio/amr";
            case "mp3": return "audio/mpeg";
            case "pdf": return "application/pdf";
            case "txt": return "text/plain";
            case "doc": case "docx": return "application/msword";
            case "xls": case "xlsx": return "application/vnd.ms-excel";
            case "ppt": case "pptx": return "application/vnd.ms-powerpoint";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    private static int me(LocalServer.Call call) {
        return call.session.user.getIntValue("id");
    }

    /** A chunk of HttpUploadConnection (Session-ID, Content-Range), or the creation of a tus upload. */
    private String postToUploads(LocalServer.Call call) {
        String session = call.header("Session-ID");
        if (session == null) {
            return create(call);
        }
        String range = call.header("Content-Range");
        long[] r = range == null ? null : parseRange(range);
        if (r == null) {
            throw new LocalServer.Refusal(400, "invalid_request", "Content-Range bytes first-last/total is required");
        }
        String key = me(call) + ":" + session;
        ByteArrayOutputStream data = sessions.computeIfAbsent(key, k -> new ByteArrayOutputStream());
        if (r[0] == 0) {
            data.reset();
        }
        if (r[0] != data.size() || r[1] - r[0] + 1 != call.bytes.length) {
            throw new LocalServer.Refusal(416, "invalid_range", "chunk does not continue the upload at " + data.size());
        }
        data.write(call.bytes, 0, call.bytes.length);
        if (r[1] + 1 < r[2]) {
            call.status(201);
            call.header("Range", "bytes=0-" + (data.size() - 1));
            return "";
        }
        sessions.remove(key);
        JSONArray items = new JSONArray();
        items.add(keep(me(call), fileName(call.header("Content-Disposition")), data.toByteArray()));
        return items.toJSONString();
    }

    private static long[] parseRange(String range) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(range.trim());
        return m.matches() ? new long[] {Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), Long.parseLong(m.group(3))} : null;
    }

    /** The file name of a Content-Disposition header (URL-encoded by the app), or "file". */
    private static String fileName(String disposition) {
        java.util.regex.Matcher m = disposition == null ? null
                : java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(disposition);
        return m != null && m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : "file";
    }

    private String create(LocalServer.Call call) {
        String length = call.header("Upload-Length");
        if (call.header("Tus-Resumable") == null || length == null) {
            throw new LocalServer.Refusal(400, "invalid_request", "Tus-Resumable and Upload-Length are required");
        }
        Tus t = new Tus();
        t.length = Long.parseLong(length);
        t.owner = me(call);
        t.name = metadata(call.header("Upload-Metadata")).getOrDefault("filename",
                metadata(call.header("Upload-Metadata")).getOrDefault("name", "file"));
        String id = LocalServer.random(12);
        uploads.put(id, t);
        call.status(201);
        call.header("Location", TUS + id);
        call.header("Tus-Resumable", "1.0.0");
        return "";
    }

    /** Upload-Metadata: comma-separated "key base64(value)" pairs. */
    private static Map<String, String> metadata(String header) {
        Map<String, String> map = new HashMap<>();
        if (header != null) {
            for (String pair : header.split(",")) {
                String[] kv = pair.trim().split(" ");
                if (!kv[0].isEmpty()) {
                    map.put(kv[0], kv.length > 1 ? new String(Base64.getDecoder().decode(kv[1]), StandardCharsets.UTF_8) : "");
                }
            }
        }
        return map;
    }

    private Tus tus(LocalServer.Call call) {
        Tus t = uploads.get(call.parts[0]);
        if (t == null || t.owner != me(call)) {
            throw new LocalServer.Refusal(404, "upload_not_found", "no such upload");
        }
        return t;
    }

    private String patch(LocalServer.Call call) {
        Tus t = tus(call);
        String offset = call.header("Upload-Offset");
        if (offset == null || Long.parseLong(offset) != t.data.size()) {
            throw new LocalServer.Refusal(409, "offset_mismatch", "upload is at " + t.data.size());
        }
        if (t.data.size() + call.bytes.length > t.length) {
            throw new LocalServer.Refusal(413, "too_large", "more bytes than Upload-Length");
        }
        t.data.write(call.bytes, 0, call.bytes.length);
        if (t.data.size() == t.length && t.record == null) {
            t.record = keep(t.owner, t.name, t.data.toByteArray());
        }
        call.status(204);
        call.header("Upload-Offset", String.valueOf(t.data.size()));
        call.header("Tus-Resumable", "1.0.0");
        return "";
    }

    /** Before a tus upload: the record the file will get, with no id yet. */
    private String preUpload(LocalServer.Call call) {
        String name = call.params.get("name");
        if (name == null || name.isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "name is required");
        }
        JSONObject r = new JSONObject();
        r.put("id", 0);
        r.put("name", name);
        r.put("size", call.params.containsKey("size") ? Long.parseLong(call.params.get("size")) : 0);
        r.put("content_type", contentType(name));
        JSONArray items = new JSONArray();
        items.add(r);
        return items.toJSONString();
    }

    /** After a tus upload: the stored file's record, by the upload's fingerprint (the last segment of its Location). */
    private String postUpload(LocalServer.Call call) {
        String fingerprint = call.params.get("fingerprint");
        Tus t = fingerprint == null ? null : uploads.get(fingerprint);
        if (t == null || t.owner != me(call)) {
            throw new LocalServer.Refusal(404, "upload_not_found", "no such upload");
        }
        if (t.record == null) {
            throw new LocalServer.Refusal(409, "upload_incomplete", "upload is at " + t.data.size() + " of " + t.length);
        }
        JSONArray items = new JSONArray();
        items.add(new JSONObject(new LinkedHashMap<>(t.record)));
        return items.toJSONString();
    }

    /** Keeps the file parts of a multipart/form-data call as the user's files and gives their records. */
    static JSONArray multipart(LocalServer server, LocalServer.Call call) {
        FileApis files = of(server);
        synchronized (ChatApis.of(server)) {
            return files.multipart(call);
        }
    }

    /** The legacy upload: a multipart/form-data body, one record a file part. */
    private JSONArray multipart(LocalServer.Call call) {
        String type = call.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            throw new LocalServer.Refusal(400, "invalid_request", "multipart/form-data is required");
        }
        byte[] boundary = ("--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.bytes;
        JSONArray items = new JSONArray();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("filename=\"")) {
                items.add(keep(me(call), fileName(headers), Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
            }
            start = next;
        }
        if (items.isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "no file part");
        }
        return items;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The file's bytes, whole or the asked Range "bytes=first-[last]" (206 with Content-Range). */
    private String download(LocalServer.Call call, long id) {
        JSONObject r = known(id);
        byte[] data = contents.get(id);
        String range = call.header("Range");
        call.header("Accept-Ranges", "bytes");
        call.header("Content-Disposition", "attachment; filename=\"" + r.getString("name") + "\"");
        java.util.regex.Matcher m = range == null ? null : java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches()) {
            int first = Integer.parseInt(m.group(1));
            int last = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
            if (first >= data.length) {
                throw new LocalServer.Refusal(416, "invalid_range", "range starts past the file's end");
            }
            call.status(206);
            call.header("Content-Range", "bytes " + first + "-" + last + "/" + data.length);
            return call.raw(Arrays.copyOfRange(data, first, last + 1), r.getString("content_type"));
        }
        return call.raw(data, r.getString("content_type"));
    }
}
