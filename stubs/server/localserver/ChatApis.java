/*
 * Stand-in for the app's own server (not available): the messaging jobs (conversation list, one-to-one and group chat). Registered on LocalServer at its start.
 */
package localserver;

final class ChatApis {
    private ChatApis() {
    }

    static void register(LocalServer server) {
    }
}
