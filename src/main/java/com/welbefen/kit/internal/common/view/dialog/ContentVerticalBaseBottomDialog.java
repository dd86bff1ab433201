/*
 * Provides a bottom dialog whose content is a single container of stacked rows, plus helpers that
 * create uniform clickable text rows and append them. onCreate inflates the layout and captures
 * the container, so subclasses must call it before adding any row. makeTextView configures
 * TextViewBuilder with one centered, end-ellipsized line, full width, a selector background and
 * equal padding, and addTextView and addCancelTextView build on it. Rows appear in the order they
 * are added.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.MXVariableTextView;

public class ContentVerticalBaseBottomDialog extends MXBaseBottomDialog {
    /**
     * Stays null until onCreate runs, so getRootView returns null before that.
     */
    private ViewGroup mRootView;

    @Nullable
    protected OnClickEventListener mOnClickEventListener;

    public ContentVerticalBaseBottomDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_popup_window_container);
        mRootView = findViewById(R.id.ll_container);
    }

    public void addTextView(String text, @ColorInt int textColor, View.OnClickListener listener) {
        TextView tv = makeTextView();
        tv.setText(text);
        // A color of 0 is replaced by black, so fully transparent text (ARGB 0) cannot be
        // requested through this method.
        tv.setTextColor(textColor == 0 ? Color.BLACK : textColor);
        tv.setOnClickListener(listener);
        addView(tv);
    }


    /**
     * Adds a row that only dismisses; since rows appear in call order, subclasses call it last to
     * place Cancel at the bottom.
     */
    public void addCancelTextView() {
        String cancelTag = getContext().getResources().getString(R.string.cancel);
        addTextView(cancelTag, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public TextView makeTextView() {
        // getDimension returns pixels as a float and the cast truncates, so 12.75px becomes 12.
        int padding = (int) getContext().getResources().getDimension(R.dimen.mx_bottom_popup_window_item_padding);
        // The builder's defaults also apply here: 16 dip text and black color, unless the caller
        // changes the color afterwards.
        TextView tv = new TextViewBuilder(getContext())
                .setMaxLines(1)
                .setGravity(Gravity.CENTER)
                .setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT))
                .setEllipsize(TextUtils.TruncateAt.END)
                .setBackgroundResource(R.drawable.mx_list_item_selector)
                .setPadding(padding)
                .build();
        return tv;
    }

    public void addView(View view) {
        // Valid only after onCreate, since the container is assigned there.
        mRootView.addView(view);
    }

    public void setOnClickEventListener(@Nullable OnClickEventListener onClickEventListener) {
        mOnClickEventListener = onClickEventListener;
    }

    public ViewGroup getRootView() {
        return mRootView;
    }

    public void addTextView(@StringRes int resId, @ColorInt int textColor, View.OnClickListener listener) {
        addTextView(getContext().getResources().getString(resId), textColor, listener);
    }

    /**
     * Collects TextView settings and applies them in build; setters return the builder so calls
     * can chain, and later calls overwrite earlier ones.
     */
    public static class TextViewBuilder {
        private Context mContext;
        private int mLeftPadding;
        private int mTopPadding;
        private int mRightPadding;
        private int mBottomPadding;
        private float mTextSize;
        private int mTypedValueUnit;
        @ColorInt
        private int mTextColor;

        @DrawableRes
        private int mBackgroundResource;
        private int mGravity;
        private String mText;
        private ViewGroup.LayoutParams mLayoutParams;
        /**
         * Zero or below means no line limit is applied in build.
         */
        private int maxLines = 0;
        private TextUtils.TruncateAt where;
        private View.OnClickListener mOnClickListener;

        /**
         * The default size is read in the constructor and interpreted in the current unit, which
         * starts as dip.
         */
        private static int DEFAULT_TEXT_SIZE = 16;

        public TextViewBuilder(Context context) {
            mContext = context;
            mTextSize = DEFAULT_TEXT_SIZE;
            mTypedValueUnit = TypedValue.COMPLEX_UNIT_DIP;
            mTextColor = Color.BLACK;
            mGravity = Gravity.CENTER;
        }

        public TextViewBuilder setPadding(int left, int top, int right, int bottom) {
            mLeftPadding = left;
            mTopPadding = top;
            mRightPadding = right;
            mBottomPadding = bottom;
            return this;
        }

        public TextViewBuilder setPadding(int value) {
            mLeftPadding = value;
            mTopPadding = value;
            mRightPadding = value;
            mBottomPadding = value;
            return this;
        }

        /**
         * Keeps the current unit, dip unless changed; pass a float literal such as 14f, because an
         * int argument binds to the resource overload below.
         */
        public TextViewBuilder setTextSize(float textSize) {
            mTextSize = textSize;
            return this;
        }

        /**
         * Switches the unit to pixels because getDimension already converts; calling
         * setTypedValueUnit afterwards would reinterpret that pixel value.
         */
        public TextViewBuilder setTextSize(@DimenRes int dimenRes) {
            mTypedValueUnit = TypedValue.COMPLEX_UNIT_PX;
            mTextSize = mContext.getResources().getDimension(dimenRes);
            return this;
        }

        public TextViewBuilder setTypedValueUnit(int typedValueUnit) {
            mTypedValueUnit = typedValueUnit;
            return this;
        }

        public TextViewBuilder setTextColorInt(@ColorInt int textColor) {
            mTextColor = textColor;
            return this;
        }

        public TextViewBuilder setTextColorRes(@ColorRes int textColorRes) {
            // The color is resolved right away against the builder's context, not at build time.
            mTextColor = ContextCompat.getColor(mContext, textColorRes);
            return this;
        }

        public TextViewBuilder setText(String text) {
            mText = text;
            return this;
        }

        public TextViewBuilder setText(@StringRes int textRes) {
            mText = mContext.getResources().getString(textRes);
            return this;
        }

        public TextViewBuilder setBackgroundResource(@DrawableRes int backgroundResource) {
            mBackgroundResource = backgroundResource;
            return this;
        }

        public TextViewBuilder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public TextViewBuilder setLayoutParams(ViewGroup.LayoutParams params) {
            mLayoutParams = params;
            return this;
        }

        public TextViewBuilder setMaxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        public TextViewBuilder setEllipsize(TextUtils.TruncateAt where) {
            this.where = where;
            return this;
        }

        public TextViewBuilder setOnClickListener(View.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
            return this;
        }

        public TextView build() {
            // The unit and size are handed to the view's constructor rather than set through
            // setTextSize.
            TextView tv = new MXVariableTextView(mContext, mTypedValueUnit, mTextSize);
            tv.setTextColor(mTextColor);
            tv.setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);
            tv.setGravity(mGravity);
            // A resource id of 0 means "not set", so the view keeps its default background.
            if (mBackgroundResource != 0) {
                tv.setBackgroundResource(mBackgroundResource);
            }
            if (where != null) {
                tv.setEllipsize(where);
            }
            if (maxLines > 0) {
                tv.setMaxLines(maxLines);
            }
            if (mLayoutParams != null) {
                tv.setLayoutParams(mLayoutParams);
            }
            if (mOnClickListener != null) {
                tv.setOnClickListener(mOnClickListener);
            }

            // Text is applied last; if neither setText overload was called, null is passed.
            tv.setText(mText);
            return tv;
        }
    }
}
