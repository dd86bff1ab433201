/*
 * Plays a raw sound resource for pull-to-refresh states. putSound and clearSounds edit the
 * state-to-sound map, and the listener method a plays the sound mapped to the reported state. Only
 * the most recent MediaPlayer is kept.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.welbefen.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;

public class PullRefreshSoundPlayer<V extends View> implements PullToRefreshBase.e<V> {

    private final HashMap<PullToRefreshBase.State, Integer> soundIds;
    private final Context context;
    private MediaPlayer player;

    public PullRefreshSoundPlayer (Context context) {
        this.context = context;
        this.soundIds = new HashMap<PullToRefreshBase.State, Integer>();
    }

    //播放音乐
    private void playSound(int soundId) {
        // The previous player is stopped and released before a new one is made, so sounds never
        // overlap.
        if (player != null) {
            player.stop();
            player.release();
        }
        // MediaPlayer.create returns null on failure, which leaves player null and nothing
        // playing.
        player = MediaPlayer.create(context, soundId);
        if (player != null) {
            player.start();
        }
    }

    /**
     * Only the state picks the sound; states without a registered sound stay silent.
     */
    @Override
    public final void a(PullToRefreshBase<V> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        Integer soundId = this.soundIds.get(state);
        if (soundId != null) {
            playSound(soundId.intValue());
        }
    }

    public void clearSounds() {
        this.soundIds.clear();
    }

    public void putSound(PullToRefreshBase.State state, int soundResId) {
        this.soundIds.put(state, soundResId);
    }

    /**
     * Null before the first sound plays or after a failed create.
     */
    public MediaPlayer getPlayer() {
        return this.player;
    }
}
