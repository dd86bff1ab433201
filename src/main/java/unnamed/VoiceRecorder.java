package unnamed;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

/**
 * Records voice messages as AMR files. In a chat, a recording long enough is handed to the
 * callback after stop() unless finish(false) discards it first; the web plugin records to a
 * directory of its own with a time and size limit.
 */
public class VoiceRecorder {

    /**
     * Shorter recordings are not sent.
     */
    private static final long MIN_DURATION_MS = 1000;

    public interface Callback {
        void onRecorded(String path);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Callback callback;
    private MediaRecorder recorder;
    private String recordPath;
    private long startTime;
    private long duration;
    private boolean discarded;
    private Handler levelHandler;

    /**
     * Polls the recording every 200 ms: the volume (0 to 6) goes to the level handler as
     * msg.what, and each whole second the elapsed seconds go as what 98 with a String obj.
     */
    private final Runnable levelPoller = new Runnable() {
        private int lastSeconds;

        @Override
        public void run() {
            if (recorder == null || levelHandler == null) {
                lastSeconds = 0;
                return;
            }
            int level;
            try {
                level = Math.min(6, recorder.getMaxAmplitude() * 7 / 32768);
            } catch (Exception e) {
                level = 0;
            }
            levelHandler.sendEmptyMessage(level);
            int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
            if (seconds != lastSeconds) {
                lastSeconds = seconds;
                levelHandler.obtainMessage(MSG_SECONDS, String.valueOf(seconds)).sendToTarget();
            }
            handler.postDelayed(this, 200);
        }
    };

    private static final int MSG_SECONDS = 98;
    private static final int MSG_STOPPED = 99;

    public VoiceRecorder() {
    }

    public VoiceRecorder(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * levelHandler receives the volume levels 0 to 6, the elapsed seconds (98) and, when the
     * recorder stops at its limit or fails to start, 99.
     */
    public VoiceRecorder(Context context, Callback callback, Handler levelHandler) {
        this(context, callback);
        this.levelHandler = levelHandler;
    }

    /**
     * Whether no other app holds the microphone: a short AudioRecord start must succeed.
     */
    public static boolean isMicAvailable() {
        AudioRecord audioRecord = null;
        try {
            int sampleRate = 8000;
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            audioRecord.startRecording();
            return audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        } catch (Exception e) {
            return false;
        } finally {
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (Exception ignored) {
                }
                audioRecord.release();
            }
        }
    }

    /**
     * Starts a chat recording in the voice directory, named after the conversation and the time.
     */
    public void startRecording(String prefix, String conversationKey) {
        File file = new File(StoragePaths.getVoiceDir(), prefix + conversationKey + "_" + System.currentTimeMillis() + ".amr");
        start(file.getAbsolutePath(), 0, 0);
    }

    /**
     * Starts a recording in dir; durationSeconds and maxBytes of 0 mean no limit.
     */
    public void startLimitedRecord(String quality, String dir, int durationSeconds, int maxBytes) {
        File parent = new File(dir);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        start(new File(parent, System.currentTimeMillis() + ".amr").getAbsolutePath(), durationSeconds, maxBytes);
    }

    private void start(String path, int durationSeconds, int maxBytes) {
        release();
        recordPath = path;
        discarded = false;
        duration = 0;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            if (durationSeconds > 0) {
                recorder.setMaxDuration(durationSeconds * 1000);
            }
            if (maxBytes > 0) {
                recorder.setMaxFileSize(maxBytes);
            }
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                            || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                        stop();
                        if (levelHandler != null) {
                            levelHandler.sendEmptyMessage(MSG_STOPPED);
                        }
                    }
                }
            });
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
            if (levelHandler != null) {
                handler.post(levelPoller);
            }
        } catch (Exception e) {
            release();
            if (levelHandler != null) {
                levelHandler.sendEmptyMessage(MSG_STOPPED);
            }
        }
    }

    public String getRecordPath() {
        return recordPath;
    }

    /**
     * Stops the recording. A chat recording long enough goes to the callback once the calls
     * queued on the main thread have run, so a finish(false) right after stop() still discards it.
     */
    public void stop() {
        if (recorder == null) {
            return;
        }
        duration = SystemClock.elapsedRealtime() - startTime;
        release();
        if (callback != null && hasEnoughDuration()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish(Boolean.TRUE);
                }
            });
        }
    }

    public void stopRecord() {
        stop();
    }

    public boolean hasEnoughDuration() {
        return duration >= MIN_DURATION_MS;
    }

    /**
     * With true, hands the recorded file to the callback; with false, deletes it.
     */
    public void finish(Boolean send) {
        if (discarded || recordPath == null) {
            return;
        }
        discarded = true;
        File file = new File(recordPath);
        if (Boolean.TRUE.equals(send) && file.exists()) {
            if (callback != null) {
                callback.onRecorded(recordPath);
            }
        } else {
            file.delete();
        }
    }

    private void release() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception ignored) {
            }
            recorder.release();
            recorder = null;
        }
    }
}
