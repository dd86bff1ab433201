/*
 * Renders a collapsible details block as a vertical list: the first part of the split details text
 * is a clickable summary row, and the remaining parts appear as grey text rows only while
 * expanded. The expanded state is stored per expandKey through AuthUpdater, so it is read back on
 * every render and written on every toggle. renderDetail keeps its arguments so onClick can clear
 * the children and rebuild the same content with the flipped state.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.util.WindowUtils;

import unnamed.AuthUpdater;
import unnamed.ChatSettings;
import unnamed.StringUtils2;
import io.noties.markwon.Markwon;

public class ExpandableTextArrayView extends LinearLayout implements View.OnClickListener {

    private String[] mTextArray;

    private float mSpacing;

    /**
     * Text size in pixels, replaced in init by 12sp scaled for the user's font style.
     */
    private float mTextSize = 40f;

    private int color;

    private boolean mExpand;

    private Markwon markwon;

    private String expandKey;

    private String detailsTagContent;

    public ExpandableTextArrayView(Context context) {
        this(context, null);
    }

    public ExpandableTextArrayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextArrayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Scales srcSize by the style's size constant over SIZE_48, so Base returns srcSize unchanged;
     * the float multiply keeps the fraction.
     */
    private float calculateTextSize(float srcSize, FontStyle fontStyle) {
        int baseOfFontSize = Constant.TextSize.SIZE_48;
        int defaultValue = Constant.TextSize.SIZE_48;
        switch (fontStyle) {
            case Small:
                defaultValue = Constant.TextSize.SIZE_38;
                break;
            case Base:
                defaultValue = Constant.TextSize.SIZE_48;
                break;
            case Larger:
                defaultValue = Constant.TextSize.SIZE_52;
                break;
            case Largest:
                defaultValue = Constant.TextSize.SIZE_57;
                break;
            case Big:
                defaultValue = Constant.TextSize.SIZE_62;
                break;
            case BigX:
                defaultValue = Constant.TextSize.SIZE_67;
                break;
        }
        float calculatedSize = srcSize * defaultValue / baseOfFontSize;
        return calculatedSize;
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        FontStyle fontStyle = ChatSettings.getInstance().getFontStyle(ContextProvider.getContext());
        // Uses the system display metrics, not the view's own resources, to turn 12sp into pixels.
        float originalSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12, Resources.getSystem().getDisplayMetrics());
        mTextSize = calculateTextSize(originalSize, fontStyle);
        color = Color.parseColor("#808080");
        mSpacing = WindowUtils.dip2px(getContext(), 5);

        int padding = WindowUtils.dip2px(getContext(), 8);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.parseColor("#F8F8F8"));
    }

    @Override
    public void onClick(View v) {
        // only click triangle text view
        if (v instanceof TriangleTextView) {
            // Children are cleared first because renderDetail only adds views.
            removeAllViews();
            mExpand = !mExpand;
            AuthUpdater.getInstance().saveExpandState(expandKey, mExpand);
            renderDetail(expandKey, markwon, detailsTagContent);
        }
    }

    /**
     * Splits the content and adds one row per part; a null or empty split returns before any row
     * is added, leaving mExpand as it was.
     */
    public void renderDetail(String expandKey, Markwon markwon, String detailsTagContent) {
        this.markwon = markwon;
        this.expandKey = expandKey;
        this.detailsTagContent = detailsTagContent;
        mTextArray = StringUtils2.splitDetailsSummary(detailsTagContent);
        if(mTextArray == null || mTextArray.length == 0) {
            return;
        }
        // get previous state
        mExpand = AuthUpdater.getInstance().isExpanded(expandKey);
        for (int i = 0; i < mTextArray.length; i++) {
            // Index 0 is always shown as the summary row whose click toggles the block; later
            // parts are added only when expanded and non-empty.
            if (i == 0) {
                TriangleTextView triangleTextView = new TriangleTextView(getContext());
                triangleTextView.setExpand(mExpand);
                triangleTextView.setTextSize(mTextSize);
                triangleTextView.setTextColor(color);
                triangleTextView.setSpacing(mSpacing);
                triangleTextView.setText(mTextArray[0]);
                triangleTextView.setOnClickListener(this);
                addView(triangleTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (mExpand && !TextUtils.isEmpty(mTextArray[i])) {
                TextView textView = new TextView(getContext());
                textView.setTextColor(color);
                // mTextSize is already in pixels, hence the explicit unit.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                textView. setText(mTextArray[i]);
                addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

    }
}
