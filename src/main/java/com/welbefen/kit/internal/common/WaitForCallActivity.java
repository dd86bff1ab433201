/*
 * Shows a waiting screen for a dial-back call and asks the contact service to place that call. The
 * intent supplies the number, name and avatar; an empty number closes the screen at once, while
 * name and avatar only fill their views when present. Each time the screen resumes, the request is
 * sent after a four-second delay. The screen finishes when the request fails, when it succeeds, or
 * when the user taps cancel or presses back.
 */
package com.welbefen.kit.internal.common;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.RoundImageView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import unnamed.ContactService;

public class WaitForCallActivity extends BaseActivity {
    public static final String EXTRA_CALL_NAME = "call_name";
    public static final String EXTRA_CALL_AVATAR = "call_avatar";
    public static final String EXTRA_CALL_NUMBER = "call_number";
    private RoundImageView avatarView = null;
    private TextView waitingText = null;
    private ImageView cancelView = null;

    private String callName = null;
    private String callAvatar = null;
    private String callNumber = null;
    private ContactService callService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_wating_for_call);
        callService = new ContactService();
        callName = getIntent().getStringExtra(EXTRA_CALL_NAME);
        callAvatar = getIntent().getStringExtra(EXTRA_CALL_AVATAR);
        callNumber = getIntent().getStringExtra(EXTRA_CALL_NUMBER);

        avatarView = (RoundImageView) findViewById(R.id.avatar_big);
        waitingText = (TextView) findViewById(R.id.tv_wating_for_call);
        cancelView = (ImageView) findViewById(R.id.iv_cancel_call);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelWaiting();
                finish();
            }
        });

        // The cancel listener is set before this check, but without a number there is nothing to
        // dial, so the screen closes before any view is filled.
        if (callNumber == null || "".equals(callNumber)) {
            finish();
            return;
        }

        if (null != callName && !"".equals(callName)) {
            waitingText.setText(callName);
        }

        if (null != callAvatar && !"".equals(callAvatar)) {
            ImageLoader.getInstance().displayImage(callAvatar, avatarView, MXKit.getInstance().getAvatarDisplayImageOptions());
        }
    }

    private void cancelWaiting() {
    }

    /**
     * handle the key click events
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here rather than by the default behaviour, so the cancel step runs
        // before finishing; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelWaiting();
            finish();
            return false;
        }
        return false;
    }

    @Override
    protected void onResume() {
        // The runnable is posted on a Handler made on the main thread, so the request starts there
        // four seconds later; each onResume call posts another one.
        new Handler().postDelayed((new Runnable() {
            @Override
            public void run() {
                callService.requestDialBack(callNumber, new WBViewCallBack(WaitForCallActivity.this) {
                    @Override
                    public void failure(MXError error) {
                        // The base callback handles the error first, then the waiting screen is
                        // closed.
                        super.failure(error);
                        finish();
                    }

                    @Override
                    public void success(Object result) {
                        // The result is treated as a JSON object with status and message fields;
                        // the message is toasted only when status is "success", and the screen
                        // finishes in either case.
                        JSONObject obj = (JSONObject) result;
                        String status = obj.getString("status");
                        String message = obj.getString("message");
                        if("success".equals(status))
                            WBSysUtils.toast(WaitForCallActivity.this,message,0);
                        finish();
                    }
                });
            }
        }), 4000L);
        super.onResume();
    }
}
