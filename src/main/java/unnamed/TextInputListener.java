/*
 * Callback for text being entered or removed, each passing the affected string.
 */
package unnamed;

public interface TextInputListener {
    void onTextEntered(String text);
    void onTextRemoved(String text);
}
