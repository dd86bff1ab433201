/*
 * Stand-in for the app's own server (not available): the account jobs' calls: signing out a device,
 * which ends the grant that the device holds. Registered on LocalServer at its start.
 */
package localserver;

final class WorkApis {
    private WorkApis() {
    }

    static void register(LocalServer server) {
        server.serve("DELETE /api/v1/users/current/devices/*", call -> {
            server.devices(call.session.user).remove(call.parts[0]);
            server.revoke(call.session);
            return "{}";
        });
    }
}
