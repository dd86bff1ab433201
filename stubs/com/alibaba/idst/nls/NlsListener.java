// Stand-in for NlsListener of Alibaba's NLS speech SDK (not served): the callback NlsClient reports
// recognition results (a), synthesis data and states (c) and failures (d) to; it does nothing itself.
package com.alibaba.idst.nls;

public abstract class NlsListener {

    /** A recognition result, partial until finish is set. */
    public static class RecognizedResult {
        public String asr_out;
        public String out;
        public boolean finish;
    }

    public void a(int status, RecognizedResult result) {
    }

    public void c(int status, byte[] data) {
    }

    public void d(int status, byte[] data, String message) {
    }
}
