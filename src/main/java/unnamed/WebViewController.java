/*
 * Abstraction over an embedded web view: callers load URLs, move through history and toggle
 * visibility, while page progress and script calls come back through the two nested callback
 * interfaces.
 */
package unnamed;

import android.view.View;

public interface WebViewController {

    View getView();

    void loadUrl(String url);

    void destroy();

    void setJsCallback(JsCallback cb);

    void setPageListener(PageListener listener);

    void setVisible(boolean visible);

    interface JsCallback {
        void onCall(String method, Object payload);
    }

    interface PageListener {
        void onPageStarted(String url);

        void onPageFinished(String url);

        void onReceivedError(String url, boolean isHttpError, boolean sslError);
    }

    void reload();

    void goBack();

    void goForward();
}
