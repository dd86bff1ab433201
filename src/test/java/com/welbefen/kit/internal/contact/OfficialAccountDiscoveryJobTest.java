package com.welbefen.kit.internal.contact;

import static com.welbefen.kit.internal.contact.OfficialAccountsJobTest.row;
import static com.welbefen.kit.ui.contacts.BrowseContactsJobTest.rows;
import static com.welbefen.kit.ui.contacts.BrowseContactsJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Following an official account from discovery (Contacts, Service accounts, "+"): the accounts not followed show Follow; one followed turns to Enter and Unfollow and joins the grid; unfollowed, it leaves. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfficialAccountDiscoveryJobTest extends SignedIn {

    @Test
    public void followAndUnfollowFromDiscovery() throws Exception {
        ListView found = discovery(grid());
        waitFor(() -> rows(found).equals(List.of("Company News", "Travel Desk")));
        Activity news = detail(found, "Company News");
        assertFalse(news.findViewById(R.id.enter_btn).isShown());
        news.findViewById(R.id.operation_btn).performClick();
        waitFor(() -> news.findViewById(R.id.btn_cancel_topic).isShown() && news.findViewById(R.id.enter_btn).isShown());
        assertFalse(news.findViewById(R.id.operation_btn).isShown());
        // The grid lists what the server holds.
        ContactPublicGridActivity grid = grid();
        waitFor(() -> row(grid.findViewById(R.id.ocu_recycler_view), "Company News"));

        // The other account, listed again and found on the search screen of accounts not followed (the build hides
        // discovery's search button, mx_ocu_search_show), still shows Follow.
        ListView again = discovery(grid);
        waitFor(() -> rows(again).equals(List.of("Travel Desk")));
        Activity travel = detail(again, "Travel Desk");
        Activity search = Robolectric.buildActivity(OcuSearchListActivity.class, new Intent(app, OcuSearchListActivity.class)
                .putExtra(OcuSearchListActivity.EXTRA_SEARCH_CONDITION, "Travel")
                .putExtra(OcuSearchListActivity.EXTRA_SEARCH_SUBSCRIBED, false)).setup().visible().get();
        ListView results = search.findViewById(R.id.list);
        tap(results, "Travel Desk");
        Activity travelAgain = detail(shadowOf(search).getNextStartedActivity());
        assertTrue(travel.findViewById(R.id.operation_btn).isShown() && travelAgain.findViewById(R.id.operation_btn).isShown());

        news.findViewById(R.id.btn_cancel_topic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        RecyclerView accounts = grid().findViewById(R.id.ocu_recycler_view);
        waitFor(() -> row(accounts, "IT Helpdesk"));
        assertNull(row(accounts, "Company News"));
        assertTrue(detail(discovery(grid), "Company News").findViewById(R.id.operation_btn).isShown());
    }

    /** The Service accounts grid, opened from the Contacts tab. */
    private ContactPublicGridActivity grid() throws Exception {
        Activity contacts = Robolectric.buildActivity(MXContactsActivity.class, new Intent(app, MXContactsActivity.class)).setup().get();
        tap(contacts.findViewById(R.id.mx_contact_list), contacts.getString(R.string.mx_service_contact));
        return Robolectric.buildActivity(ContactPublicGridActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().visible().get();
    }

    /** Discovery, the grid's "+": the accounts the user does not follow. */
    private ListView discovery(ContactPublicGridActivity grid) {
        grid.findViewById(R.id.right_btn_new_public_account).performClick();
        Activity find = Robolectric.buildActivity(ContactQueryByStarActivity.class, shadowOf(grid).getNextStartedActivity()).setup().visible().get();
        assertEquals(find.getString(R.string.mx_search_public), ((TextView) find.findViewById(R.id.title_name)).getText().toString());
        return find.findViewById(R.id.contact_list);
    }

    /** The details of the account the list shows under this name, loaded: Follow or Enter shows. */
    private Activity detail(ListView list, String name) throws Exception {
        tap(list, name);
        return detail(shadowOf((Activity) list.getContext()).getNextStartedActivity());
    }

    private Activity detail(Intent opened) throws Exception {
        Activity detail = Robolectric.buildActivity(ContactDetailPublicActivity.class, opened).setup().visible().get();
        waitFor(() -> detail.findViewById(R.id.operation_btn) != null
                && (detail.findViewById(R.id.operation_btn).isShown() || detail.findViewById(R.id.enter_btn).isShown()));
        return detail;
    }
}
