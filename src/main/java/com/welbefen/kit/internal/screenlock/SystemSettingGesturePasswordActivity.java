/*
 * Builds its screen in code and, on each resume, rereads the signed-in user's gesture state from
 * the preference engine, so the switch shows what the gesture screen left behind. The switch and
 * the reset button both write through setEnabled, which stores the on/off flag plus a matching
 * string, and they open GesturePasswordActivity when a new gesture is needed. With no signed-in
 * user the screen closes at once, enableSwitch stays null and onResume does nothing.
 */
package com.welbefen.kit.internal.screenlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;

/**
 * The gesture password setting of the signed-in user: a switch turns the password on or off
 * (turning it on with no gesture stored asks for one), and a button draws a new gesture.
 */
public class SystemSettingGesturePasswordActivity extends Activity {

    private Switch enableSwitch;
    private String loginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MXCurrentUser user = MXAPI.getInstance(this).currentUser();
        if (user == null) {
            finish();
            return;
        }
        loginName = user.getLoginName();
        // Converts 16 dp to pixels for the padding; e.g. at a display density of 2.0 this gives 32
        // px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        enableSwitch = new Switch(this);
        enableSwitch.setText(R.string.mx_gesture_password);
        layout.addView(enableSwitch);

        Button resetButton = new Button(this);
        resetButton.setText(R.string.gesture_password_setting_reset);
        resetButton.setOnClickListener(v -> {
            // The reset runs before the gesture screen opens, and that screen asks for a new
            // gesture only while none is stored.
            MXSharePreferenceEngine.resetGesturePwd(this, loginName);
            setEnabled(true);
            drawGesture();
        });
        layout.addView(resetButton);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (enableSwitch == null) {
            return;
        }
        // A gesture password counts as on only when one is stored.
        boolean on = MXSharePreferenceEngine.isGesturePwdEnable(this, loginName)
                && MXSharePreferenceEngine.isInitGesturePwd(this, loginName);
        // The listener is removed while the state is set, so setting it from code does not write
        // the preference or open the gesture screen.
        enableSwitch.setOnCheckedChangeListener(null);
        enableSwitch.setChecked(on);
        enableSwitch.setOnCheckedChangeListener((button, checked) -> {
            setEnabled(checked);
            // Turning the switch on with a gesture already stored only sets the flag; turning it
            // off never opens the gesture screen.
            if (checked && !MXSharePreferenceEngine.isInitGesturePwd(this, loginName)) {
                drawGesture();
            }
        });
    }

    private void setEnabled(boolean on) {
        if (on) {
            MXSharePreferenceEngine.enableGesturePwd(this, loginName);
        } else {
            MXSharePreferenceEngine.disableGesturePwd(this, loginName);
        }
        // The same state is also stored as the string "true" or "false" for this login name.
        MXSharePreferenceEngine.setApkVerity(this, loginName, String.valueOf(on));
    }

    /** Opens the gesture screen, which asks for a new gesture while none is stored. */
    private void drawGesture() {
        Intent intent = new Intent(this, GesturePasswordActivity.class);
        intent.putExtra(MXConstants.MXScreenlock.PWD_SCREEN_MODE_KEY,
                MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY);
        startActivity(intent);
    }
}
