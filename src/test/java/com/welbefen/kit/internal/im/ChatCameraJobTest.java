/*
 * Drives the camera, record and video entries of the "+" panel in the chat with 1001, using
 * helpers from ChatImageJobTest. For each entry it checks which screen was started for a result,
 * feeds that request back the result intent the screen would return, and reads the newest message
 * of that kind from 1002 on the local server. The steps share one chat and must run in order: the
 * picked video is told apart from the recorded one only by its file_id.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.VideoActivity;

import java.io.File;
import java.nio.file.Files;

import localserver.FileApis;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The camera entries of the chat's "+" panel: a photo taken, a video recorded and a video picked are uploaded and sent. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatCameraJobTest extends SignedIn {

    @Test
    public void photoTakenAndVideoRecordedAreSent() throws Exception {
        // Both permissions are granted before the taps, so the camera and record entries start
        // their screens without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ChatImageJobTest.wifiConnected();
        ConversationActivity chat = ChatImageJobTest.openChatWith1001(this);

        ChatImageJobTest.tapPanelEntry(chat, chat.getString(R.string.mx_app_panel_item_camera));
        // The recorded request is popped here; its intent also serves as the key that
        // receiveResult matches the result against.
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // What the camera screen hands back for a photo taken.
        File photo = ChatImageJobTest.photo(800, 600);
        // The chat reads the photo's path from "extra_result_file_path".
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("extra_result_file_path", photo.getPath()));
        // lastFrom gives the newest "image" message 1002 has sent, or null until one exists.
        JSONObject image = waitFor(() -> ChatImageJobTest.lastFrom(server, 1002, "image"));
        assertEquals("image/jpeg", image.getString("content_type"));

        ChatImageJobTest.tapPanelEntry(chat, chat.getString(R.string.mx_app_panel_item_record));
        Intent recorder = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ConversationMessageCameraActivity.class.getName(), recorder.getComponent().getClassName());
        // What the recording screen hands back: the video and its first frame.
        File video = new File(photo.getParent(), "VID_1.mp4");
        // 300 * 1024 = 307200 zero bytes; the upload is later compared byte for byte.
        Files.write(video.toPath(), new byte[300 * 1024]);
        // "send_file_path" carries the video and "thumbail_path" the frame; these are the keys the
        // chat reads, spelled as they stand.
        shadowOf(chat).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().putExtra("send_file_path", video.getPath()).putExtra("thumbail_path", photo.getPath()));
        JSONObject sent = waitFor(() -> ChatImageJobTest.lastFrom(server, 1002, "video"));
        // The server's stored bytes for the message's file_id must equal the local file exactly.
        assertArrayEquals(Files.readAllBytes(video.toPath()), FileApis.bytes(server, sent.getLongValue("file_id")));

        // A video picked from the device's videos: the compressor can't run here, so the original goes out.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        ChatImageJobTest.tapPanelEntry(chat, chat.getString(R.string.mx_app_panel_item_video));
        Intent videos = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(VideoActivity.class.getName(), videos.getComponent().getClassName());
        File picked = new File(photo.getParent(), "VID_2.mp4");
        Files.write(picked.toPath(), new byte[250 * 1024]);
        // ALL_PATH_KEY takes an array of paths; here it holds one.
        shadowOf(chat).receiveResult(videos, Activity.RESULT_OK, new Intent().putExtra(VideoActivity.ALL_PATH_KEY, new String[] {picked.getPath()}));
        // The lambda skips the recorded video by comparing file_ids, so it ends only on the newer
        // message.
        JSONObject second = waitFor(() -> {
            JSONObject last = ChatImageJobTest.lastFrom(server, 1002, "video");
            return last != null && last.getLongValue("file_id") != sent.getLongValue("file_id") ? last : null;
        });
        // Only the length is compared, 250 * 1024 = 256000 bytes, matching the note above that the
        // original file is sent.
        assertEquals(picked.length(), FileApis.bytes(server, second.getLongValue("file_id")).length);
    }
}
