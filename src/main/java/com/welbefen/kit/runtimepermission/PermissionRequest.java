/*
 * Runs runtime permission requests through a PermissionFragment kept on the hosting activity,
 * handing it the caller's listener, and bundles static helpers around that. The helpers pick
 * storage permission names by SDK level, check read access to storage, turn a permission list into
 * a localized explanation, and show a dialog that sends the user to system settings. A
 * PermissionRequest must be built on an activity before requestPermissions is called, since the
 * constructor finds or adds the fragment.
 */
package com.welbefen.kit.runtimepermission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;

import java.util.List;

import unnamed.PreferenceHelper;

public class PermissionRequest {
	
	private static final String TAG = "PermissionRequest";

	private Activity activity;

	/**
	 * Found by tag or newly added by getPermissionsFragment; requestPermissions sets the listener
	 * on it and hands it the permissions.
	 */
	private PermissionFragment fragment;
	
	public PermissionRequest(@NonNull Activity activity) {
		this.activity = activity;
		this.fragment = getPermissionsFragment(activity);
	}
	
	/**
	 * 正常的权限请求
     *
	 * @param permissions 请求的权限
	 * @param listener    请求权限的监听
	 */
	public void requestPermissions(String[] permissions, PermissionListener listener) {
		fragment.setListener(listener);
		fragment.requestPermissions(MXKit.getInstance().getApplicationContext(), permissions);
	}
	
	/**
	 * Returns null from Android 11 (R) on, so callers must skip or filter the value before putting
	 * it in a permission array; below that it returns WRITE_EXTERNAL_STORAGE.
	 */
	public static String getWriteExternalStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			return null;
		}
		return Manifest.permission.WRITE_EXTERNAL_STORAGE;
	}

	/**
	 * 获取存储权限组, 用于读写存储
	 *
	 * @return 存储权限组
	 */
	public static String[] getStoragePermissions() {
		// From Android 13 (TIRAMISU) the three media read permissions replace the external storage
		// pair; for example SDK 33 yields images, video and audio, while SDK 30 yields READ and
		// WRITE_EXTERNAL_STORAGE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
					Manifest.permission.READ_MEDIA_AUDIO};
		}
		return new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}

	/**
	 * Builds the text in a fixed order: the opening sentence, one fragment per recognized
	 * permission in the list, then two closing strings. Fine and coarse location share one
	 * fragment, as do read and write storage; the media permissions from getStoragePermissions on
	 * Android 13 match no branch. For [CAMERA, ACCESS_COARSE_LOCATION] the result is opening +
	 * camera + location + closing; an empty list gives only the opening and closing.
	 */
	public static String deniedPermissionToMsg(List<String> requestPermissions) {
		Context context = MXKit.getInstance().getApplicationContext();
		StringBuffer sb = new StringBuffer();
		String openPermission = context.getString(R.string.mx_run_permission_open);
		// The opening format string gets the app_name string, looked up by name, for both of its
		// arguments.
		sb.append(String.format(openPermission, PreferenceHelper.getStringByName(context, "app_name"),
                PreferenceHelper.getStringByName(context, "app_name")));
		if (requestPermissions.contains(Manifest.permission.CAMERA)) {
			sb.append(context.getResources().getString(R.string.mx_run_permission_camera));
		}
		if (requestPermissions.contains(Manifest.permission.READ_CONTACTS)) {
			sb.append(context.getResources().getString(R.string.mx_run_permission_read_contacts));
		}
		if (requestPermissions.contains(Manifest.permission.WRITE_CONTACTS)) {
			sb.append(context.getResources().getString(R.string.mx_run_permission_write_contacts));
		}
		if (requestPermissions.contains(Manifest.permission.RECORD_AUDIO)) {
			sb.append(context.getResources().getString(R.string.mx_run_permission_record_audio));
		}
		if (requestPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
				|| requestPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			sb.append(context.getResources().getString(R.string.mx_run_permission_access_location));
		}
		if (requestPermissions.contains(Manifest.permission.CALL_PHONE)) {
			sb.append(context.getResources().getString(R.string.mx_run_permission_call_phone));
		}
		if (requestPermissions.contains(Manifest.permission.BODY_SENSORS)) {
			sb.append(context.getResources().getString(R.string.mx_run_permission_body_sensors));
		}
		if (requestPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
				|| requestPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			sb.append(context.getResources().getString(R.string.mx_run_permission_external_storage));
		}
		if (requestPermissions.contains(Manifest.permission.SEND_SMS)) {
			sb.append(context.getResources().getString(R.string.mx_run_permission_send_sms));
		}
		if (requestPermissions.contains(Manifest.permission.READ_SMS)) {
			sb.append(context.getResources().getString(R.string.mx_run_permission_read_sms));
		}
		if (requestPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
			sb.append(context.getResources().getString(R.string.mx_run_permission_read_phone_status));
		}
		if (requestPermissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
			sb.append(context.getResources().getString(R.string.mx_run_permission_alert_window));
		}
		sb.append(context.getResources().getString(R.string.mx_run_permission));
		sb.append(context.getString(R.string.mx_run_permission_normal_function));
		return sb.toString();
	}

	private PermissionFragment getPermissionsFragment(Activity activity) {

		// Reuses a fragment already tagged on the hosting activity, so repeated requests share one
		// fragment and the latest listener replaces the earlier one. A tab child's fragment is kept
		// on its parent TabActivity.
		Activity hostActivity = activity.getParent() instanceof TabActivity ? activity.getParent() : activity;
		PermissionFragment fragment = (PermissionFragment) hostActivity.getFragmentManager().findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new PermissionFragment();
			// commitAllowingStateLoss does not throw if the host has already saved its state; the
			// add is queued rather than run at once.
			hostActivity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
		}
		return fragment;
	}

	public static boolean isReadExternalStoragePermissionGranted(Activity activity) {
		// On Android 13 and later only READ_MEDIA_IMAGES decides the result; video and audio
		// grants are not checked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return activity.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES)
					== PackageManager.PERMISSION_GRANTED;
		}
		return ContextCompat.checkSelfPermission(activity,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Shows a non-cancelable dialog whose positive button opens the system settings screen and
	 * whose negative button only closes it.
	 */
	public static void showDialog(final Context context, String msg) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(context.getResources().getString(R.string.mx_run_permission_request)).setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(R.string.mx_run_permission_setting),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent("android.settings.SETTINGS");
								context.startActivity(intent);
							}
						})
				.setNegativeButton("取消", null).create();
		// The buttons and message view exist only after show(), so the colors are applied
		// afterwards; getButton or findViewById called earlier would return null.
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE)
				.setTextColor(context.getResources().getColor(R.color.news_text_selected));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
				.setTextColor(context.getResources().getColor(R.color.news_detail_reading_color));
		TextView mmessage = (TextView) dialog.findViewById(android.R.id.message);
		mmessage.setTextColor(context.getResources().getColor(R.color.news_detail_reading_color));

	}

}
