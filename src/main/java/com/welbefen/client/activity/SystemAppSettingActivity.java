/*
 * Lets the user pick the app center display mode, nine-grid or list, and stores the choice per
 * user under the key "app_center_mode" followed by the login name. onCreate loads currentUser
 * before reading the stored mode and showing it through updateModeSelection. A click on either
 * layout re-reads the stored value and, only when it differs, flips the two selected states and
 * saves the new mode.
 */
package com.welbefen.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.ui.widget.skin.MXThemeSelectedTextBgStateTextView;

public class SystemAppSettingActivity extends RootActivity implements View.OnClickListener {

    private ImageButton backButton;
    private LinearLayout nineGridLayout, listLayout;
    private MXThemeSelectedTextBgStateTextView nineGridTv, listTv;
    /**
     * Set in onCreate after initView; onClick uses it to build the per-user key on every click.
     */
    private MXCurrentUser currentUser;

    /**
     * Exactly one of the two labels ends up selected. A null or empty mode, or any value other
     * than "nine_grid" or "list", falls back to nine-grid.
     */
    private void updateModeSelection(String mode){
        if (TextUtils.isEmpty(mode)){
            nineGridTv.setSelected(true);
            listTv.setSelected(false);
            return;
        }

        switch (mode){
            case "nine_grid":
                nineGridTv.setSelected(true);
                listTv.setSelected(false);
                break;
            case "list":
                nineGridTv.setSelected(false);
                listTv.setSelected(true);
                break;
            default:
                nineGridTv.setSelected(true);
                listTv.setSelected(false);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the screen transition; returning false leaves the event unconsumed by
        // this method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithTransition();
        }
        return false;
    }

    private void initView() {
        TextView titleNameTV = (TextView) findViewById(R.id.title_name);
        titleNameTV.setText(R.string.settings_app_setting_title);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        nineGridLayout = (LinearLayout) findViewById(R.id.app_center_nine_grid_layout);
        listLayout = (LinearLayout) findViewById(R.id.app_center_list_layout);
        nineGridTv = (MXThemeSelectedTextBgStateTextView) findViewById(R.id.app_center_nine_grid_tv);
        listTv = (MXThemeSelectedTextBgStateTextView) findViewById(R.id.app_center_list_tv);
        backButton.setOnClickListener(this);
        nineGridLayout.setOnClickListener(this);
        listLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The stored mode is read before the switch so a click on the already chosen layout
        // neither redraws nor saves.
        String mode=MXAPI.getInstance(this).getValue(this,"app_center_mode"+currentUser.getLoginName());
        switch (view.getId()) {
            case R.id.title_left_button:
                finishWithTransition();
                break;
            case R.id.app_center_nine_grid_layout:
                // Example: stored "list", tap on nine-grid: the labels flip and "nine_grid" is
                // saved under the user's key; a second tap finds "nine_grid" and does nothing. A
                // null stored value counts as different, so the first tap saves.
                if(!"nine_grid".equals(mode)){
                    updateModeSelection("nine_grid");
                    MXAPI.getInstance(this).saveKeyValue(this,"app_center_mode"+currentUser.getLoginName(),"nine_grid");
                }
                break;
            case R.id.app_center_list_layout:
                if(!"list".equals(mode)){
                    updateModeSelection("list");
                    MXAPI.getInstance(this).saveKeyValue(this,"app_center_mode"+currentUser.getLoginName(),"list");
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_app_setting);
        initView();
        // Must come before getValue, whose key is built from this user's login name.
        currentUser = MXAPI.getInstance(this).currentUser();
        String mode = MXAPI.getInstance(this).getValue(this,"app_center_mode"+currentUser.getLoginName());
        updateModeSelection(mode);
    }


}
