package unnamed;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Shows alert, confirm and prompt in MXDialog. Returning true tells WebView this client handles
 * the dialog and will finish the JsResult.
 */
public class DialogWebChromeClient extends WebChromeClient {
    /**
     * 当创建WebView调用close（）时，窗口关闭.
     * 通知应用程序在执行 web 客户端请求时关闭窗口.
     */
    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    /**
     * 当执行 WindowChrome 客户端请求时，创建一个查询窗口。询问应用程序是否认为这是一个窗口.
     * 如果创建的窗口将返回 true 并在 resultMsg 中发送 WebView。另外，主框架将被覆盖,
     * 当准备采取行动时 onCreateWindow() 方法应该在 WebViews 上调用 transport，在 WebView 转移到新创建的窗口时，
     * WebViews 已经被附加到那个消息上了.
     *
     * @param view       The application's WebView.
     * @param isDialog   True if the new window should be a dialog, rather than a full-size window.
     * @param isUserGesture True if the request was initiated by a user gesture, such as the user clicking a link.
     * @param resultMsg  The message to send when once a new WebView has been created. resultMsg.obj is a
     *                   WebView.WebViewTransport object. This should be used to transport the new WebView, by
     *                   calling WebView.WebViewTransport.setWebView(WebView).
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The default returns false, so no new window is created for the request.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);

    }

    /**
     * 处理 JavaScript不允许再次弹出消息。
     * @param view    The WebView that initiated the callback.
     * @param url     The url of the page requesting the dialog.
     * @param message Message to be displayed in the window.
     * @param result  用 confirm() 或者 cancel() 通知 WebView 来结束.
     *                JsAlert信息
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        MXDialog.Builder builder = new MXDialog.Builder(view.getContext());
        builder.setTitle(view.getContext().getResources()
                .getString(R.string.mx_warning_dialog_title)).setMessage(message).setPositiveButton(
                view.getContext().getResources().getString(R.string.mx_ok), null);
        // Returning true consumes every key, including back, so only the button closes this
        // dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                MXLog.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                return true;
            }
        });
        builder.setCancelable(false);// 设置按钮是否可以按返回键取消,false则不可以取消

        builder.create().show();
        result.confirm();// 没有绑定按钮事件，直接confirm
        return true;
    }

    /**
     * 请求在javascript中执行. Returns true 如果 client确认它将自己处理此事件.
     * message 是否要离开当前页面
     */
    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    /**
     * 处理JavaScript对话框
     * @param view    The WebView that initiated the callback.
     * @param url     The url of the page requesting the dialog.
     * @param message Message to be displayed in the window.
     * @param result  确定或者取消WebView来结束对话框.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // The page's script waits until confirm or cancel is called exactly once. OK confirms, the
        // neutral button cancels, and the cancel listener covers any other dismissal.
        MXDialog.Builder builder = new MXDialog.Builder(view.getContext());
        builder.setTitle(view.getContext().getResources()
                .getString(R.string.mx_warning_dialog_title)).setMessage(message).setPositiveButton(
                view.getContext().getResources().getString(R.string.mx_ok), new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setNeutralButton(
                view.getContext().getResources().getString(R.string.mx_cancel), new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
        // Covers cancels that don't pass through a button, so the pending script is never left
        // blocked.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });

        // 禁止响应按back键的事件
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                MXLog.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
                return true;
            }
        });
        builder.create().show();
        return true;
    }

    /**
     *
     * @param view The WebView that initiated the callback.
     * @param url  The url of the page requesting the dialog.
     * @param message Message to be displayed in the window.
     * @param defaultValue The default value displayed in the prompt dialog.
     * @param result 用 confirm(String result)或者 cancel()
     * 去告诉WebView此对话结束.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              final JsPromptResult result) {
        // The prompt field starts with defaultValue and allows a single line only.
        MXDialog.Builder builder = new MXDialog.Builder(view.getContext());
        builder.setTitle(view.getContext().getResources()
                .getString(R.string.mx_warning_dialog_title)).setMessage(message);
        final EditText input = new EditText(view.getContext());
        input.setSingleLine();
        input.setText(defaultValue);
        builder.setView(input);
        builder.setPositiveButton(
                view.getContext().getResources().getString(R.string.mx_ok), new DialogInterface
                        .OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Returns the text as entered. An empty field yields "", not null.
                        result.confirm(input.getText().toString());
                    }
                }).setNeutralButton(
                view.getContext().getResources().getString(R.string.mx_cancel), new DialogInterface
                        .OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        result.cancel();
                    }
                });
        // 禁止响应按back键的事件
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                MXLog.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        builder.create().show();
        return true;
    }

    /**
     * WebView加载的处理.
     *
     * @param newProgress 0~100之间.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    /**
     * WebView的icon
     *
     * @param icon 加载的图标
     */
    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    /**
     *
     * @param title The title of the page.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    /**
     * 当前WebView获得焦点，以便当它的子类之一没有时就会调用本方法focused.
     * 它是一个被调用的很好的地方，以确保 WebView 有适当的焦点指示和一个合适的获得输入方式，典型的情况是
     * The WebView 想要在第一次页面加载的时候处理获得输入。这个方面不能简单地通过 View 中处理不合适主要是内部的问题
     * WebView.setFocusable / requestFocus 被 用户控制的代码调用时.
     */
    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
    }
}
