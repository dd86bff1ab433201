/*
 * Runnable that sends the given params through a RequestSender built on the owner's context, then
 * reports the outcome to the callback. Return code 0 yields the path resolved for the name
 * together with code 0; any other code yields an empty path and that code. With a null callback
 * the request is still sent but nothing is reported.
 */
package unnamed;

import java.util.Map;

class RequestTask2 implements Runnable {

    final FileFetcher owner;
    final Map params;
    final FileFetcher.FetchCallback callback;
    final String name;

    RequestTask2(FileFetcher owner, Map params, FileFetcher.FetchCallback callback, String name) {
        this.owner = owner;
        this.params = params;
        this.callback = callback;
        this.name = name;
    }

    @Override
    public void run() {

        int rc = new RequestSender(owner.context).send(params);
        if (callback == null) {
            return;
        }
        if (rc == 0) {
            String path = RequestSender.resolvePath(owner.context, name);
            callback.onResult(path, 0);
        } else {
            callback.onResult("", rc);
        }
    }
}
