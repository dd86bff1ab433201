/*
 * Picks a speech player at construction by trying the native, system and fallback implementations
 * in that order, then forwards playback calls to the chosen one. A ready candidate becomes
 * fallbackPlayer, replacing any earlier ready one. The first candidate that is both ready and
 * started becomes primaryPlayer and ends the search. If no candidate is started, primaryPlayer
 * stays null, and only canPlay and canPause can still return true, through fallbackPlayer.
 */
package unnamed;

import android.content.Context;

public class PlayerHolder {

    private BaseSpeechPlayer primaryPlayer;
    private BaseSpeechPlayer fallbackPlayer;

    public PlayerHolder(Context context) {
        this(context, null);
    }

    /**
     * Example: if native is ready but not started and neither later candidate is ready,
     * fallbackPlayer stays the native player and primaryPlayer stays null.
     */
    public PlayerHolder(Context context, BaseSpeechPlayer.ExceptionListener listener) {
        NativePlayer nativePlayer = new NativePlayer(context, listener);
        if (nativePlayer.isReady()) {
            fallbackPlayer = nativePlayer;
            if (nativePlayer.isStarted()) {
                primaryPlayer = nativePlayer;
                return;
            }
        }

        SystemPlayer systemPlayer = new SystemPlayer(context, listener);
        if (systemPlayer.isReady()) {
            fallbackPlayer = systemPlayer;
            if (systemPlayer.isStarted()) {
                primaryPlayer = systemPlayer;
                return;
            }
        }

        FallbackPlayer fallbackPlayer1 = new FallbackPlayer(context, listener);
        if (fallbackPlayer1.isReady()) {
            this.fallbackPlayer = fallbackPlayer1;
            if (fallbackPlayer1.isStarted()) {
                primaryPlayer = fallbackPlayer1;
            }
        }

    }

    public void pause() {
        if (primaryPlayer != null) {
            primaryPlayer.cancel();
        }
    }

    public void setListener(BaseSpeechPlayer.PlayerListener listener) {
        if (!isAvailable()) {
            return;
        }
        primaryPlayer.start(listener);
    }

    public boolean isAvailable() {
        return primaryPlayer != null && primaryPlayer.isPlayable();
    }

    public boolean canPlay() {
        if (isAvailable()) {
            return true;
        }
        return fallbackPlayer != null && fallbackPlayer.isReady();
    }

    public boolean canPause() {
        if (isAvailable()) {
            return true;
        }
        return fallbackPlayer != null && fallbackPlayer.isStarted();
    }

    public void release() {
        if (!isAvailable()) {
            return;
        }
        if (primaryPlayer != null) {
            primaryPlayer.resume();
        }
    }
}
