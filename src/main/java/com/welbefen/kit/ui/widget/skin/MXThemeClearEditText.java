/*
 * An edit text with a clear icon on its right edge; the icon shows only while the field has focus
 * and holds text, and tapping it empties the field. The class registers its own focus listener and
 * text watcher, keeps one caller listener of each kind in a single slot, and forwards every event
 * to that caller after updating the icon. A theme refresh sets the text color and tints the
 * cursor: remote themes use the saved preference color and local themes use a fixed resource
 * color. The cursor tint is written through reflection into TextView's private fields.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseEditText;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

import java.lang.reflect.Field;

public class MXThemeClearEditText extends MXThemeBaseEditText {

    private Drawable mClearDrawable;
    /**
     * Holds the last focus state seen by the internal focus listener; the text watcher reads it so
     * that typing shows the icon only in a focused field.
     */
    private boolean hasFocus;
    /**
     * Caller's focus listener; each setOnFocusChangeListener call replaces it, so only one is
     * kept.
     */
    @Nullable
    private OnFocusChangeListener mSubOnFocusChangeListener;
    /**
     * Caller's text watcher; each addTextChangedListener call replaces it, so only the most recent
     * one receives events.
     */
    @Nullable
    private TextWatcher mSubTextWatcher;

    public MXThemeClearEditText(Context context) {
        this(context, null);
    }

    public MXThemeClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public MXThemeClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
        init();

    }

    /**
     * The two null-argument listener calls go through the overrides below. They register the
     * internal focus listener and text watcher and leave both caller slots empty, so init must run
     * for the icon to react at all.
     */
    private void init() {
        //获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(
                    R.drawable.icon_login_clear);
        }
        // The icon is sized to 24dp square. setCompoundDrawables uses a drawable's bounds as they
        // are, so without this step the icon would have empty bounds and never show.
        int d = WindowUtils.dip2px(getContext(), 24);
        mClearDrawable.setBounds(0, 0, d, d);
        // 默认设置隐藏图标
        setClearIconVisible(false);
        // 设置焦点改变的监听
        this.setOnFocusChangeListener(null);
        // 设置输入框里面内容发生改变的监听
        this.addTextChangedListener(null);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init() registers it. On focus it shows the icon only if there is text; on blur it hides the
     * icon. It then passes the event on to the caller's listener.
     */
    private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            MXThemeClearEditText.this.hasFocus = hasFocus;
            if (hasFocus) {
                MXThemeClearEditText.this.setClearIconVisible(getText().length() > 0);
            } else {
                MXThemeClearEditText.this.setClearIconVisible(false);
            }
            if (mSubOnFocusChangeListener != null) {
                mSubOnFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    };


    @Override
    protected void innerRefreshTheme(ThemeParams param) {
        getThemeDelegate().setThemeGroup("group-4");
        // Remote themes color both the text and the cursor with the saved preference color; local
        // themes use the login_text_common_color resource for both.
        if (param.getIsRemoteTheme()) {
            setTextColor(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
            setCursorDrawable(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        } else {
            setTextColor(getContext().getResources().getColor(R.color.login_text_common_color));
            setCursorDrawable(getContext().getResources().getColor(R.color.login_text_common_color));
        }
    }

    /**
     * Forwards each callback to the caller's watcher; only afterTextChanged also updates the icon.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (mSubTextWatcher != null) {
                mSubTextWatcher.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (mSubTextWatcher != null) {
                mSubTextWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The icon follows the text only while the field is focused, so an unfocused field
            // keeps it hidden even when text is set from code.
            if (hasFocus) {
                setClearIconVisible(s.length() > 0);
            }
            if (mSubTextWatcher != null) {
                mSubTextWatcher.afterTextChanged(s);
            }
        }
    };

    private void setCursorDrawable(int color) {
        //set cursor enable to ensure this is available for tinting
        setCursorVisible(true);
        setCursorDrawableColor(this, color);
    }

    /**
     * Reads TextView's private mCursorDrawableRes and mEditor fields by reflection and loads the
     * cursor resource twice. It tints both copies with SRC_IN and stores them as the editor's
     * mCursorDrawable array. If any field is absent, inaccessible or of a different type, or the
     * resource cannot be loaded, the Throwable is caught and the cursor keeps its current look.
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);

            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);

            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            // The stored array has two entries, so two separate drawables are loaded and each is
            // tinted on its own.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Replaces the caller slot, then removes and re-adds the internal watcher, so repeated calls
     * never register the internal one twice. Callers cannot stack several watchers through this
     * method.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        mSubTextWatcher = watcher;
        super.removeTextChangedListener(mTextWatcher);
        super.addTextChangedListener(mTextWatcher);
    }

    /**
     * Stores the caller's listener in the slot and always registers the internal one in its place,
     * so the clear-icon logic stays active whatever listener the caller passes.
     */
    @Override
    public void setOnFocusChangeListener(
            OnFocusChangeListener l) {
        mSubOnFocusChangeListener = l;
        super.setOnFocusChangeListener(mOnFocusChangeListener);
    }

    /**
     * On finger lift with a right drawable present, a touch whose x lies between width minus total
     * right padding and width minus plain right padding counts as a hit on the icon and clears the
     * text. For example, width 300, paddingRight 10, a 24px icon and no drawable padding give
     * totalPaddingRight 34, so any x in (266, 290) clears the field. The event is still passed to
     * super in every case.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {

                boolean touchable = event.getX() > (getWidth()
                        - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));

                if (touchable) {
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * 设置右侧清除图标是否可见
     */
    protected void setClearIconVisible(boolean visible) {
        // Only the right slot changes; the left, top and bottom drawables are passed back as they
        // were. setCompoundDrawables relies on the bounds set in init.
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }
}
