/*
 * Stand-in for the app's own server (not available): the device and status jobs (signed-in devices, working status, do-not-disturb). Registered on LocalServer at its start.
 */
package localserver;

final class DeviceApis {
    private DeviceApis() {
    }

    static void register(LocalServer server) {
    }
}
