/*
 * Walks from the contacts tab's all-persons row into CustomContactActivity, picks a department and
 * then a colleague, and checks the texts the detail screen shows. It then destroys the tab and
 * scans the main looper's pending messages for leftover NormalContactView callbacks. The static
 * helpers read list rows through the adapter, building a view for each position with getView, so
 * rows off screen are read too.
 */
package com.welbefen.kit.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.client.contact.CustomContactActivity;
import com.welbefen.client.contact.CustomContactPickerJobTest;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.contact.ContactDetailActivity;
import com.welbefen.kit.internal.contact.view.NormalContactView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 31: the contacts tab's company entry opens the client's own picker (the setting
 * mx_contact_activity_custom), the organisation's departments beside the colleagues of the one tapped,
 * and a colleague's details.
 */
public class BrowseContactsJobTest extends SignedIn {

    @Test
    public void organisationTreeLeadsToAColleaguesDetails() throws Exception {
        // The Intent ClientTabActivity gives its contacts tab.
        ActivityController<MXContactsActivity> tab = Robolectric.buildActivity(MXContactsActivity.class, new Intent(app, MXContactsActivity.class)).setup();
        // The controller is kept so the tab can be destroyed at the end.
        Activity contacts = tab.get();
        ListView list = contacts.findViewById(R.id.mx_contact_list);

        tap(list, contacts.getString(R.string.mx_all_person_contact));
        Intent toPicker = shadowOf(contacts).getNextStartedActivity();
        assertEquals(CustomContactActivity.class.getName(), toPicker.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(CustomContactActivity.class, toPicker).setup().visible().get();
        ListView departments = picker.findViewById(R.id.contact_dept_list);
        ListView persons = picker.findViewById(R.id.contact_person_list);
        // Waits for all four departments and for the picker's loading state to clear, so a partial
        // list is not asserted.
        waitFor(() -> CustomContactPickerJobTest.rows(departments).size() == 4 && !CustomContactPickerJobTest.loading(picker));
        assertEquals(List.of("Example Org", "Engineering", "Mobile", "Sales"), CustomContactPickerJobTest.rows(departments));
        CustomContactPickerJobTest.tapRow(departments, "Engineering");
        waitFor(() -> CustomContactPickerJobTest.rows(persons).contains("Wang Fang"));
        // Each colleague is followed by an entry for their title, so two colleagues give four
        // entries.
        assertEquals(List.of("Zhang Wei", "Engineer", "Wang Fang", "Intern"), CustomContactPickerJobTest.rows(persons));

        CustomContactPickerJobTest.tapRow(persons, "Zhang Wei");
        Intent detail = shadowOf(picker).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Not made visible: texts checks each view's own visibility flag, not whether it is on
        // screen, so layout is not needed.
        Activity person = Robolectric.buildActivity(ContactDetailActivity.class, detail).setup().get();
        TextView name = person.findViewById(R.id.person_name);
        waitFor(() -> "Zhang Wei".contentEquals(name.getText()));
        List<String> shown = texts(person.findViewById(R.id.contact_detail_content), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Engineering"));
        assertTrue(shown.toString(), shown.contains("zhang.wei@example.org"));
        // The number comes encrypted under the login name; the row shows it decrypted and masked.
        assertTrue(shown.toString(), shown.contains("138****0001"));

        // Once the tab is gone, its list (no colleagues at its root) retries its index letters no more.
        tab.destroy();
        // Runs three seconds of main-looper time so that any delayed retry the list had posted
        // comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Reads the queue's private linked list through reflection, starting at mMessages and
        // following next until null. This checks every message still pending.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            // A class-name prefix also catches NormalContactView's inner and anonymous classes,
            // whose names start with the outer name.
            assertFalse(m.getCallback() != null && m.getCallback().getClass().getName().startsWith(NormalContactView.class.getName()));
        }
    }

    /** Taps the row showing this text once it is there. */
    public static void tap(ListView list, String text) throws InterruptedException {
        // indexOf gives the first match, so when two rows show the same text the upper one is
        // tapped.
        int position = waitFor(() -> rows(list).contains(text) ? rows(list).indexOf(text) : null);
        ListAdapter adapter = list.getAdapter();
        // performItemClick calls the list's item-click listener with a freshly built row view, its
        // position and its adapter id.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** The name each row shows, as the adapter draws it. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet yields an empty result instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView name = row.findViewById(R.id.name);
            TextView option = row.findViewById(R.id.option_name);
            // Positions whose adapter item is null add no entry.
            if (adapter.getItem(i) != null) {
                // A filled option_name takes precedence; otherwise the row's name text is used.
                rows.add(option != null && option.length() > 0 ? option.getText().toString() : name.getText().toString());
            }
        }
        return rows;
    }

    /** A control a user can tap: shown, with room. */
    public static void tappable(View control) {
        assertTrue(control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
    }

    /** A title bar's control: tappable, at the top of the screen. */
    public static void onTop(View control) {
        tappable(control);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        // The y position is in window pixels, so 200 means the top 200 pixels of the window.
        assertTrue("at y " + at[1], at[1] < 200);
    }

    /**
     * Collects, depth first, the non-empty text of every view whose own visibility is VISIBLE. A
     * hidden or gone view drops its whole subtree. The same list is filled and returned, so calls
     * can nest.
     */
    public static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
