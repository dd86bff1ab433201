/*
 * Shows a row of equal-width text tabs built from a string-array resource, with a coloured
 * indicator bar under the selected tab. initView creates one label per string and tags each with
 * its index. The shared click listener recolours the old and new labels, slides the indicator from
 * lastIndex to currentIndex and then notifies the OnItemClickListener. The indicator width is the
 * screen width divided by the number of tabs; setLineWidth recomputes it.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.MXThemeImageView;
import com.welbefen.kit.utils.ThemeUtils;

public class TabSwitcher extends LinearLayout {

    private View rootView = null;

    private LinearLayout switchContainer = null;

    private MXThemeImageView indexIcon = null;

    private WindowManager windowManager = null;

    /**
     * Set only by the two-argument constructor; 0 means no array was given, so the one-argument
     * constructor always yields no tabs.
     */
    private int arrayId = 0;

    private String[] items = null;

    private int itemCount = 0;

    /**
     * Index of the tab just clicked, compared against lastIndex.
     */
    private int currentIndex = 0;

    /**
     * The tab currently selected; it starts at 0, matching the first label's initial colour.
     */
    private int lastIndex = 0;

    private int screenWidth = 0;

    /**
     * Pixel width of one tab slot, also used to work out the indicator's animation offsets.
     */
    private int itemWidth = 0;

    private Context context = null;

    private OnItemClickListener listener = null;

    public TabSwitcher(Context context) {
        super(context);
        initView(context);
    }

    public TabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.mx_tabswitcher_attr);
        arrayId = typedArray.getResourceId(R.styleable.mx_tabswitcher_attr_arrayId, 0);
        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        if (arrayId != 0) {
            items = getResources().getStringArray(arrayId);
        } else {
            items = new String[]{};
        }

        rootView = LayoutInflater.from(this.context).inflate(R.layout.mx_system_tab_switcher, null);
        switchContainer = (LinearLayout) rootView.findViewById(R.id.switch_container);
        indexIcon = (MXThemeImageView) rootView.findViewById(R.id.index_icon);
        indexIcon.setColorFilter(ThemeUtils.currentColor(this.context));
        indexIcon.setBackgroundColor(ThemeUtils.currentColor(this.context));

        itemCount = items.length;
        if (itemCount > 0) {
            // A weight sum equal to the tab count, with weight 1 per tab, gives every tab the same
            // width.
            switchContainer.setWeightSum(itemCount);
            switchContainer.removeAllViews();
            for (int i = 0; i < itemCount; i++) {
                View switchItem = LayoutInflater.from(this.context).inflate(R.layout.mx_system_tab_switcher_item, null);
                TextView itemLabel = (TextView) switchItem.findViewById(R.id.switch_item_label);
                // The Integer tag is the tab's index, which the click listener reads and
                // findViewWithTag uses to find the previously selected label.
                itemLabel.setTag(i);
                itemLabel.setText(items[i]);
                itemLabel.setOnClickListener(tabClickListener);
                if (i == 0) {
                    itemLabel.setTextColor(ThemeUtils.currentColor(this.context));
                }
                // Every tab except the last gets a divider drawable on its right.
                if (i < itemCount - 1) {
                    itemLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_switch_split, 0);
                }
                switchContainer.addView(switchItem, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
            }

            windowManager = (WindowManager) this.context.getSystemService(this.context.WINDOW_SERVICE);
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            // Integer division drops the remainder, e.g. 1080 / 4 = 270, and 1000 / 3 = 333.
            itemWidth = screenWidth / itemCount;

            ViewGroup.LayoutParams params = indexIcon.getLayoutParams();
            params.width = itemWidth;
            indexIcon.setLayoutParams(params);
            indexIcon.setColorFilter(ThemeUtils.currentColor(this.context));
            indexIcon.setBackgroundColor(ThemeUtils.currentColor(this.context));
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, layoutParams);
    }

    /**
     * Clicking the tab that is already selected does nothing, and the listener is not called.
     */
    View.OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            currentIndex = (Integer) view.getTag();
            if (currentIndex != lastIndex) {
                moveIndicator();
                ((TextView) view).setTextColor(ThemeUtils.currentColor(context));
                // findViewWithTag compares tags with equals, so the boxed index finds the label
                // built for that position.
                View labelToClear = rootView.findViewWithTag(lastIndex);
                if (labelToClear != null) {
                    ((TextView) labelToClear).setTextColor(context.getResources().getColor(R.color.mx_switch_label_no_selected));
                }
                lastIndex = currentIndex;
                if (listener != null) {
                    listener.onItemClick(view, currentIndex);
                }
            }
        }
    };

    public void moveIndicator() {
        // From the old slot to the new one, e.g. itemWidth 270 moving from tab 0 to tab 2 goes 0
        // to 540 px in 200 ms; fillAfter holds the end offset, which the next animation's start
        // value matches.
        TranslateAnimation animation = new TranslateAnimation(lastIndex * itemWidth, currentIndex * itemWidth, 0, 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(200);
        animation.setFillAfter(true);
        indexIcon.startAnimation(animation);
    }

    /**
     * Requires at least one tab, because windowManager and the non-zero divisor only come from
     * initView's non-empty branch.
     */
    public void setLineWidth() {
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        itemWidth = screenWidth / itemCount;
        ViewGroup.LayoutParams params = indexIcon.getLayoutParams();
        params.width = itemWidth;
        indexIcon.setLayoutParams(params);
        indexIcon.setColorFilter(ThemeUtils.currentColor(context));
        indexIcon.setBackgroundColor(ThemeUtils.currentColor(context));
    }

    public void setOnItemClickLisener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * position is the tab's zero-based index.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
