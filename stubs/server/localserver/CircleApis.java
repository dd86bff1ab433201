/*
 * Stand-in for the app's own server (not available): the work circle, news and favourites jobs. Registered on LocalServer at its start.
 */
package localserver;

final class CircleApis {
    private CircleApis() {
    }

    static void register(LocalServer server) {
    }
}
