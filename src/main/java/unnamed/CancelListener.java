/*
 * Single-method callback interface whose implementers receive a no-argument onCanceled call.
 */
package unnamed;

public interface CancelListener {
    void onCanceled();
}
