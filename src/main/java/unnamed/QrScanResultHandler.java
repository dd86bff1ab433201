package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.huawei.hms.ml.scan.HmsScan;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class QrScanResultHandler {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile QrScanResultHandler instance;
    /**
     * Shared by every call on the singleton; it holds the raw scan text and is overwritten when a
     * relative path or redirect link is rewritten.
     */
    private String scannedValue;

    private QrScanResultHandler(){

    }

    public static QrScanResultHandler getInstance(){

        if (instance == null){
            synchronized(ChatSettings.class){
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null){
                    instance = new QrScanResultHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the app whose id is stored under client_qr_code_login_app_id, passing status "error"
     * and asking it to hide its back button.
     */
    private void launchLoginError(Context context ) {
        NativeOperation operation = new NativeOperation();
        operation.construct("launchApp://" + PreferenceHelper.getString(context, "client_qr_code_login_app_id"));
        operation.getExtParamMap().put("status", "error");
        operation.getExtParamMap().put("isbackBtnHidden", "true");
        UrlAppLaunchHelper.getInstance().launch(context, operation, null);

    }

    /**
     * HW scan result
     * @param context
     * @param obj
     * @param <T>
     */
    public <T extends Parcelable> void handleScanResult( Context context,T obj, boolean useScanListener){

        // obj must be an HmsScan because it is cast below; null is ignored.
        if (obj == null) return;

        scannedValue = ((HmsScan) obj).getOriginalValue();
        // The listener gets the value before the empty check, so it can receive null or an empty
        // string.
        if(useScanListener){

            MXUIEngine.getInstance().getWebManager().getScanListener().onScanResult(scannedValue);
            return;
        }

        if (scannedValue == null || scannedValue.isEmpty()) return;

        String qrcodeLoginKey = PreferenceHelper.getString(context, "client_qr_code_login_key");
        // A value that contains the stored login key goes to the login app as a UTF-8 URL-encoded
        // url parameter. This check runs first, so it wins over every later rule.
        if (qrcodeLoginKey != null && scannedValue.contains(qrcodeLoginKey)) {
            NativeOperation operation = new NativeOperation();
            operation.construct("launchApp://" + PreferenceHelper.getString(context, "client_qr_code_login_app_id"));
            try {
                operation.getExtParamMap().put("url", URLEncoder.encode(scannedValue, "UTF-8"));
                operation.getExtParamMap().put("isbackBtnHidden", "true");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            UrlAppLaunchHelper.getInstance().launch(context, operation, null);
            return;
        }

        if (scannedValue.contains("qr_login=false")) {
            launchLoginError(context);
            return;
        }

        boolean isURL = URLUtil.isValidUrl(scannedValue);
        if (scannedValue.startsWith("native://")) {
            NativeOperation operation = new NativeOperation();
            operation.construct(scannedValue);
            operation.setScenarioId(1201);

            UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, scannedValue, null, false);
        } else if (scannedValue.startsWith("launchApp://")) {
            NativeOperation operation = new NativeOperation();
            operation.construct(scannedValue);
            UrlAppLaunchHelper.getInstance().launch(context, operation, null);
        } else {
            // If the text is not a URL, a value starting with File.separator is treated as a
            // server path: "/app/x" becomes the server host plus "/app/x". Anything else is shown
            // as a toast. If the prefixed value still fails isValidUrl, nothing is opened.
            if (!isURL) {
                if (!scannedValue.startsWith(File.separator)) {
                    WBSysUtils.toast(context, scannedValue, Toast.LENGTH_LONG);
                    return;
                }
                scannedValue = MXKit.getInstance().getKitConfiguration().getServerHost() + scannedValue;
                isURL = URLUtil.isValidUrl(scannedValue);
            }
            if (isURL) {
                if (TextViewUtils.isWeixinLink(scannedValue)) {
                    TextViewUtils.openWeixin(context);
                } else if (scannedValue.contains("native_redirect=auto")) {
                    try {
                        URL url = new URL(scannedValue);
                        scannedValue = MXKit.getInstance().getKitConfiguration().getServerHost() + url.getFile();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                } else if (scannedValue.contains("scanQRLoginServerUrl=")) {
                    // Takes the part after the first marker, URL-decodes it and requires it to
                    // start with the server host or a non-empty VPN host. If it does not, or if
                    // decoding throws, a toast is shown and nothing opens.
                    String[] arr = scannedValue.split("scanQRLoginServerUrl=");
                    if (arr != null && arr.length >= 2) {
                        String rightUrl = arr[1];
                        try {
                            String validUrl = URLDecoder.decode(rightUrl, "UTF-8");
                            String normalUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
                            String vpnUrl = MXKit.getInstance().getKitConfiguration().getVpnServerHost(context);
                            if ((!validUrl.startsWith(normalUrl)) && (vpnUrl == null || vpnUrl.isEmpty() || !validUrl.startsWith(vpnUrl))) {
                                WBSysUtils.shortToast(context, context.getResources().getString(R.string.scan_login_server_url_check_error));
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            WBSysUtils.shortToast(context, context.getResources().getString(R.string.scan_login_server_url_check_error));
                            return;
                        }
                    }
                }

                // Every URL branch above that did not return ends here and opens the value, which
                // may have been rewritten.
                Intent intent = new Intent(context, MXWebActivity.class);
                intent.putExtra("MXKIT_WEB_LAUNCH_URL", scannedValue);
                context.startActivity(intent);
            }
        }
    }
}
