package com.welbefen.kit.internal.common.util;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Shows an unread count on a badge view: hidden at 0, "99+" above 99.
 */
public class BadgeUtils {
    private static final int MAX_COUNT = 99;

    public static void setupBadge(TextView badge, int count) {
        if (count <= 0) {
            badge.setVisibility(View.GONE);
            return;
        }
        badge.setVisibility(View.VISIBLE);
        badge.setText(count > MAX_COUNT ? MAX_COUNT + "+" : String.valueOf(count));
    }

    /**
     * The badge on the corner of an app icon; iconRoundPixels is the icon's corner radius, by which
     * the badge is moved in from the corner, and textSizeSp the badge text size.
     */
    public static void setCornerBadge(TextView badge, int count, int iconRoundPixels, int textSizeSp) {
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        badge.setTranslationX(-iconRoundPixels / 2f);
        badge.setTranslationY(iconRoundPixels / 2f);
        setupBadge(badge, count);
    }
}
