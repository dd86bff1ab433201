/*
 * Callbacks for the stages of a task keyed by a string id.
 */
package unnamed;

public interface StringCallback {
    void onStart(String id);
    void onSuccess(String tmpId);
    void onFailure(String tmpId);
    void onCancel(String id);
    void onStop(String tmpId);
}
