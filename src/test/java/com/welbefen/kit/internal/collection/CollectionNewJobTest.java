package com.welbefen.kit.internal.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.welbefen.client.SignedIn;
import com.welbefen.client.mine.MineActivity;
import com.welbefen.kit.R;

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
        View row = waitFor(() -> holds(screen.getWindow().getDecorView(), "Quarterly review slides are on the shared drive."));
        // Once its avatar has loaded (the image loader's request for it is complete), the row is less
        // than a third of the screen high: the avatar is not scaled to the screen's width.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        View shown = row;
        ImageView avatar = row.findViewById(R.id.user_avatar);
        waitFor(() -> avatar.getTag(R.id.glide_custom_view_target_tag) instanceof Request
                && ((Request) avatar.getTag(R.id.glide_custom_view_target_tag)).isComplete() && !shown.isLayoutRequested());
        assertTrue(row.getHeight() < screen.getWindow().getDecorView().getHeight() / 3);
    }

    private static View holds(View view, String text) {
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = holds(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
