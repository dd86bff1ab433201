/*
 * Developer screen for the tunnel debug log: a switch reads and writes the stored safety-socks
 * enable flag, a label shows the folder the log goes to, and a filter URL is edited through a
 * label/input pair. The stored filter URL decides the starting mode. One button then toggles
 * between showing the saved URL (label visible, button "Change") and editing it (input visible,
 * button "Done"). Leaving edit mode saves the trimmed input to preferences. The three view fields
 * are filled in onCreate and read later by the click listener through the static accessors.
 */
package com.welbefen.kit.plugin.android.dev;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;
import com.welbefen.kit.utils.logutils.LogConfigurator;

public class AppTunnelLogTool extends RootActivity {

    /**
     * Its label names the action it performs next: "Change" while the saved URL is shown, "Done"
     * while the input is shown.
     */
    private Button mx_change_btn;
    /**
     * Read-only display of the saved filter URL; whether it is shown is the mode flag the button
     * checks.
     */
    private TextView mx_filter_url;
    private EditText mx_filter_url_input;

    private MXThemeSwitch mSwitchLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_apptunnel_log_tool_layout);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppTunnelLogTool.this.finish();
            }
        });
        mSwitchLog = (MXThemeSwitch) findViewById(R.id.switch_mx_tunnel_tool_log);
        // The switch starts from the stored flag and every toggle writes straight back, so there
        // is no separate save step.
        mSwitchLog.setChecked(MXSharePreferenceEngine.isSafetySocksEnable(this));
        mSwitchLog.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MXThemeSwitch mxThemeSwitch, boolean isChecked) {
                MXSharePreferenceEngine.setSafetySocksEnable(AppTunnelLogTool.this, isChecked);
            }
        });
        mx_filter_url = (TextView) findViewById(R.id.mx_filter_url);
        mx_filter_url_input = (EditText) findViewById(R.id.mx_filter_url_input);

        mx_change_btn = (Button) findViewById(R.id.mx_change_btn);

        // The path is only displayed here; nothing in this screen creates the folder or writes to
        // it.
        String logPath = LogConfigurator.getLogPath() + "/apptunnelDebugLog";

        TextView mx_log_path = (TextView) findViewById(R.id.mx_log_path);

        mx_log_path.setText("日志将记录在\r\n" + logPath + "\r\n文件夹中");

        String apptunnelUrl = MXSharePreferenceEngine.getSafetySocksFilterUrl(this);
        mx_filter_url.setText(apptunnelUrl);

        // An empty or null saved URL starts in edit mode so a value can be entered at once;
        // otherwise the saved value is shown and the button offers to change it.
        if (TextUtils.isEmpty(apptunnelUrl)) {
            mx_filter_url.setVisibility(View.GONE);
            mx_filter_url_input.setVisibility(View.VISIBLE);
            mx_change_btn.setText("Done");
        } else {
            mx_filter_url.setVisibility(View.VISIBLE);
            mx_filter_url_input.setVisibility(View.GONE);
            mx_change_btn.setText("Change");
        }

        mx_change_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is true only while the label and all its ancestors are visible, so it
                // tells which mode is active without a separate flag.
                if (getFilterUrlView(AppTunnelLogTool.this).isShown()) {
                    /** Change Mode */
                    String apptunnelUrl = MXSharePreferenceEngine.getSafetySocksFilterUrl(AppTunnelLogTool.this);
                    // Entering edit mode fills the input from preferences rather than from the
                    // label, so editing starts from the last saved value.
                    getFilterUrlView(AppTunnelLogTool.this).setVisibility(View.GONE);
                    getFilterUrlInput(AppTunnelLogTool.this).setVisibility(View.VISIBLE);
                    getFilterUrlInput(AppTunnelLogTool.this).setText(apptunnelUrl);
                    getChangeButton(AppTunnelLogTool.this).setText("Done");
                } else {
                    /** Done Mode */
                    getFilterUrlView(AppTunnelLogTool.this).setVisibility(View.VISIBLE);
                    getFilterUrlInput(AppTunnelLogTool.this).setVisibility(View.GONE);
                    // Surrounding whitespace is dropped before saving; an empty input saves an
                    // empty URL, which makes the screen open in edit mode next time.
                    String tempUrl = getFilterUrlInput(AppTunnelLogTool.this).getText().toString().trim();
                    getFilterUrlView(AppTunnelLogTool.this).setText(tempUrl);
                    MXSharePreferenceEngine.setSafetySocksFilterUrl(AppTunnelLogTool.this, tempUrl);
                    getChangeButton(AppTunnelLogTool.this).setText("Change");
                }
            }
        });
    }

    /**
     * These static accessors let the anonymous click listener reach the views through the activity
     * instance it holds.
     */
    static Button getChangeButton(AppTunnelLogTool activity) {
        return activity.mx_change_btn;
    }

    static TextView getFilterUrlView(AppTunnelLogTool activity) {
        return activity.mx_filter_url;
    }

    static EditText getFilterUrlInput(AppTunnelLogTool activity) {
        return activity.mx_filter_url_input;
    }
}
