/*
 * Drives the add-contact flow under Robolectric, each screen built from the Intent the previous
 * one started, so the steps must run in this order. A bare host activity has the contact manager
 * start the add screen, whose search-by-name button leads to the name query. Tapping the hit opens
 * the profile, whose common-person switch is touched. The local server is then polled until it
 * holds the added contact.
 */
package com.welbefen.kit.internal.contact;

import static com.welbefen.kit.ui.contacts.BrowseContactsJobTest.rows;
import static com.welbefen.kit.ui.contacts.BrowseContactsJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

import java.util.List;

import localserver.ContactApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Adding a personal contact: the add screen's search by name finds a colleague, whose profile adds him; the server keeps him. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddPersonalContactJobTest extends SignedIn {

    @Test
    public void searchByNameAddsTheColleague() throws Exception {
        // A plain activity is enough as host; addContacts starts the add screen from it, and that
        // Intent is read back from its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MXUIEngine.getInstance().getContactManager().addContacts(from);
        Activity add = Robolectric.buildActivity(AddPersonalContactActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.search_by_name).performClick();
        Intent byName = shadowOf(add).getNextStartedActivity();
        assertEquals(ContactQueryByNameActivity.class.getName(), byName.getComponent().getClassName());

        Activity search = Robolectric.buildActivity(ContactQueryByNameActivity.class, byName).setup().visible().get();
        ((EditText) search.findViewById(R.id.searchName)).setText("Zhang");
        ListView found = search.findViewById(R.id.contact_list);
        tap(found, "Zhang Wei");
        // The person's row is bound whole: its index letter shows above the name.
        TextView index = found.getAdapter().getView(0, null, found).findViewById(R.id.index_label);
        assertEquals("Z", index.getText().toString());
        // This is the Intent started by the tap above, before any other start replaces it.
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1, rows(found).size());

        Activity person = Robolectric.buildActivity(ContactDetailActivity.class, profile).setup().visible().get();
        TextView name = person.findViewById(R.id.person_name);
        // The profile fills in only after its data arrives, so the name is polled.
        waitFor(() -> "Zhang Wei".contentEquals(name.getText()));
        MXThemeSwitch common = person.findViewById(R.id.mx_swith_common_person);
        long now = SystemClock.uptimeMillis();
        // A DOWN then UP pair at one time and point gives the switch a complete touch.
        common.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        common.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // The empty list maps to null so polling continues until the server records a contact.
        waitFor(() -> ContactApis.personalContacts(server, "10002").isEmpty() ? null : true);
        // The signed-in user's personal list holds exactly one id after the switch.
        assertEquals(List.of(1001), ContactApis.personalContacts(server, "10002"));
    }
}
