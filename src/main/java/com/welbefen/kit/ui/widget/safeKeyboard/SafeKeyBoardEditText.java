/*
 * An EditText that opens the in-app safe keyboard through a KeyBoardDialogUtils helper whenever it
 * gains focus or is clicked, with long-press and text selection turned off. A clear icon sits in
 * the right compound-drawable slot and shows only while the field is focused and holds text. A
 * finger lift over the icon clears the field through the helper. getSafeText returns the typed
 * input, converted from the helper's encrypted content.
 */
package com.welbefen.kit.ui.widget.safeKeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.MXVariableEditText;

import unnamed.CryptoUtil;
import unnamed.PreferenceHelper;

public class SafeKeyBoardEditText extends MXVariableEditText {
    /**
     * Passed to the helper's show when focus opens the keyboard. It is set only through
     * initIsUserDisorderOnce.
     */
    private boolean                    isUseDisorderOnce        = false;
    private KeyBoardDialogUtils        mKeyBoardDialogUtils;
    /**
     * Reloaded from a preference on each init, so a later init overwrites a value set with
     * setRandomKey.
     */
    public boolean                     randomKey                = true;
    private SafeKeyBoardFocusChangeListener mSafeKeyBoardFocusChangeListener;
    private SafeKeyBoardClickListener  mSafeKeyBoardClickListener;
    private SafeKeyBoardEventsListener mSafeKeyBoardEventsListener;
    private Drawable                   mClearDrawable;
    /**
     * Kept by the focus listener so the text watcher shows the clear icon only while focused.
     */
    public boolean                     hasFoucs;
    private Context                    mContext;

    /**
     * None of the constructors pass the attribute set to init. Each one builds its own helper from
     * the context, which init casts to Activity.
     */
    public SafeKeyBoardEditText(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public SafeKeyBoardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(null);
    }

    public SafeKeyBoardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(null);
    }

    /**
     * Can run more than once. Each run replaces the helper and the focus and click listeners,
     * keeps the first clear drawable, and adds one more text watcher.
     */
    protected void init(KeyBoardDialogUtils keyBoardDialogUtils) {
        // 字母键盘乱序
        randomKey = PreferenceHelper.getBoolean(getContext(), "mx_safe_keyboard_out_of_order_enabled", true);
        if (keyBoardDialogUtils == null) {
            // A fresh helper drops the old one along with any settings it held. The cast fails
            // unless the context is an Activity.
            mKeyBoardDialogUtils = new KeyBoardDialogUtils((Activity) mContext);
        } else {
            mKeyBoardDialogUtils = keyBoardDialogUtils;
        }
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 这里的if-else是为了在EditText失去焦点时，不显示删除图标
                hasFoucs = hasFocus;
                if (hasFocus) {
                    setClearIconVisible(getText().length() > 0);
                } else
                    setClearIconVisible(false);

                if (mSafeKeyBoardFocusChangeListener != null) {
                    mSafeKeyBoardFocusChangeListener.onFocusChange(v, hasFocus);
                }

                if (hasFocus) {
                    // Focus calls the two-argument show with the disorder flag; a click calls the
                    // one-argument show instead.
                    mKeyBoardDialogUtils.show(SafeKeyBoardEditText.this, isUseDisorderOnce);
                }

            }

        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSafeKeyBoardClickListener != null) {
                    mSafeKeyBoardClickListener.onClick(view);
                }
                mKeyBoardDialogUtils.show(SafeKeyBoardEditText.this);
            }
        });

        // Keeps the system's long-press and selection tools away from the field.
        this.setLongClickable(false);
        this.setTextIsSelectable(false);

        if (mClearDrawable == null) {
            // Index 2 is the right slot in left, top, right, bottom order. An icon set in layout
            // XML is reused before the default one.
            mClearDrawable = getCompoundDrawables()[2];
        }

        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.icon_login_clear);
        }
        int dip = WindowUtils.dip2px(getContext(),20);
        // setCompoundDrawables draws with these explicit bounds, a 20dp square, so they must be
        // set before the icon is shown.
        mClearDrawable.setBounds(0, 0, dip, dip);
        // 默认设置隐藏图标
        setClearIconVisible(false);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 设置清除图标的显示与隐藏
                if (hasFoucs) {
                    setClearIconVisible(editable.length() > 0);
                }
            }
        });
    }

    /**
     * Stores the flag and re-runs init, which replaces the helper with a new one.
     */
    public void initIsUserDisorderOnce(boolean isUseDisorderOnce) {
        this.isUseDisorderOnce = isUseDisorderOnce;
        init(null);
    }

    /**
     * A null helper makes init create a new one, as the single-argument form does.
     */
    public void initIsUserDisorderOnce(boolean isUseDisorderOnce, KeyBoardDialogUtils keyBoardDialogUtils) {
        this.isUseDisorderOnce = isUseDisorderOnce;
        mKeyBoardDialogUtils = keyBoardDialogUtils;
        init(keyBoardDialogUtils);
    }

    public void setSupportType(int supportType) {
        mKeyBoardDialogUtils.setSupportType(supportType);
    }

    /**
     * 清除
     */
    public void clearText() {
        // With no helper, nothing is cleared, not even the visible text.
        if (mKeyBoardDialogUtils != null) {
            mKeyBoardDialogUtils.clearText();
            this.setText("");
        }
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        mKeyBoardDialogUtils.dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only a finger lift counts, and only while the icon is showing. The test is horizontal
        // only: with width 300, total right padding 50 and right padding 10, x between 250 and 290
        // clears. The event still goes to super, so normal click handling follows.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 判断触摸点位置，如果不在指定位置，不响应。
            if (getCompoundDrawables()[2] != null) {
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    clearText();
                }
            }

        }
        return super.onTouchEvent(event);

    }

    protected void setClearIconVisible(boolean visible) {
        // Replaces only the right slot and keeps the other three drawables.
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    public void setSafeKeyBoardFocusChangeListener(SafeKeyBoardFocusChangeListener safeKeyBoardFocusChangeListener) {
        mSafeKeyBoardFocusChangeListener = safeKeyBoardFocusChangeListener;
    }

    /**
     * A null result from the conversion becomes an empty string.
     */
    public String getSafeText() {
        String tmp = CryptoUtil.convert(mKeyBoardDialogUtils.getEncryptContent());
        return tmp == null ? "" : tmp;
    }

    public void setSafeKeyBoardClickListener(SafeKeyBoardClickListener safeKeyBoardClickListener) {
        mSafeKeyBoardClickListener = safeKeyBoardClickListener;
    }

    public void setSafeKeyBoardEventsListener(SafeKeyBoardEventsListener mSafeKeyBoardEventsListener) {
        this.mSafeKeyBoardEventsListener = mSafeKeyBoardEventsListener;
    }

    public void showSafeKeyBoardEvent() {
        if (mSafeKeyBoardEventsListener != null) {
            mSafeKeyBoardEventsListener.showSafeKeyBoard();
        }
    }

    public void hideSafeKeyBoardEvent() {
        if (mSafeKeyBoardEventsListener != null) {
            mSafeKeyBoardEventsListener.HideSafeKeyBoard();
        }
    }

    public interface SafeKeyBoardEventsListener {
        void showSafeKeyBoard();

        void HideSafeKeyBoard();
    }

    public interface SafeKeyBoardFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    public interface SafeKeyBoardClickListener {
        void onClick(View view);
    }

    /**
     * Forwarded to the current helper, so the setting is lost when init replaces that helper.
     */
    public void setIsDisplayPlainText(boolean isDisplayPlainText) {
        mKeyBoardDialogUtils.setIsDisplayPlainText(isDisplayPlainText);
    }

    public void setRandomKey(boolean randomKey) {
        this.randomKey = randomKey;
    }

    public void setKeyboardTitle(String title) {
        if (mKeyBoardDialogUtils != null) {
            mKeyBoardDialogUtils.setKeyboardTitle(title);
        }
    }

    /**
     * init always leaves a helper in place, but a later init replaces it and drops this key
     * source.
     */
    public void setKeyboardRandomKey(@NonNull KeyboardRandomKey keyboardRandomKey) {
        this.mKeyBoardDialogUtils.setKeyboardRandomKey(keyboardRandomKey);
    }
}
