package unnamed;

import android.content.Context;

/**
 * Fingerprint check through the device vendor's fingerprint service (Samsung Pass). That SDK is
 * not part of this build, so the service is never found: the player stays not ready and not
 * started, and PlayerHolder moves on to the next player.
 */
public class SystemPlayer extends BaseSpeechPlayer {

    public SystemPlayer(Context context, ExceptionListener listener) {
        super(context, listener);
        setReady(false);
        setStarted(false);
    }

    @Override
    protected void startPlayback() {
        notifyError(-1, "vendor fingerprint service not available");
    }

    @Override
    protected void release() {
    }
}
