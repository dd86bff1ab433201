package unnamed;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;

/**
 * Runs one RequestBuilder2 through MXHttpClient on a worker thread and hands the outcome to the
 * callback on the main thread: an MXError goes to failure, anything else to success.
 */
public class RequestExecutor {

    private final ApiCallback callback;

    public RequestExecutor(ApiCallback callback) {
        this.callback = callback;
    }

    public void execute(final RequestBuilder2 requestBuilder) {
        ThreadHelper.runOnWorker(new Runnable() {
            @Override
            public void run() {
                final Object result = new MXHttpClient().requestSafely(MXKit.getApp(), requestBuilder);
                if (callback == null) {
                    return;
                }
                ThreadHelper.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (result instanceof MXError) {
                            callback.failure((MXError) result);
                        } else {
                            callback.success(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same as execute; the queued-call event runs it under this name.
     */
    public void i(RequestBuilder2 requestBuilder) {
        execute(requestBuilder);
    }
}
