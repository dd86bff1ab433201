/*
 * Drives the verification-code step of registration or password reset: the user types a
 * 4-character captcha code, asks for an SMS code, then submits a 6-character SMS code. onCreate
 * builds the views, reads intent extras that choose the endpoint pair and title, loads register
 * columns in the background and fetches the first captcha. A successful SMS send clears
 * captchaHash and starts a Timer countdown whose ticks run on the UI thread. When the countdown
 * ends, canResend makes the next SMS-button press fetch a fresh captcha instead of sending. A
 * successful validation opens the password screen with the flags, columns and code, and finishes
 * this screen.
 */
package com.welbefen.client.regist;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.skin.MXThemeButton;
import com.welbefen.kit.ui.widget.skin.MXThemeTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.RegisterNavigator;
import unnamed.AuthCodeRequester;

public class SMSCodeActivity extends RootActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageButton backButton;
    private MXThemeTextView registPageView;

    private ImageView graphicImage;
    private MXVariableEditText graphicCodeInput;
    private MXVariableEditText smsCodeInput;
    private MXThemeButton smsButton;
    private MXThemeButton nextButton;

    private String phoneNumber;

    /**
     * Null until initView sets the registration quit text; initView replaces it with the
     * reset-password text when isRegister is false.
     */
    private String quitMessage = null;
    private boolean phoneRegister;
    private boolean emailRegister;
    private boolean resetPassword;
    private boolean isRegister;
    private String numMessage;

    /**
     * Hash of the most recent captcha. Empty means no usable captcha, so requestSmsCode refreshes
     * the captcha instead of sending. It is cleared after a successful send and when the captcha
     * image is tapped.
     */
    private String captchaHash;

    private CountdownTask countdownTask;
    private Timer timer;
    /**
     * Counts down once per tick. Traced: startCountdown shows 58 at once, the first tick shows 57,
     * the 58th tick shows 0, and the 59th tick reaches -1 and switches to the resend state.
     */
    private int countdownSeconds = 58;
    /**
     * Set to true only when the countdown runs out. showCountdownText and requestSmsCode reset it
     * to false.
     */
    private boolean canResend;

    /**
     * Starts as an empty list and is replaced by loadColumns on success. Whatever it holds when
     * validation succeeds is passed to the password screen.
     */
    private List<AttrsParams> columns = new ArrayList<AttrsParams>();
    private boolean columnsLoaded;

    private String sendAuthCodeUrl;
    /**
     * Stays null until initView picks the register or forget-password endpoint. The next button
     * does nothing while it is null.
     */
    private String validateAuthCodeUrl = null;
    private ProgressBar progressBar;

    /**
     * Non-cancelable confirmation. The negative button only dismisses. The positive button goes
     * through the finish override, which also stops the countdown, and then hides the keyboard
     * using the SMS input's window token.
     */
    private void showQuitDialog() {
        MXDialog.Builder dialog = (MXDialog.Builder) new MXDialog.Builder(SMSCodeActivity.this).setMessage(this.quitMessage).setNegativeButton(SMSCodeActivity.this.getString(R.string.regiset_cancel_no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(SMSCodeActivity.this.getString(R.string.regiset_cancel_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SMSCodeActivity.this.finish();
                InputMethodManager im = (InputMethodManager) SMSCodeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(smsCodeInput.getWindowToken(), 0); // 隐藏键盘
            }
        });

        dialog.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the progress bar while the code is checked. On success it hides the bar, forwards
     * phone, flags, columns and code to the password screen, and closes this screen. On failure it
     * hides the bar and shows the error message in a dialog. The isRegister and resetPassword
     * parameters shadow the fields, but phoneRegister and emailRegister are read from the fields.
     */
    private void submitAuthCode(final String authCode, final String phoneNumber, final String validateAuthCodeUrl, final boolean isRegister, final boolean resetPassword) {
        this.progressBar.setVisibility(View.VISIBLE);
        new AuthCodeRequester().validateAuthCode(SMSCodeActivity.this, authCode, phoneNumber, validateAuthCodeUrl, new MXRequestCallBack(SMSCodeActivity.this) {

            @Override
            public void onSuccess(final String responseInfo) {
                progressBar.setVisibility(View.GONE);
                RegisterNavigator.startPasswordActivity(SMSCodeActivity.this, phoneNumber, phoneRegister, emailRegister, resetPassword, isRegister, columns, authCode);
                SMSCodeActivity.this.finish();
            }

            @Override
            public void onFailure(MXError error) {
                progressBar.setVisibility(View.GONE);
                // The error dialog uses a text view built in code: centered, 16sp text, 45px
                // vertical padding.
                TextView view = new TextView(SMSCodeActivity.this);
                view.setGravity(Gravity.CENTER);
                view.setPadding(0, 45, 0, 45);
                view.setTextSize(16);
                view.setText(error.getMessage());
                MXDialog.Builder dialog = (MXDialog.Builder) new MXDialog.Builder(SMSCodeActivity.this).setView(view).setNegativeButton(SMSCodeActivity.this.getString(R.string.dialog_sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                dialog.create();
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Boolean extras that are absent default to false. String extras that are absent stay null,
     * and requestSmsCode then sends nothing because the phone number is empty.
     */
    private void readIntentExtras() {
        this.phoneNumber = this.getIntent().getStringExtra("phone_number");
        this.phoneRegister = this.getIntent().getBooleanExtra("phone_register", false);
        this.emailRegister = this.getIntent().getBooleanExtra("email_register", false);
        this.resetPassword = this.getIntent().getBooleanExtra("reset_password", false);
        this.isRegister = this.getIntent().getBooleanExtra("is_register", false);
        this.numMessage = this.getIntent().getStringExtra("num_message");
    }

    /**
     * Asynchronous. On success columns is replaced by the parsed list, even an empty one, and
     * columnsLoaded is true only if that list has entries. On failure the previous list stays and
     * the base callback's handling runs.
     */
    private void loadColumns() {
        new AuthCodeRequester().requestRegisterColumns(SMSCodeActivity.this, new MXRequestCallBack(SMSCodeActivity.this) {

            @Override
            public void onSuccess(final String response) {
                SMSCodeActivity.this.columns = SMSCodeActivity.this.parseColumns(response);
                if (SMSCodeActivity.this.columns.size() == 0) {
                    columnsLoaded = false;
                } else {
                    columnsLoaded = true;
                }
            }

            @Override
            public void onFailure(MXError error) {
                columnsLoaded = false;
                super.onFailure(error);
            }
        });
    }

    private void setupBackButton() {
        this.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SMSCodeActivity.this.showQuitDialog();
            }
        });
    }

    /**
     * Formats the sms_code_time resource with the remaining seconds as its single argument. Any
     * visible countdown also blocks the resend path by clearing canResend.
     */
    private void showCountdownText(int second) {
        String sms_code_time = this.getString(R.string.sms_code_time);
        String textFromResourceString = String.format(sms_code_time, second);
        SpannableString spString = new SpannableString(textFromResourceString);
        smsButton.setText(spString);
        this.canResend = false;
    }

    /**
     * Runs on the Timer's background thread. Each run posts its work to the UI thread, so
     * countdownSeconds and the button are only changed on the main thread.
     */
    class CountdownTask extends TimerTask {

        private Timer timer;

        public CountdownTask(final Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            SMSCodeActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    countdownSeconds = countdownSeconds - 1;
                    // Once the count passes 0, the timer is stopped and the button is enabled
                    // again with the resend label. canResend then routes the next press to a
                    // captcha refresh.
                    if (countdownSeconds <= -1) {
                        SMSCodeActivity.this.stopCountdown();
                        smsButton.setText(SMSCodeActivity.this.getString(R.string.regist_resend_sms_code));
                        canResend = true;
                        smsButton.setEnabled(true);
                    } else {
                        SMSCodeActivity.this.showCountdownText(countdownSeconds);
                        // Keeps the button disabled during the countdown, even if the captcha
                        // watcher enabled it after a 4-character code was typed.
                        smsButton.setEnabled(false);
                    }
                }
            });
        }

    }

    /**
     * Expects an object whose "columns" value is an array of objects with column, name and
     * display_order strings, copied in order into AttrsParams. A null array yields an empty list.
     * On a JSONException the entries gathered so far are returned and columnsLoaded is cleared.
     */
    private List<AttrsParams> parseColumns(final String response) {
        JSONObject jsonobject = JSON.parseObject(response);
        List<AttrsParams> temp = new ArrayList<AttrsParams>();

        try {
            JSONArray jsonObj = JSON.parseArray(jsonobject.getString("columns"));

            for (int i = 0; jsonObj != null && i < jsonObj.size(); i++) {

                JSONObject tempObj = jsonObj.getJSONObject(i);
                String column = tempObj.getString("column");
                String name = tempObj.getString("name");
                String display_order = tempObj.getString("display_order");
                AttrsParams params = new AttrsParams();
                params.setColumn(column);
                params.setName(name);
                params.setDisplay_order(display_order);
                temp.add(params);
            }
        } catch (JSONException e) {
            columnsLoaded = false;
            return temp;
        }
        return temp;
    }

    /**
     * Looks up every view before the extras are read. The extras must be read before the
     * isRegister branch at the end, which picks the URLs, the title and the quit message.
     */
    private void initView() {
        this.setContentView(R.layout.regist_input_sms_code_layout);
        this.titleView = this.findViewById(R.id.title_name);
        this.backButton = this.findViewById(R.id.title_left_button);
        this.registPageView = this.findViewById(R.id.regist_page);
        this.progressBar = findViewById(R.id.progress);

        this.quitMessage = this.getString(R.string.quit_regist);

        graphicCodeInput = this.findViewById(R.id.input_graphic_code);
        graphicImage = this.findViewById(R.id.graphic_img);
        smsCodeInput = this.findViewById(R.id.input_sms_code);
        smsButton = this.findViewById(R.id.sms_btn);
        nextButton = this.findViewById(R.id.next_btn);

        graphicImage.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        this.readIntentExtras();

        graphicCodeInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Enables the SMS button only for exactly 4 characters after trimming. For example,
            // "ab3 " trims to 3 characters and disables the button.
            public void afterTextChanged(Editable s) {
                String code = graphicCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code) || code.length() != 4) {
                    smsButton.setEnabled(false);
                } else {
                    smsButton.setEnabled(true);
                }
            }
        });

        smsCodeInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Does nothing until the captcha field holds at least 4 trimmed characters. After
            // that, the next button is enabled only for exactly 6 SMS characters, and the keyboard
            // is hidden at that moment.
            public void afterTextChanged(Editable s) {
                String code = graphicCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code) || code.length() < 4) {
                    return;
                }

                String authCode = smsCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(authCode) || authCode.length() != 6) {
                    nextButton.setEnabled(false);
                } else {
                    InputMethodManager im = (InputMethodManager) SMSCodeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(smsCodeInput.getWindowToken(), 0); // 隐藏键盘
                    nextButton.setEnabled(true);
                }
            }
        });

        // Registration and reset use separate endpoint pairs. In registration, if neither the
        // phone flag nor the email flag is set, the phone title is used.
        if (isRegister) {
            this.validateAuthCodeUrl = "/api/v1/registers/validate_auth_code";
            this.sendAuthCodeUrl = "/api/v1/registers/send_auth_code";
            if (this.phoneRegister) {
                titleView.setText(R.string.regist_by_phone);
            } else if (this.emailRegister) {
                titleView.setText(R.string.regist_by_email);
            } else {
                titleView.setText(R.string.regist_by_phone);
            }
        } else {
            this.validateAuthCodeUrl = "/api/v1/forget_password/validate_auth_code";
            this.sendAuthCodeUrl = "/api/v1/forget_password/send_auth_code";
            titleView.setText(R.string.reset_password);
            this.quitMessage = this.getString(R.string.quit_reset_password);
        }

    }

    /**
     * An empty response is ignored. Otherwise the hash is stored and the image is loaded from the
     * configured server host joined with the relative image_url. Failures are ignored, so the
     * previous hash stays in place.
     */
    private void requestCaptcha() {
        new AuthCodeRequester().createCaptcha(this, "/captcha/create", new MXRequestCallBack(this) {

            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                JSONObject jsonobject = JSON.parseObject(response);
                captchaHash = jsonobject.getString("hash");
                String image_url = jsonobject.getString("image_url");

                if (!TextUtils.isEmpty(image_url)) {
                    ImageLoader.getInstance().displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + image_url, graphicImage);
                }

            }

            @Override
            public void onFailure(MXError error) {

            }
        });
    }

    /**
     * Works in two modes. With no captcha hash, or after the countdown has ended, it only
     * refreshes the captcha: it resets the button label, clears both inputs and refocuses the
     * captcha field. Otherwise it hides the keyboard and sends the code.
     */
    private void requestSmsCode(final String graphicCode) {
        if (TextUtils.isEmpty(this.captchaHash) || this.canResend) {
            requestCaptcha();
            smsButton.setText(this.getString(R.string.plx_input_sms_btn));
            this.canResend = false;
            smsCodeInput.setText("");
            graphicCodeInput.setText("");
            graphicCodeInput.requestFocus();

            // Shows the keyboard on the main looper 200 ms later, after the focus request above.
            Handler handler = new Handler(SMSCodeActivity.this.getMainLooper());
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager im = (InputMethodManager) SMSCodeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.showSoftInput(graphicCodeInput, InputMethodManager.SHOW_FORCED);
                }
            }, 200);
            return;
        }
        if (this.getCurrentFocus() != null) {
            InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0); // 隐藏键盘
        }

        // A blank phone number ends the request silently.
        if (TextUtils.isEmpty(this.phoneNumber) || this.phoneNumber.trim().length() == 0) {
            return;
        }
        if (TextUtils.isEmpty(this.captchaHash)) {
            return;
        }

        new AuthCodeRequester().sendAuthCode(this, this.phoneNumber, this.captchaHash, graphicCode, this.sendAuthCodeUrl, this.isRegister, new MXRequestCallBack(this) {

            @Override
            public void onSuccess(String response) {
                // Clearing the hash makes each captcha good for one send. The next press with an
                // empty hash takes the refresh path.
                SMSCodeActivity.this.captchaHash = "";
                SMSCodeActivity.this.startCountdown();
                // The toast shows the raw response text.
                Toast.makeText(context, "" + response, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(MXError error) {
                super.onFailure(error);
            }
        });

    }

    /**
     * Disables the button, resets the count to 58 and shows it at once. It stops any running timer
     * first, so at most one countdown ticks, and then builds a new Timer because stopCountdown
     * nulls the old one.
     */
    private void startCountdown() {
        smsButton.setEnabled(false);
        this.countdownSeconds = 58;
        this.showCountdownText(this.countdownSeconds);
        this.stopCountdown();
        if (timer == null) {
            timer = new Timer();
        }
        if (countdownTask == null) {
            countdownTask = new CountdownTask(timer);
        }
        // The first tick comes after 1 s and then every 1 s. Cancelling the Timer in stopCountdown
        // also ends this scheduled task.
        timer.schedule(new CountdownTask(timer), 1000, 1000);
    }

    /**
     * Called from the last tick, before each new start, and from finish() and onDestroy(), so ticks
     * stop touching views once the screen is closed.
     */
    private void stopCountdown() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.countdownTask != null) {
            this.countdownTask.cancel();
            this.countdownTask = null;
        }
    }

    /**
     * Routes every close through stopCountdown before the activity finishes.
     */
    public void finish() {
        this.stopCountdown();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        this.stopCountdown();
        super.onDestroy();
    }

    /**
     * Tapping the captcha image drops the current hash and loads a new captcha. Next submits the
     * trimmed SMS code once an endpoint is set. The SMS button checks the 4-character rule again
     * before sending.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.graphic_img:
                this.captchaHash = "";
                requestCaptcha();
                break;
            case R.id.next_btn:
                String authCode = smsCodeInput.getText().toString().trim();
                if (this.validateAuthCodeUrl != null)
                    this.submitAuthCode(authCode, this.phoneNumber, this.validateAuthCodeUrl, this.isRegister, this.resetPassword);
                break;
            case R.id.sms_btn:
                String code = graphicCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code) || code.length() != 4) {
                    return;
                }
                this.requestSmsCode(code);
                break;
            default:
                break;
        }
    }

    /**
     * initView runs first because the later calls use the views and the endpoint fields it sets.
     * requestCaptcha runs last and fills graphicImage.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initView();
        this.loadColumns();
        this.setupBackButton();
        this.requestCaptcha();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.showQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
