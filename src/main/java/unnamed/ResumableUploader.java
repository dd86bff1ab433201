/*
 * Runs an abstract upload step and retries it after each configured delay, given in milliseconds.
 * With the default delays there are at most five attempts and 6500 ms of waiting in total. A
 * ProtocolException whose shouldRetry is false is rethrown at once, and an empty delay array means
 * no retries.
 */
package unnamed;

import io.tus.java.client.ProtocolException;

import java.io.IOException;

public abstract class ResumableUploader {
    private int[] retryDelays = {500, 1000, 2000, 3000};

    protected abstract void doUpload() throws ProtocolException, IOException;

    public void setRetryDelays(int[] delays) {
        this.retryDelays = delays;
    }

    public int[] getRetryDelays() {
        return this.retryDelays;
    }

    // Waits each delay in turn before retrying; rethrows once the delays run out.
    public boolean uploadWithRetry() throws ProtocolException, IOException {
        int i = 0;
        while (true) {
            try {
                doUpload();
                return true;
            } catch (ProtocolException e) {
                if (!e.shouldRetry() || i >= this.retryDelays.length) {
                    throw e;
                }
            } catch (IOException e) {
                if (i >= this.retryDelays.length) {
                    throw e;
                }
            }
            try {
                Thread.sleep(this.retryDelays[i]);
                i++;
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns false, so callers can tell an
                // interruption apart from success or a thrown failure.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
