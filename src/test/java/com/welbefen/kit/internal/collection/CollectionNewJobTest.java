package com.welbefen.kit.internal.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.client.mine.MineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Me tab's favourites row opens the favourites screen, which lists what the server holds for the user. */
public class CollectionNewJobTest extends SignedIn {

    @Test
    public void theMeTabsFavouritesListTheUsersFavourites() throws Exception {
        MineActivity me = Robolectric.buildActivity(MineActivity.class, new Intent(app, MineActivity.class)).setup().get();
        ListView rows = (ListView) ((ViewGroup) me.findViewById(android.R.id.content)).getChildAt(0);
        rows.performItemClick(null, 1, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MXCollectionNewActivity.class.getName(), open.getComponent().getClassName());
        MXCollectionNewActivity screen = Robolectric.buildActivity(MXCollectionNewActivity.class, open).setup().visible().get();
        assertTrue(waitFor(() -> shows(screen.getWindow().getDecorView(), "Quarterly review slides are on the shared drive.")));
    }

    private static boolean shows(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return holds(root, text);
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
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
