package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welbefen.client.R;
import com.welbefen.client.SignedIn;
import com.welbefen.client.mine.MineActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.internal.common.bean.FilePO;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.FileDbService;
import unnamed.NotificationHelper;

/** Job 60: settings reached from the Me tab change what the app does. */
public class SettingsJobTest extends SignedIn {
    @Test
    public void soundAndVibrationSwitchesRuleNewMessageNotifications() throws Exception {
        Activity screen = openFromMe(R.string.mine_notifications);
        tap(screen.findViewById(R.id.mx_system_setting_sound_notify));
        tap(screen.findViewById(R.id.mx_system_setting_shake_notify));
        Notification silent = notify(7);
        assertNull(silent.sound);
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        tap(screen.findViewById(R.id.mx_system_setting_sound_notify));
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, notify(8).sound);
    }

    @Test
    public void privacyOpensThePolicyAndDownloadedFilesAreDeleted() throws Exception {
        Activity privacy = openFromMe(R.string.mine_privacy);
        privacy.findViewById(R.id.tvPrivacyPolicy).performClick();
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertTrue(policy.toUri(0).contains("privacy_policy.html"));

        File root = new File(com.welbefen.kit.MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        root.mkdirs();
        File report = new File(root, "report.pdf");
        Files.write(report.toPath(), new byte[] {1, 2, 3});
        FilePO po = new FilePO();
        po.setName("report.pdf");
        po.setLocal_file_path(report.getPath());
        po.setDownload_url(server.url() + "/files/report.pdf");
        po.setOriginal_type("1");
        FileDbService.getInstance(app).insertFile(po);
        MXAPI.getInstance(app).deleteMyDownloadFiles(app);
        assertFalse(report.exists());
        assertTrue(FileDbService.getInstance(app).getAllFiles().isEmpty());
    }

    private Activity openFromMe(int row) throws Exception {
        MineActivity me = Robolectric.buildActivity(MineActivity.class, new Intent(app, MineActivity.class)).setup().get();
        ListView list = (ListView) ((ViewGroup) me.findViewById(android.R.id.content)).getChildAt(0);
        int at = 0;
        while (!app.getString(row).equals(list.getAdapter().getItem(at))) {
            at++;
        }
        list.performItemClick(null, at, at);
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    private static void tap(View view) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** A new chat message arrives while the app is in the background; returns the notification posted for its chat. */
    private Notification notify(int chatId) throws Exception {
        ChatMessage message = new ChatMessage();
        message.setChatID(chatId);
        message.setName("Li Na");
        message.setSender("Li Na");
        message.setContent("Lunch at noon?");
        NotificationHelper.handleMessageNotification(app, message, false, true);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return waitFor(() -> shadowOf(manager).getNotification(chatId));
    }
}
