package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.client.SignedInWithPush;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;
import com.welbefen.kit.ui.chat.DealLaterJobTest;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.util.ArrayList;

import localserver.ChatApis;
import localserver.ChatExtrasApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ChatDatabase;

/**
 * Job 23: the group's admin pins a message from its options, the server holds the pin and the
 * chat's pinned bar shows it; a colleague's pin arrives by the conv_top_message sync; the group's
 * settings list both, and the admin unpins one there, then closes the other in his chat's bar for himself only.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinnedMessagesJobTest extends SignedInWithPush {
    @Test
    public void messagePinnedInAGroupIsListedAndUnpinned() throws Exception {
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        Conversation group = waitFor(() -> ChatDatabase.getInstance(app).getConversation(502, 1002));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", group)).setup().visible().get();
        View row = waitFor(() -> OneToOneChatJobTest.rowShowing(chat.findViewById(R.id.listview), "Launch date moved to Friday"));
        DealLaterJobTest.longClick(row, "Launch date moved to Friday");
        Dialog options = waitFor(ShadowDialog::getLatestDialog);
        DealLaterJobTest.click(options.getWindow().getDecorView(), app.getString(R.string.mx_celling_top_action_set));
        JSONArray pins = waitFor(() -> {
            JSONArray held = ChatExtrasApis.pins(server, 502);
            return held.isEmpty() ? null : held;
        });
        assertEquals(1002, pins.getJSONObject(0).getIntValue("user_id"));
        // The chat's pinned bar shows the pin in one compact row, its text whole and not white.
        View bar = chat.findViewById(R.id.rl_conv_messages_top_container);
        TextView summary = waitFor(() -> {
            TextView t = bar.findViewById(R.id.mx_tv_top_summary);
            return t != null && t.isShown() && t.getWidth() > 0 ? t : null;
        });
        assertEquals("Launch date moved to Friday", summary.getText().toString());
        assertNotEquals(Color.WHITE, summary.getCurrentTextColor());
        assertTrue(bar.getHeight() < chat.getWindow().getDecorView().getHeight() / 8);

        // Wang Fang pins a message of hers from her app: the server's sync brings it to the chat's pins.
        waitForPush();
        long hers = ChatApis.sendAs(server, 1003, 502, "Slides are in the drive").getLongValue("id");
        ChatExtrasApis.pinAs(server, 1003, 502, hers);
        TopMessageInfo kept = waitFor(() -> {
            TopMessageInfo info = MXCacheManager.getInstance().getTopMessages(102, 502);
            return info != null && info.getTopMessages().size() == 2 ? info : null;
        });
        assertEquals(hers, kept.getTopMessages().get(1).getMessageId());

        // The group's settings list the pins; the admin removes his own in edit mode.
        ConversationSettingActivity settings = Robolectric.buildActivity(ConversationSettingActivity.class, new Intent(app, ConversationSettingActivity.class)
                .putExtra("setting_org_conversation", group).putExtra("setting_vip_peoples", new ArrayList<>())).setup().visible().get();
        settings.findViewById(R.id.ll_conversation_message_top).performClick();
        IMTopMessagesManagementActivity list = Robolectric.buildActivity(IMTopMessagesManagementActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        // Both pins show on the phone's screen, a row each (not a screen high).
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        waitFor(() -> rows.getChildCount() == 2);
        View mine = rows.getChildAt(0);
        assertTrue(mine.getHeight() < rows.getHeight() / 2);
        assertEquals(true, DealLaterJobTest.shows(mine, "Launch date moved to Friday"));
        assertEquals(true, DealLaterJobTest.shows(rows.getChildAt(1), "Slides are in the drive"));
        list.findViewById(R.id.title_right_button).performClick();
        View close = waitFor(() -> {
            View icon = rows.getChildAt(0).findViewById(R.id.iv_top_message_close);
            return icon.getVisibility() == View.VISIBLE ? icon : null;
        });
        close.performClick();
        list.findViewById(R.id.title_right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> ChatExtrasApis.pins(server, 502).size() == 1);
        assertEquals(hers, ChatExtrasApis.pins(server, 502).getJSONObject(0).getLongValue("message_id"));

        // Back in the chat, the admin closes Wang Fang's pin for himself only: his bar hides it, the pin stays for the others.
        View herClose = waitFor(() -> {
            TextView t = bar.findViewById(R.id.mx_tv_top_summary);
            return t != null && t.isShown() && "Slides are in the drive".equals(t.getText().toString())
                    ? bar.findViewById(R.id.ll_mx_close_top) : null;
        });
        herClose.performClick();
        waitFor(ShadowDialog::getLatestDialog).findViewById(R.id.ll_im_top_close_self_only).performClick();
        int herTop = ChatExtrasApis.pins(server, 502).getJSONObject(0).getIntValue("top_id");
        waitFor(() -> ChatExtrasApis.closedPins(server, 1002, 502).contains(herTop));
        waitFor(() -> bar.getVisibility() != View.VISIBLE);
        assertEquals(1, ChatExtrasApis.pins(server, 502).size());
        assertTrue(ChatExtrasApis.closedPins(server, 1003, 502).isEmpty());
    }
}
