/*
 * Lets the user pick how far back to restore chat history (one year, half a year, three months, or
 * a custom year-month), runs the restore, then shows a success or failure screen. Confirming
 * clears the push client with a RecoverCallback. That callback's success, or a successful forced
 * disconnect in RetryCallback, calls requestRecover through the static retryRecover hook.
 * requestRecover saves the chosen range as JSON in preferences for the current account, runs
 * HistoryMessageDownloader on an IO thread, and shows progress, success or failure on the main
 * thread. selectTimeType and selectedDate together hold the selection, and the recovering flag
 * decides whether leaving asks for confirmation first.
 */
package com.welbefen.kit.internal.common;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.wheel.WheelDialogs;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import unnamed.HistoryMessageDownloader;
import unnamed.MqttPushClient;
import unnamed.MqttStartHelper;
import unnamed.Schedulers;

public class MXChatHistoryRecoverActivity extends BaseActivity {

    private ImageButton titleLeftButton;
    private TextView titleNameView;
    /**
     * Number of years back from today used as the starting point of the custom date dialog; read
     * from the early_year extra, defaulting to 3.
     */
    private int earlyYear;
    private ImageView iconView;
    private TextView tipView;
    private TextView desView;
    private TextView oneYearView;
    private TextView halfYearView;
    private TextView threeMonthView;
    private TextView customView;
    private TextView confirmView;
    private RelativeLayout selectParentLayout; //时间选择相关控件所悬浮的布局
    private ProgressBar requestLoadingBar; //请求数据接口等待动画
    private ProgressBar recoverLoadingBar; //恢复消息等待动画

    private RelativeLayout resultLayout; //恢复消息结果展示Layout
    private ImageView resultIconView; //结果icon展示
    private TextView resultTipView; //结果文案
    private TextView resultTimeRangeView; //时间范围
    private TextView resultButton; //结果按钮

    //恢复消息类型描述信息
    private static final int TYPE_ONE_YEAR = 0;  //表示1年
    private static final int TYPE_HALF_YEAR = 1;  //表示半年
    private static final int TYPE_THREE_MONTH = 2;  //表示3个月

    /**
     * -999 means nothing is chosen, -1 means a custom date is in selectedDate, and 0 to 2 are the
     * preset ranges below.
     */
    private int selectTimeType = -999; //选择时间类型
    /**
     * Custom begin date in yyyy-MM-dd form, the form updateTimeRangeText parses; null whenever a
     * preset range is chosen.
     */
    private String selectedDate;
    /**
     * Subscription to the history download, kept so that leaving or destroying the activity can
     * stop it.
     */
    private Disposable disposable;
    /**
     * True from confirm until the download reports a type 1 message, an error or completion;
     * volatile so a write on one thread is seen by reads on another.
     */
    private volatile boolean recovering = false;

    /**
     * Package-level hook so the push client callbacks in this package can start the private
     * download step.
     */
    static void retryRecover(MXChatHistoryRecoverActivity activity) {
        activity.requestRecover();
    }

    /**
     * Package-level hook RetryCallback uses to show the failure screen after the forced disconnect
     * fails.
     */
    static void showFailure(MXChatHistoryRecoverActivity activity) {
        activity.showFailureState();
    }

    /**
     * Opens the activity straight on a result screen; recoverParam is JSON with the keys onCreate
     * reads: selectTimeType, beginDate and result.
     */
    public static void startWithRecoverParam(Context context, String recoverParam, int earlyYear) {
        Intent starter = new Intent(context, MXChatHistoryRecoverActivity.class);
        starter.putExtra("recover_param", recoverParam);
        starter.putExtra("early_year", earlyYear);
        context.startActivity(starter);
    }

    /**
     * Opens the activity on the time selection screen, since no recover_param extra is set.
     */
    public static void start(Context context, int earlyYear) {
        Intent starter = new Intent(context, MXChatHistoryRecoverActivity.class);
        starter.putExtra("early_year", earlyYear);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history_recover_layout);

        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleNameView = (TextView) findViewById(R.id.title_name);
        // mutate() gives this button its own drawable copy, so the black tint does not spread to
        // other users of the same resource.
        Drawable drawable = getResources().getDrawable(R.drawable.mx_btn_back).mutate();
        drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        titleLeftButton.setImageDrawable(drawable);
        titleLeftButton.setOnClickListener(view -> handleBackPressed());
        titleNameView.setText(R.string.mx_chat_history_recover_title);

        iconView = (ImageView) findViewById(R.id.mx_chat_history_recover_icon_view);
        tipView = (TextView) findViewById(R.id.mx_chat_history_recover_tip_view);
        desView = (TextView) findViewById(R.id.mx_chat_history_recover_des_view);
        oneYearView = (TextView) findViewById(R.id.mx_chat_history_recover_select_one_year_view);
        halfYearView = (TextView) findViewById(R.id.mx_chat_history_recover_select_half_year_view);
        threeMonthView = (TextView) findViewById(R.id.mx_chat_history_recover_select_three_month_view);
        customView = (TextView) findViewById(R.id.mx_chat_history_recover_select_custom_view);
        confirmView = (TextView) findViewById(R.id.mx_chat_history_recover_confirm_view);
        selectParentLayout = (RelativeLayout) findViewById(R.id.mx_chat_history_recover_select_parent_layout);
        requestLoadingBar = (ProgressBar) findViewById(R.id.mx_request_history_message_loading);
        recoverLoadingBar = (ProgressBar) findViewById(R.id.mx_recover_history_message_loading);

        resultLayout = (RelativeLayout) findViewById(R.id.mx_recover_history_message_result_layout);
        resultIconView = (ImageView) findViewById(R.id.mx_recover_history_message_result_icon);
        resultTipView = (TextView) findViewById(R.id.mx_recover_history_message_result_tip);
        resultTimeRangeView = (TextView) findViewById(R.id.mx_recover_history_message_result_time_range);
        resultButton = (TextView) findViewById(R.id.mx_chat_history_recover_result_btn_view);

        earlyYear = getIntent().getIntExtra("early_year", 3);
        String recoverParam = getIntent().getStringExtra("recover_param");
        // Without a saved parameter the selection screen starts empty; with one, the saved range
        // is restored only so the result screen can show its time range text.
        if(TextUtils.isEmpty(recoverParam)){
            resetSelection();
        }else{
            JSONObject json = JSON.parseObject(recoverParam);
            if(json.containsKey("selectTimeType")){
                selectTimeType = json.getIntValue("selectTimeType");
            }
            if(json.containsKey("beginDate")){
                selectedDate = json.getString("beginDate");
            }
            String result = json.getString("result");
            // Only the exact value success shows the success screen; a missing or any other result
            // shows the failure screen.
            if(!TextUtils.isEmpty(result) && TextUtils.equals(result, "success")){
                showSuccessState();

            }else{
                showFailureState();
            }
        }

        // The select methods do not restyle the tabs themselves, so each click handler calls
        // updateTabColors afterwards.
        oneYearView.setOnClickListener(v -> {
            selectOneYear();
            updateTabColors();
        });
        halfYearView.setOnClickListener(v -> {
            selectHalfYear();
            updateTabColors();
        });
        threeMonthView.setOnClickListener(v -> {
            selectThreeMonth();
            updateTabColors();
        });
        customView.setOnClickListener(this::onCustomTimeClick);
        confirmView.setOnClickListener(this::onConfirmClick);
    }

    /**
     * Starts a restore once a preset range or a custom date is chosen; the download itself begins
     * only when a push client callback calls retryRecover.
     */
    private void onConfirmClick(View view) {
        // A custom choice always sets both type -1 and a date, so this test fails only while
        // nothing is chosen (type -999, date null).
        if(TextUtils.isEmpty(selectedDate) && selectTimeType < 0){
            WBSysUtils.shortToast(this, R.string.mx_chat_history_recover_select_time_range_empty_tip);
            return;
        }
        tipView.setText(R.string.mx_chat_history_recover_loading_tip);
        selectParentLayout.setVisibility(View.GONE);
        requestLoadingBar.setVisibility(View.VISIBLE);
        recoverLoadingBar.setVisibility(View.GONE);
        // Set before the clear call so that pressing back from here on asks for confirmation
        // instead of leaving at once.
        recovering = true;
        MqttPushClient.getInstance().clear(new RecoverCallback(this));
    }

    /**
     * Retry button on the failure screen: clears the earlier choice and brings back every view of
     * the selection screen that the result screens hid.
     */
    private void onRetryClick(View view) {
        resetSelection();
        tipView.setText(R.string.mx_chat_history_recover_tip);
        iconView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
        desView.setVisibility(View.VISIBLE);
        selectParentLayout.setVisibility(View.VISIBLE);
        requestLoadingBar.setVisibility(View.GONE);
        recoverLoadingBar.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
    }

    private void onCustomTimeClick(View view) {
        Calendar now = Calendar.getInstance();
        // Field 1 is Calendar.YEAR, so the dialog gets a calendar earlyYear years before now; with
        // the default 3 that is three years back.
        now.add(1, 0 - earlyYear);
        WheelDialogs.showYearMonthDialog(this, now, this::onCustomDateSelected, null);
    }

    /**
     * Called by the dialog with the chosen value as a String in the view's tag; type -1 marks a
     * custom choice so the preset branches of updateTimeRangeText are skipped.
     */
    private void onCustomDateSelected(View view) {
        selectedDate = (String)view.getTag();
        selectTimeType = -1;
        customView.setText(selectedDate);
        oneYearView.setSelected(false);
        halfYearView.setSelected(false);
        threeMonthView.setSelected(false);
        customView.setSelected(true);

        // The icon is mutated before it is tinted white, so the tint stays on this copy and the
        // preset selectors can reload the plain icon.
        Drawable drawable = getResources().getDrawable(R.drawable.mx_chat_history_recover_date_icon).mutate();
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        customView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        updateTabColors();
    }

    /**
     * Shared exit for the title button, the back key and the done button. During a restore it only
     * shows a confirm dialog, and confirming it runs onCancelConfirmed.
     */
    private void handleBackPressed(){
        if(recovering){
            WBSysUtils.showSystemDialog(this, getString(R.string.mx_alert), getString(R.string.mx_chat_history_recover_cancel_dialog_tip), getString(R.string.mx_ok), getString(R.string.mx_cancel), this::onCancelConfirmed, null, true);
        }else {
            // Stops any running download before the saved restore parameter is cleared, so a late
            // completion cannot write it back.
            if(disposable != null){
                disposable.dispose();
            }
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if(currentUser != null){
                MXPreferenceEngine preference = MXPreferenceEngine.getInstance(this);
                //清除当前用户的断开消息自动拉取标识
                preference.setHoldBackMessagePullAndArrive(currentUser.getAccount_id(), "");
            }
            // The push task is launched again on every exit.
            MqttStartHelper.getInstance().launchPushTask("active_launch_task", true);
            finish();
        }
    }

    /**
     * Same exit steps as the non-restoring branch of handleBackPressed, run after the user
     * confirms leaving mid-restore.
     */
    private void onCancelConfirmed(DialogInterface dialogInterface, int witch){
        if(disposable != null){
            disposable.dispose();
        }
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if(currentUser != null){
            MXPreferenceEngine preference = MXPreferenceEngine.getInstance(this);
            //清除当前用户的断开消息自动拉取标识
            preference.setHoldBackMessagePullAndArrive(currentUser.getAccount_id(), "");
        }
        MqttStartHelper.getInstance().launchPushTask("active_launch_task", true);
        finish();
    }

    /**
     * Done button on the success screen; recovering is already false by then, so this finishes the
     * activity directly.
     */
    private void onDoneClick(View view) {
        handleBackPressed();
    }

    /**
     * Routes the hardware back key through the same exit logic and returns true so the default
     * finish does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            handleBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Disposing here keeps the download from delivering callbacks that would touch this activity's
     * views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if(disposable != null){
            disposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Builds the result screen's range text from the selection and today, formatting both ends as
     * yyyy.MM.dd. Preset ranges start on the 1st of the month: on the 20th of month M, half a year
     * gives the 1st of month M-6.
     */
    private void updateTimeRangeText(){
        String endDate = "";
        String beginDate = "";
        Calendar currentCalendar = Calendar.getInstance();
        Calendar tempCalendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        endDate = formatter.format(currentCalendar.getTime());
        if(selectTimeType == TYPE_ONE_YEAR){
            tempCalendar.add(Calendar.YEAR, -1);
            tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
            beginDate = formatter.format(tempCalendar.getTime());
        }else if(selectTimeType == TYPE_HALF_YEAR){
            tempCalendar.add(Calendar.MONTH, -6);
            tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
            beginDate = formatter.format(tempCalendar.getTime());
        }else if(selectTimeType == TYPE_THREE_MONTH){
            tempCalendar.add(Calendar.MONTH, -3);
            tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
            beginDate = formatter.format(tempCalendar.getTime());
        }else{
            try {
                if(!TextUtils.isEmpty(selectedDate)){
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                    Date d = f.parse(selectedDate);
                    beginDate = formatter.format(d);
                }
            }catch (Exception e){}
        }
        resultTimeRangeView.setText(getString(R.string.mx_chat_history_recover_time_range_tip) + beginDate + " - " + endDate);
    }

    private void showLoading(){
        selectParentLayout.setVisibility(View.GONE);
        requestLoadingBar.setVisibility(View.GONE);
        recoverLoadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the nothing-chosen state (-999, null), restores the custom tab's plain icon and
     * label, and restyles every tab.
     */
    private void resetSelection(){
        selectTimeType = -999;
        selectedDate = null;

        oneYearView.setSelected(false);
        halfYearView.setSelected(false);
        threeMonthView.setSelected(false);
        customView.setSelected(false);

        Drawable drawable = getResources().getDrawable(R.drawable.mx_chat_history_recover_date_icon);
        customView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        customView.setText(R.string.mx_chat_history_recover_select_custom_time);

        updateTabColors();
    }

    /**
     * Hides the selection screen and both progress bars and shows the result layout with the
     * failure icon, the range text and a retry button.
     */
    private void showFailureState(){
        iconView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        desView.setVisibility(View.GONE);
        selectParentLayout.setVisibility(View.GONE);
        requestLoadingBar.setVisibility(View.GONE);
        recoverLoadingBar.setVisibility(View.GONE);

        resultLayout.setVisibility(View.VISIBLE);
        resultIconView.setImageResource(R.drawable.mx_recover_history_message_failure_icon);
        resultTipView.setText(R.string.mx_chat_history_recover_failure_tip);
        updateTimeRangeText();
        resultButton.setText(R.string.mx_wifi_warning_repeat);
        // The result button's click handler is replaced each time, so it retries here and finishes
        // on the success screen.
        resultButton.setOnClickListener(this::onRetryClick);
    }

    /**
     * Same layout as the failure screen, but with the success icon and a button that leaves
     * through handleBackPressed.
     */
    private void showSuccessState(){
        iconView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        desView.setVisibility(View.GONE);
        selectParentLayout.setVisibility(View.GONE);
        requestLoadingBar.setVisibility(View.GONE);
        recoverLoadingBar.setVisibility(View.GONE);

        resultLayout.setVisibility(View.VISIBLE);
        resultIconView.setImageResource(R.drawable.mx_recover_history_message_success_icon);
        resultTipView.setText(R.string.mx_chat_history_recover_success_tip);
        updateTimeRangeText();
        resultButton.setText(R.string.mx_ok);
        resultButton.setOnClickListener(this::onDoneClick);
    }

    /**
     * Chooses the half-year preset. Clearing selectedDate and resetting the custom tab's label and
     * untinted icon undoes any earlier custom choice.
     */
    private void selectHalfYear(){
        selectTimeType = TYPE_HALF_YEAR;
        selectedDate = null;

        oneYearView.setSelected(false);
        halfYearView.setSelected(true);
        threeMonthView.setSelected(false);
        customView.setSelected(false);

        Drawable drawable = getResources().getDrawable(R.drawable.mx_chat_history_recover_date_icon);
        customView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        customView.setText(R.string.mx_chat_history_recover_select_custom_time);
    }

    /**
     * Chooses the three-month preset; apart from which tab is selected it matches selectHalfYear.
     */
    private void selectThreeMonth(){
        selectTimeType = TYPE_THREE_MONTH;
        selectedDate = null;

        oneYearView.setSelected(false);
        halfYearView.setSelected(false);
        threeMonthView.setSelected(true);
        customView.setSelected(false);

        Drawable drawable = getResources().getDrawable(R.drawable.mx_chat_history_recover_date_icon);
        customView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        customView.setText(R.string.mx_chat_history_recover_select_custom_time);
    }

    /**
     * Chooses the one-year preset; apart from which tab is selected it matches selectHalfYear.
     */
    private void selectOneYear(){
        selectTimeType = TYPE_ONE_YEAR;
        selectedDate = null;

        oneYearView.setSelected(true);
        halfYearView.setSelected(false);
        threeMonthView.setSelected(false);
        customView.setSelected(false);

        Drawable drawable = getResources().getDrawable(R.drawable.mx_chat_history_recover_date_icon);
        customView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        customView.setText(R.string.mx_chat_history_recover_select_custom_time);
    }

    /**
     * Saves the chosen range and runs the history download; called only through retryRecover from
     * the push client callbacks.
     */
    private void requestRecover(){
        final UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // With no logged-in user nothing is saved and no download starts.
        if(currentUser == null){
            return;
        }
        final int accountId = currentUser.getAccount_id();
        // The JSON uses the keys onCreate reads back, and beginDate is included only for a custom
        // choice.
        final JSONObject json = new JSONObject();
        json.put("selectTimeType", selectTimeType);
        if(!TextUtils.isEmpty(selectedDate)){
            json.put("beginDate", selectedDate);
        }
        final String recoverParam = json.toJSONString();
        MXPreferenceEngine preference = MXPreferenceEngine.getInstance(this);
        // Stored under the account before the download starts; error and completion write it
        // again, while leaving the screen writes an empty value.
        preference.setHoldBackMessagePullAndArrive(accountId, recoverParam);

        HistoryMessageDownloader downloader = new HistoryMessageDownloader(this, selectTimeType, selectedDate);
        // The downloader runs on an IO scheduler and its events come back on the Android main
        // thread, so the callbacks below can change views directly.
        Observable.create(downloader)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Keeps the subscription so leaving or destroying the activity can stop
                        // the download.
                        MXChatHistoryRecoverActivity.this.disposable = disposable;
                    }

                    @Override
                    public void onNext(JSONObject t) {
                        int type = t.getIntValue("type");
                        // Type 1 shows the message and returns to the selection screen with the
                        // earlier choice kept; type 2 reports progress. Other types are ignored.
                        if(type == 1){
                            String message = t.getString("message");
                            WBSysUtils.shortToast(MXChatHistoryRecoverActivity.this, message);
                            recovering = false;
                            tipView.setText(R.string.mx_chat_history_recover_tip);
                            selectParentLayout.setVisibility(View.VISIBLE);
                            requestLoadingBar.setVisibility(View.GONE);
                            recoverLoadingBar.setVisibility(View.GONE);
                        }else if(type == 2){
                            int total = t.getIntValue("total");
                            int downloadCount = t.getIntValue("progress");
                            // Integer percent of downloaded to total: progress 10 of total 40
                            // gives 10*100/40 = 25.
                            int progress = (downloadCount * 100)/total;
                            recoverLoadingBar.setProgress(progress);
                            requestLoadingBar.setVisibility(View.GONE);
                            recoverLoadingBar.setVisibility(View.VISIBLE);

                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        String errormsg = t.getMessage();
                        // The failure screen and the save happen only when the error has a
                        // message; recovering is cleared either way.
                        if(!TextUtils.isEmpty(errormsg)){
                            WBSysUtils.shortToast(MXChatHistoryRecoverActivity.this, errormsg);
                            showFailureState();
                            MXPreferenceEngine.getInstance(MXChatHistoryRecoverActivity.this)
                                    .setHoldBackMessagePullAndArrive(accountId, recoverParam);
                        }
                        recovering = false;

                    }

                    @Override
                    public void onComplete() {
                        showSuccessState();
                        // Adds result to the same JSON built before the download, so the stored
                        // value now also carries result=success next to the range.
                        json.put("result", "success");
                        MXPreferenceEngine.getInstance(MXChatHistoryRecoverActivity.this)
                                .setHoldBackMessagePullAndArrive(accountId, json.toJSONString());
                        recovering = false;
                    }
                });
    }

    /**
     * Restyles all four time tabs from their selected state, using the current skin theme color
     * for the selected tab and a fixed resource color for the rest.
     */
    private void updateTabColors() {
        int color =  Color.parseColor(MXThemeSkinPreferenceUtil.getCurrentThemeColor(this));
        int normalTextColor = getResources().getColor(R.color.mx_chat_history_recover_select_time_text_color);

        applyTimeTabStyle(oneYearView, color, normalTextColor);
        applyTimeTabStyle(halfYearView, color, normalTextColor);
        applyTimeTabStyle(threeMonthView, color, normalTextColor);
        applyTimeTabStyle(customView, color, normalTextColor);
    }

    private void applyTimeTabStyle(TextView tabView, int themeColor, int normalTextColor) {
        if (tabView == null) {
            return;
        }
        // Each tab gets its own mutated copy of the background, so one tab's theme tint or cleared
        // filter never changes another's.
        Drawable bgDrawable = getResources().getDrawable(R.drawable.mx_chat_history_recover_select_time_bg).mutate();
        if (tabView.isSelected()) {
            bgDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
            tabView.setTextColor(Color.WHITE);
        } else {
            bgDrawable.clearColorFilter();
            tabView.setTextColor(normalTextColor);
        }
        tabView.setBackground(bgDrawable);
    }
}
