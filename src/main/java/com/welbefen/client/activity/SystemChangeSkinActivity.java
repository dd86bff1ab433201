/*
 * Lets the user choose a title-bar skin style and a theme color, previews them on this screen's
 * own title bar and status bar, then saves them and relaunches the app. onCreate loads the saved
 * style and color into skinStyle and themeColor and calls applyThemeViews, which colors the title
 * views for the style and then restyles the three choice buttons. Default applies a fixed group
 * color at once; simple and color first open a color dialog whose confirm sets both fields. Back
 * compares the fields with the saved values and asks before leaving if they differ.
 */
package com.welbefen.client.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.MXChangeThemeColorDialog;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarDivideView;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarTextView;
import com.welbefen.kit.utils.ThemeUtils;

public class SystemChangeSkinActivity extends RootActivity implements View.OnClickListener {

    private MXThemeTitleBarImageButton backButton = null;
    private TextView defaultSkinButton;
    private TextView simpleSkinButton;
    private TextView colorSkinButton;

    /**主题色*/
    private String themeColor = "";
    private MXThemeTitleBarTextView titleName;
    private MXThemeTitleBarDivideView titleDivider;
    private View titleBar;

    /**
     * Style is compared first, then color with TextUtils.equals, which treats two nulls as equal.
     * Example: saved and working style both 1, saved color "#123456", working "#654321" gives
     * true.
     */
    private boolean hasThemeChanged() {
        // 对比皮肤样式
        int originalSkinStyle = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this);
        if (originalSkinStyle != skinStyle) {
            return true;
        }
        // 对比主题色
        String originalThemeColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
        if (!TextUtils.equals(themeColor, originalThemeColor)) {
            return true;
        }
        return false;
    }

    /**
     * 皮肤样式
     * 0 默认
     * 1 彩色
     * 2 极简
     */
    private int skinStyle;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: with changes pending, a dialog is shown whose confirm
        // finishes the screen; otherwise it finishes directly. Other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 检测是否改变了皮肤或主题色
            boolean hasChanged = hasThemeChanged();
            if (hasChanged) {
                // Confirm leaves through onExitConfirmed; no action is supplied for the cancel
                // button.
                WBSysUtils.showSystemDialog(this, getString(R.string.mx_system_tip), getString
                                (R.string.change_skin_exit_hint), getString(R.string.mx_ok), getString(R.string.mx_cancel), (di, which) -> onExitConfirmed(di, which),
                        null,
                        true);
            } else {
                finishWithTransition();
            }
            return true;
        }
        return false;
    }

    /**
     * Dialog and button index are ignored; confirming finishes with the transition without saving
     * the working style or color.
     */
    private void onExitConfirmed(DialogInterface di, int which) {
        finishWithTransition();
    }

    /**
     * Marks the button for the current style as chosen, with the chosen text, a recolored circle
     * background and white text; the other two get the choose text, black text and the plain
     * drawable. A style outside 0 to 2 changes none of them.
     */
    private void updateSkinButtons() {
        if (skinStyle == 0) {
            defaultSkinButton.setText(getString(R.string.change_skin_btn_choosed));
            // The chosen button gets a recolored copy of the choose drawable, while the others are
            // reset to the plain resource so an earlier highlight does not remain.
            GradientDrawable mDefaultGradientDrawable = ThemeUtils.changeCircleShapeDrawableColor
                    (this,
                            R.drawable.bg_change_skin_choose_btn, "#66ffffff");
            defaultSkinButton.setBackground(mDefaultGradientDrawable);
            defaultSkinButton.setTextColor(getResources().getColor(R.color.mx_white));
            simpleSkinButton.setText(getString(R.string.change_skin_btn_choose));
            simpleSkinButton.setTextColor(getResources().getColor(R.color.black_100));
            simpleSkinButton.setBackgroundResource(R.drawable.bg_change_skin_choose_btn);
            colorSkinButton.setText(getString(R.string.change_skin_btn_choose));
            colorSkinButton.setTextColor(getResources().getColor(R.color.black_100));
            colorSkinButton.setBackgroundResource(R.drawable.bg_change_skin_choose_btn);
        } else if (skinStyle == 1) {
            colorSkinButton.setText(getString(R.string.change_skin_btn_choosed));
            GradientDrawable mColorGradientDrawable = ThemeUtils.changeCircleShapeDrawableColor
                    (this, R.drawable.bg_change_skin_choose_btn, "#66ffffff");
            colorSkinButton.setBackground(mColorGradientDrawable);
            colorSkinButton.setTextColor(getResources().getColor(R.color.mx_white));
            simpleSkinButton.setText(getString(R.string.change_skin_btn_choose));
            simpleSkinButton.setTextColor(getResources().getColor(R.color.black_100));
            simpleSkinButton.setBackgroundResource(R.drawable.bg_change_skin_choose_btn);
            defaultSkinButton.setText(getString(R.string.change_skin_btn_choose));
            defaultSkinButton.setTextColor(getResources().getColor(R.color.black_100));
            defaultSkinButton.setBackgroundResource(R.drawable.bg_change_skin_choose_btn);
        } else if (skinStyle == 2) {
            simpleSkinButton.setText(getString(R.string.change_skin_btn_choosed));
            GradientDrawable mSimpleGradientDrawable = ThemeUtils.changeCircleShapeDrawableColor
                    (this, R.drawable.bg_change_skin_choose_btn, "#66ffffff");
            simpleSkinButton.setBackground(mSimpleGradientDrawable);
            simpleSkinButton.setTextColor(getResources().getColor(R.color.mx_white));
            colorSkinButton.setText(getString(R.string.change_skin_btn_choose));
            colorSkinButton.setTextColor(getResources().getColor(R.color.black_100));
            colorSkinButton.setBackgroundResource(R.drawable.bg_change_skin_choose_btn);
            defaultSkinButton.setText(getString(R.string.change_skin_btn_choose));
            defaultSkinButton.setTextColor(getResources().getColor(R.color.black_100));
            defaultSkinButton.setBackgroundResource(R.drawable.bg_change_skin_choose_btn);
        }
    }

    /**
     * Simple style gives black icons and a white divider and bar; color style gives white icons
     * and a divider and bar in the given color; any other value takes group defaults, each
     * prefixed with "#". A style outside 0 to 2 gets the default icon and divider colors but
     * leaves the bar and status bar unchanged.
     */
    private void applyThemeViews(String themeColorHex) {
        String titleIconColor;
        String titleDividerColor;
        //极简
        if (skinStyle == 2) {
            titleIconColor = ThemeUtils.colorToHexString(this, R.color.mx_black);
            titleDividerColor = ThemeUtils.colorToHexString(this, R.color.mx_white);
        }
        //彩色
        else if (skinStyle == 1) {
            //修改分割线背景为自定义的color
            titleDividerColor = themeColorHex;
            //修改titile字体为白色
            titleIconColor = ThemeUtils.colorToHexString(this, R.color.mx_white);
        }
        //默认
        else {
            titleIconColor = "#" + ThemeSkinHelper.getInstance().getThemeGroupDefaultColor(this,
                    "group-1");
            titleDividerColor = "#" + ThemeSkinHelper.getInstance().getThemeGroupDefaultColor(this,
                    "group-3");
        }

        titleDivider.setupBackgroundColor(skinStyle, titleDividerColor);
        backButton.setupColorFilterAndBackground(skinStyle, titleIconColor);
        titleName.setupTextViewContentColor(skinStyle, titleIconColor);

        //设置标题栏背景
        if (skinStyle == 0) {
            titleBar.setBackgroundColor(Color.parseColor("#" + ThemeSkinHelper.getInstance().getThemeGroupDefaultColor
                    (this, "group-3")));
            MXStatusBarUtils.setStatusBarViewColorInt(this, Color.parseColor("#" + ThemeSkinHelper.getInstance()
                    .getThemeGroupDefaultColor(this, "group-3")));
        } else if (skinStyle == 1) {
            // The working color is parsed directly here, so it must be a "#"-prefixed color string
            // or Color.parseColor throws IllegalArgumentException.
            titleBar.setBackgroundColor(Color.parseColor(themeColorHex));
            MXStatusBarUtils.setStatusBarViewColorInt(this, Color.parseColor(themeColorHex));
        } else if (skinStyle == 2) {
            titleBar.setBackgroundColor(getResources().getColor(R.color.mx_white));
            MXStatusBarUtils.setStatusBarViewColorInt(this, getResources().getColor(R.color.mx_white));
        }
        // Buttons are restyled last, from the same skinStyle.
        updateSkinButtons();
    }

    /**
     * styleIndex is captured by the listener and becomes skinStyle only inside the confirm
     * callback, together with the chosen color.
     */
    private void showColorDialog(int styleIndex) {
        // The dialog opens with the current working color.
        MXChangeThemeColorDialog changeThemeColorDialog = new MXChangeThemeColorDialog(this,
                themeColor);
        changeThemeColorDialog.setYesOnclickListener(null, new MXChangeThemeColorDialog.onYesOnclickListener() {
            @Override
            public void onYesClick(String color) {
                Toast.makeText(SystemChangeSkinActivity.this, getString(R.string.change_skin_change_success), Toast
                        .LENGTH_SHORT).show();
                // Color is set before applyThemeViews, which reads it for style 1.
                SystemChangeSkinActivity.this.themeColor = color;
                skinStyle = styleIndex;
                applyThemeViews(themeColor);
                ThemeSkinHelper.getInstance().saveLocalThemeColor(SystemChangeSkinActivity.this,
                        skinStyle, themeColor.replace("#", ""));
                // Saving happens before the relaunch, so the new values are stored when the app
                // restarts.
                MXKit.getInstance().reLaunchApp(SystemChangeSkinActivity.this);
            }
        });
        changeThemeColorDialog.show();
    }

    private void init() {
        // The layout is set here, so init must run before any view lookup and before
        // applyThemeViews touches the views.
        setContentView(R.layout.system_change_skin);
        titleBar = findViewById(R.id.system_title);
        titleDivider = (MXThemeTitleBarDivideView) findViewById(R.id.system_title_divide);
        titleName = (MXThemeTitleBarTextView) findViewById(R.id.title_name);
        View rightImageBtn = findViewById(R.id.title_right_button);
        titleName.setText(R.string.change_skin_setting_title);
        rightImageBtn.setVisibility(View.GONE);
        backButton = (MXThemeTitleBarImageButton) findViewById(R.id.title_left_button);
        defaultSkinButton = (TextView) findViewById(R.id.tvDefault);
        simpleSkinButton = (TextView) findViewById(R.id.tvSimple);
        colorSkinButton = (TextView) findViewById(R.id.tvColor);
        backButton.setOnClickListener(this);
        defaultSkinButton.setOnClickListener(this);
        simpleSkinButton.setOnClickListener(this);
        colorSkinButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The on-screen back button finishes without the unsaved-changes prompt that the back key
        // shows.
        switch (view.getId()) {
            case R.id.title_left_button:
                finishWithTransition();
                break;
            case R.id.title_right_button:
                //点击完成
                ThemeSkinHelper.getInstance().saveLocalThemeColor(SystemChangeSkinActivity.this,
                        skinStyle, themeColor.replace("#", ""));
                MXKit.getInstance().reLaunchApp(SystemChangeSkinActivity.this);
                break;
            case R.id.tvDefault:
                Toast.makeText(SystemChangeSkinActivity.this, getString(R.string.change_skin_change_success), Toast
                        .LENGTH_SHORT).show();
                // Default style stores the group-4 default color, prefixed with "#" like the other
                // working colors, while applyThemeViews draws style 0 from group-1 and group-3.
                this.themeColor = "#" + ThemeSkinHelper.getInstance().getThemeGroupDefaultColor(this, "group-4");
                skinStyle = 0;
                applyThemeViews(themeColor);
                ThemeSkinHelper.getInstance().saveLocalThemeColor(SystemChangeSkinActivity.this,
                        skinStyle, themeColor.replace("#", ""));
                MXKit.getInstance().reLaunchApp(SystemChangeSkinActivity.this);
                break;
            // Simple and color take their color from the dialog; 2 and 1 become skinStyle only
            // when it is confirmed.
            case R.id.tvSimple:
                showColorDialog(2);
                break;
            case R.id.tvColor:
                showColorDialog(1);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // Both fields start from saved preferences, so hasThemeChanged returns false until a new
        // choice is made.
        skinStyle = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this);
        themeColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
        applyThemeViews(themeColor);
    }

}
