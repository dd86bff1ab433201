/*
 * Shows a PC's name with back and unlock controls; tapping unlock calls
 * ConversationService.setDesktopLock and closes the screen once the call succeeds with a result.
 */
package com.welbefen.kit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import unnamed.ConversationService;

public class PCUnlockActivity extends BaseActivity {

    /**
     * CLEAR_TOP with BROUGHT_TO_FRONT clears activities above an existing instance in the task;
     * NEW_TASK allows starting from a non-activity context.
     */
    public static void start(Context context, String pcName) {
        Intent intent = new Intent(context, PCUnlockActivity.class);
        intent.putExtra("pc_name", pcName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private final ConversationService service = new ConversationService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_pc_unlock);
        initView();
    }

    private void initView() {
        ImageView btnBack = findViewById(R.id.title_left_button);
        TextView tvName = findViewById(R.id.tvDeviceName);
        TextView tvUnlock = findViewById(R.id.tvUnlock);

        String name = getIntent().getStringExtra("pc_name");
        // An empty or missing name leaves the layout's default text.
        if (!TextUtils.isEmpty(name))
            tvName.setText(name);
        btnBack.setOnClickListener(view -> finish());
        tvUnlock.setOnClickListener(view -> unlock());
    }

    private void unlock() {
        // Passes true and closes only on success with a non-null result; a null result keeps the
        // screen open so the user can tap again, and failures go to WBViewCallBack's default
        // handling.
        service.setDesktopLock(true, new WBViewCallBack(this) {
            @Override
            public void success(Object object) {
                if (object == null)
                    return;
                PCUnlockActivity.this.finish();
            }
        });
    }
}
