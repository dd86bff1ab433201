package com.welbefen.kit.internal.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.DealLaterJobTest;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import localserver.CardApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChatDatabase;

/** Job 25: a card message that arrives by the sync shows in the chat; its button's click reaches the server, and the card shows the clicked button; a cloud document's card lets its sender give the colleague edit access (card_messages/plugin_interact). */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CardMessagesJobTest extends SignedIn {
    @Test
    public void syncedCardShowsAndItsButtonIsClicked() throws Exception {
        CardApis.sendCard(server, 1003, 501, JSON.parseObject("{\"title\":\"Expense report\",\"brief\":\"[Card] Expense report\","
                + "\"content\":{\"type\":\"plain\",\"plain_body\":\"Approve 120 EUR for the fair?\"},"
                + "\"button\":{\"btn_items\":[{\"id\":1,\"name\":\"Approve\",\"replace_name\":\"Approved\"}]}}"));
        // A cloud document this user shared to the chat from another device; they manage it.
        CardApis.sendCard(server, 1002, 501, JSON.parseObject("{\"brief\":\"[Cloud document] Q3 plan\",\"content\":{\"type\":\"plugin\",\"plugin_body\":"
                + "{\"key\":\"cloud_doc\",\"contents\":{\"name\":\"Q3 plan\",\"type\":\"docx\",\"user_auth\":3,\"auth_version\":1,"
                + "\"sync_auth_url\":\"" + CardApis.DOC_AUTH + "\"}}},\"button\":{\"btn_items\":[]}}"));
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        Conversation withLi = waitFor(() -> ChatDatabase.getInstance(app).getConversation(501, 1002));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", withLi)).setup().visible().get();
        ListView messages = chat.findViewById(R.id.listview);
        View card = waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Approve 120 EUR for the fair?"));
        // The card shows its text above its button: the tap goes to the button.
        DealLaterJobTest.click(card.findViewById(R.id.btnOne), "Approve");

        JSONObject click = waitFor(() -> CardApis.actions(server).isEmpty() ? null : CardApis.actions(server).get(0));
        assertEquals(1, click.getIntValue("button_id"));
        waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Approved"));

        // The document's card shows what Wang Fang may do with it (nothing yet); Wang Fang may now edit it.
        View doc = waitFor(() -> {
            for (int i = 0; i < messages.getChildCount(); i++) {
                View row = messages.getChildAt(i);
                if (DealLaterJobTest.shows(row, "Q3 plan") && row.findViewById(R.id.mx_cloud_doc_auth_sender_layout).hasOnClickListeners()) {
                    return row;
                }
            }
            return null;
        });
        String canEdit = app.getString(R.string.mx_chat_graph_auth_des_can_edit);
        assertEquals("Wang Fang" + app.getString(R.string.mx_chat_graph_auth_des_can_not_view),
                ((TextView) doc.findViewById(R.id.mx_cloud_doc_auth_sender)).getText().toString());
        doc.findViewById(R.id.mx_cloud_doc_auth_sender_layout).performClick();
        View sheet = waitFor(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView());
        RecyclerView options = sheet.findViewById(R.id.mx_card_cloud_doc_auth_option_view);
        waitFor(() -> options.getChildCount() > 2 ? true : null);
        DealLaterJobTest.click(options, "Wang Fang" + canEdit);
        sheet.findViewById(R.id.tv_ok).performClick();
        JSONObject change = waitFor(() -> CardApis.actions(server).size() < 2 ? null : CardApis.actions(server).get(1));
        assertEquals("change_auth", change.getJSONObject("data").getString("type"));
        assertEquals(2, change.getJSONObject("data").getIntValue("auth"));
        assertEquals("1003", change.getJSONObject("data").getString("user_id"));
        waitFor(() -> "Access changed".equals(ShadowToast.getTextOfLatestToast()));
        // The open chat draws the card again from its new version, with the access read from the server:
        // its picker, opened again, has "can edit" ticked.
        waitFor(() -> {
            for (int i = 0; i < messages.getChildCount(); i++) {
                TextView auth = messages.getChildAt(i).findViewById(R.id.mx_cloud_doc_auth_sender);
                if (auth != null && ("Wang Fang" + canEdit).contentEquals(auth.getText()) && ticked(messages.getChildAt(i), "Wang Fang" + canEdit)) {
                    return true;
                }
            }
            return null;
        });
    }

    /** Whether the access picker that a tap on this card's access opens has this option ticked (the picker is closed again). */
    private static boolean ticked(View card, String option) {
        card.findViewById(R.id.mx_cloud_doc_auth_sender_layout).performClick();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView options = sheet.findViewById(R.id.mx_card_cloud_doc_auth_option_view);
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1080, 1920);
        sheet.dismiss();
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            if (option.contentEquals(((TextView) row.findViewById(R.id.mx_card_select_option_label)).getText())) {
                return shadowOf(row.findViewById(R.id.mx_card_select_option_icon).getBackground()).getCreatedFromResId() == R.drawable.mx_card_select_view_select_icon;
            }
        }
        return false;
    }
}
