/*
 * Lets the user pick a theme colour from ten swatches in two rows of five and reports the choice
 * as a hex string. onCreate inflates the layout, then initView clears both rows, initData builds
 * the swatches, and initEvent wires the buttons; this order matters because initData needs the
 * rows and initEvent needs the buttons. Tapping a swatch stores its hex string in
 * mCurrentThemeColor, moves the check mark through refreshView and enables confirm. Confirm passes
 * mCurrentThemeColor to the yes listener, and both buttons dismiss.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.utils.ThemeUtils;

public class MXChangeThemeColorDialog extends Dialog {

    private TextView yes; // 确定按钮
    private TextView no; // 取消按钮
    private LinearLayout themeColorLayout01;
    private LinearLayout themeColorLayout02;

    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;
    /**
     * Starts as the colour passed in and is overwritten by each swatch tap; this is the value
     * given to onYesClick, so with no tap the original string is returned.
     */
    private String mCurrentThemeColor;

    public interface onYesOnclickListener {
        public void onYesClick(String color);
    }

    public interface onNoOnclickListener {
        public void onNoClick();
    }

    private String yesStr;
    private String noStr;
    /**
     * colors2 is indexed with colors1's loop counter in initData, so both arrays must keep the
     * same length; array order is also the child order in each row.
     */
    private int[] colors1 = {R.color.theme_color01, R.color.theme_color02, R.color.theme_color03, R.color.theme_color04, R.color.theme_color05};
    private int[] colors2 = {R.color.theme_color06, R.color.theme_color07, R.color.theme_color08, R.color.theme_color09, R.color.theme_color10};
    /**
     * Side length of each swatch circle in pixels, since LayoutParams sizes are raw pixels.
     */
    private final int CIRCLR_WIDTH = 100;
    /**
     * Becomes true once a swatch matches the current colour or is tapped; it decides whether the
     * confirm button is enabled.
     */
    private boolean hasChooseItem = false;

    public MXChangeThemeColorDialog(Context context,String currentTheme) {
        super(context, R.style.mx_common_dialog);
        mCurrentThemeColor = currentTheme;
        // Back press and outside touch never close this dialog; only the two buttons do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mxchange_theme_color);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化界面控件的显示数据
     */
    private void initData() {

        // Reset before building so that the flag reflects only swatches matching the current
        // colour.
        hasChooseItem = false;
        if (!TextUtils.isEmpty(yesStr)) {
            // Labels are copied once here, so setYesOnclickListener and setNoOnclickListener must
            // run before the first show for their text to appear.
            yes.setText(yesStr);
        }
        if (!TextUtils.isEmpty(noStr)) {
            no.setText(noStr);
        }

        // Each pass adds one swatch to each row, so swatch i of colors1 becomes child i of row one
        // and swatch i of colors2 becomes child i of row two.
        for (int i=0; i < colors1.length; i++) {

            int resId = colors1[i];
            dynamicAddView(themeColorLayout01,resId);
            int resId2 = colors2[i];
            dynamicAddView(themeColorLayout02,resId2);
        }

    }

    /**
     * 初始化界面控件
     */
    private void initView() {

        yes = (TextView) findViewById(R.id.yes);
        no = (TextView) findViewById(R.id.no);
        themeColorLayout01 = (LinearLayout) findViewById(R.id.theme_color_layout01);
        themeColorLayout02 = (LinearLayout) findViewById(R.id.theme_color_layout02);

        // Clearing the rows keeps child indexes aligned with the colour arrays, which refreshView
        // depends on.
        if(themeColorLayout01 != null){
            themeColorLayout01.removeAllViews();
        }
        if(themeColorLayout02 != null){
            themeColorLayout02.removeAllViews();
        }
    }

    /**
     * 初始化按钮点击事件
     */
    private void initEvent() {

        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick(mCurrentThemeColor);
                }

                dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }

                dismiss();
            }
        });
    }
    
    /**
     * 动态添加view
     */
    private void dynamicAddView(LinearLayout view,int resId) {

        // Hex string for this colour; the click listener below captures it, and it is compared
        // with the current colour to decide the initial check mark.
        final String selectedColor = ThemeUtils.colorToHexString(getContext(),resId);

            //圆形
            RelativeLayout item = new RelativeLayout(getContext());
            // Zero width with weight 1 gives the five items equal shares of the row.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);

            item.setLayoutParams(itemParams);
            View circle = new View(getContext());
            RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(CIRCLR_WIDTH,CIRCLR_WIDTH);
            circleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The circle becomes child 0 of the item and the check mark child 1; refreshView
            // reaches the mark through index 1.
            Drawable drawable = ThemeUtils.changeCircleShapeDrawableColor(getContext(),R.drawable.mx_common_circle_shape,resId);
            circle.setBackground(drawable);
            circle.setLayoutParams(circleParams);
            circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    hasChooseItem = true;
                    mCurrentThemeColor = selectedColor;
                    refreshView(selectedColor);
                    updateYesBtn();
                }
            });
            item.addView(circle);

            //对号
            ImageView choose = new ImageView(getContext());
            choose.setBackgroundResource(R.drawable.mx_icon_color_seleced);
            // Matching ignores case, so "#FF0000" and "#ff0000" both preselect; an empty or null
            // current colour selects nothing.
            if (!TextUtils.isEmpty(mCurrentThemeColor) && TextUtils.equals(mCurrentThemeColor.toLowerCase(), selectedColor.toLowerCase())) {
                hasChooseItem = true;
                choose.setVisibility(View.VISIBLE);
            }else{
                choose.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams chooseParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            chooseParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            choose.setLayoutParams(chooseParams);
            item.addView(choose);
            view.addView(item);

            // Called after every swatch, so confirm ends up enabled only if some swatch matched;
            // for example, a current colour outside the palette leaves it grey until a tap.
            updateYesBtn();
    }

    private void refreshView(String selectedColor) {

        for (int i = 0; i < colors1.length; i++) {
            int resId = colors1[i];

            String color = ThemeUtils.colorToHexString(getContext(),resId);
            // The comparison is case-sensitive here, which works because both sides come from
            // colorToHexString.
            if (selectedColor.equals(color)){
                RelativeLayout item = (RelativeLayout) themeColorLayout01.getChildAt(i);
                item.getChildAt(1).setVisibility(View.VISIBLE);
            } else {
                RelativeLayout item = (RelativeLayout) themeColorLayout01.getChildAt(i);
                item.getChildAt(1).setVisibility(View.GONE);
            }

        }

        for (int i = 0; i < colors2.length; i++) {
            int resId = colors2[i];

            String color = ThemeUtils.colorToHexString(getContext(),resId);
            if (selectedColor.equals(color)){
                RelativeLayout item = (RelativeLayout) themeColorLayout02.getChildAt(i);
                item.getChildAt(1).setVisibility(View.VISIBLE);
            } else {
                RelativeLayout item = (RelativeLayout) themeColorLayout02.getChildAt(i);
                item.getChildAt(1).setVisibility(View.GONE);
            }

        }
    }

    private void updateYesBtn() {
        if (hasChooseItem) {
            yes.setEnabled(true);
            // Enabled state and text colour are set together so that the grey label always means a
            // disabled button.
            yes.setTextColor(getContext().getResources().getColor(R.color.mx_black));
        }else {
            yes.setEnabled(false);
            yes.setTextColor(getContext().getResources().getColor(R.color.gray_90));
        }
    }

    /**
     * A null label keeps the earlier one, or the layout's own text if none was set; the listener
     * is replaced even when it is null.
     */
    public void setYesOnclickListener(String str, onYesOnclickListener yesOnclickListener) {
        if (str != null) {
            yesStr = str;
        }
        this.yesOnclickListener = yesOnclickListener;
    }

    public void setNoOnclickListener(String str, onNoOnclickListener noOnclickListener) {
        if (str != null) {
            noStr = str;
        }
        this.noOnclickListener = noOnclickListener;
    }
}
