// Stand-in for SpeechRecognizer of Alibaba's NLS speech SDK (not served): keeps the recognition
// settings NlsClient gives it (under the SDK's shrunk member names) and, as no speech service is
// reachable here, answers the start of a recognition with a connection failure to its listener.
package com.alibaba.idst.nls.nlsclientsdk.requests.asr;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unnamed.AbstractSpeechListener;

public class SpeechRecognizer {
    /** Extra request parameters, e.g. "model". */
    public Map<String, Object> c = new HashMap<String, Object>();

    private final AbstractSpeechListener listener;
    private String appKey;
    private String format;
    private String customization;
    private String vocabulary;
    private boolean punctuation;
    private boolean vad;
    private int maxEndSilence;
    private int maxStartSilence;
    private boolean failed;
    private boolean closed;

    public SpeechRecognizer(AbstractSpeechListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.setRecognizer(this);
        }
    }

    /** The server reported that recognition started. */
    public static void A() {
    }

    /** The server reported that recognition completed. */
    public static void y() {
    }

    /** The connection closed. */
    public void x() {
        closed = true;
    }

    /** Marks this recognition failed. */
    public void z() {
        failed = true;
    }

    /** Whether the server's voice activity detection ends the recognition. */
    public boolean u() {
        return vad;
    }

    public void g(String appKey) {
        this.appKey = appKey;
    }

    public void H(String format) {
        this.format = format;
    }

    public void E(String customization) {
        this.customization = customization;
    }

    public void t(boolean punctuation) {
        this.punctuation = punctuation;
    }

    public void G(boolean vad) {
        this.vad = vad;
    }

    public void L(int maxEndSilence) {
        this.maxEndSilence = maxEndSilence;
    }

    public void K(int maxStartSilence) {
        this.maxStartSilence = maxStartSilence;
    }

    public void O(String vocabulary) {
        this.vocabulary = vocabulary;
    }

    /** Starts the recognition: no speech service is reachable, so the listener hears a failure. */
    public void P() throws Exception {
        if (listener != null) {
            listener.onException(new IOException("speech service not available"));
        }
    }

    /** Asks the server to stop the recognition. */
    public void Q() throws Exception {
    }

    /** Closes the recognition. */
    public void s() {
        closed = true;
    }

    /** Sends a block of audio; nothing is sent once failed or closed, and nothing is connected. */
    public void C(byte[] audio) {
    }
}
