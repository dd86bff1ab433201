/*
 * Bottom sheet that lists call options for one contact. For each number it adds a row whose label
 * shows the value from WBSysUtils.getEncryptCellPhone, while a tap dials the unchanged number.
 * Numbers that StringUtils2.isChinaMobileNumber accepts get a second row, which dials the number
 * with the mx_config_dial_plus string in front. A tap dials through the ContactDialListener from
 * MXUIEngine's ContactManager when one is set, or through WBSysUtils.dialSystem otherwise, and
 * every tap dismisses the sheet.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.contacts.ContactManager;

import unnamed.StringUtils2;

public class ContactCallBottomDialog extends ContentVerticalBaseBottomDialog {
    private String mCallName;
    private String mCallAvatar;
    /**
     * May be null or empty, in which case the sheet gets no rows.
     */
    private String[] mCallNumbers;

    public ContactCallBottomDialog(@NonNull Context context, String name, String avatar, String[] numbers) {
        super(context);
        mCallName = name;
        mCallAvatar = avatar;
        mCallNumbers = numbers;
    }

    private void initChildViewByData() {
        String callPrefix = getContext().getResources().getString(R.string.mx_contact_list_call);
        if (mCallNumbers != null && mCallNumbers.length > 0) {
            // Rows appear in array order, with each number's prefixed row directly after its plain
            // row.
            for (final String callNumber : mCallNumbers) {
                String encryptCellPhone = WBSysUtils.getEncryptCellPhone(callNumber);
                TextView textView = makeTextView();
                textView.setText(callPrefix.concat(" ").concat(encryptCellPhone));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is looked up on each tap, so one registered after the
                        // dialog opened is still used.
                        ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                        if (dialListener != null) {
                            dialListener.onDial(getContext(), mCallName, mCallAvatar, callNumber);
                        } else {
                            WBSysUtils.dialSystem(getContext(), callNumber);
                        }
                        dismiss();
                    }
                });
                addView(textView);

                // Blank or whitespace-only numbers never get the prefixed row, though they still
                // get the plain row above.
                if (callNumber != null && !"".equals(callNumber.trim()) && StringUtils2.isChinaMobileNumber(callNumber)) {
                    final String callPlus = getContext().getString(R.string.mx_config_dial_plus);
                    // An empty prefix resource turns the prefixed row off entirely.
                    if (!"".equals(callPlus)) {
                        final TextView textPlusView = makeTextView();
                        // The label joins prefix and number with a space and keeps the number
                        // untrimmed. The string dialed below joins them with no space and trims
                        // the number.
                        textPlusView.setText(callPrefix.concat(" ").concat(callPlus.concat(" ").concat(callNumber)));
                        textPlusView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                                if (dialListener != null) {
                                    dialListener.onDial(getContext(), mCallName, mCallAvatar, callPlus + callNumber.trim());
                                } else {
                                    WBSysUtils.dialSystem(getContext(), callPlus + callNumber.trim());
                                }
                                dismiss();
                            }
                        });
                        addView(textPlusView);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initChildViewByData();
    }
}
