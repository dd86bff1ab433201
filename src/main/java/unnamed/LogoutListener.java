package unnamed;

/**
 * Told when the user logs out (MXKit.logout), before local state is cleared.
 */
public interface LogoutListener {
    void onLogout();
}
