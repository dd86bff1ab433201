/*
 * Activity that asks the user for runtime permissions on behalf of the SDK. start launches it from
 * any context. onCreate requests either the single permission passed in the extra or, when none is
 * passed, external storage read and write. onRequestPermissionsResult then closes it. Only the
 * storage request goes on to initialize DalleTia, and it does so whatever the user answered.
 */
package com.dalletia.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.dalletia.DalleTia;

public class RequestPermissionActivity extends Activity {

    public static final int PERMISSION_REQUEST_CODE = 0x3E9;

    /**
     * Kept from the launch intent so the result callback knows which of the two requests was made.
     */
    String requestPermission = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        // NEW_TASK lets a non-Activity context, such as the application, start this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void start(Context context, String pm) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.putExtra("request_permission", pm);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermission = getIntent().getStringExtra("request_permission");
        // A missing or empty extra, as from the one-argument start, selects the storage pair.
        if (TextUtils.isEmpty(requestPermission)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else {
            String[] permissions = new String[1];
            permissions[0] = requestPermission;
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results carrying any other request code leave the activity open.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (TextUtils.isEmpty(requestPermission)) {
                //Storage request answered: initialize the SDK off the main thread
                new Thread(() -> DalleTia.init(getApplicationContext())).start();
            }
            finish();
        }
    }
}
