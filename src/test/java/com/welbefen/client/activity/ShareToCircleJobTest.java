package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.NewMessageShareGraphActivity;

import localserver.CircleApis;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Entries from other apps: another app shares a text with a link to the work circle. The user adds
 * a comment and shares; the server holds the post with the link card.
 */
public class ShareToCircleJobTest extends SignedIn {
    @Test
    public void aSharedLinkIsPostedToTheCircle() throws Exception {
        String text = "New office map https://example.org/office";
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        share.setClass(app, LaunchShareCircleActivity.class);
        LaunchShareCircleActivity entry = Robolectric.buildActivity(LaunchShareCircleActivity.class, share).setup().get();
        Intent compose = shadowOf(entry).getNextStartedActivity();
        assertEquals(NewMessageShareGraphActivity.class.getName(), compose.getComponent().getClassName());

        NewMessageShareGraphActivity screen = Robolectric.buildActivity(NewMessageShareGraphActivity.class, compose).setup().visible().get();
        ((EditText) screen.findViewById(R.id.text)).setText("Worth a look");
        screen.findViewById(R.id.title_right_button).performClick();

        CircleApis circle = CircleApis.of(server);
        JSONObject link = waitFor(() -> circle.linksSharedBy(1002).isEmpty() ? null : circle.linksSharedBy(1002).get(0));
        assertEquals("https://example.org/office", link.getString("url"));
        assertEquals(text, link.getString("title"));
        assertEquals("Worth a look", circle.postsBy(1002).get(0));
    }
}
