// Stand-in for com.iflytek.cloud (not served, iFlytek speech SDK): createRecognizer reports that no
// recognizer is available by returning null; callers then skip dictation.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** Code a start reports when no engine can listen. */
    private static final int ERROR_ENGINE_UNAVAILABLE = 21001;

    private final Map<String, String> params = new HashMap<>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return null;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        return ERROR_ENGINE_UNAVAILABLE;
    }

    public int writeAudio(byte[] data, int offset, int length) {
        return ERROR_ENGINE_UNAVAILABLE;
    }

    public void stopListening() {
    }

    public void cancel() {
    }

    public boolean destroy() {
        params.clear();
        return true;
    }
}
