/*
 * Lets the current user choose a chat font size on a slider while three sample message views
 * preview it. Moving the slider sets the style in ChatSettings and redraws the samples. The
 * Complete button saves the choice for the account and relaunches the app if the stored size
 * differs from the one loaded at creation. The back button and the system back key both restore
 * the stored style, which discards the preview. initView has to bind the views before
 * setupFontSliderBar runs, because the slider reads the title's text size and its listener redraws
 * the samples.
 */
package com.welbefen.kit.internal.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.widget.FontSliderBar;
import com.welbefen.kit.ui.widget.FontStyle;

import unnamed.ChatSettings;

public class FontSettingActivity extends BaseActivity {

	private SpannableTextView messageText;
	private SpannableTextView messageReceiveText;
	private SpannableTextView messageReceiveSecondText;
	private TextView titleNameText;
	/**
	 * Style stored for the account when the screen opened, used as the baseline in
	 * hasFontSizeChanged. It stays null when there is no current user.
	 */
	private FontStyle savedFontStyle;

	/**
	 * Ordinal of the style chosen on the slider, read by the Complete button. It starts at 1, and
	 * setup replaces it with the stored style's slot when that slot is found.
	 */
	private int selectedIndex = 1;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount != null) {
			savedFontStyle = MXPreferenceEngine.getInstance(this).getFontSize(userAccount.getAccount_id());
		}
	}

	private void setupFontSliderBar() {

		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		FontStyle fontStyle = FontStyle.Base;
		if (userAccount != null) {
			fontStyle = MXPreferenceEngine.getInstance(this).getFontSize(userAccount.getAccount_id());
		}

		FontSliderBar fontSliderBar = (FontSliderBar) findViewById(R.id.font_slider_bar);

		FontSliderBar.OnSliderBarChangeListener onSliderBarChangeListener = new FontSliderBar.OnSliderBarChangeListener() {

			@Override public void onIndexChanged(FontSliderBar fontSliderBar, int position) {

				// Labels sit in slots by ordinal, so the loop finds the style with this position's
				// ordinal. That style becomes the live ChatSettings style, and the samples are
				// invalidated so they redraw with it.
				FontStyle selectedFontStyle = fontSliderBar.getTexts()[position].getFontStyle();

				for (int i = 0; i < FontStyle.values().length; i++) {

					if (FontStyle.values()[i].equals(selectedFontStyle)) {
						ChatSettings.getInstance().setFontStyle(FontStyle.values()[i]);
						messageText.invalidate();
						messageReceiveText.invalidate();
						messageReceiveSecondText.invalidate();
						selectedIndex = i;
					}
				}
			}
		};

		// Label sizes scale with the title's pixel size. For example, with a 42 px title and a
		// style 1.2 times the base size, 42 × 1.2 = 50.4 is truncated to 50 px.
		float currentTextSize = titleNameText.getTextSize();

		FontSliderBar.Text[] texts = new FontSliderBar.Text[6];

		int currentIndex = 0;

		for (FontStyle font : FontStyle.values()) {
			String label = font.getTitle(this);
			FontSliderBar.Text text = new FontSliderBar.Text(label,
					(int) (font.getSize() * currentTextSize / FontStyle.Base.getSize()), font);
			// The labels for larger, largest and big get 0x00000000, which has alpha zero and is
			// invisible. The base label uses a color resource, and every other label is opaque
			// black.
			if (label.equals(getResources().getString(R.string.mx_label_font_style_larger))) {
				text.setTextColorInt(0x00000000);
			} else if (label.equals(getResources().getString(R.string.mx_label_font_style_largest))) {
				text.setTextColorInt(0x00000000);
			} else if (label.equals(getResources().getString(R.string.mx_label_font_style_big))) {
				text.setTextColorInt(0x00000000);
			} else if (label.equals(getResources().getString(R.string.mx_label_font_style_base))) {
				text.setTextColorInt(getResources().getColor(R.color.mx_font_setting_base_text_color));
			} else {

				text.setTextColorInt(0xff000000);
			}
			// The array has six slots, filled by each style's ordinal.
			texts[font.ordinal()] = text;
		}

		int selectedTextIndex = 0;

		// Finds the slot of the stored style. If no slot matches, the thumb stays at 0 and
		// selectedIndex keeps its earlier value.
		for (; currentIndex < 6; currentIndex++) {

			if (fontStyle.equals(texts[currentIndex].getFontStyle())) {
				selectedIndex = currentIndex;
				selectedTextIndex = currentIndex;
			}
		}

		fontSliderBar.setOnSliderBarChangeListener(onSliderBarChangeListener).setTexts(texts)
				.setScaleHeight(WindowUtils.dip2px(this, 10f)).setBarColor(0xff000000).setDefaultTextColor(0xff000000)
				.setTextPadding(WindowUtils.dip2px(this, 34f)).setThumbRadius(WindowUtils.dip2px(this, 15f))
				.setThumbIndex(selectedTextIndex).withAnimation(true).apply();

	}

	private void initView() {

		setContentView(R.layout.mx_activity_ui_custom_config);

		titleNameText = (TextView) findViewById(R.id.title_name);

		titleNameText.setText(getResources().getString(R.string.mx_settings_font_size_setting_tittle));

		messageText = (SpannableTextView) findViewById(R.id.message_text);
		messageReceiveText = (SpannableTextView) findViewById(R.id.message_receive_text);
		messageReceiveSecondText = (SpannableTextView) findViewById(R.id.message_receive_text_second);

		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();

		String avatar_url = null;

		if (userAccount != null && userAccount.getCurrentIdentity() != null) {
			avatar_url = userAccount.getCurrentIdentity().getAvatar_url();
		}

		ImageView avatar_view = (ImageView) findViewById(R.id.user_avatar);

		// avatar_url is null when there is no user or no current identity.
		ImageLoader.getInstance().displayImage(avatar_url, avatar_view);

		ImageButton back_view = (ImageButton) findViewById(R.id.title_left_button);

		back_view.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				// Puts the stored style back into ChatSettings, which drops any preview made on
				// the slider, then closes the screen.
				UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
				FontStyle fontStyle = FontStyle.Base;
				if (userAccount != null) {
					fontStyle = MXPreferenceEngine.getInstance(FontSettingActivity.this)
							.getFontSize(userAccount.getAccount_id());
				}
				ChatSettings.getInstance().setFontStyle(fontStyle);
				finish();
			}
		});

		Button completeFontStyleButton = (Button) findViewById(R.id.title_right_button);
		completeFontStyleButton.setVisibility(View.VISIBLE);

		completeFontStyleButton.setText(getResources().getString(R.string.mx_system_title_complete));

		completeFontStyleButton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {

				UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();

				// The choice is saved first, so hasFontSizeChanged compares the newly stored size
				// with the one loaded in onCreate. For example, Base at creation and Larger chosen
				// gives different sizes, so the app relaunches. An unchanged size only finishes
				// the screen.
				if (userAccount != null) {
					MXPreferenceEngine.getInstance(FontSettingActivity.this)
							.saveFontSize(FontStyle.values()[selectedIndex], userAccount.getAccount_id());
				}

				if (hasFontSizeChanged()) {
					ChatSettings.getInstance().setFontStyle(FontStyle.values()[selectedIndex]);
					MXKit.getInstance().reLaunchApp(FontSettingActivity.this);
				} else {
					finish();
				}
			}
		});

		setupFontSliderBar();
	}

    /**
     * Compares the two sizes as floats and returns false when there is no current user.
     */
    protected boolean hasFontSizeChanged() {
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount != null) {
			float fontSize=MXPreferenceEngine.getInstance(this).getFontSize(userAccount.getAccount_id()).getSize();
			return fontSize!=savedFontStyle.getSize();
		}
		return false;
    }

    @Override
	public void onBackPressed() {
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		FontStyle fontStyle = FontStyle.Base;
		if (userAccount != null) {
			fontStyle = MXPreferenceEngine.getInstance(this).getFontSize(userAccount.getAccount_id());
		}
		ChatSettings.getInstance().setFontStyle(fontStyle);
		super.onBackPressed();
    }

}
