package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;

import localserver.PushBroker;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 63, the push check: after the HTTP check the diagnosis screen logs in to the push server named
 * on the screen (the stand-in's MQTT broker, over TLS with the pinned CA) with the diagnosis account
 * the build configures (diagnosis_mqtt_user_name/pwd, empty here), and shows the broker's answer.
 */
public class DiagnosisPushCheckJobTest extends SignedIn {
    @Test
    public void pushCheckLogsInToThePushServerNamedOnTheScreen() throws Exception {
        PushBroker broker = PushBroker.start(server);
        try {
            Activity diagnosis = Robolectric.buildActivity(SystemDiagnosisActivity.class).setup().get();
            diagnosis.findViewById(R.id.diagosis_push_server_btn_layout).performClick();
            ((EditText) diagnosis.findViewById(R.id.diagosis_push_server_et)).setText(broker.url());
            diagnosis.findViewById(R.id.diagosis_push_server_btn_layout).performClick();
            assertEquals(broker.url(), MXKit.getInstance().getKitConfiguration().getPushHost());

            diagnosis.findViewById(R.id.diagnosis_btn_layout).performClick();
            TextView pushResult = diagnosis.findViewById(R.id.diagosis_push_server_check_result);
            TextView pushDetail = diagnosis.findViewById(R.id.diagosis_push_server_check_detail);
            waitFor(() -> pushResult.getVisibility() == View.VISIBLE);
            assertEquals(diagnosis.getString(R.string.diagosis_server_check_fail), pushResult.getText().toString());
            // Reached over TLS (the pinned CA) and answered: the account is refused, not the connection.
            assertTrue(pushDetail.getText().toString(), pushDetail.getText().toString().contains("Bad user name or password"));
        } finally {
            broker.stop();
        }
    }
}
