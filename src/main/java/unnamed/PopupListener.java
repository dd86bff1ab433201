package unnamed;

/**
 * Told when a popup menu shows and when it goes away.
 */
public interface PopupListener {
    void onShown();

    void onDismiss();
}
