/*
 * Reports the outcome of an operation as either a success message or a failure error.
 */
package unnamed;

public interface TextCallback {
    void onSuccess(String message);

    void onFailure(Throwable error);
}
