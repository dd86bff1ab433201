package unnamed;

import android.content.Context;

/**
 * Last fingerprint check PlayerHolder tries: the older vendor fingerprint service (Meizu). That
 * SDK is not part of this build, so the player stays not ready and not started.
 */
public class FallbackPlayer extends BaseSpeechPlayer {

    public FallbackPlayer(Context context, ExceptionListener listener) {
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
