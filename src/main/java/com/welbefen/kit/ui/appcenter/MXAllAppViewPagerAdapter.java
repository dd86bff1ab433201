/*
 * Shows a fixed list of prebuilt category page views in a ViewPager. Each page view is its own
 * key: instantiateItem adds it and returns it, isViewFromObject compares by identity, and
 * destroyItem removes it. The same view objects are therefore reused rather than rebuilt. A null
 * list counts as zero pages.
 */
package com.welbefen.kit.ui.appcenter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class MXAllAppViewPagerAdapter extends PagerAdapter {

    private List<MXCategoryChildAppView> list;

    public MXAllAppViewPagerAdapter(List<MXCategoryChildAppView> list){
       this.list = list;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(list.get(position));
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public List<MXCategoryChildAppView> getDataList() {
        return list;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      View view = list.get(position);
      container.addView(view);
      return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
