/*
 * Shows news subcategory names as list items. The item at selectedPosition is highlighted with the
 * theme color, a tinted background and bold text. A new selection appears only on rows bound after
 * the change, so the caller has to refresh the adapter to see it.
 */
package com.welbefen.kit.ui.news.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.news.common.NewsCategories;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.List;

public class NewsSubcateAdapter extends BaseQuickAdapter<NewsCategories, BaseViewHolder> {

    /**
     * Layout position of the highlighted item. It starts at 0, so the first item is highlighted
     * until another position is set.
     */
    private int selectedPosition;

    public NewsSubcateAdapter(@Nullable List<NewsCategories> data) {
        super(R.layout.item_news_subcate_layout, data);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, NewsCategories item) {
        TextView name = helper.getView(R.id.tvName);
        name.setText(item.getTitle());
        // Both branches set the color, background and typeface, so a recycled row never keeps a
        // previous highlight.
        if (helper.getLayoutPosition() == selectedPosition) {
            name.setTextColor(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
            String tarColor = ThemeUtils.changeColorAlpha(MXThemeSkinPreferenceUtil.getCurrentThemeColor(getContext()), 0.1F);
            // mutate gives this row its own drawable state, so the color filter does not tint
            // other users of the same resource; the filter uses the current theme color at alpha
            // 0.1.
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.mx_news_top_bg).mutate();
            drawable.setColorFilter(Color.parseColor(tarColor), PorterDuff.Mode.SRC_IN);
            name.setBackground(drawable);
            name.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            name.setTextColor(getContext().getResources().getColor(R.color.mx_tab_text_normal));
            name.setBackgroundColor(getContext().getResources().getColor(R.color.mx_white));
            name.setTypeface(Typeface.DEFAULT);
        }
    }
}
