package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Speech input from the chat's "+" panel: the speech SDK here has no recognizer, so holding the talk button says that initialisation
 * failed; the words it would write open the speech text's editor.
 */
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

        // Words the recognizer would have written, tapped, open the editor: back on top, its mode and emoji buttons
        // with their pictures beside Send.
        EditText words = chat.findViewById(R.id.et_voice_content);
        words.setText("Meet at ten");
        words.performClick();
        ConversationSpeechInputEditActivity edit = Robolectric.buildActivity(ConversationSpeechInputEditActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().visible().get();
        OneToOneChatJobTest.backOnTop(edit.findViewById(R.id.title_left_button), edit.findViewById(R.id.edit_content));
        assertEquals("Meet at ten", ((EditText) edit.findViewById(R.id.et_speech_input)).getText().toString());
        for (int id : new int[] {R.id.message_mode_switch_btn, R.id.message_smile_btn}) {
            assertTrue(edit.findViewById(id).getBackground() instanceof BitmapDrawable && edit.findViewById(id).getWidth() > 0);
        }
    }
}
