package com.welbefen.kit.internal.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.client.mine.MineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The Me tab's favourites row opens the favourites screen, which lists what the server holds for the user, on a phone's screen. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CollectionNewJobTest extends SignedIn {

    @Test
    public void theMeTabsFavouritesListTheUsersFavourites() throws Exception {
        MineActivity me = Robolectric.buildActivity(MineActivity.class, new Intent(app, MineActivity.class)).setup().get();
        ListView rows = (ListView) ((ViewGroup) me.findViewById(android.R.id.content)).getChildAt(0);
        rows.performItemClick(null, 1, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MXCollectionNewActivity.class.getName(), open.getComponent().getClassName());
        MXCollectionNewActivity screen = Robolectric.buildActivity(MXCollectionNewActivity.class, open).setup().visible().get();
        assertTrue(waitFor(() -> holds(screen.getWindow().getDecorView(), "Quarterly review slides are on the shared drive.")));
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
