package com.welbefen.kit.internal.contact;

import static com.welbefen.kit.ui.contacts.BrowseContactsJobTest.onTop;
import static com.welbefen.kit.ui.contacts.BrowseContactsJobTest.rows;
import static com.welbefen.kit.ui.contacts.BrowseContactsJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 32: searching contacts by name from the contacts tab (a query with no match clears the hits), and opening a hit;
 * a department found opens with its sub-department and people, the departments above it (current_trees) kept for going back; by mobile.
 */
public class ContactSearchJobTest extends SignedIn {

    @Test
    public void nameSearchShowsOnlyTheMatchingColleague() throws Exception {
        Activity contacts = Robolectric.buildActivity(MXContactsActivity.class, new Intent(app, MXContactsActivity.class)).setup().get();
        contacts.findViewById(R.id.mx_search_layout).performClick();
        Intent next = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ContactSearchActivity.class.getName(), next.getComponent().getClassName());

        Activity search = Robolectric.buildActivity(ContactSearchActivity.class, next).setup().visible().get();
        onTop(search.findViewById(R.id.title_left_button));
        EditText input = search.findViewById(R.id.search_input);
        ListView list = search.findViewById(R.id.mx_contact_list);
        input.setText("Li");
        waitFor(() -> rows(list).contains("Li Na"));
        // A query with no match shows no hit, not the earlier ones.
        input.setText("nobody-here");
        waitFor(() -> search.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(List.of(), rows(list));

        input.setText("wang");
        waitFor(() -> rows(list).contains("Wang Fang"));
        assertEquals(List.of("Wang Fang"), rows(list));

        tap(list, "Wang Fang");
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1003, detail.getIntExtra("person_id", 0));

        input.setText("Engineering");
        tap(list, "Engineering");
        waitFor(() -> rows(list).contains("Mobile") && rows(list).contains("Wang Fang"));
        assertEquals(List.of("Mobile", "Zhang Wei", "Wang Fang"), rows(list));
        ContactDepartment top = MXUIEngine.getInstance().getContactManager().getContactDepartmentByKey("1002-10");
        assertEquals("Example Org", top.getShort_name());

        // Find by mobile (its screen, which nothing in the app opens, under its title bar): Wang Fang's number finds her.
        Activity byMobile = Robolectric.buildActivity(ContactQueryByMobileActivity.class).setup().visible().get();
        onTop(byMobile.findViewById(R.id.title_left_button));
        ((EditText) byMobile.findViewById(R.id.contact_search_account_et)).setText("13800000003");
        byMobile.findViewById(R.id.title_right_button).performClick();
        Intent found = waitFor(() -> shadowOf(byMobile).getNextStartedActivity());
        assertEquals(ContactDetailActivity.class.getName(), found.getComponent().getClassName());
        assertEquals(1003, found.getIntExtra("person_id", 0));
    }
}
