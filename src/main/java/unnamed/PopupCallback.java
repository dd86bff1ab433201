package unnamed;

/**
 * The listener a popup's options (PopupInfo.popupListener) hold; no caller names a member of it.
 */
public interface PopupCallback {
}
