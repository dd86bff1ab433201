/*
 * Lets the user choose how to verify identity before changing a password: by the old password or
 * by the bound phone. start passes the verification type, phone and login name as extras; onCreate
 * reads them, and if no phone was passed it asks ContactService for the current user's details and
 * fills in the phone when the answer arrives. Choosing either row calls MXAPI.changePassword with
 * the matching mode, then finishes this screen 800 ms later on a scheduled thread. Back through
 * the title button or the back key goes through close.
 */
package com.welbefen.kit.internal.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import unnamed.ActivityStack;
import unnamed.ContactService;

/**
 * 修改密码前验证界面
 */
public class ChangePasswordAuthenticationActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText = null;
    private int identityType = 0;
    private String phone;
    private TextView phoneText;
    private String loginName;
    private View oldPwdLayout;
    private View phoneLayout;
    /**
     * Set on the first accepted tap of either row so repeated taps before the delayed finish
     * cannot launch the change-password flow twice; nothing resets it.
     */
    private boolean passwordScreenLaunched = false;

    /**
     * 1.identyType验证方式
     * 2.phone修改的账号
     * 3.loginName登录账号
     */
    public static void start(Context context, int identyType, String phone, String loginName) {
        // These extra keys must match the ones read in loadIntentData; the key is spelled
        // "identyType" in both places.
        Intent targetIntent = new Intent(context, ChangePasswordAuthenticationActivity.class);
        targetIntent.putExtra("identyType", identyType);
        targetIntent.putExtra("phone", phone);
        targetIntent.putExtra("loginName", loginName);
        context.startActivity(targetIntent);
    }

    private void close() {
        // Calls ActivityStack.finishAll before this activity's own finish; onCreate registers this
        // activity with ActivityStack.
        ActivityStack.finishAll();
        finish();
    }

    private String maskPhone(String phoneNumber) {
        // For 11 or more characters, replaces characters 3 to 6 with asterisks, e.g. 13812345678
        // becomes 138****5678; shorter strings come back unchanged. Throws on null, so callers
        // check for empty first.
        return (phoneNumber.length() >= 11)
                ? phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7)
                : phoneNumber;
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A missing extra leaves the type at 0.
        identityType = intent.getIntExtra("identyType", 0);
        phone = intent.getStringExtra("phone");
        loginName = intent.getStringExtra("loginName");
        // The lookup runs only when the intent carried no phone and a user is signed in, and its
        // result arrives asynchronously.
        if (TextUtils.isEmpty(phone)) {
            MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
            if (currentUser != null) {
                int currentUserId = currentUser.getId();
                WBViewCallBack wbViewCallBack = new WBViewCallBack(ChangePasswordAuthenticationActivity.this) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object data) {
                        WBPersonExtension wbPersonExtension = (WBPersonExtension) data;
                        if (wbPersonExtension != null) {
                            String phoneNumber = wbPersonExtension.getCellvoice1();
                            if (!TextUtils.isEmpty(phoneNumber)) {
                                phone = phoneNumber;
                                // phoneText is assigned in initView, which onCreate runs right
                                // after loadIntentData, so this write needs the callback to arrive
                                // after initView.
                                phoneText.setText(maskPhone(phone));
                            }
                        }
                    }
                };
                ContactService contactService = new ContactService();
                contactService.loadPersonDetail(currentUserId, currentUserId, wbViewCallBack);
            }
        }
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.title_name);
        titleText.setText(R.string.mx_setting_change_password_authentication);
        oldPwdLayout = findViewById(R.id.llIdentifyOldPwd);
        phoneLayout = findViewById(R.id.llIdentifyPhone);
        phoneText = findViewById(R.id.tvPhone);
        findViewById(R.id.title_left_button).setOnClickListener(this);
        oldPwdLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_button) {
            close();
        } else if (id == R.id.llIdentifyOldPwd) {
            if (passwordScreenLaunched) {
                return;
            }
            passwordScreenLaunched = true;
            MXAPI.getInstance(this).changePassword(this, false, phone, loginName, MXConstants.MXChangePassword.CHANGE_PASSWORD_FOR_OLD_PWD);
            // Finishes this screen 800 ms after starting the change-password flow, running on the
            // pool's thread; the TimerTask serves only as a Runnable here.
            ThreadPoolManager.getGlobalScheduledThreadPool().schedule(new TimerTask() {
                @Override
                public void run() {
                    finish();
                }
            }, 800, TimeUnit.MILLISECONDS);
        } else if (id == R.id.llIdentifyPhone) {
            // Phone verification needs a number; without one, only a toast is shown and the flag
            // stays false so the user can choose again.
            if (TextUtils.isEmpty(phone)) {
                WBSysUtils.shortToast(this, getString(R.string.mx_change_password_no_phone_hint));
                return;
            }
            if (passwordScreenLaunched) {
                return;
            }
            passwordScreenLaunched = true;
            MXAPI.getInstance(this).changePassword(this, false, phone, loginName, MXConstants.MXChangePassword.CHANGE_PASSWORD_FOR_PHONE);
            ThreadPoolManager.getGlobalScheduledThreadPool().schedule(new TimerTask() {
                @Override
                public void run() {
                    finish();
                }
            }, 800, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_system_change_password_authentication);
        ActivityStack.register(this);
        loadIntentData();
        initView();
        // Covers a phone that came in the intent; a phone fetched later is set by the callback
        // instead.
        if (!TextUtils.isEmpty(phone)) {
            phoneText.setText(maskPhone(phone));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key goes through close rather than the default handling, and returning true
            // consumes the event.
            case KeyEvent.KEYCODE_BACK:
                close();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
