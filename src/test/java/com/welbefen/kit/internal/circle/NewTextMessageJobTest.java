package com.welbefen.kit.internal.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.circle.MXCircleActivity;
import com.welbefen.kit.ui.circle.PersonalCircleUI;

import java.util.ArrayList;
import java.util.List;

import localserver.CircleApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 39: a text posted from one's own circle (the circle header's avatar, then its publish button) is held by the server and shown at the top of its feed. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewTextMessageJobTest extends SignedIn {

    @Test
    public void postedTextIsHeldByTheServerAndShownInTheFeed() throws Exception {
        MXCircleActivity circle = Robolectric.buildActivity(MXCircleActivity.class, new Intent(app, MXCircleActivity.class))
                .setup().visible().get();
        ListView feed = circle.findViewById(R.id.swipe_target);
        waitFor(() -> feed.getAdapter().getCount() > 1);

        // The header's avatar opens the user's own circle, whose header holds the publish button.
        circle.findViewById(R.id.circle_header_avatar).performClick();
        Intent own = shadowOf(circle).getNextStartedActivity();
        assertEquals(PersonalCircleUI.class.getName(), own.getComponent().getClassName());
        PersonalCircleUI personal = Robolectric.buildActivity(PersonalCircleUI.class, own).setup().visible().get();
        ListView list = personal.findViewById(R.id.swipe_target);
        // The user has posted nothing yet: the first load ends with the header's empty view.
        waitFor(() -> personal.findViewById(R.id.circle_header_empty).isShown());
        View publish = personal.findViewById(R.id.circle_header_publish);
        assertTrue(publish.isShown());
        publish.performClick();

        Intent compose = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals(NewMessageTextActivity.class.getName(), compose.getComponent().getClassName());
        ActivityController<NewMessageTextActivity> controller = Robolectric.buildActivity(NewMessageTextActivity.class, compose).setup().visible();
        Activity screen = controller.get();
        ((EditText) screen.findViewById(R.id.text)).setText("Team lunch on Friday at noon");
        screen.findViewById(R.id.title_right_button).performClick();
        // The user's first circle is the main one, all the staff: the app asks before posting there.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mx_dialog_all_group_send_alert), ((TextView) warning.findViewById(R.id.main_message)).getText().toString());
        warning.findViewById(R.id.dialog_ok).performClick();

        CircleApis circleServer = CircleApis.of(server);
        assertEquals("Team lunch on Friday at noon", waitFor(() -> circleServer.postsBy(1002).isEmpty() ? null : circleServer.postsBy(1002).get(0)));
        waitFor(screen::isFinishing);
        shadowOf(personal).receiveResult(compose, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Team lunch on Friday at noon", waitFor(() -> firstPostText(list)));
    }

    private static String firstPostText(ListView list) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.short_content);
            if (text != null && text.isShown()) {
                return text.getText().toString();
            }
        }
        return null;
    }
}
