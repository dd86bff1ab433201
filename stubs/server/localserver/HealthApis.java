/*
 * Stand-in for the app's own server (not available): the health job's step counter. Registered on
 * LocalServer at its start. POST /api/app/running_man/step/<n> records n as the signed-in user's
 * steps of the day; the app sends the day's running count, so the last one sent stands.
 */
package localserver;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class HealthApis {
    /** Per running server: "user id/day" to the steps recorded. */
    private static final Map<LocalServer, Map<String, Integer>> STEPS = Collections.synchronizedMap(new WeakHashMap<>());

    private HealthApis() {
    }

    /** The steps the user with this id has recorded today, or null. */
    public static Integer stepsToday(LocalServer server, int userId) {
        return STEPS.get(server).get(userId + "/" + LocalDate.now());
    }

    static void register(LocalServer server) {
        Map<String, Integer> steps = new ConcurrentHashMap<>();
        STEPS.put(server, steps);
        server.serve("POST /api/app/running_man/step/*", call -> {
            if (!call.parts[0].matches("\\d{1,9}")) {
                throw new LocalServer.Refusal(422, "invalid_params", "the steps are a count");
            }
            steps.put(call.session.user.getIntValue("id") + "/" + LocalDate.now(), Integer.parseInt(call.parts[0]));
            return "{}";
        });
    }
}
