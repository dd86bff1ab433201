package com.welbefen.kit.internal.contact;

import static com.welbefen.kit.ui.contacts.BrowseContactsJobTest.rows;
import static com.welbefen.kit.ui.contacts.BrowseContactsJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Adding a personal contact: the add screen's search by name finds a colleague and opens the profile to add. */
public class AddPersonalContactJobTest extends SignedIn {

    @Test
    public void searchByNameLeadsToTheColleague() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MXUIEngine.getInstance().getContactManager().addContacts(from);
        Activity add = Robolectric.buildActivity(AddPersonalContactActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.search_by_name).performClick();
        Intent byName = shadowOf(add).getNextStartedActivity();
        assertEquals(ContactQueryByNameActivity.class.getName(), byName.getComponent().getClassName());

        Activity search = Robolectric.buildActivity(ContactQueryByNameActivity.class, byName).setup().get();
        ((EditText) search.findViewById(R.id.searchName)).setText("Zhang");
        ListView found = search.findViewById(R.id.contact_list);
        tap(found, "Zhang Wei");
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1, rows(found).size());
    }
}
