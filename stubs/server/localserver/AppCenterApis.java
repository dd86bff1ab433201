/*
 * Stand-in for the app's own server (not available): the app centre and workbench jobs (app lists, adding and removing apps). Registered on LocalServer at its start.
 */
package localserver;

final class AppCenterApis {
    private AppCenterApis() {
    }

    static void register(LocalServer server) {
    }
}
