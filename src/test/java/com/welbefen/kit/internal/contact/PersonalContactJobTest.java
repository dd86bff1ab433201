/*
 * Opens the profile of user 1001 the way a contacts row does and turns on the profile's
 * personal-contact switch with a synthetic tap. It then confirms the change twice. First, through
 * the app's own personal-contact sync call against the server, retried while it returns an empty
 * list. Second, through the contacts tab's list. serverPersonalContacts turns that callback API
 * into a return value: an AtomicReference is set in the callback and polled by waitFor.
 */
package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.contacts.BrowseContactsJobTest;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.ContactService;

/** Job 33: adding a colleague to one's contacts from the profile; the server keeps it and the contacts tab lists them. */
public class PersonalContactJobTest extends SignedIn {

    @Test
    public void addedColleagueIsKeptByTheServerAndListedInContacts() throws Exception {
        // As a contact row's tap does it (NormalContactView).
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WBSysUtils.viewPersonInfo(from, 1001);
        Intent profile = shadowOf(from).getNextStartedActivity();
        Activity person = Robolectric.buildActivity(ContactDetailActivity.class, profile).setup().get();
        TextView name = person.findViewById(R.id.person_name);
        // Waiting for the loaded name ensures the switch reflects server data before it is
        // touched.
        waitFor(() -> "Zhang Wei".contentEquals(name.getText()));
        MXThemeSwitch common = person.findViewById(R.id.mx_swith_common_person);
        // The switch starts off, so the tap below is known to turn it on.
        assertFalse(common.isChecked());
        long now = SystemClock.uptimeMillis();
        // A down and an up event at point (1,1) with one timestamp go through the switch's touch
        // handling, as a real tap would.
        common.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        common.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));

        List<String> kept = serverPersonalContacts();
        // The save is not awaited, so the sync is retried up to 20 more times while it still comes
        // back empty. The assertion then fails if the list stays empty or holds anyone else.
        for (int i = 0; i < 20 && kept.isEmpty(); i++) {
            kept = serverPersonalContacts();
        }
        assertEquals(List.of("Zhang Wei"), kept);
        Activity contacts = Robolectric.buildActivity(MXContactsActivity.class, new Intent(app, MXContactsActivity.class)).setup().get();
        ListView list = contacts.findViewById(R.id.mx_contact_list);
        // The contacts tab reads its own copy, so it is polled separately from the server check
        // above.
        waitFor(() -> BrowseContactsJobTest.rows(list).contains("Zhang Wei"));
    }

    /** The personal contacts the server holds, through the app's own sync call. */
    private List<String> serverPersonalContacts() throws InterruptedException {
        AtomicReference<List<String>> names = new AtomicReference<>();
        // The callback fires later, so its result is parked in the AtomicReference for waitFor to
        // poll.
        new ContactService().syncPersonalContacts(1002, null, false, new WBViewCallBack(app) {
            @Override
            public void success(Object result) {
                List<String> list = new ArrayList<>();
                // Each returned contact is cast to ContactPeople to read its name; any other
                // IContact type would throw ClassCastException.
                for (IContact c : (List<IContact>) result) {
                    list.add(((ContactPeople) c).getPerson_name());
                }
                names.set(list);
            }
        });
        return waitFor(names::get);
    }
}
