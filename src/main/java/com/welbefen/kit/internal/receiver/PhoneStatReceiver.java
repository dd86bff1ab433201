/*
 * Shows a floating caller card for incoming calls whose number matches a stored call-remind
 * contact, and removes it when the phone goes idle or off-hook. onReceive checks that a user is
 * cached and that reminders are enabled for the current identity, and records that identity's area
 * code. On ringing it starts ContactLookupTask, which normalises the number, derives a CRC32 code
 * from its digits and queries ContactCallStore off the main thread. A found contact comes back on
 * the main thread and is shown 500 ms later through the handler. The overlay view is static so a
 * later broadcast can remove it, and its click listener is the only code that detaches it from the
 * window manager.
 */
package com.welbefen.kit.internal.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.CallRemindContact;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.permission.FloatWindowManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Objects;

import unnamed.ContactCallStore;
import unnamed.StringUtils2;

public class PhoneStatReceiver extends BroadcastReceiver {

    // 来电号码
    private static String incomingNumber;

    /**
     * Set true on ringing and false on outgoing calls; static, so it is shared by every receiver
     * instance.
     */
    private static boolean incomingCall;

    /**
     * Main-looper handler created in lookupContact before the task starts; onPostExecute posts the
     * delayed popup through it.
     */
    private Handler handler;

    /**
     * Refreshed on every onReceive; the lookup task and the popup's click listener read it later.
     */
    private Context context;

    private static final String TAG = "PhoneStatReceiver";

    /**
     * Static so a popup added while handling one broadcast can still be removed when a later idle
     * or off-hook broadcast arrives; null when no popup is tracked.
     */
    private static FrameLayout popupView;

    private TextView nameView;

    private TextView descriptionView;

    /**
     * Stops lookupContact from starting a second lookup; the popup's click listener clears it.
     */
    private boolean popupShowing = false;

    /**
     * Area code of the current identity, passed to the store only for numbers of six digits or
     * fewer.
     */
    private String    areaCode  = null;

    private WindowManager.LayoutParams layoutParams;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void onReceive(final Context context, Intent intent) {
        this.context = context;

        // Any failure reading the user, preferences or telephony state is printed and the
        // broadcast is ignored.
        try {
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if (currentUser == null) return;
            MXPreferenceEngine preferenceEngine = MXPreferenceEngine.getInstance(context);
            boolean isRemindEnable = preferenceEngine.isCallRemindEnable(currentUser.getCurrentIdentity().getId());
            // Nothing is looked up or removed unless the current identity has call reminders
            // enabled.
            if (!isRemindEnable) return;
            MXLog.log("mxdebug", "[PhoneStatReceiver][onReceive]isRemindEnable:{}", isRemindEnable);
            this.areaCode = currentUser.getCurrentIdentity().getArea_code();

            // 如果是拨打电话
            if (intent.getAction().equals(
                    Intent.ACTION_NEW_OUTGOING_CALL)) {
                incomingCall = false;
                // 拿到拨打电话号码
                String phoneNumber = intent.getStringExtra(
                        Intent.EXTRA_PHONE_NUMBER);
            }
            else {
                // 如果是来电
                TelephonyManager tm =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                MXLog.log("mxdebug", "[PhoneCheckThread]doInBackground:{}", tm.getCallState());

                // The state comes from TelephonyManager, not the intent: ringing starts a lookup,
                // while idle and off-hook both drop any popup.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        incomingCall = true;
                        // 拿到ACTION_PHONE_STATE的intent的incoming_number
                        incomingNumber = intent.getStringExtra("incoming_number");
                        MXLog.log("mxdebug", "[PhoneStatReceiver][onReceive]incoming_number:{}", incomingNumber);
                        try {
                            lookupContact(incomingNumber);
                        }
                        catch (Exception ex) {
                            MXLog.log("mxdebug", "[PhoneStatReceiver][onReceive]e:{}", ex);
                            ex.printStackTrace();
                        }

                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        try {
                            removePopup();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        try {
                            removePopup();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Detaches the tracked popup by firing its click listener, which calls removeView, then
     * forgets it; with no popup only the reference is cleared.
     */
    private void removePopup() {
        Objects.toString(popupView);
        MXLog.log("mxdebug","[PhoneStatReceiver][popPhoneRemove]");
        if (popupView != null) {
            // the click listener removes the view from the window manager
            popupView.performClick();
            popupShowing = false;
        }
        popupView = null;
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void lookupContact(String incomingNumber) {
        // The flag is set before the task starts, so a repeated ringing broadcast on this instance
        // does not start a second lookup.
        if (!popupShowing) {
            handler = new Handler(context.getMainLooper());
            popupShowing = true;
            ContactLookupTask lookupTask = new ContactLookupTask(incomingNumber);
            lookupTask.execute();
        }


    }

    /*
     * 这里是联系人信息查询
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private class ContactLookupTask extends AsyncTask<Void, Void, CallRemindContact> {

        private String phoneNumber;

        public ContactLookupTask(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected CallRemindContact doInBackground(Void... params) {
            // Stays null on empty input, on no match, or when parsing throws; for example, a '+'
            // left in a short number makes parseInt raise NumberFormatException, which is caught
            // below.
            CallRemindContact localContact = null;
            try {

                if (TextUtils.isEmpty(this.phoneNumber)) {
                    return localContact;
                }
                MXLog.log("mxdebug", "[PhoneCheckThread]doInBackground phoneNumber:{}", this.phoneNumber);
                this.phoneNumber = this.phoneNumber.replaceAll("-", "");
                // Keeps the last 11 characters, which drops a country prefix: "+8613812345678" (14
                // chars) becomes "13812345678".
                if (this.phoneNumber.length() > 11) {
                    this.phoneNumber = this.phoneNumber.substring(this.phoneNumber.length() - 11);
                }

                // contacts are looked up by the CRC32 code of the number's last digits
                if (StringUtils2.isChinaMobileNumber(this.phoneNumber)) {
                    // Eight digits always fit in an int (at most 99999999); "13812345678" yields
                    // 12345678, and its CRC32 code goes in the second lookup argument.
                    String value = this.phoneNumber.substring(this.phoneNumber.length() - 8);
                    int number = Integer.parseInt(value);
                    String phoneNumberCrc32Code = WBSysUtils.getCRC32Code(number);
                    localContact = ContactCallStore.getInstance(context).findCallRemindContact(context, phoneNumberCrc32Code, null, null);
                }
                else {
                    // Seven-digit numbers are used whole and longer ones by their last eight; the
                    // code goes in the fourth lookup argument.
                    if (this.phoneNumber.length() > 6) {
                        String value = this.phoneNumber;
                        if (value.length() >= 8) {
                            value = this.phoneNumber.substring(this.phoneNumber.length() - 8);
                        }
                        // parseInt drops leading zeros, so "01234567" and "1234567" give the same
                        // number and the same CRC32 code.
                        int number = Integer.parseInt(value);
                        String phoneNumberCrc32Code = WBSysUtils.getCRC32Code(number);
                        localContact = ContactCallStore.getInstance(context).findCallRemindContact(context, null, null, phoneNumberCrc32Code);
                    }
                    else {
                        // Six digits or fewer are matched together with the identity's area code,
                        // passed as the third lookup argument.
                        int number = Integer.parseInt(this.phoneNumber);
                        String phoneNumberCrc32Code = WBSysUtils.getCRC32Code(number);
                        localContact = ContactCallStore.getInstance(context).findCallRemindContact(context, null, PhoneStatReceiver.this.areaCode, phoneNumberCrc32Code);
                    }
                }
            }
            catch (Exception ex) {
                MXLog.log("mxdebug", "[PhoneStatReceiver][CallRemindContact]e:{}", ex);
                ex.printStackTrace();
            }
            MXLog.log("mxdebug", "[PhoneStatReceiver][CallRemindContact]localContact:{}", localContact);

            return localContact;
        }

        /**
         * Runs on the main thread; showPopup re-checks that the call is still ringing after the
         * 500 ms delay, because it may have been answered or ended meanwhile.
         */
        protected void onPostExecute(final CallRemindContact localContact) {
            if (localContact != null) {
                Runnable showPopup = new Runnable() {
                    public void run() {
                        showPopup(ContactLookupTask.this.phoneNumber, localContact);
                    }
                };
                try {
                    handler.postDelayed(showPopup, 500);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            else {
                MXLog.log("mxdebug", "[PhoneStatReceiver][CallRemindContact] localContact is NULL!");
            }
        }

    }

    /**
     * Does nothing without overlay permission or when the call is no longer ringing, so the
     * current popup is then left as it is.
     */
    @SuppressLint("InflateParams")
    private void showPopup(String phoneNumber, CallRemindContact contact) {
        if (!FloatWindowManager.getInstance().checkPermission(context)) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
            return;
        }
        if (popupView != null) {
            // the click listener removes the earlier popup from the window manager
            popupView.performClick();
        }
        MXLog.log("mxdebug", "[PhoneStatReceiver][popPhone]");
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Not focusable, so keyboard input stays with the dialer and touches outside the card pass
        // to the windows beneath, while outside touches are still reported to it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        // A full-width, content-high card centred on the screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        //获取LayoutInflater对象
        popupView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.mx_phone_call_window,
                null);

        nameView = (TextView) popupView.findViewById(R.id.phone_name);
        descriptionView = (TextView) popupView.findViewById(R.id.phone_description);

        // Department "Sales" with title "Manager" gives "Sales(Manager)"; a null or empty title
        // leaves the department alone.
        String department = "";
        department = department + contact.getDept_name();

        String title = contact.getTitle();
        if (title != null && !"".equals(title)) {
            department = department + "(" + title + ")";
        }

        nameView.setText(contact.getName());
        descriptionView.setText(department);

        // The application context is used here and in the listener, so adding and removing the
        // view go through the same window service.
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        //将布局加载到布局窗管理器中
        wm.addView(popupView, layoutParams);

        // Tapping the card dismisses it, and removePopup and showPopup reuse this listener through
        // performClick.
        popupView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                if (view != null) {
                    try {
                        Context context = PhoneStatReceiver.this.context;
                        ((WindowManager) context.getApplicationContext()
                                .getSystemService(Context.WINDOW_SERVICE)).removeView(view);
                        // Lets the next ringing broadcast on this instance start a new lookup.
                        PhoneStatReceiver.this.popupShowing = false;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
