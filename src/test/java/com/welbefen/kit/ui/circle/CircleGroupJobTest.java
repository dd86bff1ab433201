package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.CircleAtPersonActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.circle.WorkcircleSettingChangeNameActivity;
import com.welbefen.kit.internal.common.GroupActivity;
import com.welbefen.kit.internal.common.GroupMembersActivity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.contact.NewCircleActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import localserver.CircleApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Circle groups: the circle's header opens its group menu; a new circle is created there with two colleagues and
 * switched to; a post's @ there picks among its members; its members screen removes one and renames it; the group
 * list joins and leaves a public one; the new circle is deleted.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleGroupJobTest extends SignedIn {

    @Test
    public void createACircleWithMembersManageItAndJoinAnother() throws Exception {
        MXCircleActivity circle = Robolectric.buildActivity(MXCircleActivity.class, new Intent(app, MXCircleActivity.class)).setup().visible().get();
        circle.findViewById(R.id.view_header).performClick();
        PopupWindow groups = shadowOf(app).getLatestPopupWindow();
        groups.getContentView().findViewById(R.id.new_workcircle_btn).performClick();

        ShadowActivity.IntentForResult create = shadowOf(circle).getNextStartedActivityForResult();
        assertEquals(NewCircleActivity.class.getName(), create.intent.getComponent().getClassName());
        NewCircleActivity form = Robolectric.buildActivity(NewCircleActivity.class, create.intent).setup().get();
        ((EditText) form.findViewById(R.id.new_group_name)).setText("Design Review");
        form.findViewById(R.id.btn_ok).performClick();
        // "Add members now": the picker gives Zhang Wei and Wang Fang.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_for_choice", picked(1001, 1003)));
        shadowOf(circle).receiveResult(create.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        CircleApis circleServer = CircleApis.of(server);
        assertEquals(Arrays.asList(1002, 1001, 1003), waitFor(() -> {
            java.util.List<Integer> members = circleServer.membersOf("Design Review");
            return members != null && members.size() == 3 ? members : null;
        }));

        View row = groupRow(circle, "Design Review");
        row.performClick();
        waitFor(() -> "Design Review".equals(MXUIEngine.getInstance().getCircleManager().ensureCurrentGroup().getName()));

        // A post to it: the composer's @ picks among its members (CircleAtPersonActivity), Zhang Wei is mentioned.
        MXUIEngine.getInstance().getCircleManager().startSendText(circle, app.getString(R.string.circle_menu_send_text));
        NewMessageTextActivity composer = Robolectric.buildActivity(NewMessageTextActivity.class,
                shadowOf(circle).getNextStartedActivityForResult().intent).setup().visible().get();
        composer.findViewById(R.id.add_at).performClick();
        Intent atIntent = shadowOf(composer).getNextStartedActivityForResult().intent;
        CircleAtPersonActivity at = Robolectric.buildActivity(CircleAtPersonActivity.class, atIntent).setup().visible().get();
        ListView people = at.findViewById(R.id.contact_list);
        waitFor(() -> OneToOneChatJobTest.rowShowing(people, "Wang Fang"));
        // Wang Fang picked, then a search typed: the pick is dropped, and the finish button with it.
        pick(people, "Wang Fang");
        View finish = at.findViewById(R.id.address_select_finish_btn);
        assertTrue(finish.isEnabled());
        ((EditText) at.findViewById(R.id.searchName)).setText("Zhang");
        assertFalse(finish.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        pick(people, "Zhang Wei");
        finish.performClick();
        shadowOf(composer).receiveResult(atIntent, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
        assertTrue(((TextView) composer.findViewById(R.id.text)).getText().toString().startsWith("@Zhang Wei"));

        // Its members: the three, and an admin's add and remove cells.
        groupRow(circle, "Design Review").findViewById(R.id.member_icon).performClick();
        Intent membersIntent = shadowOf(circle).getNextStartedActivityForResult().intent;
        GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class, membersIntent).setup().visible().get();
        TextView count = members.findViewById(R.id.people_gridview_label);
        waitFor(() -> "Members (3)".contentEquals(count.getText()));
        GridView grid = members.findViewById(R.id.people_gridview);
        assertEquals(5, grid.getAdapter().getCount());
        // The remove cell shows the delete marks; Wang Fang's removes her.
        cell(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.person_avatar).performClick();
        cell(grid, 2).findViewById(R.id.person_del).performClick();
        waitFor(() -> circleServer.membersOf("Design Review").size() == 2);
        assertEquals(Arrays.asList(1002, 1001), circleServer.membersOf("Design Review"));
        waitFor(() -> "Members (2)".contentEquals(count.getText()));

        // Renamed.
        members.findViewById(R.id.group_name_change_layout).performClick();
        Intent renameIntent = shadowOf(members).getNextStartedActivityForResult().intent;
        WorkcircleSettingChangeNameActivity rename = Robolectric.buildActivity(WorkcircleSettingChangeNameActivity.class, renameIntent).setup().visible().get();
        EditText name = rename.findViewById(R.id.changed_name);
        name.setText("Design Crew");
        rename.findViewById(R.id.title_right_button).performClick();
        waitFor(rename::isFinishing);
        shadowOf(members).receiveResult(renameIntent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals(Arrays.asList(1002, 1001), circleServer.membersOf("Design Crew"));
        assertEquals("Design Crew", ((TextView) members.findViewById(R.id.title_name)).getText().toString());

        // The group list: the user's Design Crew, and Book club, public, joined from All, left from Joined.
        circle.findViewById(R.id.view_header).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.view_group_list).performClick();
        GroupActivity list = Robolectric.buildActivity(GroupActivity.class, shadowOf(circle).getNextStartedActivity()).setup().visible().get();
        ListView all = list.findViewById(R.id.list);
        // Joined tapped before the server's list came: the list, arriving there, stays out of Joined, which shows
        // the user's three groups (All members, Book club, Design Crew) once each.
        list.findViewById(R.id.group_list_switcher).findViewWithTag(1).performClick();
        Thread.sleep(1000); // the server answers meanwhile
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, all.getAdapter().getCount());
        list.findViewById(R.id.group_list_switcher).findViewWithTag(0).performClick();
        View club = waitFor(() -> OneToOneChatJobTest.rowShowing(all, "Book club"));
        assertNull(OneToOneChatJobTest.rowShowing(all, "All members"));
        assertNull(OneToOneChatJobTest.rowShowing(all, "Engineering circle"));
        assertEquals("Leave", ((TextView) OneToOneChatJobTest.rowShowing(all, "Design Crew").findViewById(R.id.group_action)).getText().toString());
        TextView join = club.findViewById(R.id.group_action);
        assertEquals("Join", join.getText().toString());
        join.performClick();
        waitFor(() -> circleServer.membersOf("Book club").contains(1002));
        list.findViewById(R.id.group_list_switcher).findViewWithTag(1).performClick();
        View joined = waitFor(() -> OneToOneChatJobTest.rowShowing(all, "Book club"));
        TextView leave = joined.findViewById(R.id.group_action);
        assertEquals("Leave", leave.getText().toString());
        leave.performClick();
        waitFor(() -> !circleServer.membersOf("Book club").contains(1002));

        // The new circle deleted from its members screen, once confirmed.
        members.findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> circleServer.membersOf("Design Crew") == null);
        waitFor(members::isFinishing);
    }

    private static ContactsResult picked(int... ids) {
        ContactsResult result = new ContactsResult();
        ArrayList<WBPersonPO> persons = new ArrayList<>();
        for (int id : ids) {
            WBPersonPO person = new WBPersonPO();
            person.setId(id);
            persons.add(person);
        }
        result.setPersonResult(persons);
        result.setDepartmentResult(new ArrayList<>());
        return result;
    }

    /** A grid cell laid out as the grid shows it. */
    private static View cell(GridView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        return grid.getChildAt(position);
    }

    /** The header's group menu's row of this group (opened again while the menu was built before the group was there). */
    private static View groupRow(MXCircleActivity circle, String name) throws InterruptedException {
        circle.findViewById(R.id.view_header).performClick();
        return waitFor(() -> {
            PopupWindow menu = shadowOf(circle.getApplication()).getLatestPopupWindow();
            View hit = menu == null || !menu.isShowing() ? null : clickableShowing(menu.getContentView(), name);
            if (hit == null && menu != null && menu.isShowing()) {
                menu.dismiss();
                circle.findViewById(R.id.view_header).performClick();
            }
            return hit;
        });
    }

    /** Taps the row of the person with this name. */
    private static void pick(ListView people, String name) {
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if (people.getAdapter().getItem(i) instanceof ContactPeople && name.equals(((ContactPeople) people.getAdapter().getItem(i)).getPerson_name())) {
                people.performItemClick(people.getAdapter().getView(i, null, people), i, i);
            }
        }
    }

    /** The clicked row (the nearest view with a click listener) of the text showing this, or null. */
    private static View clickableShowing(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
