/*
 * Opens the news screen as a signed-in user and checks that the category strip and the first two
 * article rows show the server's data. Tapping the first article must open a web screen at that
 * article's URL. After the screen is destroyed, a domain switch must cache no news categories.
 * texts gathers visible text in child order and is used to read both the category tabs and the
 * article rows.
 */
package com.welbefen.client.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.news.activity.MXNewsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 41: the news tab shows the server's categories and the first category's articles; tapping one opens its page. */
public class NewsJobTest extends SignedIn {
    @Test
    public void newsTabShowsTheServersArticlesAndOpensOne() throws Exception {
        ActivityController<MXNewsActivity> news = Robolectric.buildActivity(MXNewsActivity.class,
                new Intent(app, MXNewsActivity.class)).setup();
        MXNewsActivity screen = news.get();

        // Each poll advances the main looper by 50 ms, so posted UI work and loaded data reach the
        // list.
        ListView list = waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ListView l = screen.findViewById(R.id.home_list);
            // Keeps polling while the list or its adapter is missing or holds nothing beyond its
            // header views.
            if (l == null || l.getAdapter() == null || l.getAdapter().getCount() <= l.getHeaderViewsCount()) {
                return null;
            }
            // the pager is given no height under Robolectric: lay the list out at a phone's size
            l.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            l.layout(0, 0, 720, 1280);
            // Needs more children than the headers plus one, so at least two article rows exist
            // for the checks below.
            return l.getChildCount() > l.getHeaderViewsCount() + 1 ? l : null;
        });
        assertEquals(Arrays.asList("Company news", "Announcements"), texts(screen.findViewById(R.id.pst)));

        // The first child after the header views is the first article's row.
        View first = list.getChildAt(list.getHeaderViewsCount());
        List<String> row = texts(first);
        assertEquals(true, row.contains("New office opens in Lyon"));
        assertEquals(true, texts(list.getChildAt(list.getHeaderViewsCount() + 1)).contains("Quarterly results published"));

        first.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // The tap may start more than one screen, so started Intents are drained until
        // MXWebActivity; if none comes, opened ends null and the next line throws.
        while (opened != null && !MXWebActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(screen).getNextStartedActivity();
        }
        // The page URL must be this server's article 101.
        assertEquals(server.url() + "/news/articles/101", opened.getStringExtra("MXKIT_WEB_LAUNCH_URL"));

        // Closed, the screen hears no later domain switch: it asks for and caches no categories of the new domain.
        news.destroy();
        // Saved only after destroy, so a screen still listening would react to domain 102.
        MXKit.getInstance().saveCurrentDomainId(app, 102);
        // A real sleep lets background threads finish, then two seconds of looper time deliver
        // anything they posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The key joins the screen's data and category prefixes, the login name, "102_" and the
        // news manager's current id; null means nothing was cached for domain 102.
        assertNull(WBSysUtils.readObj(MXNewsActivity.NEWS_DATA_KEY + MXNewsActivity.NEWS_CATEGORY
                + MXAPI.getInstance(app).currentUser().getLoginName() + "102_" + MXUIEngine.getInstance().getNewsManager().getCurrentId()));
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // Takes only visible TextViews with text and does not look inside them; other ViewGroups
        // are walked depth-first, so the order follows the order of the children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getVisibility() == View.VISIBLE) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
