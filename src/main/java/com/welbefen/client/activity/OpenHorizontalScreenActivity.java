/*
 * Settings screen with one switch that stores, per account, whether the screen may rotate and
 * applies the choice to this activity at once. init reads the saved value to set the switch before
 * attaching the change listener, then wires the back button. Account id 0 is used when no user is
 * logged in.
 */
package com.welbefen.client.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

public class OpenHorizontalScreenActivity extends RootActivity {
    private ImageButton backButton = null;
    private MXThemeSwitch horizontalSwitch;

    private void init(){
        ((TextView) findViewById(R.id.title_name)).setText(R.string.open_horizontal_screen_on);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        horizontalSwitch = (MXThemeSwitch) findViewById(R.id.mx_system_setting_open_horizontal_screen_on);

        MXCurrentUser currentUser = MXAPI.getInstance(OpenHorizontalScreenActivity.this).currentUser();
        // Stays 0 when no one is logged in, so the setting is then read and written under account
        // 0.
        int accountId = 0;
        if (currentUser != null) {
            accountId = currentUser.getAccountId();
        }

        // The switch is set before the listener is attached, so this initial setChecked does not
        // save anything.
        boolean orien = MXAPI.getInstance(this).getScreenOrientation(this, accountId);
        if(orien) {
            horizontalSwitch.setChecked(true);
        }else{
            horizontalSwitch.setChecked(false);
        }

        // The listener can only capture an effectively final variable, so the possibly reassigned
        // accountId is copied here.
        int finalAccountId = accountId;
        horizontalSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MXThemeSwitch buttonView, boolean isChecked) {
                if(isChecked){
                    MXAPI.getInstance(OpenHorizontalScreenActivity.this).setScreenOrientation(OpenHorizontalScreenActivity.this, finalAccountId,true);
                    // On follows the device sensor; off locks this activity to portrait. The new
                    // value is saved first and then applied here immediately.
                    OpenHorizontalScreenActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }else {
                    MXAPI.getInstance(OpenHorizontalScreenActivity.this).setScreenOrientation(OpenHorizontalScreenActivity.this, finalAccountId, false);
                    OpenHorizontalScreenActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OpenHorizontalScreenActivity.this.finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_horizontal_screen);

        init();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        // Returning false for every key, back included, leaves other key handling to the default
        // behaviour.
        return false;
    }
}
