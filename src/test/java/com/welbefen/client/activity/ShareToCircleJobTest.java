package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.NewMessageShareGraphActivity;

import localserver.CircleApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Entries from other apps: another app shares a text with a link to the work circle. The user adds
 * a comment and shares to the main circle, confirming the app's warning with "do not show again"; the
 * server holds the post with the link card, and the next share goes without the warning.
 */
public class ShareToCircleJobTest extends SignedIn {
    @Test
    public void aSharedLinkIsPostedToTheCircle() throws Exception {
        String text = "New office map https://example.org/office";
        share(text, "Worth a look");
        // It goes to the main circle, all the staff: the app asks first; the user ticks "do not show again" and sends.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mx_dialog_all_group_send_alert), ((TextView) warning.findViewById(R.id.main_message)).getText().toString());
        ((CheckBox) warning.findViewById(R.id.checkbox)).setChecked(true);
        warning.findViewById(R.id.dialog_ok).performClick();

        CircleApis circle = CircleApis.of(server);
        JSONObject link = waitFor(() -> circle.linksSharedBy(1002).isEmpty() ? null : circle.linksSharedBy(1002).get(0));
        assertEquals("https://example.org/office", link.getString("url"));
        assertEquals(text, link.getString("title"));
        assertEquals("Worth a look", circle.postsBy(1002).get(0));

        // The next share is posted without asking.
        share("Floor plan https://example.org/floors", "Second look");
        waitFor(() -> circle.linksSharedBy(1002).size() == 2);
        assertEquals(warning, ShadowDialog.getLatestDialog());
    }

    private void share(String text, String comment) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        share.setClass(app, LaunchShareCircleActivity.class);
        LaunchShareCircleActivity entry = Robolectric.buildActivity(LaunchShareCircleActivity.class, share).setup().get();
        Intent compose = shadowOf(entry).getNextStartedActivity();
        assertEquals(NewMessageShareGraphActivity.class.getName(), compose.getComponent().getClassName());

        NewMessageShareGraphActivity screen = Robolectric.buildActivity(NewMessageShareGraphActivity.class, compose).setup().visible().get();
        ((EditText) screen.findViewById(R.id.text)).setText(comment);
        screen.findViewById(R.id.title_right_button).performClick();
    }
}
