/*
 * Stand-in for the app's own server (not available): the account jobs (register, forgotten and changed passwords, device unbinding). Registered on LocalServer at its start.
 */
package localserver;

final class AccountApis {
    private AccountApis() {
    }

    static void register(LocalServer server) {
    }
}
