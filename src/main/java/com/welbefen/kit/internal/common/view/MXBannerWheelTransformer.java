package com.welbefen.kit.internal.common.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks neighbouring pages vertically while keeping them fully opaque.
 */
public class MXBannerWheelTransformer implements ViewPager.PageTransformer {

    private static final float  MIN_SCALE = 0.904f;
    private static final float  MAX_SCALE = 1.0f;

    @Override
    public void transformPage(View page, float position) {

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setScaleY(MIN_SCALE);
            page.setAlpha(1f);

        } else if (position == 0) { // [0]
            page.setScaleY(MAX_SCALE);
            page.setAlpha(1f);

        } else if (position <= 1) { // [-1,1]
            // Scale the page by its distance from the center.
            float scaleFactor = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * (1 - Math.abs(position));
            float alpha = 1f;
            page.setScaleY(scaleFactor);
            page.setAlpha(alpha);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setScaleY(MIN_SCALE);
            page.setAlpha(1f);
        }
    }
}
