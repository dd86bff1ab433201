package com.welbefen.kit.internal.common.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 48: the unified search shows, per search template the server gives after login, what the
 * server finds; a template of a module the organisation is not licensed for shows nothing.
 */
public class CommonSearchJobTest extends SignedIn {
    @Test
    public void wordsFindTheServersResultsPerTemplate() throws Exception {
        waitFor(() -> WBSysUtils.readObj(CommonSearchEngine.KEY_COMMON_SEARCH_TYPES));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonSearchActivity.startCommonSearch(host);
        CommonSearchActivity search = Robolectric.buildActivity(CommonSearchActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("sales");

        List<String> shown = waitFor(() -> {
            List<String> titles = new ArrayList<>();
            collect(search.findViewById(R.id.viewResultContent), titles);
            return titles.isEmpty() ? null : titles;
        });
        assertEquals(Arrays.asList("Sales plan 2027.xlsx", "Sales review meeting"), shown);
    }

    /** The titles of the shown result rows, in screen order. */
    private static void collect(View view, List<String> titles) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == R.id.tv_global_title) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }
}
