// Stand-in for the fingerprint check through Samsung's fingerprint service (the Samsung Pass SDK is
// not served; PlayerHolder tries it second): there is no such service here, so it is never ready
// and PlayerHolder moves on.
package unnamed;

import android.content.Context;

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
