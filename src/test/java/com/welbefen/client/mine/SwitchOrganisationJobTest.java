/*
 * Logs in as a user who belongs to two organisations and switches from network 1 to network 2
 * through the community list screen. It checks that the current user's network id and user id
 * change, and that the domain screen then lists only the partner organisation. It ends by feeding
 * a sync message that deletes the user from the first organisation, then checks that the cached
 * user's identity map has lost key "1". The fixed phone-sized qualifier gives the lists a real
 * size to lay out rows in.
 */
package com.welbefen.client.mine;

import static com.welbefen.client.SignedIn.logIn;
import static com.welbefen.client.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.client.R;
import com.alibaba.fastjson.JSON;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.ui.domain.DomainRecommendActivity;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import unnamed.SyncMessageHandler;

/** A user of two organisations switches to the partner one: the app's identity changes and the next requests work in that organisation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SwitchOrganisationJobTest {
    /**
     * Started before each test and stopped after it.
     */
    private LocalServer server;

    @Before
    public void signInAsAMemberOfTwo() throws Exception {
        ShadowLog.stream = System.out;
        server = SignedIn.startApp();
        // logIn returns a status text; anything but "signed in" fails setup before the test body
        // runs.
        assertEquals("signed in", logIn(RuntimeEnvironment.getApplication(), "10029", "Passw0rd!1029"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void switchToThePartnerOrganisation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Polled until the current user carries a network id, which must be 1 before the switch.
        assertEquals(1, waitFor(() -> MXAPI.getInstance(app).currentUser().getNetworkID()).intValue());

        MXCommunityListActivity list = Robolectric.buildActivity(MXCommunityListActivity.class).setup().visible().get();
        RecyclerView networks = list.findViewById(R.id.mx_community_list_recycler_view);
        // Waits for both organisations to load into the adapter.
        waitFor(() -> networks.getAdapter().getItemCount() == 2);
        // Both organisations' rows are on the screen.
        View partner = waitFor(() -> {
            // This stays null until the row is laid out, and a null result keeps waitFor polling.
            RecyclerView.ViewHolder row = networks.findViewHolderForAdapterPosition(1);
            return row == null ? null : row.itemView;
        });
        // The row must be shown and lie within the list's height, so the tap is one a user could
        // make.
        assertTrue(partner.isShown() && partner.getBottom() <= networks.getHeight());
        // Selecting the partner, then finishing the edit, then confirming the dialog: the dialog
        // only exists after the finish button is pressed.
        partner.performClick();
        list.findViewById(R.id.finish_edit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();

        // Checked with no waitFor, so the switch must be complete once the dialog's OK returns;
        // the user id becomes 2029 in network 2.
        assertEquals(2, MXAPI.getInstance(app).currentUser().getNetworkID());
        assertEquals(2029, MXAPI.getInstance(app).currentUser().getId());
        DomainRecommendActivity domains = Robolectric.buildActivity(DomainRecommendActivity.class).setup().visible().get();
        ListView rows = domains.findViewById(R.id.lv_activity_domain_search);
        // names gives null while no rows exist, so waitFor retries until the domain list has
        // loaded.
        assertEquals(List.of("Partner Field Team"), waitFor(() -> names(rows)));

        // The first organisation then removes the user: its identity is gone from the account.
        new SyncMessageHandler().handleSyncData(app, JSON.parseObject("{\"object\":\"current_user\",\"object_id\":\"2029\","
                + "\"attrs\":[{\"attribute\":\"users\",\"method\":\"delete\",\"value\":[1029]}]}"));
        // The message deletes 1029 from the users attribute of current user 2029, and the cached
        // user must then have no identity under "1".
        assertFalse(MXCacheManager.getInstance().getCurrentUser().getIdentityMap().containsKey("1"));
    }

    private static List<String> names(ListView list) {
        // ListView makes child views only when laid out, so it is measured and laid out at a fixed
        // 1080 by 4000 pixels; the tall height keeps every row among the children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_list_domain_name)).getText().toString());
        }
        // Null rather than an empty list, so a caller polling with waitFor keeps waiting.
        return names.isEmpty() ? null : names;
    }
}
