/*
 * Stand-in for the app's own server (not available): the account jobs (register, forgotten and changed passwords, device unbinding). Registered on LocalServer at its start.
 * Before login an account named by its login name (sent encrypted under a nonce) gives its phone, encrypted under a
 * nonce of the server's (the older login screen's forgotten password, the device-bind account check), and a phone
 * is sent its SMS login code.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

final class AccountApis {
    private AccountApis() {
    }

    static void register(LocalServer server) {
        JSONObject keys = LocalServer.load("users.json").getJSONObject("keys");
        String clientKey = keys.getString("client_cipher_key");
        String serverKey = keys.getString("server_cipher_key");

        // The phone of the account a forgotten password is for: {code, data: {nonce, phone}}, or code and msg.
        server.servePublic("GET /auth_adapter/api/v2/user/phone", call -> {
            JSONObject u = account(server, AppCipher.decrypt(clientKey, call.params.get("nonce"), call.params.get("loginName")));
            if (u == null) {
                return "{\"code\":404,\"msg\":\"account does not exist\"}";
            }
            return new JSONObject().fluentPut("code", 200).fluentPut("data", phone(serverKey, u)).toJSONString();
        });
        // The phone of the account the device-bind check names (login_name): {phone, nonce}.
        server.servePublic("GET /api/v1/users/info/phone", call -> {
            JSONObject u = account(server, AppCipher.decrypt(clientKey, call.params.get("nonce"), call.params.get("login_name")));
            if (u == null) {
                throw new LocalServer.Refusal(404, "account_not_found", "account does not exist");
            }
            return phone(serverKey, u).toJSONString();
        });
        // The SMS login code, sent to the account with this phone (cellvoice1): {message}.
        server.servePublic("GET /sms_sender/get_cellvoice1_login_code", call -> {
            String phone = call.params.get("cellvoice1");
            for (Object o : server.users()) {
                if (phone != null && phone.equals(((JSONObject) o).getString("cellvoice1"))) {
                    return new JSONObject().fluentPut("message", JSON.parse(server.sendCode((JSONObject) o))).toJSONString();
                }
            }
            throw new LocalServer.Refusal(404, "account_not_found", "no account has this phone");
        });

        // Checks the signed-in user's current password (the fields come encrypted under the body's nonce).
        server.serve("POST /auth_adapter/api/v2/sso/auth", call -> {
            JSONObject body = JSON.parseObject(call.body);
            checkCurrent(call.session.user, AppCipher.decrypt(clientKey, body.getString("nonce"), body.getString("currentPwd")));
            return "{\"code\":200,\"msg\":\"ok\"}";
        });

        // Sends a code to the signed-in user's phone; "loginName" holds the phone or login name, encrypted.
        server.serve("POST /auth_adapter/api/v2/password/sendSms", call -> {
            JSONObject body = JSON.parseObject(call.body);
            JSONObject u = call.session.user;
            String account = AppCipher.decrypt(clientKey, body.getString("nonce"), body.getString("loginName"));
            if (!u.getString("cellvoice1").equals(account) && !u.getString("login_name").equals(account)) {
                throw new LocalServer.Refusal(400, "identity_mismatch", "phone does not match the account");
            }
            server.sendCode(u);
            return "{\"code\":200,\"msg\":\"verification code sent\"}";
        });

        // Sets a new password after the current one (type pwd) or an SMS code (type sms) proves the user.
        server.serve("POST /auth_adapter/api/v2/password/update", call -> {
            JSONObject body = JSON.parseObject(call.body);
            JSONObject u = call.session.user;
            String nonce = body.getString("nonce");
            if ("sms".equals(body.getString("type"))) {
                if (!u.getString("cellvoice1").equals(body.getString("phone"))) {
                    throw new LocalServer.Refusal(400, "identity_mismatch", "phone does not match the account");
                }
                server.takeCode(u, body.getString("code"));
            } else {
                checkCurrent(u, AppCipher.decrypt(clientKey, nonce, body.getString("currentPwd")));
            }
            String fresh = AppCipher.decrypt(clientKey, nonce, body.getString("newPwd"));
            if (fresh == null || fresh.isEmpty() || !fresh.equals(AppCipher.decrypt(clientKey, nonce, body.getString("confirmPwd")))) {
                throw new LocalServer.Refusal(400, "invalid_password", "the new passwords are empty or differ");
            }
            u.put("password", fresh);
            return "{\"code\":200,\"msg\":\"password updated\"}";
        });

        // Unbinding the account from its devices, proved by a code sent to the account's phone.
        server.serve("POST /api/v1/auth_code/send/unbind_device", call -> server.sendCode(named(call)));
        server.serve("POST /api/v1/auth_code/validate/unbind_device", call -> {
            JSONObject u = named(call);
            server.takeCode(u, call.params.get("auth_code"));
            server.devices(u).clear();
            return "{\"result\":true}";
        });
    }

    /** The account of this login name, or null. */
    private static JSONObject account(LocalServer server, String loginName) {
        for (Object o : server.users()) {
            if (((JSONObject) o).getString("login_name").equals(loginName)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The account's phone encrypted under a fresh nonce of the server's, with the nonce. */
    private static JSONObject phone(String serverKey, JSONObject u) {
        String nonce = LocalServer.random(8);
        return new JSONObject().fluentPut("nonce", nonce).fluentPut("phone", AppCipher.encrypt(serverKey, nonce, u.getString("cellvoice1")));
    }

    /** The signed-in user, when "phone" names them by phone or login name (the unbinding screen sends either). */
    private static JSONObject named(LocalServer.Call call) {
        JSONObject u = call.session.user;
        String phone = call.params.get("phone");
        if (!u.getString("cellvoice1").equals(phone) && !u.getString("login_name").equals(phone)) {
            throw new LocalServer.Refusal(400, "identity_mismatch", "phone does not match the account");
        }
        return u;
    }

    private static void checkCurrent(JSONObject user, String password) {
        if (password == null || !password.equals(user.getString("password"))) {
            throw new LocalServer.Refusal(400, "invalid_password", "the current password is wrong");
        }
    }
}
