/*
 * Checks the font size screen: the slider is given a size by hand and tapped at its right end, and
 * the sample text's size is compared with the old size scaled by the largest style's ratio to the
 * base. The title's right button then stores that style for the current account and starts the tab
 * activity again.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.widget.FontSliderBar;
import com.welbefen.kit.ui.widget.FontStyle;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 60: the font size screen; sliding to the largest size grows the sample text, and completing stores it. */
public class FontSettingJobTest extends SignedIn {
    @Test
    public void largestFontIsPreviewedStoredAndTheAppRelaunched() throws Exception {
        FontSettingActivity screen = Robolectric.buildActivity(FontSettingActivity.class,
                new Intent(app, FontSettingActivity.class)).setup().get();
        SpannableTextView sample = screen.findViewById(R.id.message_text);
        float before = sample.getTextSize();
        assertTrue(before > 0);

        FontSliderBar slider = screen.findViewById(R.id.font_slider_bar);
        // The slider gets a 1000 by 200 layout by hand so the touch coordinates fall inside it.
        slider.layout(0, 0, 1000, 200);
        long t = SystemClock.uptimeMillis();
        // The last pixel, width minus one, sits at the right end, where the largest size lies.
        float right = slider.getWidth() - 1;
        // Down and up at the same point form a tap; up comes 50 ms after down.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, 100, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, right, 100, 0));

        // The sample is drawn once before its size is read, so any size change applied on drawing
        // is in place.
        sample.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // The expected size is the old one times BigX over Base: with sizes of, say, 1.4 and 1.0,
        // 16 px would become 22.4 px, with 0.5 px allowed for rounding.
        assertEquals(before * FontStyle.BigX.getSize() / FontStyle.Base.getSize(), sample.getTextSize(), 0.5f);

        screen.findViewById(R.id.title_right_button).performClick();
        // The font size is kept per account, so the current user's account id keys the lookup.
        int account = MXCacheManager.getInstance().getCurrentUser().getAccount_id();
        assertEquals(FontStyle.BigX, MXPreferenceEngine.getInstance(app).getFontSize(account));
        Intent relaunch = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClientTabActivity.class.getName(), relaunch.getComponent().getClassName());
    }
}
