package com.welbefen.kit.internal.qr;

import android.os.Bundle;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;

/**
 * Shows the text of a QR code that is neither a link nor an app action, so the user can read and
 * copy it.
 */
public class QRIdentifyResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_qr_identify_result);
        findViewById(R.id.title_left_button).setOnClickListener(v -> finish());
        String result = getIntent().getStringExtra("result");
        ((TextView) findViewById(R.id.qr_identify_result_text)).setText(result == null ? "" : result);
    }
}
