/*
 * Plays one audio file at a time through a single MediaPlayer, tracking an idle or playing status
 * and the id of the message being played. Callers set the file with setAudioFile and then call
 * playAudio(streamType, msec). That method stops current playback, builds a fresh player, picks
 * the stream type and hands off to playAudio(position) to load, seek and start. stopAudio and
 * pauseAudio act only when the status is not idle. setPlayVoiceMode and stopBackgroundAudioFocus
 * handle output routing and audio focus through AudioManager, separately from the player.
 */
package com.welbefen.kit.internal.common.manager;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileInputStream;

public class AudioMediaManager {

    /**
     * These are plain status codes compared against the status field; any value other than
     * STATUS_IDLE counts as active for stop and pause.
     */
    public static int STATUS_IDLE = 0;
    public static int STATUS_PLAYING = 1; // 正在播放

    /**
     * Created lazily in getInstance, without locking.
     */
    private static AudioMediaManager instance = null;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private int status;
    private File audioFile;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private boolean backgroundPlayFlag = false;
    /**
     * Integer.MIN_VALUE marks that no message is associated; setAudioFile(File) and stopAudio both
     * set it back to this value.
     */
    private int messageId = Integer.MIN_VALUE;

    public static AudioMediaManager getInstance() {
        if (instance == null) {
            instance = new AudioMediaManager();
        }
        return instance;
    }

    public boolean checkOccupyAudio(Context context) {
        return false;
    }

    public int getCurrentAudioPosition() {
        // Returns -1 instead of a position when not playing; otherwise returns the player's
        // position in milliseconds.
        if (!isPlaying()) return -1;
        return mediaPlayer.getCurrentPosition();
    }

    public int getMessageId() {
        return messageId;
    }

    public int getStatus() {
        return status;
    }

    public final boolean isPlaying() {
        if (mediaPlayer == null || status == STATUS_PLAYING) {
            return true;
        } else {
            return false;
        }
    }

    public int pauseAudio() {
        if (mediaPlayer != null) {
            if (this.status != STATUS_IDLE) {
                this.status = STATUS_IDLE;
                mediaPlayer.pause();
                // A caller can pass this millisecond position to playAudio later to resume. The
                // method also returns 0 when nothing was active.
                return mediaPlayer.getCurrentPosition();
            }
        }
        return 0;
    }

    public void playAudio(int streamType, int msec) {
        if (mediaPlayer == null) {
            return;
        }
        if (audioFile == null) {
            return;
        }
        try {
            // stopAudio resets status and messageId before the new player is built; the status is
            // set back to playing a few lines below.
            stopAudio();
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            status = STATUS_PLAYING;
            mediaPlayer.setOnCompletionListener(mOnCompletionListener);
            // The background flag overrides the caller's stream type with the voice call stream.
            if (backgroundPlayFlag) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                mediaPlayer.setAudioStreamType(streamType);
            }
            playAudio(msec);
        } catch (Exception e) {
            MXLog.e("mx_app_warning",e);
        }
    }

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // 播放完成后重置状态并通知回调
            if (onCompletionListener != null) {
                status = STATUS_IDLE;
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    public void setAudioFile(File audioFile) {
        setAudioFile(audioFile, Integer.MIN_VALUE);
    }

    public void setAudioFile(File audioFile, int messageId) {
        this.audioFile = audioFile;
        this.messageId = messageId;
    }

    public void setBackgroundPlayFlag(boolean backgroundPlayFlag) {
        this.backgroundPlayFlag = backgroundPlayFlag;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public void setPlayVoiceMode(Context context, boolean flag) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Earpiece route: speakerphone off, communication mode, and the voice call stream set to
        // its maximum volume.
        if (flag || backgroundPlayFlag) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setStreamVolume(0, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        } else {
            if (audioManager.isWiredHeadsetOn()) {
                audioManager.setSpeakerphoneOn(false);
            } else {
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                boolean isBluetooth = false;

                if (btAdapter != null) {
                    // Before Android 12 the headset state is read directly, and a
                    // SecurityException counts as no headset. From Android 12 on,
                    // BLUETOOTH_CONNECT must be granted before the state is read.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        try {
                            int a2dp = btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                            if (BluetoothProfile.STATE_CONNECTED == a2dp) {
                                isBluetooth = true;
                            }
                        } catch (SecurityException e) {
                            isBluetooth = false;
                        }
                    } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        int a2dp = btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                        if (BluetoothProfile.STATE_CONNECTED == a2dp) {
                            isBluetooth = true;
                        }
                    } else {
                        // Without that permission the method returns and leaves the current
                        // routing untouched.
                        return;
                    }
                }

                if (isBluetooth) {
                    audioManager.setSpeakerphoneOn(false);
                } else {
                    // With no wired or Bluetooth headset, output goes to the speaker in normal
                    // mode, and the music volume is set to its own current value.
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
                }
            }
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void stopAudio() {
        stopAudio(false);
    }

    public void stopBackgroundAudioFocus(Context context, boolean status) {
        if (context == null)
            return;
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (status) {
            // With a null listener, focus changes are not reported back. Passing true asks for
            // transient focus on the music stream; passing false gives focus up.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            am.abandonAudioFocus(null);
        }
    }

    public void stopAudio(boolean delFlag) {
        if (mediaPlayer != null) {
            if (status != STATUS_IDLE) {
                status = STATUS_IDLE;
                messageId = Integer.MIN_VALUE;
                // Stop and release sit in separate try blocks, so release is still attempted when
                // stop throws.
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {
                }
                try {
                    mediaPlayer.release();
                    // When delFlag is set, the current audio file is deleted after release; any
                    // failure here is ignored.
                    if (delFlag) {
                        audioFile.delete();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public void playAudio(int position) {
        if (mediaPlayer == null) {
            return;
        }
        if (audioFile == null) {
            return;
        }
        try {
            FileInputStream fis = new FileInputStream(audioFile);
            try {
                mediaPlayer.setDataSource(fis.getFD());
            } finally {
                // Closing the stream right after setDataSource is allowed, because the player
                // keeps its own reference to the descriptor.
                fis.close();
            }
            mediaPlayer.prepare();
            // A position of 0 or less starts playback from the beginning.
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
            mediaPlayer.start();
        } catch (Exception e) {
            MXLog.e("mx_app_warning",e);
        }
    }
}
