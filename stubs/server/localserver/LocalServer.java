/*
 * Stand-in for the app's own server (not available): the calls of the login job, and the sessions
 * that the job files beside it (ChatApis, ContactApis, CircleApis...) serve their calls in. It
 * serves the step-by-step login (check account, check password, SMS-style codes, set password),
 * the OAuth2 token endpoint (password and refresh_token grants), the login-method list, and the
 * first calls after login (current user and networks, ping, device registration, and the syncs of
 * cards, conversation settings, subscriptions, workbenches and send rules, all empty here), for
 * one organisation whose users are loaded from users.json. Passwords are decrypted with the app's cipher, tokens are
 * random, authorised calls need a live Bearer token (401 otherwise; a job file may serve a call
 * before that check with servePublic), a job file may answer with its own status, headers and raw
 * bytes (files, event streams), errors use the
 * {"errors":{...}} form the app parses, and responses are signed when the request asks for it.
 * Codes that a real server would send by SMS are printed and readable through lastAuthCode.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

public final class LocalServer {

    /** A live grant: the access token and its refresh token, for one account and device. */
    static final class Session {
        JSONObject user;
        String access;
        String refresh;
        long accessExpires;
        long refreshExpires;
        String mqttPassword;
        String deviceUuid;
    }

    /** A code "sent" to a user's phone, for logging in or resetting the password. */
    private static final class AuthCode {
        String code;
        long expires;
        boolean verified;
    }

    /** Thrown by a handler to answer with the app's error form. */
    static final class Refusal extends RuntimeException {
        final int status;
        final String code;

        Refusal(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** A call served by one of the job files beside this one (ChatApis, ContactApis...). */
    interface Api {
        String answer(Call call);
    }

    /** What a served call sees: the signed-in session (null on a public call), the values of the pattern's '*' segments, the parameters, the body and the request's headers. */
    static final class Call {
        final Session session;
        final String[] parts;
        final Map<String, String> params;
        final String body;
        final byte[] bytes;
        private final HttpExchange exchange;
        private final Answer answer;

        Call(Session session, String[] parts, Map<String, String> params, String body, byte[] bytes, HttpExchange exchange, Answer answer) {
            this.session = session;
            this.parts = parts;
            this.params = params;
            this.body = body;
            this.bytes = bytes;
            this.exchange = exchange;
            this.answer = answer;
        }

        long id(int part) {
            return Long.parseLong(parts[part]);
        }

        /** A request header, or null. */
        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** Answers with this status instead of 200. */
        void status(int status) {
            answer.status = status;
        }

        /** Adds a header to the answer. */
        void header(String name, String value) {
            answer.headers.put(name, value);
        }

        /** Answers with these bytes instead of the handler's text (a file, an event stream); returns "". */
        String raw(byte[] data, String contentType) {
            answer.bytes = data;
            answer.contentType = contentType;
            return "";
        }
    }

    /** The status, headers and raw bytes a handler chose for its answer. */
    private static final class Answer {
        int status = 200;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] bytes;
        String contentType = "application/json; charset=utf-8";
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final JSONObject data;
    private final JSONObject network;
    private final String clientKey;
    private final String serverKey;
    private final String signKey;
    private final Map<String, Session> byAccess = new ConcurrentHashMap<>();
    private final Map<String, Session> byRefresh = new ConcurrentHashMap<>();
    private final Map<String, AuthCode> codes = new ConcurrentHashMap<>();
    private final Map<Integer, Map<String, JSONObject>> devices = new ConcurrentHashMap<>();
    private final Map<String, Api> apis = new LinkedHashMap<>();
    private final Map<String, Api> publicApis = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    private LocalServer(JSONObject data) {
        this.data = data;
        this.network = data.getJSONObject("network");
        JSONObject keys = data.getJSONObject("keys");
        this.clientKey = keys.getString("client_cipher_key");
        this.serverKey = keys.getString("server_cipher_key");
        this.signKey = keys.getString("sign_key");
    }

    /** Starts on 127.0.0.1 at the given port (0 = any free port) with the shipped users.json. */
    public static LocalServer start(int port) {
        LocalServer server = new LocalServer(loadData());
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        // First: its fixed paths (conversations/secret_chat...) go before ChatApis's conversations/*.
        ChatExtrasApis.register(server);
        ChatApis.register(server);
        GroupChatApis.register(server);
        SceneGroupApis.register(server);
        MessageActionsApis.register(server);
        ContactApis.register(server);
        CircleApis.register(server);
        WorkApis.register(server);
        AppCenterApis.register(server);
        WebAppApis.register(server);
        AccountApis.register(server);
        DeviceApis.register(server);
        TaskApis.register(server);
        NewsApis.register(server);
        UpgradeApis.register(server);
        EventApis.register(server);
        LogApis.register(server);
        MeetingApis.register(server);
        TunnelApis.register(server);
        MailApis.register(server);
        PanApis.register(server);
        GraphApis.register(server);
        PointsApis.register(server);
        RegisterApis.register(server);
        ServerConfigApis.register(server);
        DomainApis.register(server);
        NetworkApis.register(server);
        QrApis.register(server);
        OcuApis.register(server);
        CallerIdApis.register(server);
        FileApis.register(server);
        StrongboxApis.register(server);
        HealthApis.register(server);
        CloudDocApis.register(server);
        server.pool = Executors.newFixedThreadPool(4);
        server.http.setExecutor(server.pool);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code sent to this login name, or null; stands for reading the user's SMS. */
    public String lastAuthCode(String loginName) {
        AuthCode c = codes.get(loginName);
        return c == null ? null : c.code;
    }

    public static void main(String[] args) throws Exception {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("LocalServer listening on " + server.url());
    }

    /** The organisation's users, as users.json holds them. */
    JSONArray users() {
        return data.getJSONArray("users");
    }

    JSONObject network() {
        return network;
    }

    private static JSONObject loadData() {
        return load("users.json");
    }

    /** A JSON file of this folder: from the class path, else from the property localserver.users's folder or stubs/server/localserver. */
    static JSONObject load(String name) {
        try (InputStream in = LocalServer.class.getResourceAsStream(name)) {
            if (in != null) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            String configured = System.getProperty("localserver.users");
            Path path = (configured != null ? Paths.get(configured).getParent() : Paths.get("stubs/server/localserver")).resolve(name);
            return JSON.parseObject(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(name + " not found", e);
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        byte[] bodyBytes = ex.getRequestBody().readAllBytes();
        String body = new String(bodyBytes, StandardCharsets.UTF_8);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        boolean form = contentType == null || contentType.contains("application/x-www-form-urlencoded");
        Map<String, String> query = parsePairs(rawQuery, true);
        Map<String, String> params = new LinkedHashMap<>(query);
        if (form && !body.isEmpty()) {
            try {
                params.putAll(parsePairs(body, false));
            } catch (IllegalArgumentException notAForm) {
                // raw bytes sent without a content type (a file's chunk): the job file reads call.bytes
            }
        }
        int status = 200;
        String reply;
        Answer answer = new Answer();
        try {
            reply = route(ex, method, path, params, body, bodyBytes, answer);
            status = answer.status;
        } catch (Refusal r) {
            status = r.status;
            JSONObject errors = new JSONObject();
            errors.put("message", r.getMessage());
            errors.put("status_code", r.code);
            errors.put("show_in_dialog", false);
            JSONObject wrap = new JSONObject();
            wrap.put("errors", errors);
            reply = wrap.toJSONString();
        } catch (RuntimeException e) {
            status = 500;
            reply = "{\"errors\":{\"message\":\"internal error\",\"status_code\":\"server_error\"}}";
            e.printStackTrace();
        }
        String nonce = ex.getRequestHeaders().getFirst("X-Nonce");
        String timestamp = ex.getRequestHeaders().getFirst("X-Timestamp");
        if (nonce != null && timestamp != null) {
            String signedBody = "";
            if ("POST".equals(method) || "PUT".equals(method)) {
                signedBody = form ? sortedForm(body) : body;
            } else if ("DELETE".equals(method) && contentType != null && contentType.contains("application/json")) {
                signedBody = body;
            }
            ex.getResponseHeaders().set("X-Response-Sign", AppCipher.sign(signKey, method,
                    AppCipher.normalizedQuery(query), nonce, timestamp, signedBody));
        }
        byte[] out = status < 300 && answer.bytes != null ? answer.bytes : reply.getBytes(StandardCharsets.UTF_8);
        answer.headers.forEach((name, value) -> ex.getResponseHeaders().set(name, value));
        ex.getResponseHeaders().set("Content-Type", status < 300 ? answer.contentType : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 || "HEAD".equals(method) || status == 204 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Decoded pairs; a query keeps the first value of a name, a form body the last. */
    private static Map<String, String> parsePairs(String raw, boolean firstWins) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!firstWins || !map.containsKey(name)) {
                map.put(name, value);
            }
        }
        return map;
    }

    /** The form body as the app signs it: names sorted, last value kept, both URL-encoded. */
    private static String sortedForm(String body) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(parsePairs(body, false)).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    /** Serves calls to "METHOD /path" where a '*' segment matches any one segment; signed-in calls only. */
    void serve(String call, Api api) {
        apis.put(call, api);
    }

    /** Serves calls as serve does, before the token check: calls the app makes before login or without the Bearer header. */
    void servePublic(String call, Api api) {
        publicApis.put(call, api);
    }

    private String route(HttpExchange ex, String method, String path, Map<String, String> p, String body, byte[] bytes, Answer answer) {
        String call = method + " " + path;
        String reply = match(publicApis, call, null, p, body, bytes, ex, answer);
        if (reply != null) {
            return reply;
        }
        switch (call) {
            case "GET /api/v1/login/check_account":
                return checkAccount(p);
            case "GET /api/v1/login/check_intranet_account":
                return String.valueOf(user(p.get("login_name")).getBooleanValue("intranet"));
            case "POST /api/v1/login/check_password":
                return String.valueOf(passwordMatches(user(p.get("login_name")),
                        AppCipher.decrypt(clientKey, p.get("time_key"), p.get("password"))));
            case "POST /api/v1/login/password":
                return submitPassword(p);
            case "POST /api/v1/login/send_auth_code":
            case "POST /api/v1/forget_password/send_auth_code":
                return sendCode(user(p.get("login_name")));
            case "POST /api/v1/login/verify_auth_code":
            case "POST /api/v1/forget_password/validate_auth_code":
                return verifyCode(p);
            case "GET /api/v1/login_methods":
                return loginMethods(p);
            case "POST /oauth2/token":
                return token(p);
            default:
                break;
        }
        Session session = authorise(ex);
        switch (call) {
            case "GET /api/v1/ping":
                return "{\"server_time\":" + System.currentTimeMillis() + "}";
            case "GET /api/v1/users/current/networks":
                return currentUser(session).toJSONString();
            case "POST /api/v1/users/current/devices":
                return registerDevice(session, p);
            // This file holds no conversation settings, subscriptions, workbenches or send rules, so
            // those syncs made right after login answer with empty lists in the shapes the app
            // reads; messages, cards and apps are the job files' (ChatApis, CardApis, AppCenterApis).
            case "GET /api/v1/conversations/get_convs/setting":
                return "{\"unremind_ids\":[],\"contact_ids\":[]}";
            case "GET /api/v1/subscriptions/all":
                return "{\"users\":[],\"ocus\":[],\"apps\":[]}";
            case "GET /mxapp/api/v2/workbench/user/list":
                return "{\"data\":[]}";
            case "GET /mx_network_restriction/api/v1/client/rules/send_rules":
                return "{\"rules\":[],\"timestamp\":\"" + System.currentTimeMillis() + "\"}";
            default:
                break;
        }
        reply = match(apis, call, session, p, body, bytes, ex, answer);
        if (reply != null) {
            return reply;
        }
        throw new Refusal(404, "not_found", "no such api: " + call);
    }

    /** The answer of the first of these calls whose pattern matches, or null. */
    private static String match(Map<String, Api> apis, String call, Session session, Map<String, String> p, String body,
            byte[] bytes, HttpExchange ex, Answer answer) {
        String[] segments = call.split("/", -1);
        for (Map.Entry<String, Api> e : apis.entrySet()) {
            String[] pattern = e.getKey().split("/", -1);
            if (pattern.length != segments.length) {
                continue;
            }
            java.util.List<String> parts = new java.util.ArrayList<>();
            boolean match = true;
            for (int i = 0; i < pattern.length && match; i++) {
                if ("*".equals(pattern[i])) {
                    parts.add(segments[i]);
                } else {
                    match = pattern[i].equals(segments[i]);
                }
            }
            if (match) {
                return e.getValue().answer(new Call(session, parts.toArray(new String[0]), p, body, bytes, ex, answer));
            }
        }
        return null;
    }

    // ---- users and credentials ----

    JSONObject user(String loginName) {
        if (loginName != null) {
            for (Object o : data.getJSONArray("users")) {
                JSONObject u = (JSONObject) o;
                if (loginName.equals(u.getString("login_name"))) {
                    return u;
                }
            }
        }
        throw new Refusal(404, "account_not_found", "account does not exist");
    }

    private static boolean passwordMatches(JSONObject user, String plain) {
        return plain != null && plain.equals(user.getString("password"));
    }

    static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private String checkAccount(Map<String, String> p) {
        JSONObject u = user(p.get("login_name"));
        String nonce = random(8);
        JSONObject info = new JSONObject();
        info.put("nonce", nonce);
        info.put("phone", AppCipher.encrypt(serverKey, nonce, u.getString("cellvoice1")));
        info.put("first_login_in_sys", u.getBooleanValue("first_login"));
        return info.toJSONString();
    }

    String sendCode(JSONObject u) {
        AuthCode c = new AuthCode();
        c.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        c.expires = System.currentTimeMillis() + data.getLongValue("auth_code_seconds") * 1000;
        codes.put(u.getString("login_name"), c);
        System.out.println("[LocalServer] SMS to " + u.getString("cellvoice1") + ": code " + c.code);
        // The app shows the answer as the message it is (a JSON string).
        return JSON.toJSONString("A verification code was sent to your phone");
    }

    /** Uses up the code last sent to this user; refuses a wrong or expired one. */
    void takeCode(JSONObject u, String code) {
        AuthCode c = codes.get(u.getString("login_name"));
        if (c == null || c.expires < System.currentTimeMillis() || !c.code.equals(code)) {
            throw new Refusal(400, "invalid_auth_code", "verification code is wrong or expired");
        }
        codes.remove(u.getString("login_name"));
    }

    private String verifyCode(Map<String, String> p) {
        JSONObject u = user(p.get("login_name"));
        if (p.containsKey("id_card") ? !p.get("id_card").equals(u.getString("id_card"))
                : !u.getString("cellvoice1").equals(p.get("phone"))) {
            throw new Refusal(400, "identity_mismatch", "phone or id card does not match the account");
        }
        AuthCode c = codes.get(u.getString("login_name"));
        if (c == null || c.expires < System.currentTimeMillis() || !c.code.equals(p.get("auth_code"))) {
            throw new Refusal(400, "invalid_auth_code", "verification code is wrong or expired");
        }
        c.verified = true;
        JSONObject r = new JSONObject();
        r.put("result", true);
        return r.toJSONString();
    }

    /**
     * Sets the password after a verified code (auth_code), or checks it when no code is given; the
     * password comes encrypted under the user's phone as key and time_key as salt.
     */
    private String submitPassword(Map<String, String> p) {
        JSONObject u = user(p.get("login_name"));
        String plain = AppCipher.decrypt(u.getString("cellvoice1"), p.get("time_key"), p.get("password"));
        if (plain == null || plain.isEmpty()) {
            throw new Refusal(400, "invalid_request", "password cannot be read");
        }
        String authCode = p.get("auth_code");
        if (authCode != null && !authCode.isEmpty()) {
            AuthCode c = codes.get(u.getString("login_name"));
            if (c == null || !c.verified || c.expires < System.currentTimeMillis() || !c.code.equals(authCode)) {
                throw new Refusal(400, "invalid_auth_code", "verification code is wrong or expired");
            }
            codes.remove(u.getString("login_name"));
            u.put("password", plain);
            u.put("first_login", false);
        } else if (!passwordMatches(u, plain)) {
            throw new Refusal(400, "invalid_grant", "login name or password is wrong");
        }
        JSONObject r = tokenJson(issue(u, p.get("device_uuid")));
        r.put("status", 200);
        return r.toJSONString();
    }

    private String loginMethods(Map<String, String> p) {
        String client = p.containsKey("client_identifier") ? p.get("client_identifier") : p.get("client_id");
        if (client == null || client.isEmpty()) {
            throw new Refusal(400, "invalid_request", "client_id is required");
        }
        JSONObject body = new JSONObject();
        body.put("login_methods", data.getJSONArray("login_methods"));
        String nonce = random(8);
        JSONObject r = new JSONObject();
        r.put("nonce", nonce);
        r.put("encrypted_body", AppCipher.encrypt(serverKey, nonce, body.toJSONString()));
        return r.toJSONString();
    }

    // ---- OAuth2 ----

    private String token(Map<String, String> p) {
        if (!data.getJSONArray("client_ids").contains(p.get("client_id"))) {
            throw new Refusal(400, "invalid_client", "unknown client_id");
        }
        String grant = p.get("grant_type");
        if ("refresh_token".equals(grant)) {
            Session old = byRefresh.get(String.valueOf(p.get("refresh_token")));
            if (old == null || old.refreshExpires < System.currentTimeMillis()
                    || !String.valueOf(old.user.getIntValue("account_id")).equals(p.get("account_id"))
                    || byRefresh.remove(old.refresh) == null) {
                throw new Refusal(400, "invalid_grant", "refresh token is invalid or expired");
            }
            byAccess.remove(old.access);
            Session fresh = issue(old.user, old.deviceUuid);
            fresh.mqttPassword = old.mqttPassword;
            return tokenJson(fresh).toJSONString();
        }
        if ("sms".equals(grant)) {
            // The SMS login: the phone and the code sent to it, both encrypted under the nonce.
            String phone = AppCipher.decrypt(clientKey, p.get("nonce"), p.get("phone"));
            JSONObject u = null;
            for (Object o : users()) {
                u = phone != null && phone.equals(((JSONObject) o).getString("cellvoice1")) ? (JSONObject) o : u;
            }
            if (u == null) {
                throw new Refusal(400, "invalid_grant", "no account has this phone");
            }
            takeCode(u, AppCipher.decrypt(clientKey, p.get("nonce"), p.get("code")));
            JSONObject r = tokenJson(issue(u, p.get("device_uuid")));
            r.put("user_info", userInfo(u));
            r.putAll(networkSettings());
            r.put("online_status", DeviceApis.onlineStatus(this, u));
            return r.toJSONString();
        }
        // The first login's MXKit.login sends the login name and password with an empty grant type.
        if (!"password".equals(grant) && !((grant == null || grant.isEmpty()) && p.containsKey("password"))) {
            throw new Refusal(400, "unsupported_grant_type", "grant type not supported: " + grant);
        }
        JSONObject u = user(p.get("login_name"));
        if (!passwordMatches(u, AppCipher.decrypt(clientKey, p.get("nonce"), p.get("password")))) {
            throw new Refusal(400, "invalid_grant", "login name or password is wrong");
        }
        if (u.getBooleanValue("first_login")) {
            JSONObject r = new JSONObject();
            r.put("redirect_url", "/password");
            r.put("action", "force_update_password");
            r.put("tmp_token", random(16));
            return r.toJSONString();
        }
        JSONObject r = tokenJson(issue(u, p.get("device_uuid")));
        r.put("user_info", userInfo(u));
        r.putAll(networkSettings());
        r.put("online_status", DeviceApis.onlineStatus(this, u));
        return r.toJSONString();
    }

    private Session issue(JSONObject user, String deviceUuid) {
        Session s = new Session();
        s.user = user;
        s.deviceUuid = deviceUuid;
        s.access = random(24);
        s.refresh = random(24);
        s.mqttPassword = random(12);
        long now = System.currentTimeMillis();
        s.accessExpires = now + data.getLongValue("access_token_seconds") * 1000;
        s.refreshExpires = now + data.getLongValue("refresh_token_seconds") * 1000;
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        return s;
    }

    private JSONObject tokenJson(Session s) {
        JSONObject r = new JSONObject();
        r.put("access_token", s.access);
        r.put("token_type", "bearer");
        r.put("expires_in", data.getLongValue("access_token_seconds"));
        r.put("refresh_token", s.refresh);
        r.put("mqtt_password", s.mqttPassword);
        return r;
    }

    /** Ends every grant of this login name, as an administrator's sign-out of the account would. */
    public void endSessions(String loginName) {
        byAccess.values().removeIf(s -> loginName.equals(s.user.getString("login_name")));
        byRefresh.values().removeIf(s -> loginName.equals(s.user.getString("login_name")));
    }

    /** The live grant of this access token, or null: for a job file whose calls carry the token elsewhere than the header. */
    Session session(String access) {
        Session s = access == null ? null : byAccess.get(access);
        return s == null || s.accessExpires < System.currentTimeMillis() ? null : s;
    }

    /** The user of a live grant holding this MQTT password, or null: the push broker's login. */
    JSONObject userByMqttPassword(String password) {
        return byAccess.values().stream().filter(s -> password.equals(s.mqttPassword)
                && s.refreshExpires > System.currentTimeMillis()).map(s -> s.user).findFirst().orElse(null);
    }

    /** Whether this login name holds a live grant. */
    public boolean signedIn(String loginName) {
        return byAccess.values().stream().anyMatch(s -> loginName.equals(s.user.getString("login_name")));
    }

    /** The uuids of the devices the account's logins registered, as a test reads them. */
    public java.util.Set<String> deviceIds(String loginName) {
        return devices(user(loginName)).keySet();
    }

    /** Ends a grant: its access and refresh tokens stop working. */
    void revoke(Session s) {
        byAccess.remove(s.access);
        byRefresh.remove(s.refresh);
    }

    /** The devices registered for an account, by device uuid. */
    Map<String, JSONObject> devices(JSONObject user) {
        return devices.computeIfAbsent(user.getIntValue("account_id"), k -> new ConcurrentHashMap<>());
    }

    private Session authorise(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Session s = null;
        if (header != null && header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            s = byAccess.get(header.substring(7).trim());
        }
        if (s == null || s.accessExpires < System.currentTimeMillis()) {
            throw new Refusal(401, "invalid_token", "access token is missing, invalid or expired");
        }
        return s;
    }

    // ---- the account as the app parses it ----

    JSONObject userInfo(JSONObject u) {
        JSONObject identity = new JSONObject();
        identity.put("id", u.getIntValue("id"));
        identity.put("name", u.getString("name"));
        identity.put("nickname", u.getString("nickname"));
        identity.put("network_id", network.getIntValue("id"));
        identity.put("network_name", network.getString("name"));
        identity.put("network_unique_name", network.getString("unique_name"));
        identity.put("external_network", false);
        identity.put("home_user", true);
        identity.put("admin", u.getBooleanValue("admin"));
        identity.put("type", "user");
        identity.put("avatar_url", "");
        identity.put("cellvoice1", u.getString("cellvoice1"));
        identity.put("dept_id", u.getIntValue("dept_id"));
        identity.put("dept_name", u.getString("dept_name"));
        identity.put("title", u.getString("title"));
        identity.put("joined_groups", CircleApis.joinedGroups(this, u));
        identity.put("workcircle_background_url", u.getString("workcircle_background_url"));
        identity.put("joined_domains", new JSONArray());
        JSONObject info = new JSONObject();
        info.put("account_id", u.getIntValue("account_id"));
        info.put("login_name", u.getString("login_name"));
        info.put("email", u.getString("email"));
        info.put("push_client_id", u.getIntValue("account_id"));
        info.put("push_channel_id", "user_" + u.getIntValue("account_id"));
        JSONArray users = new JSONArray();
        users.add(identity);
        // Its identities in the partner organisations that list it as a member, under their own user ids.
        for (Object o : data.getJSONArray("partner_networks")) {
            JSONObject partner = (JSONObject) o;
            Integer partnerId = partner.getJSONObject("members").getInteger(u.getString("login_name"));
            if (partnerId != null) {
                JSONObject other = (JSONObject) identity.clone();
                other.put("id", partnerId);
                other.put("network_id", partner.getIntValue("id"));
                other.put("network_name", partner.getString("name"));
                other.put("network_unique_name", partner.getString("unique_name"));
                other.put("home_user", false);
                other.put("joined_groups", new JSONArray());
                users.add(other);
            }
        }
        info.put("users", users);
        return info;
    }

    /** The organisation's settings, as the login response and the current-user load carry them. */
    private JSONObject networkSettings() {
        JSONObject r = new JSONObject();
        r.put("client_settings", network.getJSONObject("client_settings"));
        JSONObject pref = new JSONObject(network.getJSONObject("preferences"));
        pref.put("network_id", String.valueOf(network.getIntValue("id")));
        JSONArray prefs = new JSONArray();
        prefs.add(pref);
        r.put("network_preferences", prefs);
        r.put("licensed_modules", network.getJSONObject("licensed_modules"));
        r.put("license_meta", network.getJSONObject("license_meta"));
        r.put("tunnel_white_list", network.getJSONArray("tunnel_white_list"));
        r.put("js_api_manage", network.getJSONArray("js_api_manage"));
        return r;
    }

    private JSONObject currentUser(Session s) {
        JSONObject r = userInfo(s.user);
        r.putAll(networkSettings());
        r.put("online_status", DeviceApis.onlineStatus(this, s.user));
        return r;
    }

    private String registerDevice(Session s, Map<String, String> p) {
        JSONObject device = new JSONObject();
        for (String name : new String[] {"device_uuid", "apn_token", "device_sn", "device_os_version",
                "device_fingerprint", "device_name", "client_version", "net_type"}) {
            device.put(name, p.get(name));
        }
        String uuid = p.get("device_uuid");
        if (uuid == null || uuid.isEmpty()) {
            throw new Refusal(400, "invalid_request", "device_uuid is required");
        }
        devices.computeIfAbsent(s.user.getIntValue("account_id"), k -> new ConcurrentHashMap<>()).put(uuid, device);
        return device.toJSONString();
    }
}
