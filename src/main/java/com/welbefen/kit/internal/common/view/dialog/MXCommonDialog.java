/*
 * Shows a modal message with a title, body, and either a yes/no pair or a single acknowledge
 * button. Text given through the setters is copied into the views once in onCreate, so it must be
 * set before the dialog is first shown; empty values keep the layout's own text. The acknowledge
 * button reports through the same yes listener as the yes button, and every button dismisses the
 * dialog.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.R;

/**
 * 自定义消息提示框
 */
public class MXCommonDialog extends Dialog {

    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public interface onYesOnclickListener {
        public void onYesClick();
    }

    public interface onNoOnclickListener {
        public void onNoClick();
    }

    private TextView yes; // 确定按钮
    private TextView no; // 取消按钮
    private TextView tvKnow; // 知道了 按钮
    private TextView tvTitle; // title
    private TextView tvContent; // 内容
    private View llBtnTwo; // 两个按钮的布局
    private String yesStr;
    private String noStr;
    private String mTitle;
    private String mContent;
    private final int CIRCLR_WIDTH = 100;

    public MXCommonDialog(Context context) {
        super(context, R.style.mx_common_dialog);
        // By default neither back press nor an outside touch closes the dialog, so one of the
        // buttons must be used.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public MXCommonDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        super(context, R.style.mx_common_dialog);
        // onCreate later sets outside-touch cancelling to false whatever is passed here; only the
        // back-press flag keeps the given value.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mx_common_dialog);
        setCanceledOnTouchOutside(false);
        // initView must run before initData and initEvent, which both use the views it finds.
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化界面控件的显示数据
     */
    private void initData() {

        if (!TextUtils.isEmpty(yesStr)) {
            yes.setText(yesStr);
        }
        if (!TextUtils.isEmpty(noStr)) {
            no.setText(noStr);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        }

        if (!TextUtils.isEmpty(mContent)) {
            tvContent.setText(mContent);
        }

    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        yes = (TextView) findViewById(R.id.yes);
        no = (TextView) findViewById(R.id.no);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        llBtnTwo = findViewById(R.id.llBtnTwo);
        tvKnow = (TextView) findViewById(R.id.tvKnow);
    }

    /**
     * 初始化按钮点击事件
     */
    private void initEvent() {
        //两个按钮
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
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

        // 我知道了
        tvKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same callback as the yes button, so a caller cannot tell the two
                // buttons apart.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
                dismiss();
            }
        });


    }

    /**
     * A null label keeps the earlier text; the listener is replaced even when it is null.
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

    // 标题
    public void setTitle(String title) {
        // With a String argument, this overload is chosen over Dialog.setTitle; it only stores the
        // text for tvTitle and does not set the window title.
        mTitle = title;
    }

    // 内容
    public void setContent(String content) {
        // Shown only if non-empty when onCreate runs; changes after that are not copied into
        // tvContent.
        mContent = content;
    }

    /**
     * The views exist only after onCreate, so a call before the first show does nothing; call it
     * after show() to switch to the single button.
     */
    public void showKnowTv(){
        if (llBtnTwo != null) {
            llBtnTwo.setVisibility(View.GONE);
        }
        if (tvKnow != null) {
            tvKnow.setVisibility(View.VISIBLE);
        }
    }
}
