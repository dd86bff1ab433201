/*
 * Stand-in for the app's own server (not available): the registration job's calls, all made before
 * login (served before the token check), and the SMS login's code. A picture code (captcha: four
 * digits drawn as seven-segment figures in a PNG) guards the SMS codes when the screen sends one; the code "sent" to the phone is printed and readable through
 * LocalServer.lastAuthCode, the captcha's digits through captchaCode. A checked code lets the phone
 * (or e-mail) register: the new account joins users.json's organisation in memory, with the attribute
 * columns of register.json, and logs in with the phone as its login name. Registered on LocalServer
 * at its start.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class RegisterApis {
    /** Each digit's lit segments, bits a..g (top, upper right, lower right, bottom, lower left, upper left, middle). */
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<LocalServer, RegisterApis> BY_SERVER = new ConcurrentHashMap<>();

    private final LocalServer server;
    private final JSONObject seed = LocalServer.load("register.json");
    private final String clientKey = LocalServer.load("users.json").getJSONObject("keys").getString("client_cipher_key");
    /** Picture codes by hash, until used. */
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private volatile String lastCaptcha;
    /** The SMS code each phone proved, until the account is made. */
    private final Map<String, String> verified = new ConcurrentHashMap<>();

    private RegisterApis(LocalServer server) {
        this.server = server;
    }

    static void register(LocalServer server) {
        RegisterApis apis = new RegisterApis(server);
        BY_SERVER.put(server, apis);
        server.servePublic("GET /captcha/create", call -> apis.createCaptcha());
        server.servePublic("GET /captcha/image/*", call -> call.raw(apis.picture(call.parts[0]), "image/png"));
        server.servePublic("GET /api/v1/registers/check_account", call -> exists(apis.account(call.params.get("login_name"))));
        server.servePublic("GET /api/v1/registers/check_phone", call -> exists(apis.account(call.params.get("phone"))));
        server.servePublic("GET /api/v1/registers/account_state", call -> apis.state(call.params.get("login_name")));
        server.servePublic("GET /api/v1/registers/columns", call -> new JSONObject().fluentPut("columns", apis.seed.getJSONArray("columns")).toJSONString());
        server.servePublic("POST /api/v1/registers/send_auth_code", apis::sendCode);
        server.servePublic("POST /api/v1/registers/validate_auth_code", apis::validate);
        server.servePublic("POST /api/v1/registers/check_password", call -> apis.checkPassword(call.params.get("password")));
        server.servePublic("POST /api/v1/registers", apis::create);
        server.servePublic("POST /api/v1/authcode2/login", apis::sendLoginCode);
    }

    /** The digits of the last picture code the app fetched to show, while unused; stands for reading the picture. */
    public static String lastCaptcha(LocalServer server) {
        String hash = BY_SERVER.get(server).lastCaptcha;
        return hash == null ? null : BY_SERVER.get(server).captchas.get(hash);
    }

    /** The account whose login name, phone or e-mail this is, or null. */
    private JSONObject account(String name) {
        for (Object o : server.users()) {
            JSONObject u = (JSONObject) o;
            if (name != null && (name.equals(u.getString("login_name")) || name.equals(u.getString("cellvoice1"))
                    || name.equalsIgnoreCase(u.getString("email")))) {
                return u;
            }
        }
        return null;
    }

    private static String exists(JSONObject account) {
        return new JSONObject().fluentPut("exists", account != null).toJSONString();
    }

    private String state(String loginName) {
        JSONObject u = account(loginName);
        JSONObject r = new JSONObject();
        r.put("exists", u != null);
        r.put("phone_number_exists", u != null && u.getString("cellvoice1") != null);
        r.put("login_name_exists", u != null && u.getString("login_name").equals(loginName));
        r.put("suspended", u != null && u.getBooleanValue("suspended"));
        return r.toJSONString();
    }

    private String createCaptcha() {
        String hash = LocalServer.random(8);
        captchas.put(hash, String.format("%04d", RANDOM.nextInt(10_000)));
        return new JSONObject().fluentPut("hash", hash).fluentPut("image_url", "/captcha/image/" + hash).toJSONString();
    }

    /** The code's digits drawn dark on light, 12 by 20 pixels each. */
    private byte[] picture(String hash) {
        String code = captchas.get(hash);
        if (code == null) {
            throw new LocalServer.Refusal(404, "not_found", "no such captcha");
        }
        lastCaptcha = hash;
        BufferedImage image = new BufferedImage(16 * code.length() + 4, 28, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xf0f0e0);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            int lit = SEGMENTS[code.charAt(i) - '0'];
            int left = 4 + 16 * i;
            int[][] bars = {{left, 4, 12, 2}, {left + 10, 4, 2, 10}, {left + 10, 14, 2, 10}, {left, 22, 12, 2},
                    {left, 14, 2, 10}, {left, 4, 2, 10}, {left, 13, 12, 2}};
            for (int s = 0; s < 7; s++) {
                if ((lit & (1 << s)) != 0) {
                    for (int x = bars[s][0]; x < bars[s][0] + bars[s][2]; x++) {
                        for (int y = bars[s][1]; y < bars[s][1] + bars[s][3]; y++) {
                            image.setRGB(x, y, 0x203040);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A picture code, when the screen sends one, must match and is used up. */
    private void takeCaptcha(LocalServer.Call call) {
        String hash = call.params.get("captcha_hash");
        if (hash != null && !hash.isEmpty()) {
            String code = captchas.remove(hash);
            if (code == null || !code.equalsIgnoreCase(call.params.get("captcha_code"))) {
                throw new LocalServer.Refusal(400, "invalid_captcha", "the picture code is wrong");
            }
        }
    }

    /** The SMS login's code, to the account with this phone (sent encrypted under the nonce). */
    private String sendLoginCode(LocalServer.Call call) {
        takeCaptcha(call);
        JSONObject u = account(AppCipher.decrypt(clientKey, call.params.get("nonce"), call.params.get("phone")));
        if (u == null || u.getString("cellvoice1") == null || u.getString("cellvoice1").isEmpty()) {
            throw new LocalServer.Refusal(404, "account_not_found", "no account has this phone");
        }
        // The older login screen reads the message from the answer's "message".
        return new JSONObject().fluentPut("message", JSONObject.parse(server.sendCode(u))).toJSONString();
    }

    /** A code for a phone or e-mail not yet registered. */
    private String sendCode(LocalServer.Call call) {
        String phone = call.params.get("phone");
        takeCaptcha(call);
        if (phone == null || phone.isEmpty() || account(phone) != null) {
            throw new LocalServer.Refusal(400, "account_exists", "this phone or e-mail is already registered");
        }
        return server.sendCode(newcomer(phone));
    }

    private String validate(LocalServer.Call call) {
        String phone = call.params.get("phone");
        String code = call.params.get("auth_code");
        server.takeCode(newcomer(phone), code);
        verified.put(phone, code);
        return "{\"result\":true}";
    }

    /** 6 to 18 characters, with both letters and digits. */
    private String checkPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 18
                || !password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            throw new LocalServer.Refusal(400, "invalid_password", "the password needs 6 to 18 characters, letters and digits");
        }
        return "{\"result\":true}";
    }

    private String create(LocalServer.Call call) {
        Map<String, String> p = call.params;
        String phone = p.get("phone");
        String code = verified.get(phone == null ? "" : phone);
        if (code == null || !code.equals(p.get("auth_code"))) {
            throw new LocalServer.Refusal(400, "invalid_auth_code", "verification code is wrong or expired");
        }
        checkPassword(p.get("password"));
        if (!p.get("password").equals(p.get("password_confirmation"))) {
            throw new LocalServer.Refusal(400, "invalid_password", "the two passwords differ");
        }
        synchronized (server) {
            if (account(phone) != null) {
                throw new LocalServer.Refusal(400, "account_exists", "this phone or e-mail is already registered");
            }
            JSONArray users = server.users();
            int id = 0;
            int accountId = 0;
            for (Object o : users) {
                id = Math.max(id, ((JSONObject) o).getIntValue("id"));
                accountId = Math.max(accountId, ((JSONObject) o).getIntValue("account_id"));
            }
            JSONObject u = new JSONObject(true);
            u.put("account_id", accountId + 1);
            u.put("id", id + 1);
            u.put("login_name", phone);
            u.put("password", p.get("password"));
            boolean email = phone.contains("@");
            u.put("cellvoice1", email ? "" : phone);
            u.put("email", email ? phone : "");
            u.putAll(seed.getJSONObject("new_account"));
            for (Object o : seed.getJSONArray("columns")) {
                String column = ((JSONObject) o).getString("column");
                if (p.get(column) != null) {
                    u.put(column, p.get(column));
                }
            }
            u.putIfAbsent("name", phone);
            u.putIfAbsent("nickname", u.getString("name"));
            users.add(u);
            verified.remove(phone);
            return new JSONObject().fluentPut("account_id", u.get("account_id")).fluentPut("login_name", phone).toJSONString();
        }
    }

    /** The one a code goes to before an account exists: named and reached by the phone or e-mail itself. */
    private static JSONObject newcomer(String phone) {
        return new JSONObject().fluentPut("login_name", phone).fluentPut("cellvoice1", phone);
    }
}
