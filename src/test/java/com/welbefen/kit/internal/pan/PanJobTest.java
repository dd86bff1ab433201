package com.welbefen.kit.internal.pan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.plugin.android.pan.Pan;

import localserver.PanApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 49: the cloud drive, as its app-centre plugin opens it: the user's files are listed from the
 * server's sync, and a folder made there is kept by the server and listed.
 */
public class PanJobTest extends SignedIn {

    @Test
    public void theDriveListsTheUsersFiles() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MXAppInfo info = new MXAppInfo();
        info.setAppID("cloud_drive");
        new Pan().start(host, info, "", null);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(PanMainActivity.class.getName(), opened.getComponent().getClassName());
        PanMainActivity pan = Robolectric.buildActivity(PanMainActivity.class, opened).setup().visible().get();
        ListView list = pan.findViewById(R.id.pan_list);
        // Pulling the list down asks the server for the listing.
        pan.onRefresh();
        assertNotNull(waitFor(() -> rowShowing(list, "Budget 2026.xlsx")));
        assertNotNull(rowShowing(list, "Projects"));

        // A new folder: the add button's last option, then its name.
        pan.findViewById(R.id.add_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(pan.getString(R.string.mx_pan_create_new_files), options.getAdapter().getItem(options.getAdapter().getCount() - 1));
        shadowOf(options).performItemClick(options.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog naming = ShadowDialog.getLatestDialog();
        find(naming.getWindow().getDecorView(), EditText.class).setText("Minutes");
        naming.findViewById(R.id.dialog_ok).performClick();
        JSONObject made = waitFor(() -> {
            for (JSONObject f : PanApis.files(server)) {
                if ("Minutes".equals(f.getString("name"))) {
                    return f;
                }
            }
            return null;
        });
        assertEquals("dir", made.getString("type"));
        assertEquals(0, made.getLongValue("parent"));
        assertNotNull(waitFor(() -> rowShowing(list, "Minutes")));
    }

    /** The first shown view of the type (a list only with its adapter set), or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown() && !(view instanceof ListView && ((ListView) view).getAdapter() == null)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View rowShowing(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (shows(row, text)) {
                return row;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
