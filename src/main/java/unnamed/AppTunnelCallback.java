/*
 * Callback with two outcomes: tunnel setup finished, or failed with a state code and a message.
 */
package unnamed;

public interface AppTunnelCallback {
    void appTunnelInitComplete();

    void appTunnelInitError(int state, String message);

}
