/*
 * Tests two Me-tab settings jobs in Robolectric. In the first, the notification switches change
 * the sound and vibration of the notification posted for an incoming chat message. In the second,
 * the privacy screen opens the policy page, and the download-cache cleaner deletes a file recorded
 * as downloaded from a chat. openFromMe taps a Me row through MineJobTest and builds whatever
 * activity that row started. tap sends one touch event to a switch row. notify posts a message
 * notification and reads it back from the shadow NotificationManager by chat id.
 */
package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.SignedIn;
import com.welbefen.client.mine.MineJobTest;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.plugin.android.maintain.DownloadFileCacheActivity;
import com.welbefen.kit.ui.contacts.BrowseContactsJobTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.FileDbService;
import unnamed.NotificationHelper;

/** Job 60: settings reached from the Me tab change what the app does. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobTest extends SignedIn {
    @Test
    public void soundAndVibrationSwitchesRuleNewMessageNotifications() throws Exception {
        Activity screen = openFromMe(R.string.mine_notifications);
        // Each tap flips its switch. Starting from the defaults, these two taps leave sound and
        // vibration off, as the null sound and the idle vibrator below show.
        tap(screen.findViewById(R.id.mx_system_setting_sound_notify));
        tap(screen.findViewById(R.id.mx_system_setting_shake_notify));
        // Each notification uses its own chat id (7 here, 8 below), so reading a notification back
        // by id never returns the earlier one.
        Notification silent = notify(app, 7);
        assertNull(silent.sound);
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // A second tap turns only sound back on. The next notification then carries the system
        // default notification sound.
        tap(screen.findViewById(R.id.mx_system_setting_sound_notify));
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, notify(app, 8).sound);
    }

    @Test
    public void privacyOpensThePolicyAndDownloadedFilesAreCleaned() throws Exception {
        Activity privacy = openFromMe(R.string.mine_privacy);
        privacy.findViewById(R.id.tvPrivacyPolicy).performClick();
        Intent policy = shadowOf(app).getNextStartedActivity();
        // toUri(0) writes the intent's data and extras into one string, so the page name is found
        // wherever the activity put it.
        assertTrue(policy.toUri(0).contains("privacy_policy.html"));
        Activity page = Robolectric.buildActivity(com.welbefen.client.login.PrivacyPolicyActivity.class, policy).setup().visible().get();
        BrowseContactsJobTest.onTop(page.findViewById(R.id.title_left_button));
        page.findViewById(R.id.title_left_button).performClick();
        assertTrue(page.isFinishing());

        // A file downloaded from a chat, as the chat's download records it.
        File root = new File(com.welbefen.kit.MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        root.mkdirs();
        File report = new File(root, "report.pdf");
        // 2048 zero bytes make exactly 2.00KB, the size the downloads screen must show below.
        Files.write(report.toPath(), new byte[2048]);
        FilePO po = new FilePO();
        po.setName("report.pdf");
        po.setLocal_file_path(report.getPath());
        po.setDownload_url(server.url() + "/files/report.pdf");
        po.setOriginal_type("1");
        // Without this database record, the file on disk is not counted under downloads from
        // chats.
        FileDbService.getInstance(app).insertFile(po);

        // Me, Clean cache, Downloaded files: the chats' files are cleaned.
        Activity cache = openFromMe(R.string.mine_clean_cache);
        tapShown(cache.findViewById(com.welbefen.kit.R.id.ll_download_cache));
        // The cache screen opens its downloads page for a result, so the intent is read from the
        // for-result queue.
        Intent next = shadowOf(cache).getNextStartedActivityForResult().intent;
        Activity downloads = Robolectric.buildActivity(DownloadFileCacheActivity.class, next).setup().visible().get();
        TextView fromChats = downloads.findViewById(com.welbefen.kit.R.id.tv_form_conversation);
        assertEquals("2.00KB", fromChats.getText().toString());
        tapShown(downloads.findViewById(com.welbefen.kit.R.id.ll_form_conversation));
        ShadowDialog.getLatestDialog().findViewById(com.welbefen.kit.R.id.tv_clean).performClick();
        // Cleaning can finish later than the click. Both the deletion on disk and the label reset
        // to "0B" are waited for.
        waitFor(() -> !report.exists() && "0B".equals(fromChats.getText().toString()));
    }

    private Activity openFromMe(int row) throws Exception {
        MineJobTest.tapRow(app, row);
        Intent next = shadowOf(app).getNextStartedActivity();
        // The activity class is loaded from the started intent's component, so any Me row that
        // opens an activity works here. asSubclass throws ClassCastException if that class is not
        // an Activity.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
    }

    /** A tap on a row the screen shows (laid out, with room). */
    private static void tapShown(View row) {
        // performClick alone would also fire on a hidden or zero-height row. This check makes the
        // tap one a user could make.
        assertTrue(row.isShown() && row.getHeight() > 0);
        row.performClick();
    }

    private static void tap(View view) {
        // Only an ACTION_UP at (0,0), with zero times, is sent, and it goes straight to the view's
        // onTouchEvent rather than through dispatchTouchEvent.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** A new chat message arrives while the app is in the background; returns the notification posted for its chat. */
    static Notification notify(Application app, int chatId) throws Exception {
        ChatMessage message = new ChatMessage();
        message.setChatID(chatId);
        message.setName("Li Na");
        message.setSender("Li Na");
        message.setContent("Lunch at noon?");
        // The message goes straight to NotificationHelper, with no server round trip.
        NotificationHelper.handleMessageNotification(app, message, false, true);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted under the chat id. The method waits until the shadow manager
        // holds one under that id, then returns it.
        return waitFor(() -> shadowOf(manager).getNotification(chatId));
    }
}
