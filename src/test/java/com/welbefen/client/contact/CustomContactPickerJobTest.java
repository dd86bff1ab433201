package com.welbefen.client.contact;

import static com.welbefen.kit.ui.contacts.BrowseContactsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.R;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationSettingActivity;
import com.welbefen.kit.ui.contacts.BrowseContactsJobTest;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.ChatApis;
import localserver.ContactApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ChatDatabase;

/**
 * The client's own contact picker (the setting mx_contact_activity_custom), opened by the company entry
 * of the kit's contact picker: from a one-to-one chat's settings, a colleague picked in his department
 * and another found by the picker's search make a group of the four on the server.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomContactPickerJobTest extends SignedIn {

    @Test
    public void colleaguesPickedByDepartmentAndSearchMakeAGroup() throws Exception {
        ContactApis.avatar(server, "10001", picture(Color.rgb(0x3f, 0x51, 0xb5)));
        ContactApis.avatar(server, "10003", picture(Color.rgb(0xff, 0x98, 0x00)));
        ContactApis.avatar(server, "10029", picture(Color.rgb(0x4c, 0xaf, 0x50)));
        Conversation oneToOne = waitFor(() -> ChatDatabase.getInstance(app).queryConversationByGraph(1003, 1002, null, false));
        Intent open = new Intent(app, ConversationSettingActivity.class).putExtra("setting_org_conversation", oneToOne)
                .putExtra("setting_vip_peoples", new ArrayList<ContactPeople>());
        ConversationSettingActivity settings = Robolectric.buildActivity(ConversationSettingActivity.class, open).setup().visible().get();
        GridView members = settings.findViewById(R.id.mx_gridview);
        View add = waitFor(() -> {
            for (int i = 0; i < members.getAdapter().getCount(); i++) {
                if (members.getAdapter().getItemViewType(i) == 1) {
                    return members.getAdapter().getView(i, null, members).findViewById(R.id.person_add_btn);
                }
            }
            return null;
        });
        add.performClick();
        ShadowActivity.IntentForResult toContacts = started(settings, MXContactsActivity.class);
        MXContactsActivity contacts = Robolectric.buildActivity(MXContactsActivity.class, toContacts.intent).setup().visible().get();

        // A colleague ticked in a picker left by Back is not carried into the next one.
        BrowseContactsJobTest.tap(contacts.findViewById(R.id.mx_contact_list), contacts.getString(R.string.mx_all_person_contact));
        CustomContactActivity left = Robolectric.buildActivity(CustomContactActivity.class, started(contacts, CustomContactActivity.class).intent).setup().visible().get();
        waitFor(() -> rows(left.findViewById(R.id.contact_dept_list)).size() == 4 && !loading(left));
        tapRow(left.findViewById(R.id.contact_dept_list), "Mobile");
        tapRow(left.findViewById(R.id.contact_person_list), "Chen Jie");
        left.onBackPressed();
        // (The contacts open no screen twice within a second.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The company entry opens the client's picker: the departments beside the persons of the one tapped.
        BrowseContactsJobTest.tap(contacts.findViewById(R.id.mx_contact_list), contacts.getString(R.string.mx_all_person_contact));
        ShadowActivity.IntentForResult toPicker = started(contacts, CustomContactActivity.class);
        assertEquals(MXContactsActivity.CUSTOM_DEPT_ACTIVITY_REQUEST_CODE, toPicker.requestCode);
        CustomContactActivity picker = Robolectric.buildActivity(CustomContactActivity.class, toPicker.intent).setup().visible().get();
        ListView departments = picker.findViewById(R.id.contact_dept_list);
        ListView persons = picker.findViewById(R.id.contact_person_list);
        waitFor(() -> rows(departments).size() == 4 && !loading(picker));
        assertEquals(List.of("Example Org", "Engineering", "Mobile", "Sales"), rows(departments));
        tapRow(departments, "Engineering");
        waitFor(() -> rows(persons).equals(List.of("Zhang Wei", "Engineer", "Wang Fang", "Intern")));
        // Each colleague's row shows his avatar.
        waitFor(() -> persons.getChildCount() == 2 && ((ImageView) persons.getChildAt(0).findViewById(R.id.avatar)).getDrawable() != null
                && ((ImageView) persons.getChildAt(1).findViewById(R.id.avatar)).getDrawable() != null);
        tapRow(persons, "Zhang Wei");

        // The picker's search adds a colleague of another department, and its Done answers for both.
        picker.findViewById(R.id.mx_search_btn).performClick();
        ShadowActivity.IntentForResult toSearch = started(picker, CustomContactSearchActivity.class);
        Activity search = Robolectric.buildActivity(CustomContactSearchActivity.class, toSearch.intent).setup().visible().get();
        // A search that finds nobody shows its picture.
        ((EditText) search.findViewById(R.id.search_input)).setText("Nobody");
        ImageView nodata = search.findViewById(R.id.nodata);
        waitFor(nodata::isShown);
        assertNotNull(nodata.getDrawable());
        ((EditText) search.findViewById(R.id.search_input)).setText("Chen");
        ListView found = search.findViewById(R.id.search_list);
        tapRow(found, "Chen Jie");
        search.findViewById(R.id.select_finish_btn).performClick();
        shadowOf(picker).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        shadowOf(contacts).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(settings).receiveResult(toContacts.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());

        JSONObject group = waitFor(() -> ChatApis.conversations(server).stream()
                .filter(c -> c.getBooleanValue("is_multi_user") && c.getLongValue("id") != 502).findFirst().orElse(null));
        assertEquals("[1003,1002,1001,1029]", group.getJSONArray("user_ids").toJSONString());
    }

    /**
     * Picks colleagues of a department where the kit's picker opens the client's (its company entry,
     * for a result), and hands the client's answer back to the kit's picker.
     */
    public static void pickFromCompany(MXContactsActivity contacts, String department, String... names) throws InterruptedException {
        BrowseContactsJobTest.tap(contacts.findViewById(R.id.mx_contact_list), contacts.getString(R.string.mx_all_person_contact));
        ShadowActivity.IntentForResult toPicker = started(contacts, CustomContactActivity.class);
        CustomContactActivity picker = Robolectric.buildActivity(CustomContactActivity.class, toPicker.intent).setup().visible().get();
        waitFor(() -> picker.findViewById(R.id.contact_dept_list).isShown() && !loading(picker));
        tapRow(picker.findViewById(R.id.contact_dept_list), department);
        for (String name : names) {
            tapRow(picker.findViewById(R.id.contact_person_list), name);
        }
        // Multiple choice ends with the selection bar's button, single choice with the tap.
        if (picker.findViewById(R.id.contact_select_layout).isShown()) {
            picker.findViewById(R.id.select_finish_btn).performClick();
        }
        waitFor(picker::isFinishing);
        shadowOf(contacts).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Whether the picker is still loading its departments or their persons. */
    public static boolean loading(Activity picker) {
        return picker.findViewById(R.id.contact_dept_loading).isShown() || picker.findViewById(R.id.contact_person_loading).isShown();
    }

    /** A picture of one colour, as a colleague's avatar. */
    static byte[] picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The next activity of this class started for a result (others started before it are passed by). */
    public static ShadowActivity.IntentForResult started(Activity from, Class<?> started) throws InterruptedException {
        return waitFor(() -> {
            for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent() != null && started.getName().equals(next.intent.getComponent().getClassName())) {
                    return next;
                }
            }
            return null;
        });
    }

    /** The texts each row of the list shows. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, list), rows);
        }
        return rows;
    }

    /** Taps the row showing this text once it is there. */
    public static void tapRow(ListView list, String text) throws InterruptedException {
        ListAdapter adapter = list.getAdapter();
        int position = waitFor(() -> {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (texts(adapter.getView(i, null, list), new ArrayList<>()).contains(text)) {
                    return i;
                }
            }
            return null;
        });
        // The row on screen where the list shows it (the picker marks the tapped row itself).
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : adapter.getView(position, null, list), position, adapter.getItemId(position));
    }
}
