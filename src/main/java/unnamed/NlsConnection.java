package unnamed;

import com.alibaba.idst.nls.nlsclientsdk.requests.asr.SpeechRecognizer;

/**
 * Connection of the speech client to the speech server at url with an access token, making the
 * recognition and synthesis requests. The speech SDK that carries them is not served, so its
 * requests report the service as unavailable to their listeners.
 */
public class NlsConnection {
    private final String url;
    private final String token;
    private int timeout;
    private boolean shutdown;

    public NlsConnection(String url, String token) {
        this.url = url;
        this.token = token;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public SpeechRecognizer createRecognizer(AbstractSpeechListener listener) {
        return new SpeechRecognizer(listener);
    }

    public TtsRequest createSynthesizer(NlsSynthesisListener listener) {
        return new TtsRequest(listener);
    }

    public void shutdown() {
        shutdown = true;
    }
}
