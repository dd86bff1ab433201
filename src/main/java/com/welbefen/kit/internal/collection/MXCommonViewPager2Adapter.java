/*
 * Serves a caller-supplied list of fragments to a ViewPager2, one page per list entry, in list
 * order.
 */
package com.welbefen.kit.internal.collection;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class MXCommonViewPager2Adapter extends FragmentStateAdapter {
    private List<Fragment> fragments;

    public MXCommonViewPager2Adapter(@NonNull FragmentActivity fragmentActivity, List<Fragment> mFragmentList) {
        super(fragmentActivity);
        this.fragments = mFragmentList;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance rather than a new one, and the position must lie inside the
        // list.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero pages.
        return fragments == null ? 0 : fragments.size();
    }
}
