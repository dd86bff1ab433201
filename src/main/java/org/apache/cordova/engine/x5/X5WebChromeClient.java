/*
 * Handles page alert, confirm and prompt dialogs for the X5 engine. Alert and confirm are shown
 * through CordovaDialogsHelper, and the user's choice is reported back to the page's JsResult. A
 * prompt first goes to the Cordova bridge, because the page may use prompt to send bridge
 * messages. Only when the bridge does not claim the prompt is a real prompt dialog shown.
 */
package org.apache.cordova.engine.x5;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.apache.cordova.CordovaDialogsHelper;

/**
 * X5内核的对话框：alert、confirm、prompt；prompt先交给Cordova桥
 */
public class X5WebChromeClient extends WebChromeClient {

    protected final X5WebViewEngine parentEngine;
    private final CordovaDialogsHelper dialogsHelper;

    public X5WebChromeClient(X5WebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
        // The engine's webView must already exist when this client is built, because its context
        // is read here.
        dialogsHelper = new CordovaDialogsHelper(parentEngine.webView.getContext());
    }

    /**
     * Dismisses the dialog the helper showed most recently, for example when the hosting screen
     * goes away.
     */
    public void destroyLastDialog() {
        dialogsHelper.destroyLastDialog();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        dialogsHelper.showAlert(message, new CordovaDialogsHelper.Result() {
            @Override
            public void gotResult(boolean confirmed, String value) {
                if (confirmed) {
                    result.confirm();
                } else {
                    result.cancel();
                }
            }
        });
        // Returning true tells the engine this client handles the alert. The page stays blocked
        // until the callback above confirms or cancels the result.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        dialogsHelper.showConfirm(message, new CordovaDialogsHelper.Result() {
            @Override
            public void gotResult(boolean confirmed, String value) {
                if (confirmed) {
                    result.confirm();
                } else {
                    result.cancel();
                }
            }
        });
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String origin, String message, String defaultValue, final JsPromptResult result) {
        // A non-null answer means the bridge took this prompt as one of its own messages, so that
        // value is returned to the page and no dialog appears.
        String handledRet = parentEngine.bridge.promptOnJsPrompt(origin, message, defaultValue);
        if (handledRet != null) {
            result.confirm(handledRet);
        } else {
            dialogsHelper.showPrompt(message, defaultValue, new CordovaDialogsHelper.Result() {
                @Override
                public void gotResult(boolean confirmed, String value) {
                    if (confirmed) {
                        result.confirm(value);
                    } else {
                        result.cancel();
                    }
                }
            });
        }
        // Both branches answer the result, either at once or from the dialog callback, so true is
        // always correct here.
        return true;
    }
}
