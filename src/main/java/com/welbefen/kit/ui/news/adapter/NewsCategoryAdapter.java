/*
 * Supplies one fragment per news category to a view pager and uses the category title as the page
 * title. getCount follows the category list while getItem indexes the fragment list, so both lists
 * must have the same length and the same order.
 */
package com.welbefen.kit.ui.news.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.welbefen.kit.ui.news.common.NewsCategories;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

public class NewsCategoryAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private List<NewsCategories> categoriesList;
    private Context context;
    private FragmentManager fm;

    public NewsCategoryAdapter(FragmentManager fm, Context context, List<NewsCategories> categoriesList,
            List<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.categoriesList = categoriesList;
        this.fm = fm;
        this.fragments = fragments;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Any exception thrown while the superclass commits its pending fragment transaction is
        // logged with its message and not propagated.
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            MXLog.e(NewsCategoryAdapter.class.getSimpleName(), e.getMessage());
        }
    }

    @Override
    public int getCount() {
        return categoriesList.size();
    }

    @Override
    public Fragment getItem(int position) {

        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categoriesList.get(position).getTitle();
    }
}
