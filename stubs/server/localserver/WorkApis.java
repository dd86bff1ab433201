/*
 * Stand-in for the app's own server (not available): the app centre, settings and account jobs (devices, log out). Registered on LocalServer at its start.
 */
package localserver;

final class WorkApis {
    private WorkApis() {
    }

    static void register(LocalServer server) {
    }
}
