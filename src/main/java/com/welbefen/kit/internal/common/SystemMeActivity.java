/*
 * Shows the signed-in user's "me" screen: a header with the avatar and name of the current
 * identity, plus rows that open the detail, favourites, circle message and file screens. The user
 * comes from MXCacheManager and is stored in currentUser. onCreate loads it and wires the click
 * listeners. onResume loads it again and redraws the header. The click listeners read currentUser
 * when they fire, so they act on whatever user the last load returned.
 */
package com.welbefen.kit.internal.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.WorkCircleMyFavActivity;
import com.welbefen.kit.internal.contact.WorkCircleMyMessageActivity;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

public class SystemMeActivity extends BaseActivity {
	private LinearLayout detailLayout = null;
	private LinearLayout favLayout = null;
	private LinearLayout circleMessageLayout = null;
	private LinearLayout circleFileLayout = null;
	private LinearLayout downloadedFileLayout = null;
	private ImageView avatarView = null;
	private TextView nameView = null;
	private ImageButton leftButton = null;
	/**
	 * Holds the cached current user, or null when the cache has none; with null the header keeps
	 * its layout defaults and the detail row does nothing.
	 */
	private UserAccount currentUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_me);

		currentUser = MXCacheManager.getInstance().getCurrentUser();

		TextView titleNameView = (TextView) findViewById(R.id.title_name);
		titleNameView.setText(R.string.mx_more);

		leftButton = (ImageButton) findViewById(R.id.title_left_button);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		avatarView = (ImageView) findViewById(R.id.my_avatar);
		nameView = (TextView) findViewById(R.id.my_name);

		detailLayout = (LinearLayout) findViewById(R.id.my_detail_layout);
		detailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Copied into a local at click time, so the null check and the call below see the
				// same user that the latest onResume stored.
				UserAccount user = currentUser;
				if (user == null) {
					return;
				}
				// Passes the id of the account's current identity, which is the same identity
				// whose avatar and name fill the header.
				WBSysUtils.viewCurrentDetail(SystemMeActivity.this, user.getCurrentIdentity().getId());
			}
		});

		favLayout = (LinearLayout) findViewById(R.id.my_fav);
		favLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(SystemMeActivity.this, WorkCircleMyFavActivity.class);
				SystemMeActivity.this.startActivity(i);
			}
		});

		circleMessageLayout = (LinearLayout) findViewById(R.id.my_circle_message);
		circleMessageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(SystemMeActivity.this, WorkCircleMyMessageActivity.class);
				SystemMeActivity.this.startActivity(i);
			}
		});

		circleFileLayout = (LinearLayout) findViewById(R.id.my_circle_file);
		downloadedFileLayout = (LinearLayout) findViewById(R.id.dowlonaded_file);
		circleFileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(SystemMeActivity.this, DownloadedFileActivity.class);
				// Opens the same screen as the downloaded-files row below, but only this path adds
				// request_type 1; the downloaded-files row sends no extra.
				i.putExtra("request_type", 1);
				SystemMeActivity.this.startActivity(i);
			}
		});
		downloadedFileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(SystemMeActivity.this, DownloadedFileActivity.class);
				SystemMeActivity.this.startActivity(i);
			}
		});

		if (currentUser != null) {
			ImageLoader.getInstance().displayImage(currentUser.getCurrentIdentity().getAvatar_url(), avatarView,
					MXKit.getInstance().getAvatarDisplayImageOptions());
			nameView.setText(currentUser.getCurrentIdentity().getName());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly; every key, Back included, gets false here and the
		// superclass handler is never called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume so that changes made on screens opened from here show when the
		// user returns; on first start this runs right after onCreate's own load.
		currentUser = MXCacheManager.getInstance().getCurrentUser();
		if (currentUser != null) {
			ImageLoader.getInstance().displayImage(currentUser.getCurrentIdentity().getAvatar_url(), avatarView,
					MXKit.getInstance().getAvatarDisplayImageOptions());
			nameView.setText(currentUser.getCurrentIdentity().getName());
		}
	}

}
