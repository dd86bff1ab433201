package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.contact.NewCircleActivity;

import localserver.CircleApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Circle groups: the circle's header opens its group menu, a new circle is created there on the server, and the circle switches to it. */
public class CircleGroupJobTest extends SignedIn {

    @Test
    public void createACircleAndSwitchToIt() throws Exception {
        MXCircleActivity circle = Robolectric.buildActivity(MXCircleActivity.class, new Intent(app, MXCircleActivity.class)).setup().visible().get();
        circle.findViewById(R.id.view_header).performClick();
        PopupWindow groups = shadowOf(app).getLatestPopupWindow();
        groups.getContentView().findViewById(R.id.new_workcircle_btn).performClick();

        ShadowActivity.IntentForResult create = shadowOf(circle).getNextStartedActivityForResult();
        assertEquals(NewCircleActivity.class.getName(), create.intent.getComponent().getClassName());
        NewCircleActivity form = Robolectric.buildActivity(NewCircleActivity.class, create.intent).setup().get();
        ((EditText) form.findViewById(R.id.new_group_name)).setText("Design Review");
        form.findViewById(R.id.btn_ok).performClick();
        // "Add members later".
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        shadowOf(circle).receiveResult(create.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> CircleApis.of(server).groupsOf(1002).contains("Design Review"));

        circle.findViewById(R.id.view_header).performClick();
        View row = waitFor(() -> {
            PopupWindow menu = shadowOf(app).getLatestPopupWindow();
            View hit = menu == null || !menu.isShowing() ? null : clickableShowing(menu.getContentView(), "Design Review");
            if (hit == null && menu != null && menu.isShowing()) { // opened before the new group was there: opened again
                menu.dismiss();
                circle.findViewById(R.id.view_header).performClick();
            }
            return hit;
        });
        row.performClick();
        waitFor(() -> "Design Review".equals(MXUIEngine.getInstance().getCircleManager().ensureCurrentGroup().getName()));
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
