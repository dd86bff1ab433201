/*
 * Stand-in for the app's own server (not available): the contacts jobs (organisation tree, contact details, search). Registered on LocalServer at its start.
 */
package localserver;

final class ContactApis {
    private ContactApis() {
    }

    static void register(LocalServer server) {
    }
}
