/*
 * Drives the path from a colleague's profile to the shared-groups screen under Robolectric, then
 * into a group conversation. A bare activity asks for the profile of user 1001. The profile's
 * corporate-chat button starts the shared-groups screen, and tapping the listed group must start
 * the conversation screen for conversation 502. Each screen is built from the intent its
 * predecessor recorded on its shadow, so the steps only work in this order. A second copy of the
 * screen is then opened in share mode, after the group's local conversation is deleted, and
 * checked to still finish on back.
 */
package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;
import com.welbefen.kit.ui.contacts.BrowseContactsJobTest;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.ChatDatabase;

/** The group chats shared with a colleague, from his profile: the server's common groups are listed and one opens. */
public class CorporateChatsJobTest extends SignedIn {

    @Test
    public void sharedGroupsListedAndOpened() throws Exception {
        // Robolectric records started activities instead of launching them, so a throwaway host is
        // needed to receive the profile intent that is then built by hand.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WBSysUtils.viewPersonInfo(from, 1001);
        Activity profile = Robolectric.buildActivity(ContactDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View corporate = profile.findViewById(R.id.btnCorporateChat);
        // The button has no listener right after setup, so the test polls until one is attached;
        // clicking earlier would start nothing.
        waitFor(corporate::hasOnClickListeners);
        corporate.performClick();
        // visible() attaches the window so the list lays out its rows and the text lookups below
        // can find them.
        Activity shared = Robolectric.buildActivity(CorporateChatUI.class, shadowOf(profile).getNextStartedActivity()).setup().visible().get();
        BrowseContactsJobTest.onTop(shared.findViewById(R.id.title_left_button));
        ListView list = shared.findViewById(R.id.list);
        // The row view is kept because the same view is passed to performItemClick below.
        View group = waitFor(() -> OneToOneChatJobTest.rowShowing(list, "Launch team"));
        // The list's footer counts them.
        assertNotNull(OneToOneChatJobTest.rowShowing(list, shared.getString(R.string.mx_group_contact_count, 1)));

        // Position 0 is used because the footer's count of 1 means the group is the only item.
        list.performItemClick(group, 0, list.getItemIdAtPosition(0));
        Intent chat = shadowOf(shared).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(502, ((Conversation) chat.getSerializableExtra("conversation_object")).getConversation_id());

        // Picked as a share target, a group whose chat is not stored here sends nothing and leaves back free.
        ChatDatabase.getInstance(app).deleteConversationData(ChatDatabase.getInstance(app).queryConversation(502));
        // Copying the first screen's intent keeps its extras, which pick the colleague, and only
        // adds the share-mode flag.
        Activity target = Robolectric.buildActivity(CorporateChatUI.class, new Intent(shared.getIntent())
                .putExtra(GroupContactActivity.SELECT_FOR_SHARE_EXTRA, true)).setup().visible().get();
        ListView targets = target.findViewById(R.id.list);
        // Position and id are both 0, the single row; the lookup is polled inline because this
        // second screen loads its list afresh.
        targets.performItemClick(waitFor(() -> OneToOneChatJobTest.rowShowing(targets, "Launch team")), 0, 0);
        target.findViewById(R.id.title_left_button).performClick();
        assertTrue(target.isFinishing());
    }
}
