/*
 * Walks from the contacts tab to the grid of followed official accounts and opens the conversation
 * of account 5001. It checks the welcome card there, and checks that tapping the first footer menu
 * records a click on the local server as the conversation id followed by ":11". It then starts the
 * same account by its code through the public API and checks that the recorded intent opens the
 * same conversation. The row helper, which another test in this package also uses, advances the
 * main looper one frame and scans the RecyclerView's attached children, so it returns null until
 * that account is laid out.
 */
package com.welbefen.kit.internal.contact;

import static com.welbefen.kit.ui.contacts.BrowseContactsJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.client.SignedInWithPush;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;
import com.welbefen.kit.ui.contacts.BrowseContactsJobTest;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.time.Duration;
import java.util.List;

import localserver.OcuApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Official accounts from the contacts tab: the subscribed one (advanced) opens its chat, where its FAQ welcome card shows, and whose menu reaches the server; the kit's own starter opens the same chat. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfficialAccountsJobTest extends SignedInWithPush {

    @Test
    public void subscribedAccountOpensWithItsMenus() throws Exception {
        // Waits for the push connection before any screen opens, so the content the server pushes
        // can reach this session.
        waitForPush();
        Activity contacts = Robolectric.buildActivity(MXContactsActivity.class, new Intent(app, MXContactsActivity.class)).setup().get();
        tap(contacts.findViewById(R.id.mx_contact_list), contacts.getString(R.string.mx_service_contact));
        Activity grid = Robolectric.buildActivity(ContactPublicGridActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().visible().get();
        RecyclerView accounts = grid.findViewById(R.id.ocu_recycler_view);
        BrowseContactsJobTest.onTop(grid.findViewById(R.id.title_left_button));
        View helpdesk = waitFor(() -> row(accounts, "IT Helpdesk"));
        BrowseContactsJobTest.tappable(helpdesk.findViewById(R.id.contact_ocu_layout));
        helpdesk.findViewById(R.id.contact_ocu_layout).performClick();

        // The click may start the chat only after some loading, so the recorded intent is polled
        // rather than read once.
        Intent chat = waitFor(() -> shadowOf(grid).getNextStartedActivity());
        Conversation conversation = (Conversation) chat.getSerializableExtra("conversation_object");
        assertEquals(5001, conversation.getOcu_id());
        ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, chat).setup().visible().get();
        // The account is advanced: opening its chat asks for its FAQ welcome, whose card then shows there with the questions it suggests.
        ListView messages = screen.findViewById(R.id.listview);
        waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Hello, I answer questions"));
        waitFor(() -> OneToOneChatJobTest.rowShowing(messages, "Where do I file my expenses?"));
        ViewGroup menus = screen.findViewById(R.id.conversation_footer_menu_container);
        // The footer must hold exactly two menus. Returning null until then keeps waitFor polling,
        // and the first menu is the one clicked.
        View report = waitFor(() -> menus.getChildCount() == 2 ? menus.getChildAt(0) : null);
        report.performClick();
        waitFor(() -> OcuApis.menuClicks(server).equals(List.of(conversation.getConversation_id() + ":11")));

        // The API is bound to the application context, so the intent it starts is read from the
        // application's shadow, not an activity's.
        MXAPI.getInstance(app).startOcuChat("it-helpdesk");
        Intent again = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(ConversationActivity.class.getName(), again.getComponent().getClassName());
        // A matching conversation id shows that both entry points open the one existing chat.
        assertEquals(conversation.getConversation_id(), ((Conversation) again.getSerializableExtra("conversation_object")).getConversation_id());
    }

    /** The account row showing this name, once laid out; else null. */
    static View row(RecyclerView list, String name) {
        // Idling the main looper for one 16 ms frame lets pending layout run, since getChildAt
        // only sees rows the RecyclerView has already attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.contact_ocu_name_tv);
            // contentEquals compares the label's CharSequence directly, so styled text matches
            // without converting it first.
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
