/*
 * Drives the domain screens under Robolectric in one pass. It starts from the joined-domains
 * activity and follows each intent it starts into the recommendation and search activities,
 * building each from the recorded intent. It joins one domain from each, checks that the joined
 * list reloads, switches the current domain, leaves the other one and serializes the current user.
 * The MXKit singleton carries the current domain id across activities. The names helper lays each
 * list out so its rows exist before they are read.
 */
package com.welbefen.kit.ui.domain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Domains: joining one from the recommendations and one found by name, switching to it, and leaving the other. */
public class DomainJobTest extends SignedIn {

    @Test
    public void joinSwitchAndLeaveDomains() throws Exception {
        // setup().visible() runs the activity to resumed and attaches it to a window, so its lists
        // can lay out rows.
        ActivityController<DomainActivity> controller = Robolectric.buildActivity(DomainActivity.class).setup().visible();
        DomainActivity domains = controller.get();
        ListView joined = domains.findViewById(R.id.lv_activity_domain);
        domains.findViewById(R.id.iv_domain_find).performClick();

        // Under Robolectric the click only records the intent, so the test builds the next
        // activity from it.
        Intent find = shadowOf(domains).getNextStartedActivity();
        DomainRecommendActivity recommend = Robolectric.buildActivity(DomainRecommendActivity.class, find).setup().visible().get();
        ListView recommended = recommend.findViewById(R.id.lv_activity_domain_search);
        assertEquals(List.of("Head Office", "Shanghai Branch", "Shenzhen Lab"), waitFor(() -> names(recommended, 3)));
        // Child 1 is the second laid-out row, which the assertion above shows is "Shanghai
        // Branch".
        View shanghai = recommended.getChildAt(1);
        shanghai.findViewById(R.id.tv_item_list_domain_join_or_exit).performClick();
        TextView button = shanghai.findViewById(R.id.tv_item_list_domain_join_or_exit);
        // The join is confirmed once the row's button reads as the exit label.
        waitFor(() -> recommend.getString(R.string.mx_domain_exit).equals(button.getText().toString()));

        recommend.findViewById(R.id.search_btn).performClick();
        DomainSearchActivity search = Robolectric.buildActivity(DomainSearchActivity.class, shadowOf(recommend).getNextStartedActivity()).setup().visible().get();
        ((EditText) search.findViewById(R.id.et_domain_search_input)).setText("shen");
        ListView found = search.findViewById(R.id.lv_activity_domain_search);
        assertEquals(List.of("Shenzhen Lab"), waitFor(() -> names(found, 1)));
        // The item click raises a confirmation dialog, and its OK button does the join.
        shadowOf(found).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();

        // Back on the list of joined domains, which reloads as it comes to the front.
        TextView searchButton = found.getChildAt(0).findViewById(R.id.tv_item_list_domain_join_or_exit);
        waitFor(() -> search.getString(R.string.mx_domain_exit).equals(searchButton.getText().toString()));
        // Pausing and resuming stands in for the joined-domains screen coming back to the front.
        controller.pause().resume();
        assertEquals(List.of("Shanghai Branch", "Shenzhen Lab"), waitFor(() -> names(joined, 2)));
        // Row 1 is "Shenzhen Lab", and clicking it makes that domain current, expected as id 103.
        shadowOf(joined).performItemClick(1);
        assertEquals(103, MXKit.getInstance().getCurrentDomainId(domains));

        // The variable controller now holds a fresh activity, while domains still refers to the
        // first one and serves only as a Context.
        controller = Robolectric.buildActivity(DomainActivity.class).setup().visible();
        ListView again = controller.get().findViewById(R.id.lv_activity_domain);
        // The size call discards the result, so this line only waits until two rows show.
        waitFor(() -> names(again, 2)).size();
        // Row 0 is "Shanghai Branch", and its exit button followed by the dialog's OK leaves that
        // domain.
        again.getChildAt(0).findViewById(R.id.tv_item_list_domain_join_or_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(List.of("Shenzhen Lab"), waitFor(() -> names(again, 1)));
        // Leaving a domain that is not current leaves the current id at 103.
        assertEquals(103, MXKit.getInstance().getCurrentDomainId(domains));
        controller.pause().resume();
        // After another reload the list still has one row, so the leave outlasts the adapter's own
        // state.
        assertEquals(List.of("Shenzhen Lab"), waitFor(() -> names(again, 1)));
        // The current user, with the domain it is in, can be serialized.
        assertEquals(1, MXAPI.getInstance(domains).currentUser().getDomains().size());
        // writeObject throws NotSerializableException if any object reachable from the user cannot
        // be serialized, which fails the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(MXAPI.getInstance(domains).currentUser());
    }

    /** The names the list shows, once it shows this many rows; else null. */
    private static List<String> names(ListView list, int rows) {
        // A ListView only creates row views during layout, and an exact 1080×4000 box gives all
        // rows room, so getChildCount counts each one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_list_domain_name)).getText().toString());
        }
        // For example, with rows = 2 while three rows show, the result is null, so a waiting
        // caller keeps checking.
        return names.size() == rows ? names : null;
    }
}
