/*
 * Stand-in for the app's own server (not available): the to-do list and unified search jobs. Registered on LocalServer at its start.
 */
package localserver;

final class TaskApis {
    private TaskApis() {
    }

    static void register(LocalServer server) {
    }
}
