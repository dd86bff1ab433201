package com.welbefen.kit.internal.contact;

import static com.welbefen.kit.internal.contact.OfficialAccountsJobTest.row;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ConversationService;

import com.welbefen.kit.internal.core.service.WBViewCallBack;

/** Unfollowing an official account from the list of followed ones: the server no longer holds the subscription. */
public class OfficialAccountSubscriptionJobTest extends SignedIn {

    @Test
    public void unfollowAnAccount() throws Exception {
        ContactPublicGridActivity grid = Robolectric.buildActivity(ContactPublicGridActivity.class,
                new Intent(app, ContactPublicGridActivity.class)).setup().visible().get();
        RecyclerView accounts = grid.findViewById(R.id.ocu_recycler_view);
        waitFor(() -> row(accounts, "IT Helpdesk")).findViewById(R.id.contact_ocu_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> row(accounts, "IT Helpdesk") == null);

        // The server's list, through the app's own call.
        AtomicReference<List<?>> followed = new AtomicReference<>();
        new ConversationService().loadSubscribedOcus(1002, -1, -1, null, new WBViewCallBack(app) {
            @Override
            public void success(Object result) {
                followed.set((List<?>) result);
            }
        });
        // Only the circle-news account, a system account every user follows, is left.
        assertEquals(1, waitFor(followed::get).size());
    }
}
