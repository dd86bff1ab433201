/*
 * Stand-in for the app's own server (not available): the caller-ID job's contacts database.
 * GET /api/v1/networks/sqlite_contacts tells the version of the organisation's contacts database
 * and where to fetch it, unless the app already holds that version (then {}); the file is a SQLite
 * database, written with sqlite-jdbc, of the organisation's people (name, department, title and the
 * CRC32 key of their mobile number's last eight digits, which the app looks a ringing number up by)
 * and departments. Dial-back: POST /api/v1/mobile/dialback has the switchboard call the user's phone
 * and the number asked for (kept in the order asked, as "login name:number"). Registered on
 * LocalServer at its start.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

public final class CallerIdApis {
    private static final Map<LocalServer, java.util.List<String>> DIAL_BACKS = new ConcurrentHashMap<>();

    private CallerIdApis() {
    }

    /** The dial-backs asked for, as "login name:number". */
    public static java.util.List<String> dialBacks(LocalServer server) {
        return new java.util.ArrayList<>(DIAL_BACKS.get(server));
    }

    static void register(LocalServer server) {
        // The database of each set of people, by their number: written once, so its version and digest hold.
        Map<Integer, byte[]> built = new ConcurrentHashMap<>();
        server.serve("GET /api/v1/networks/sqlite_contacts", call -> {
            byte[] db = built.computeIfAbsent(server.users().size(), n -> build(server));
            String md5 = md5(db);
            String version = md5.substring(0, 8);
            if (version.equals(call.params.get("contacts_version"))) {
                return "{}";
            }
            JSONObject r = new JSONObject();
            r.put("network_id", server.network().getIntValue("id"));
            r.put("file_url", server.url() + "/api/v1/networks/sqlite_contacts/file?version=" + version);
            r.put("version", version);
            r.put("md5", md5);
            r.put("file_size", db.length);
            return r.toJSONString();
        });
        java.util.List<String> dialBacks = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        DIAL_BACKS.put(server, dialBacks);
        server.serve("POST /api/v1/mobile/dialback", call -> {
            String number = call.params.get("phone_number");
            if (number == null || number.replaceAll("[^0-9]", "").length() < 3) {
                throw new LocalServer.Refusal(400, "invalid_request", "phone_number is required");
            }
            dialBacks.add(call.session.user.getString("login_name") + ":" + number);
            return new JSONObject().fluentPut("status", "success")
                    .fluentPut("message", "The switchboard is calling you; answer to be put through").toJSONString();
        });
        server.serve("GET /api/v1/networks/sqlite_contacts/file", call ->
                call.raw(built.computeIfAbsent(server.users().size(), n -> build(server)), "application/octet-stream"));
    }

    /** The key the app looks a number up by: the CRC32 of the big-endian int of its last eight digits. */
    static String key(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        int number = Integer.parseInt(digits.substring(Math.max(0, digits.length() - 8)));
        CRC32 crc = new CRC32();
        crc.update(ByteBuffer.allocate(4).putInt(number).array());
        return Long.toString(crc.getValue());
    }

    private static byte[] build(LocalServer server) {
        try {
            Path file = Files.createTempFile("contacts", ".db");
            Files.delete(file);
            try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file)) {
                try (Statement s = db.createStatement()) {
                    s.execute("CREATE TABLE departments (id INTEGER PRIMARY KEY, name TEXT)");
                    s.execute("CREATE TABLE contacts (name TEXT, dept_id TEXT, title TEXT, cellvoice TEXT,"
                            + " workvoice TEXT, preferred_mobile TEXT, area_code TEXT)");
                }
                try (PreparedStatement d = db.prepareStatement("INSERT INTO departments (id, name) VALUES (?, ?)")) {
                    for (Object o : LocalServer.load("contacts.json").getJSONArray("departments")) {
                        d.setInt(1, ((JSONObject) o).getIntValue("dept_id"));
                        d.setString(2, ((JSONObject) o).getString("short_name"));
                        d.executeUpdate();
                    }
                }
                try (PreparedStatement c = db.prepareStatement(
                        "INSERT INTO contacts (name, dept_id, title, cellvoice) VALUES (?, ?, ?, ?)")) {
                    for (Object o : server.users()) {
                        JSONObject u = (JSONObject) o;
                        String mobile = u.getString("cellvoice1");
                        c.setString(1, u.getString("name"));
                        c.setString(2, u.getString("dept_id"));
                        c.setString(3, u.getString("title"));
                        c.setString(4, mobile == null || mobile.isEmpty() ? null : key(mobile));
                        c.executeUpdate();
                    }
                }
            }
            byte[] bytes = Files.readAllBytes(file);
            Files.delete(file);
            return bytes;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
