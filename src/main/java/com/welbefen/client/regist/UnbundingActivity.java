/*
 * Runs the SMS verification screen for unbinding a device. On creation it lays out the views,
 * reads the phone number from the intent, sets the send and validate endpoints and requests a code
 * right away. A successful send starts a once-per-second countdown that hides the resend link
 * until it runs out, and tapping resend requests a new code. When six digits are entered the code
 * is validated: success closes the screen, and failure shows the server message in a dialog. Back
 * and the title's left button both ask for confirmation before leaving, and finish and onDestroy
 * both stop the countdown timer.
 */
package com.welbefen.client.regist;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.passwordview.MXVerificationCodeView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AuthCodeRequester;

public class UnbundingActivity extends BaseActivity implements View.OnClickListener {
    private MXVariableTextView titleView;

    private View leftButton;

    private MXVariableTextView smsTip;

    private MXVariableTextView codeTimer;

    private MXVariableTextView resendCode;

    private ProgressBar progressBar;

    private String sendPath = null;

    private String quitMessage = null;

    /**
     * Seconds left before resend is offered; startCountdown resets it to 120 before any tick reads
     * it.
     */
    private int countdown = 58; //秒

    /**
     * Recreated by startCountdown whenever stopCountdown has cancelled and nulled it, since a
     * cancelled Timer cannot schedule again.
     */
    private Timer timer;

    private CountdownTask timerTask;

    private MXVerificationCodeView codeView;

    /**
     * Filled from the intent extras by readIntentExtras, as is phoneNumber.
     */
    private boolean phoneDeviceUnbind;

    private String phoneNumber;//手机号

    private String validatePath;

    /**
     * Set by loadAttrParams: true only when the column request succeeded and parsing produced at
     * least one entry.
     */
    private boolean attrsAvailable;

    private List<AttrsParams> attrsParams = new ArrayList<>();

    private void showQuitDialog() {
        // The dialog is not cancelable, so the user must choose. No only dismisses it. Yes
        // finishes the activity, which also stops the countdown, and hides the soft keyboard using
        // the title view's window token.
        MXDialog.Builder builder = (MXDialog.Builder) new MXDialog.Builder(UnbundingActivity.this).setMessage(quitMessage)

                .setNegativeButton(getString(R.string.no), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
                    }
                });
        builder.create();
        builder.setCancelable(false);
        builder.show();

    }

    private void verifyAuthCode(String code, String phone, String validatePath, final boolean isLogin, boolean isForg) {
        // The progress bar stays visible for the whole request and is hidden again in both
        // callbacks.
        progressBar.setVisibility(View.VISIBLE);
        new AuthCodeRequester().validateAuthCode(UnbundingActivity.this, code, phone, validatePath, new MXRequestCallBack(UnbundingActivity.this) {
            @Override
            public void onFailure(MXError error) {
                progressBar.setVisibility(View.GONE);
                // The server message goes into a centered, padded TextView inside a non-cancelable
                // dialog. Its single button only dismisses the dialog, leaving the screen open for
                // another attempt.
                TextView tv_dialog = new TextView(UnbundingActivity.this);
                tv_dialog.setGravity(Gravity.CENTER);
                tv_dialog.setPadding(0, 45, 0, 45);
                tv_dialog.setTextSize(16);
                tv_dialog.setText(error.getMessage());
                MXDialog.Builder builder = (MXDialog.Builder) new MXDialog.Builder(UnbundingActivity.this).setView(tv_dialog)
                        .setNegativeButton(UnbundingActivity.this.getString(R.string.dialog_sure), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();

                            }
                        });
                builder.create();
                builder.setCancelable(false);
                builder.show();
            }

            @Override
            public void onSuccess(String result) {
                progressBar.setVisibility(View.GONE);
                // A valid code ends the screen.
                finish();
            }
        });
    }

    private void readIntentExtras() {

        phoneDeviceUnbind = getIntent().getBooleanExtra(
                "phone_device_unbind", false);

        phoneNumber = getIntent().getStringExtra("phone_number");

    }

    private void loadAttrParams() {

        new AuthCodeRequester().requestAttrColumns(UnbundingActivity.this, new MXRequestCallBack(UnbundingActivity.this) {
            @Override
            public void onFailure(MXError error) {
                attrsAvailable = false;
            }

            @Override
            public void onSuccess(String result) {
                // The list is replaced on each success, and availability follows its size, so an
                // empty columns array counts as unavailable.
                attrsParams = parseAttrParams(result);
                if (attrsParams.size() == 0) {
                    attrsAvailable = false;
                } else {
                    attrsAvailable = true;
                }
            }
        });
    }

    private void bindListeners() {

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showQuitDialog();

            }
        });

    }

    private void showCountdown(int seconds) {
        SpannableString countdownText = new SpannableString(String.format(
                getString(R.string.wait_for_next_sms_send_request), seconds));
        codeTimer.setText(countdownText);
        codeTimer.setVisibility(View.VISIBLE);
        resendCode.setVisibility(View.GONE);
    }

    private List<AttrsParams> parseAttrParams(String data) {
        // Expects an object whose columns field holds an array; each element supplies the column,
        // name and display_order strings.
        JSONObject params = JSON.parseObject(data);
        List<AttrsParams> attrsParams = new ArrayList<>();
        try {
            JSONArray attrsArrays = JSON.parseArray(params.getString("columns"));
            // A missing columns field gives a null array, so the loop is skipped and an empty list
            // is returned.
            for (int i = 0; attrsArrays != null && i < attrsArrays.size(); i++) {
                JSONObject value = attrsArrays.getJSONObject(i);
                String column = value.getString("column");
                String name = value.getString("name");
                String display_order = value.getString("display_order");
                AttrsParams attrsParam = new AttrsParams();
                attrsParam.setColumn(column);
                attrsParam.setName(name);
                attrsParam.setDisplay_order(display_order);
                attrsParams.add(attrsParam);
            }

        } catch (JSONException e) {
            // On malformed array content, the entries parsed before the error are still returned.
            attrsAvailable = false;
        }
        return attrsParams;
    }

    private void sendAuthCode() {
        // A phone number made only of whitespace is also skipped, since the trimmed length is
        // checked.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.trim().length() != 0) {//手机号为空时不发送sms
            new AuthCodeRequester().requestAuthCode(UnbundingActivity.this, phoneNumber, sendPath, false, new MXRequestCallBack(UnbundingActivity.this) {
                @Override
                public void onFailure(MXError error) {
                    // One specific server message is replaced with a hint to edit the phone number
                    // elsewhere; any other error message is toasted as it is.
                    if (error != null && TextUtils.equals(error.getMessage(), "找不到预留手机号")) {
                        Toast.makeText(context, "请前往OA编辑手机号", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();

                    }


                }

                @Override
                public void onSuccess(String result) {
                    // Only a successful send starts the countdown, so after a failed send the
                    // resend link keeps its current state.
                    startCountdown();
                    smsTip.setText(result);
                    Toast.makeText(context, "" + result, Toast.LENGTH_SHORT).show();


                }
            });
        }
    }

    private void startCountdown() {
        // Example: from 120, the first tick after one second shows 119, the 120th tick shows 0,
        // and the 121st reaches -1. At that point the resend link appears, about 121 seconds after
        // the send.
        countdown = 120;
        showCountdown(countdown);
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask != null) {
            // Cancelling any running task first means repeated sends never run two countdowns at
            // once.
            timerTask.cancel();
        }
        timerTask = new CountdownTask(timer);
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopCountdown() {
        // The null checks make calls after the first do nothing, which matters because finish and
        // onDestroy both call this.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

    }


    class CountdownTask extends TimerTask {

        private Timer timer;

        public CountdownTask(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {

            // Timer ticks arrive on the timer's background thread, so the decrement and view
            // updates are posted to the UI thread, and countdown is changed from that thread only.
            UnbundingActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    countdown--;

                    // Reaching -1 rather than 0 lets the final 0 be displayed for one full second
                    // before resend is offered.
                    if (countdown <= -1) {
                        stopCountdown();
                        codeTimer.setVisibility(View.GONE);
                        resendCode.setVisibility(View.VISIBLE);

                    } else {
                        showCountdown(countdown);
                    }
                }
            });
        }
    }


    private void initView() {
        setContentView(R.layout.activity_unbunding);
        titleView = (MXVariableTextView) findViewById(R.id.title_name);
        leftButton = findViewById(R.id.title_left_button);
        smsTip = (MXVariableTextView) findViewById(R.id.sms_tip);
        codeTimer = (MXVariableTextView) findViewById(R.id.code_timer);
        resendCode = (MXVariableTextView) findViewById(R.id.resend_code);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        quitMessage = getString(R.string.quit_unbunding);
        codeView = (MXVerificationCodeView) findViewById(R.id.icv);

        resendCode.setOnClickListener(this);

        leftButton.setVisibility(View.VISIBLE);
        readIntentExtras();

        codeView.setInputCompleteListener(new MXVerificationCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // Validation waits for exactly six characters and for sendPath to be set, which
                // happens further down in this method.
                if (codeView.getInputContent().length() == 6 && sendPath != null) {
                    verifyAuthCode(codeView.getInputContent(), phoneNumber, validatePath, false, false);
                }

            }

            @Override
            public void deleteContent() {
                MXLog.i("icv_delete", codeView.getInputContent());
            }
        });
        sendPath = "/api/v1/auth_code/send/unbind_device";
        validatePath = "/api/v1/auth_code/validate/unbind_device";
        titleView.setText(getString(R.string.device_unbind));
        // The first code is requested as soon as the views are ready, before onCreate starts the
        // attribute request.
        sendAuthCode();
    }

    @Override
    public void finish() {
        stopCountdown();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        stopCountdown();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.resend_code) {
            sendAuthCode();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come before bindListeners, which uses the leftButton assigned in it.
        initView();
        loadAttrParams();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back opens the quit confirmation, and the event is consumed here.
            showQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
