/*
 * Shows a title, a tip and OK/Cancel buttons in an Activity that can be started from any Context.
 * Because an Intent cannot carry the caller's listener object, the listener is passed through a
 * static map instead. A showSystemDialog overload stores the listener under a key made from the
 * current time, puts that key and the texts into the Intent, and starts the activity. onCreate
 * builds the views before handleData reads the extras into them. An OK press invokes the listener.
 * In mandatory-upgrade mode the screen stays open and shows a downloading notice with a retry
 * button; otherwise it finishes.
 */
package com.welbefen.kit.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.HashMap;

public class TransParentDialogActivity extends Activity implements View.OnClickListener {

    private TextView mTvTransParentTitle;

    private TextView mTvTransParentTip;

    private SystemDiaLogClickListenner onClickListener;

    private TextView btnOK;

    private TextView btnCancel;

    /**
     * Callback looked up from listenerMap by listenerKey; it stays null when the Intent has no key
     * or the key is not in the map, and then clicks run no callback.
     */
    private SystemDiaLogClickListenner clicklistenner;

    /**
     * Static so that it outlives each activity instance and bridges the launching caller to the
     * new screen; keys are the millisecond-time strings made in showSystemDialog.
     */
    private static HashMap<String, SystemDiaLogClickListenner> listenerMap = new HashMap<>();

    private String listenerKey;

    private boolean isMandatoryUpgradeDialog = false;
    private boolean isCancelable = false;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void handleData() {
        Intent intent = getIntent();
        String tilte = intent.getStringExtra("title");
        String tip = intent.getStringExtra("tip");
        // A missing extra counts as cancelable, even though the field itself starts out false.
        isCancelable = intent.getBooleanExtra("isCancelable", true);
        // Only the seven-argument overload puts this extra, so dialogs from the short overload
        // never use mandatory-upgrade mode.
        isMandatoryUpgradeDialog = intent.getBooleanExtra("isMandatoryUpgradeDialog", false);
        // 如果不允许取消，改变dialog的可取消属性
        if (!isCancelable) {
            // A non-cancelable dialog ignores outside touches and hides Cancel, so OK is its only
            // button; Back is also blocked in onKeyDown.
            setFinishOnTouchOutside(false);
            btnCancel.setVisibility(View.GONE);
        } else {
            setFinishOnTouchOutside(true);
            btnCancel.setVisibility(View.VISIBLE);
        }
        mTvTransParentTitle.setText(tilte);
        mTvTransParentTip.setText(tip);
        // An empty or absent key leaves clicklistenner null, so OK then just finishes or switches
        // texts.
        listenerKey = getIntent().getStringExtra("listenerKey");
        if (!TextUtils.isEmpty(listenerKey)) {
            clicklistenner = listenerMap.get(listenerKey);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_transparent_dialog);
        mTvTransParentTitle = (TextView) findViewById(R.id.dialog_title);
        mTvTransParentTip = (TextView) findViewById(R.id.main_message);
        btnOK = (TextView) findViewById(R.id.dialog_ok);
        btnCancel = (TextView) findViewById(R.id.dialog_cancel);
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Uses FLAG_ACTIVITY_NEW_TASK so that a non-Activity Context, such as an application or
     * service context, can start the screen.
     */
    public static void showSystemDialog(Context context, String titile, String tip, boolean isCancelable, SystemDiaLogClickListenner listener) {
        Intent intent = new Intent(context, TransParentDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", titile);
        intent.putExtra("tip", tip);
        intent.putExtra("isCancelable", isCancelable);
        MXLog.log("mxmdm", "[MDMDialogActivity]showSystemDialog ----------------------");
        String key = String.valueOf(System.currentTimeMillis());
        listenerMap.put(key, listener);
        intent.putExtra("listenerKey", key);
        context.startActivity(intent);
    }

    /**
     * Variant where the caller chooses the Intent flags and the mandatory-upgrade mode; setFlags
     * replaces any flags rather than adding to them.
     */
    public static void showSystemDialog(Context context, String titile, String tip, boolean isCancelable,
                                        boolean ismandatoryUpgradeDialog, int flags, SystemDiaLogClickListenner listener) {
        Intent intent = new Intent(context, TransParentDialogActivity.class);
        intent.setFlags(flags);
        intent.putExtra("title", titile);
        intent.putExtra("tip", tip);
        intent.putExtra("isCancelable", isCancelable);
        intent.putExtra("isMandatoryUpgradeDialog", ismandatoryUpgradeDialog);
        String key = String.valueOf(System.currentTimeMillis());
        listenerMap.put(key, listener);
        intent.putExtra("listenerKey", key);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A mandatory-upgrade dialog stays open, so its entry stays for the screen recreated from
        // the same Intent; onDestroy removes it once the screen finishes.
        if (id == R.id.dialog_ok) {
            if (clicklistenner != null) {
                if (!isMandatoryUpgradeDialog) listenerMap.remove(listenerKey);
                // The map entry is removed before the callback runs.
                clicklistenner.onPositiveClick();
            }
        } else if (id == R.id.dialog_cancel) {
            // Cancel only drops the map entry; the interface has no negative callback, so the
            // caller is not told about a cancel.
            if (clicklistenner != null) {
                if (!isMandatoryUpgradeDialog) listenerMap.remove(listenerKey);
            }
        }

        if (!isMandatoryUpgradeDialog) {//不是强制更新弹窗
            finish();
        } else {//强制更新弹窗
            // The listener is still in the map and in clicklistenner, so each later OK press calls
            // onPositiveClick again, now labelled as a retry.
            mTvTransParentTip.setText(getResources().getString(R.string.mx_app_downloading));
            btnOK.setText(getResources().getString(R.string.mx_app_download_retry));
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView in initView, which Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        // Runs after initView because it writes into the TextViews and the Cancel button found
        // there.
        handleData();
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed only to be recreated (e.g. on rotation) keeps its entry.
        if (isFinishing()) listenerMap.remove(listenerKey);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for Back skips the default finish; every other key, and Back on a
        // cancelable dialog, goes to the superclass.
        if (!isCancelable && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * OK-button callback, run on the UI thread from onClick once per OK press.
     */
    public interface SystemDiaLogClickListenner {

        void onPositiveClick();

    }

}
