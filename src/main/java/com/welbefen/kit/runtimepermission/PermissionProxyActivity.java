/*
 * Hosts one runtime permission request: start passes the permission names as an intent extra,
 * onCreate hands them to the system permission dialog, and the activity finishes as soon as any
 * result comes back.
 */
package com.welbefen.kit.runtimepermission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.welbefen.kit.ui.RootActivity;

public class PermissionProxyActivity extends RootActivity {

	public static void start(Context context, String[] permissions) {
		Intent intent = new Intent(context, PermissionProxyActivity.class);
		intent.putExtra("permissions", permissions);
		// NEW_TASK lets start be called from a non-activity context such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] permissions = getIntent().getStringArrayExtra("permissions");
		ActivityCompat.requestPermissions(this, permissions, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		finish();
	}

}
