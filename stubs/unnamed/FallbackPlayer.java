// Stand-in for the fingerprint check through Meizu's fingerprint service (that SDK is not served;
// PlayerHolder tries it last): there is no such service here, so it is never ready.
package unnamed;

import android.content.Context;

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
