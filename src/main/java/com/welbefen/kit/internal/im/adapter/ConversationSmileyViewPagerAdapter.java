/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each page's key object is the View itself,
 * so instantiateItem and destroyItem add and remove that same view, and isViewFromObject compares
 * by identity.
 */
package com.welbefen.kit.internal.im.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ConversationSmileyViewPagerAdapter extends PagerAdapter {

    // 界面列表
    private List<View> pageViews;

    public ConversationSmileyViewPagerAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView(pageViews.get(arg1));
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Keeps PagerAdapter's default result, POSITION_UNCHANGED, so notifyDataSetChanged does
        // not recreate pages that already exist.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(View arg0, int arg1) {
        ((ViewPager) arg0).addView(pageViews.get(arg1));
        return pageViews.get(arg1);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return (arg0 == arg1);
    }
}
