/*
 * Handles a request described by RequestParams and reports to a ResponseCallback: finish, status
 * codes, response headers, failure with the UploadRequest, and retry counts.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface TunnelRequestHandler {

    void handle(RequestParams params, ResponseCallback response);

    public interface ResponseCallback {
        void onFinish();

        void onStatus(int status);

        void onResponseHeaders(int status,Map<String,List<String>> headers);

        void onFailure(UploadRequest request);

        void onRetry(int retryNumber);
    }
}
