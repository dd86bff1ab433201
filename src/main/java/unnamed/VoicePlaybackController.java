/*
 * Tracks voice-message playback state for a chat list and keeps its rows in sync. playVoice
 * records the position and sends the handler a message with what 1 and the position as a string.
 * stopPlayVoice stops the shared AudioMediaManager. Both refresh whichever adapters are set, which
 * can be a BaseAdapter, a BaseQuickAdapter or both. The other members only read and write the
 * shared fields.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;

public class VoicePlaybackController implements PlayVoiceEngine
{
    private Handler handler = null;
    private BaseQuickAdapter adapter = null;
    private BaseAdapter listAdapter = null;
    /**
     * -1 means no row is playing; stopPlayVoice resets the value to -1.
     */
    private int playingVoicePosition = -1;
    private int playingVoiceMessageId = -1;
    private boolean playing = false;
    private boolean needLoop = false;

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getPlayingVoiceMessageId() {
        return playingVoiceMessageId;
    }

    @Override
    public int getPlayingVoicePosition() {
        return playingVoicePosition;
    }

    @Override
    public boolean isNeedLoop() {
        return needLoop;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void playVoice(int position) {
        // Does nothing until setHandler and at least one setAdapter call have supplied a handler
        // and an adapter.
        if (handler != null && hasAdapter()) {
            Message msg = handler.obtainMessage(1, String.valueOf(position));
            playingVoicePosition = position;
            handler.sendMessage(msg);
            notifyAdapter();
        }
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        this.listAdapter = adapter;
    }

    @Override
    public void setAdapter(BaseQuickAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void setNeedLoop(boolean needLoop) {
        this.needLoop = needLoop;
    }

    @Override
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public void setPlayingVoiceMessageId(int playingVoiceMessageId) {
        this.playingVoiceMessageId = playingVoiceMessageId;
    }

    @Override
    public void setPlayingVoicePosition(int playingVoicePosition) {
        this.playingVoicePosition = playingVoicePosition;
    }

    @Override
    public void stopPlayVoice() {
        // The state is reset and rows are refreshed only if audio was actually playing and an
        // adapter is set.
        if (AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stopAudio();
            if (hasAdapter()) {
                playingVoicePosition = -1;
                playing = false;
                notifyAdapter();
            }
        }
    }

    /** Whether a list of rows (a ListView's adapter or a RecyclerView's) is set. */
    private boolean hasAdapter() {
        return adapter != null || listAdapter != null;
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
}
