/*
 * Shows a web page as a popup over the caller, with a close button, a single tap that opens the
 * full page, and a bottom strip whose visibility follows the scroll view. onCreate wires the
 * scroll listener, handles intent data, ext params and web listeners, then loads the URL, falling
 * back to the intent's data string. When isPopUpFlag is set, setContentView inflates the dialog
 * layout, puts the given view inside it and sizes it for tablets. A tap starts MXWebActivity for
 * the same launch URL with popup set to false, while back and the close button finish this
 * activity.
 */
package com.welbefen.kit.plugin.web;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.widget.ActionScrollView;

/**
 * PopupWebActivity 和 FloatWebActivity (and FloatWebSubActivity)
 * 另外一乡建立新的Activity
 */
public class MXPopUpWebActivity extends MXWebActivity {

    private RelativeLayout dialogWebContain;
    private FrameLayout dialogWebOutside;
    private LinearLayout dialogWebviewContainer;
    private ImageButton mBtnWebViewDialog;
    private ImageView bottomWhite;
    private ActionScrollView scrollView;

    /**
     * 判断是否为平板设备
     */
    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout and counts large and extra-large screens as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private boolean openPage() {
        // Passes on the launch URL from this activity's intent, not the URL currently shown.
        Intent intent = new Intent(this, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL"));
        intent.putExtra("MXKIT_WEB_IS_POPUP", false);
        startActivity(intent);
        // Returning true marks the tap as consumed, so the touch listener swallows it.
        return true;
    }

    private void setBottomWhite() {
        scrollView.setOnScrollActionListener(new ActionScrollView.OnScrollActionListener() {
            @Override
            public void onScroll(int scrollAction, int scrollDistance) {
                // Actions 10 and 12 show the strip, -1 and 1 hide it, and any other value leaves
                // it as it is.
                if (scrollAction == 10) {
                    bottomWhite.setVisibility(View.VISIBLE);
                } else if (scrollAction == 12) {
                    bottomWhite.setVisibility(View.VISIBLE);
                } else if (scrollAction == -1) {
                    bottomWhite.setVisibility(View.GONE);
                } else if (scrollAction == 1) {
                    bottomWhite.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollView = (ActionScrollView) findViewById(R.id.web_scroll_view);
        bottomWhite = (ImageView) findViewById(R.id.mx_web_bottom_white);
        // The scroll listener is attached before any URL loads, so the strip follows scrolling
        // from the first page on.
        setBottomWhite();

        webManager = MXUIEngine.getInstance().getWebManager();
        setWebManager(webManager);
        handleIntentData();
        // Ext params are handled only when the intent supplied a non-empty URL; the data-string
        // fallback comes afterwards, so a URL from the data string skips them.
        if (url != null && !"".equals(url)) {
            handleExtParams();
        }

        initWebListener();

        if (TextUtils.isEmpty(url)) {
            url = getIntent().getDataString();
        }
        loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //处理back键事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always finishes the popup and consumes the key, so super.onKeyDown never sees
            // it.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        super.onReceivedError(errorCode, description, failingUrl);
        if (isPopUpFlag) {
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) dialogWebviewContainer.getLayoutParams();
            WindowManager wm1 = this.getWindowManager();
            // After a load error, the container takes 60% of the display height: 2000 px gives
            // 1200 px.
            params1.height = (int) (wm1.getDefaultDisplay().getHeight() * 0.6);
            dialogWebviewContainer.setLayoutParams(params1);
        }

    }

    @Override
    public void setContentView(View view) {
        if (isPopUpFlag) {
            // Inflated with no parent; super.setContentView below attaches it as the window
            // content.
            dialogWebContain = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_activity_web_dialog, null);
            mBtnWebViewDialog = dialogWebContain.findViewById(R.id.mx_web_close);
            dialogWebviewContainer = dialogWebContain.findViewById(R.id.mx_webView_contain);
            dialogWebOutside = dialogWebContain.findViewById(R.id.fl_mx_activity_web_dialog_outside);
            // On tablets the container width and the outside frame height come from fixed
            // dimensions; the layout params are changed in place and used at the next layout pass.
            if (isTablet(getApplicationContext())) {
                //平板适配，使用固定尺寸
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) dialogWebviewContainer.getLayoutParams();
                params1.width = (int) getResources().getDimension(R.dimen.mx_tablet_pop_screen_width);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) dialogWebOutside.getLayoutParams();
                params2.height = (int) getResources().getDimension(R.dimen.mx_tablet_pop_screen_height);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The incoming view fills the container.
            dialogWebviewContainer.addView(view, layoutParams);

            //单击弹窗内容时打开完整页面
            final GestureDetector mGestureDetector = new GestureDetector(this,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return openPage();
                        }
                    });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only a single tap is consumed; other touches return false and reach the
                    // view, so scrolling inside the page keeps working.
                    if (mGestureDetector.onTouchEvent(event)) {
                        return true;
                    }
                    return false;
                }
            });
            mBtnWebViewDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            // Runs on the main looper 200 ms later, after the dialog layout has been set below.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {//延迟200ms隐藏软键盘
                    WBSysUtils.hideSoftInput(getApplication(), dialogWebContain);
                }
            }, 200);

            // The dialog layout becomes the content, and the passed view lives inside it.
            super.setContentView(dialogWebContain);
        }
    }

}
