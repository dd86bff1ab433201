/*
 * Lets the user edit a device name in a small dialog: the field is prefilled with the current
 * name, Confirm passes the edited text to OnClickListener, and Cancel closes it.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

public class DeviceManagerChangeNameDialog extends Dialog {
     private OnClickListener onClickListener;

    private String deviceName;

    private EditText etDeviceName;


    public DeviceManagerChangeNameDialog(@NonNull Context context, String deviceName) {
        super(context);
        this.deviceName = deviceName;
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // The window is sized to wrap its content here in the constructor, before the layout is
        // inflated in onCreate.
        Window window = getWindow();
        if(window!=null){
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width  = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_dialog_device_manager_change_name);
        etDeviceName = findViewById(R.id.et_device_name);
        // An empty or null name leaves the field as the layout defines it; otherwise the cursor is
        // placed after the last character.
        if(!TextUtils.isEmpty(deviceName)) {
            etDeviceName.setText(deviceName);
            etDeviceName.setSelection(deviceName.length());
        }
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnClickListener must have been called before Confirm is tapped; the dialog
                // does not dismiss itself here, so the listener decides when to close it.
                onClickListener.onConfirmClick(etDeviceName.getText().toString());
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onConfirmClick(String deviceName);
    }
}
