/*
 * Shows a bottom sheet of actions for one contact phone number: call, call with a configured
 * prefix, a wait-call entry, copy, SMS and save to phone. onCreate first lets the base class build
 * the row container, then appends the rows in a fixed order, some only when their condition holds.
 * Both call rows prefer the dial listener registered on MXUIEngine's ContactManager and otherwise
 * fall back to WBSysUtils.dialSystem. The wait-call and save-to-phone rows hand the number to the
 * ContactDetailClickListener given through setListener, and every row handler reads the fields at
 * click time.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.contacts.ContactManager;

import unnamed.StringUtils2;

public class ContactDetailBottomDialog extends ContentVerticalBaseBottomDialog {
    private String mCallName;
    private String mCallAvatar;
    private String mobileNumber;
    private ContactDetailClickListener mListener;
    private boolean mShowCopySwitch;
    private PermissionRequest mPermissionRequest;

    /**
     * The context must be an Activity, because the constructor casts it for PermissionRequest and
     * any other Context type throws ClassCastException here.
     */
    public ContactDetailBottomDialog(@NonNull Context context, String callName, String callAvatar, String mobileNumber, boolean showCopySwitch) {
        super(context);
        mPermissionRequest = new PermissionRequest((Activity) context);
        mCallName = callName;
        mCallAvatar = callAvatar;
        this.mobileNumber = mobileNumber;
        mShowCopySwitch = showCopySwitch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The super call must come first: it inflates the container that addView writes into, so
        // adding rows before it would fail.
        super.onCreate(savedInstanceState);
        addCallPhoneTextView();
        addPlusCallNumberTextView();
        addWaitCallTextView();
        addCopyTextView();
        addSMSTextView();
        addSaveToPhoneTextView();
    }

    /**
     * 添加拨打电话设置
     */
    private void addCallPhoneTextView() {
        String sendMsgTag = getContext().getResources().getString(R.string.mx_contact_list_call);
        TextView tv = makeTextView();
        // A null number still produces a row, showing only the label followed by a space.
        tv.setText(sendMsgTag.concat(" ").concat(mobileNumber == null ? "" : mobileNumber));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null or whitespace-only numbers skip dialing, but the dialog is still dismissed
                // below.
                if (mobileNumber != null && !"".equals(mobileNumber.trim())) {
                    // An engine-wide dial listener takes priority and also receives the contact
                    // name and avatar; the number is passed untrimmed here, unlike the prefixed
                    // row.
                    ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                    if (dialListener != null) {
                        dialListener.onDial(getContext(), mCallName, mCallAvatar, mobileNumber);
                    } else {
                        WBSysUtils.dialSystem(getContext(), mobileNumber);
                    }
                }
                dismiss();
            }
        });
        addView(tv);
    }

    /**
     * add dial for call plus mobile number
     */
    private void addPlusCallNumberTextView() {
        // The row appears only for a non-blank number that StringUtils2.isChinaMobileNumber
        // accepts, and only if the prefix resource below is non-empty.
        if (mobileNumber != null && !"".equals(mobileNumber.trim()) && StringUtils2.isChinaMobileNumber(mobileNumber)) {
            String plus = getContext().getString(R.string.mx_config_dial_plus);
            if (!"".equals(plus)) {
                String sendMsgTag = getContext().getResources().getString(R.string.mx_contact_list_call);
                TextView tv = makeTextView();
                tv.setText(sendMsgTag + " " + plus + " " + mobileNumber);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Here the dialog closes before dialing, whereas the plain call row
                        // dismisses after its dial attempt.
                        dismiss();
                        ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                        if (dialListener != null) {
                            // The prefix is joined to the trimmed number with no separator, so
                            // prefix "X" and number " 123 " dial "X123", while the row text shows
                            // "X  123 " with spaces.
                            dialListener.onDial(getContext(), mCallName, mCallAvatar, plus + mobileNumber.trim());
                        } else {
                            WBSysUtils.dialSystem(getContext(), plus + mobileNumber.trim());

                        }
                    }
                });
                addView(tv);
            }
        }

    }


    @SuppressLint("StringFormatInvalid")
    private void addWaitCallTextView() {
        MXPreferenceEngine preferenceEngine = MXPreferenceEngine.getInstance(getContext());
        // This row is added only while the stored preference enables wait-call dialing.
        if (preferenceEngine.isDialWaitCallEnable()) {
            TextView tv = makeTextView();
            // The app name is formatted into the menu string's placeholder.
            tv.setText(String.format(getContext().getString(R.string.mx_menu_call_with_free), getContext().getString(R.string.mx_app_name)));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, tapping only closes the dialog.
                    if (mListener != null) {
                        mListener.onClickDialBack(mobileNumber);
                    }
                    dismiss();
                }
            });
            addView(tv);
        }
    }

    private void addCopyTextView() {
        // The copy row is left out entirely when the constructor's switch is false.
        if (! mShowCopySwitch) {
            return;
        }
        TextView tv = makeTextView();
        tv.setText(R.string.mx_menu_copy);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // If no clipboard service is returned, nothing is copied, no toast is shown and
                // the dialog stays open.
                if (clipboardManager != null) {
                    // The number is copied as stored, untrimmed, under the clip label "text".
                    ClipData clipData = ClipData.newPlainText("text", mobileNumber);
                    clipboardManager.setPrimaryClip(clipData);
                    WBSysUtils.toast(getContext(), R.string.mx_phone_has_copy, Toast.LENGTH_SHORT);
                    dismiss();
                }

            }
        });
        addView(tv);
    }

    private void addSMSTextView() {
        TextView tv = makeTextView();
        tv.setText(R.string.mx_contact_detail_sms);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobileNumber != null && !"".equals(mobileNumber.trim())) {
                    // The smsto URI uses the trimmed number and opens a compose screen rather than
                    // sending anything.
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobileNumber.trim()));
                    try {
                        getContext().startActivity(smsIntent);
                    } catch (ActivityNotFoundException e) {
                        // No messaging app is installed; the dialog is simply closed.
                    }
                }
                dismiss();
            }
        });
        addView(tv);
    }

    private void addSaveToPhoneTextView() {
        TextView tv = makeTextView();
        tv.setText(R.string.mx_contact_detail_add_to_mobile);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the callback sees it
                // already closing.
                dismiss();
                if (mListener != null) {
                    mListener.onAddToMobile(mobileNumber);
                }
            }
        });
        addView(tv);
    }

    /**
     * The listener is read only when a row is tapped, so it may be set after construction or after
     * show.
     */
    public void setListener(ContactDetailClickListener listener) {
        mListener = listener;
    }

    /**
     * Receives the raw, untrimmed number for the dial-back and save-to-phone rows.
     */
    public interface ContactDetailClickListener {
        void onClickDialBack(String number);

        void onAddToMobile(String mobileNumber);
    }


}
