/*
 * Contract for a voice-message player tied to a chat list: it takes either adapter type and a
 * handler, tracks the playing list position and message id, a loop flag and a playing flag, and
 * plays by position.
 */
package com.welbefen.kit.ui.chat;

import android.os.Handler;
import android.widget.BaseAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface PlayVoiceEngine {

    public void setAdapter(BaseAdapter adapter);

    public void setAdapter(BaseQuickAdapter adapter);

    public void setHandler(Handler handler);

    public void setPlayingVoicePosition(int position);

    public int getPlayingVoicePosition();

    public void setPlayingVoiceMessageId(int id);

    public int getPlayingVoiceMessageId();

    public void stopPlayVoice();

    public boolean isNeedLoop();

    public void setNeedLoop(boolean flag);

    public boolean isPlaying();

    public void setPlaying(boolean play);

    public void playVoice(int position);
}
