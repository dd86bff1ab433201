/*
 * Records and sends a voice message through touch events on the hold-to-talk button. A generated
 * AMR file is written at the recorder's path while the main looper is advanced three seconds, and
 * the uploaded bytes and duration are then checked on the server. The test switches to the
 * receiving account, deletes every local copy of the recording, and plays the message so the file
 * has to be downloaded. The static helpers find files by content, build touch events at a view's
 * centre and produce AMR data; other tests reuse them too.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import localserver.FileApis;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

/** A voice message: holding the record button records, releasing it sends the recording; the colleague downloads and plays it. */
public class ChatVoiceJobTest extends SignedIn {

    @Test
    public void heldRecordButtonSendsAVoiceMessage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatImageJobTest.wifiConnected();
        // The device's storage, with room to download into.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ConversationActivity chat = ChatImageJobTest.openChatWith1001(this);
        // The voice / keyboard switch shows the hold-to-talk button.
        View record = chat.findViewById(R.id.voice_record_bt);
        chat.findViewById(R.id.message_mode_switch_btn).performClick();
        waitFor(record::isShown);
        // The press lands at the button's centre, so it falls inside its bounds.
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, record));
        // What the microphone records in three seconds: AMR-NB frames of 20 ms.
        File recording = new File(ConversationActivity.getVoiceRecorder(chat).getRecordPath());
        // 150 frames of 20 ms make the 3 seconds the looper is advanced below; the bytes overwrite
        // whatever is at the recorder's path.
        byte[] amr = amr(150);
        Files.write(recording.toPath(), amr);
        // Advancing the main looper's clock 3 s between down and up sets the recorded length,
        // which the server must report as 3.0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, record));

        JSONObject sent = waitFor(() -> ChatImageJobTest.lastFrom(server, 1002, "voice_file"));
        assertArrayEquals(amr, FileApis.bytes(server, sent.getLongValue("file_id")));
        assertEquals(3.0, sent.getDoubleValue("duration"), 0.01);

        // The colleague signs in on this device, sees a 3" voice message and plays it.
        AtomicBoolean out = new AtomicBoolean();
        MXKit.getInstance().logout(app, () -> out.set(true));
        waitFor(out::get);
        assertEquals("signed in", logIn(app, "10001", "Passw0rd!1001"));
        ConversationActivity other = ChatImageJobTest.openFromChats("Li Na");
        View row = waitFor(() -> OneToOneChatJobTest.rowShowing(other.findViewById(R.id.listview), "3\""));
        // The colleague's device holds no copy of the recording: playing it downloads it.
        for (String copy : copies(app.getExternalFilesDir(null).getParentFile(), amr)) {
            new File(copy).delete();
        }
        row.findViewById(R.id.message_voice_play_anim_tv).performClick();
        waitFor(() -> true);
        assertTrue(waitFor(() -> AudioMediaManager.getInstance().isPlaying()));
        // After playback exactly one file holds the recording again, which is the downloaded one.
        assertEquals(1, copies(app.getExternalFilesDir(null).getParentFile(), amr).size());
    }

    /** The files under this folder holding these bytes. */
    static List<String> copies(File dir, byte[] data) throws IOException {
        List<String> found = new ArrayList<>();
        File[] files = dir.listFiles();
        // listFiles returns null for a folder it cannot read; the loop condition then yields no
        // matches instead of throwing.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                found.addAll(copies(files[i], data));
            } else if (files[i].length() == data.length && Arrays.equals(Files.readAllBytes(files[i].toPath()), data)) {
                found.add(files[i].getPath());
            }
        }
        return found;
    }

    static MotionEvent touch(int action, View view) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, the point is the view's centre, and metaState 0
        // means no modifier keys.
        return MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
    }

    /** An AMR-NB recording of this many 12.2 kbit/s frames. */
    static byte[] amr(int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The six-byte "#!AMR\n" magic starts the stream, so 150 frames give 6 + 150 × 32 = 4806
        // bytes.
        out.writeBytes("#!AMR\n".getBytes());
        for (int i = 0; i < frames; i++) {
            byte[] frame = new byte[32];
            // Each 32-byte frame is a header byte followed by 31 payload bytes, the frame size of
            // the 12.2 kbit/s mode.
            frame[0] = 0x3C;
            for (int j = 1; j < frame.length; j++) {
                // Payload bytes depend on the frame index, so frames differ and a content search
                // will not match an unrelated file of equal length.
                frame[j] = (byte) (i * 31 + j);
            }
            out.writeBytes(frame);
        }
        return out.toByteArray();
    }
}
