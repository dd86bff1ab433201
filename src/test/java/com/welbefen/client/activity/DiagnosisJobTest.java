/*
 * Contains two signed-in tests. The first types "getconfig" padded with spaces on the
 * employee-number screen and builds the diagnosis screen from the intent that starts. It then runs
 * the check without and with a network, saves a changed HTTP host, resets it, and opens the
 * developer tools. The second flags logs as requested for user 10002 on the server, runs a
 * conversation sync, waits until the server no longer lists the request, and reads appinfo.txt out
 * of the uploaded zip.
 */
package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.SignedIn;
import com.welbefen.client.login.EmployeeNumberActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.plugin.android.dev.MXDevToolsActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import localserver.LogApis;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 63: "getconfig" typed as the employee number opens the diagnosis screen; its check reaches the
 * server over HTTP, a changed server address is saved and the reset restores the configured one, and
 * its last row opens the developer tools. Logs the server asks for through the sync are uploaded.
 */
public class DiagnosisJobTest extends SignedIn {

    @Test
    public void getconfigOpensTheChecksAndTheServerReset() throws Exception {
        Activity numberScreen = Robolectric.buildActivity(EmployeeNumberActivity.class).setup().get();
        ((EditText) numberScreen.findViewById(R.id.et_employee_number_input)).setText(" getconfig ");
        numberScreen.findViewById(R.id.btn_employee_number_next).performClick();
        // waitFor idles the looper and polls, returning the first non-null intent, for a start
        // that may come only after posted work.
        Intent next = waitFor(() -> shadowOf(numberScreen).getNextStartedActivity());
        Activity diagnosis = Robolectric.buildActivity(SystemDiagnosisActivity.class, next).setup().get();
        TextView httpServer = diagnosis.findViewById(R.id.diagosis_http_server_tv);
        // The field shows the URL that startApp gave the kit through switchHttpServerConfig.
        assertEquals(server.url(), httpServer.getText().toString());

        // Checked with no network, it says so; once the network is back, the button checks again.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored after the no-network check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        diagnosis.findViewById(R.id.diagnosis_btn_layout).performClick();
        TextView httpDetail = diagnosis.findViewById(R.id.diagosis_http_server_check_detail);
        // With no active network the detail text is already set when the click returns, without
        // any waiting.
        assertEquals(diagnosis.getString(R.string.diagosis_cellphone_error_network), httpDetail.getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        diagnosis.findViewById(R.id.diagnosis_btn_layout).performClick();
        TextView httpResult = diagnosis.findViewById(R.id.diagosis_http_server_check_result);
        String success = diagnosis.getString(R.string.diagosis_server_check_success);
        // waitFor treats Boolean.FALSE as not ready, so this keeps polling, for up to 60 s, until
        // the result text equals the success string.
        waitFor(() -> success.equals(httpResult.getText().toString()));

        diagnosis.findViewById(R.id.diagosis_http_server_btn_layout).performClick();
        ((EditText) diagnosis.findViewById(R.id.diagosis_http_server_et)).setText("http://127.0.0.2:9");
        // The button is clicked once before typing and once after, and after the second click the
        // kit's host is the typed address.
        diagnosis.findViewById(R.id.diagosis_http_server_btn_layout).performClick();
        assertEquals("http://127.0.0.2:9", MXKit.getInstance().getKitConfiguration().getServerHost());
        diagnosis.findViewById(R.id.recover_btn_layout).performClick();
        String configured = diagnosis.getString(R.string.client_conf_http_host);
        // The reset restores the host from the string resource client_conf_http_host, not the
        // local server's URL set at sign-in, and it also updates the on-screen field.
        assertEquals(configured, MXKit.getInstance().getKitConfiguration().getServerHost());
        assertEquals(configured, httpServer.getText().toString());

        diagnosis.findViewById(R.id.more_tools_btn_layout).performClick();
        // Only the class of the started intent is checked; the developer tools screen is never
        // built.
        assertEquals(MXDevToolsActivity.class.getName(), shadowOf(diagnosis).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logsTheServerAsksForAreUploadedAndReportedDone() throws Exception {
        LogApis.requestLogs(server, "10002");
        // The sync's reply is what carries the server's log request to the app.
        MXKit.getInstance().refreshConversations(app, null, false);
        // The negation turns "still requested" into false, so waitFor keeps going until the server
        // has cleared the request.
        waitFor(() -> !LogApis.requested(server, "10002"));
        String appInfo = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(LogApis.uploaded(server, "10002")))) {
            // Every entry is scanned, and the last one whose name ends with appinfo.txt wins. If
            // none does, appInfo stays null and the contains call below throws.
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (e.getName().endsWith("appinfo.txt")) {
                    // On a ZipInputStream, readAllBytes reads only the current entry, up to its
                    // end.
                    appInfo = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        assertTrue(appInfo.contains("LOGIN NAME: 10002"));
    }
}
