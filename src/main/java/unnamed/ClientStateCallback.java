package unnamed;

import com.alibaba.idst.nls.NlsClient;

/**
 * Hears the state of an NlsClient: its connection, the recognizer start, the recorder stop and
 * the recording volume.
 */
public interface ClientStateCallback {

    void onConnected(NlsClient client);

    void onClosed(NlsClient client);

    void onRecognizerStarted(NlsClient client);

    void onRecorderStopped(NlsClient client);

    void onVolumeChanged(int volume);
}
