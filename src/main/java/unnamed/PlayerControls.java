/*
 * Playback control contract: start, pause, stop, seek, volume, mute, speed, looping, reset,
 * release and a playing-state query.
 */
package unnamed;

public interface PlayerControls {
    void start();

    void pause();

    void stop();

    void seekTo(int callBackTime);

    void setVolume(int value);

    void mute();

    void release();

    void reset();

    void setSpeed(int speed);

    void setLooping(boolean loop);

    boolean isPlaying();
}
