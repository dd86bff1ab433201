package unnamed;

import java.io.IOException;

/**
 * A speech synthesis request: text, voice, sample rate, format and codec, speech and pitch rate,
 * and the app key. The speech SDK that sends it is not served, so start reports the service as
 * unavailable to the listener.
 */
public class TtsRequest {
    private final NlsSynthesisListener listener;
    private String text;
    private String voice;
    private String format;
    private String codec;
    private String appKey;
    private int sampleRate;
    private int speechRate;
    private int pitchRate;
    private boolean stopped;

    public TtsRequest(NlsSynthesisListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSpeechRate(int speechRate) {
        this.speechRate = speechRate;
    }

    public void setPitchRate(int pitchRate) {
        this.pitchRate = pitchRate;
    }

    public void start() {
        if (!stopped && listener != null) {
            listener.onError(new IOException("speech service not available"));
        }
    }

    public void stop() {
        stopped = true;
    }
}
