// Stand-in for the speech SDK's synthesis request (the Alibaba speech SDK is not served): it keeps
// the text, voice and rates it is given, and start tells the listener the service is unavailable.
package unnamed;

import java.io.IOException;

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
