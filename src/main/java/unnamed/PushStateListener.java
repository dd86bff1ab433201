/*
 * Push task callback that reports completions and failures to PushStatsReporter using the stored
 * context. For a failure it also passes the request's d() value and the integer code; the begin
 * and error callbacks do nothing.
 */
package unnamed;

import android.content.Context;

public class PushStateListener implements PushTaskCallback {
    private Context context;

    @Override
    public void onBegin(com.xiaomi.push.x request) {
    }

    @Override
    public void onError(com.xiaomi.push.x request, Exception exc) {
    }

    public PushStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(com.xiaomi.push.x request) {
        PushStatsReporter.reportSuccess(this.context);
    }

    @Override
    public void onFailure(com.xiaomi.push.x request, int i, Exception exc) {
        PushStatsReporter.reportFailure(this.context, request.d(), i);
    }
}
