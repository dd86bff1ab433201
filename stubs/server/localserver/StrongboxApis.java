/*
 * Stand-in for the app's own server (not available): the strongbox job's key. Registered on
 * LocalServer at its start. GET /api/v2/strongbox/randomcode gives each user a random key of its
 * own, kept for the server's life, with which the app encrypts what it puts in the box.
 */
package localserver;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class StrongboxApis {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<LocalServer, Map<Integer, String>> CODES = Collections.synchronizedMap(new WeakHashMap<>());

    private StrongboxApis() {
    }

    /** The key given to the user with this id, or null. */
    public static String randomCode(LocalServer server, int userId) {
        return CODES.get(server).get(userId);
    }

    static void register(LocalServer server) {
        Map<Integer, String> codes = new ConcurrentHashMap<>();
        CODES.put(server, codes);
        server.serve("GET /api/v2/strongbox/randomcode", call -> {
            String code = codes.computeIfAbsent(call.session.user.getIntValue("id"),
                    id -> String.format("%016x", RANDOM.nextLong()));
            return "{\"randomcode\":\"" + code + "\"}";
        });
    }
}
