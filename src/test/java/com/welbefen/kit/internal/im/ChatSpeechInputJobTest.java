package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Speech input from the chat's "+" panel: the speech SDK here has no recognizer, so holding the talk button says that initialisation failed. */
public class ChatSpeechInputJobTest extends SignedIn {

    @Test
    public void speechInputWithoutARecognizerSaysInitialisationFailed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatImageJobTest.wifiConnected();
        ConversationActivity chat = ChatImageJobTest.openChatWith1001(this);
        ChatImageJobTest.tapPanelEntry(chat, chat.getString(R.string.mx_app_panel_item_speech_input));
        View talk = waitFor(() -> chat.findViewById(R.id.rl_voice).isShown() ? chat.findViewById(R.id.rl_voice) : null);
        talk.dispatchTouchEvent(ChatVoiceJobTest.touch(MotionEvent.ACTION_DOWN, talk));
        waitFor(() -> true);
        assertEquals("初始化失败", String.valueOf(ShadowToast.getTextOfLatestToast()));
        talk.dispatchTouchEvent(ChatVoiceJobTest.touch(MotionEvent.ACTION_UP, talk));
    }
}
