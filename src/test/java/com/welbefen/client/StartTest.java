/*
 * Drives the launcher from the plain Robolectric application, with no server, sign-in or consent
 * set up beforehand. The first test ticks the consent box, agrees, and follows the intent the
 * launcher starts into the employee-number login screen. The second test cancels and checks that
 * the launcher finishes, starts nothing, and records the refusal. Each screen it reaches goes
 * through show, which uses collect to walk the view tree for its visible texts and then draws the
 * root view into a PNG.
 */
package com.welbefen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.welbefen.client.login.EmployeeNumberActivity;
import com.welbefen.kit.MXKit;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the manifest's Application and the launcher. Each screen it reaches is printed (its
 * visible texts) and saved as target/start-*.png; the README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherAsksForConsentThenOpensTheLogin() throws Exception {
        // setup() runs create, start and resume. The main looper is then idled so that posted
        // work, such as showing the dialog fragment, runs before the fragment is looked up by its
        // "privacy" tag.
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment privacy = (DialogFragment) ((LoadingActivity) loading).getSupportFragmentManager()
                .findFragmentByTag("privacy");
        assertNotNull("the privacy dialog shows first", privacy);
        // The dialog's views live in its own window, not in the activity's tree, so its decor view
        // is the root both for finding the buttons and for the screenshot.
        View dialog = privacy.getDialog().getWindow().getDecorView();
        show("start-1-privacy", loading, dialog);

        // Agree waits for the box: off until it is ticked.
        View agree = dialog.findViewById(R.id.tv_dialog_ok);
        assertFalse(agree.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.cb_private)).setChecked(true);
        assertTrue(agree.isEnabled());
        // The looper is idled after the click so that whatever the agree handler posts has run
        // before the started intent is read.
        agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // This returns the oldest intent the activity started, or null if it started none, in
        // which case getComponent would throw.
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(EmployeeNumberActivity.class.getName(), next.getComponent().getClassName());
        // The launcher's intent is passed in, so the login screen is created with whatever extras
        // the launcher put on it.
        Activity login = Robolectric.buildActivity(EmployeeNumberActivity.class, next).setup().get();
        show("start-2-login", login, login.getWindow().getDecorView());
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_employee_number_input).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_employee_number_next).getVisibility());
    }

    @Test
    public void refusingConsentClosesTheLauncherWithNothingStarted() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment privacy = (DialogFragment) loading.getSupportFragmentManager().findFragmentByTag("privacy");
        privacy.getDialog().getWindow().getDecorView().findViewById(R.id.tv_dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // All three outcomes of cancelling are checked: the launcher is finishing, no activity was
        // started, and the kit reports privacy as not allowed.
        assertTrue(loading.isFinishing());
        assertNull(shadowOf(loading).getNextStartedActivity());
        assertTrue(MXKit.isPrivacyNotAllowed(loading));
    }

    private static void show(String name, Activity activity, View root) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[" + name + "] " + activity.getClass().getName() + texts);
        // A root that has not been laid out reports 0 for its size, and a 0-sized bitmap cannot be
        // created, so 1080 × 1920 is used instead; a laid-out 720-wide root keeps 720.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getAbsolutePath());
    }

    /**
     * This is a depth-first walk in child order. A view that is INVISIBLE or GONE is skipped
     * together with its whole subtree. Buttons and edit fields are TextViews too, so their texts
     * are listed, each on its own indented line.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
