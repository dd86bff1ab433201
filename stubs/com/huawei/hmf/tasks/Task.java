/* Stand-in for the Huawei HMS push SDK (not served): there are no Huawei Mobile Services here, so nothing registers and no token is reported. */
package com.huawei.hmf.tasks;

/**
 * A finished task: HMS calls here always end unsuccessfully.
 */
public class Task<T> {

    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public T getResult() {
        return null;
    }

    /** The task is already complete, so the listener runs at once. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
