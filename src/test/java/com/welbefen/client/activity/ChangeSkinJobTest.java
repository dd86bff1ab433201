/*
 * Opens the skin screen while signed in, taps the coloured option, picks a cell in the first row
 * of the dialog that appears, and confirms. It then checks three things: the title bar shows the
 * colour resource theme_color02, the stored title-bar style is 1 and the stored colour matches,
 * and the screen starts ClientTabActivity.
 */
package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 61: the coloured skin with a picked colour colours the title bar, is stored, and the app relaunches. */
public class ChangeSkinJobTest extends SignedIn {
    @Test
    public void colouredSkinIsAppliedStoredAndTheAppRelaunched() throws Exception {
        SystemChangeSkinActivity screen = Robolectric.buildActivity(SystemChangeSkinActivity.class,
                new Intent(app, SystemChangeSkinActivity.class)).setup().get();
        screen.findViewById(R.id.tvColor).performClick();

        // This is the most recently shown dialog, here the colour picker that the tvColor click
        // opened.
        Dialog colours = ShadowDialog.getLatestDialog();
        LinearLayout firstRow = colours.findViewById(R.id.theme_color_layout01);
        ((ViewGroup) firstRow.getChildAt(1)).getChildAt(0).performClick();
        colours.findViewById(R.id.yes).performClick();

        int picked = screen.getResources().getColor(R.color.theme_color02);
        // The cast requires the title bar's background to be a plain ColorDrawable.
        assertEquals(picked, ((ColorDrawable) screen.findViewById(R.id.system_title).getBackground()).getColor());
        assertEquals(1, MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(app));
        // The stored colour is a string, so it is compared as an int after Color.parseColor;
        // different spellings of the same colour still match.
        assertEquals(picked, Color.parseColor(MXThemeSkinPreferenceUtil.getCurrentThemeColor(app)));
        Intent relaunch = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClientTabActivity.class.getName(), relaunch.getComponent().getClassName());
    }
}
