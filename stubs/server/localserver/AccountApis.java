/*
 * Stand-in for the app's own server (not available): the account jobs (register, forgotten and changed passwords, device unbinding). Registered on LocalServer at its start.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

final class AccountApis {
    private AccountApis() {
    }

    static void register(LocalServer server) {
        String clientKey = LocalServer.load("users.json").getJSONObject("keys").getString("client_cipher_key");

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
