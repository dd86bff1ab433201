/*
 * Records 16 kHz mono 16-bit PCM from the microphone on a background thread and hands each chunk
 * read to a RecordCallback together with a peak volume. start joins any earlier recording thread,
 * rebuilds the AudioRecord through initialize, begins recording and launches run on a new thread.
 * run reads chunks of notificationPeriod bytes while the volatile state is STATE_RECORDING. stop
 * only switches the state to STATE_STOPPING; the loop then ends, stops the recorder and reports
 * onStop and onReady.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.alibaba.idst.nls.internal.utils.JoyPrint;

// 数据的采集与录音
public class VoiceRecorder2 implements Runnable {

    private static final String TAG = "AliSpeechSDK";
    static final int STATE_ERROR = -1;
    static final int STATE_IDLE = 0;
    static final int STATE_READY = 1;
    static final int STATE_RECORDING = 6;
    static final int STATE_STOPPING = 7;
    
    static final int SAMPLE_RATE = 16000;
    private Thread recordingThread;
    /**
     * Volatile because stop writes it from the caller's thread while run polls it on the recording
     * thread.
     */
    private volatile int state;
    private int bufferSize;
    private RecordCallback callback;
    /**
     * Used as the recorder's position notification period in frames and as the byte size of each
     * read; at 16-bit mono, 640 bytes is 320 samples, or 20 ms at 16000 Hz.
     */
    int notificationPeriod = 640;
    private AudioRecord audioRecord;


    public VoiceRecorder2(RecordCallback recordcallback) {
        callback = recordcallback;
        state = STATE_IDLE;
    }

    /**
     * Scans little-endian 16-bit samples in the first i bytes and keeps the largest magnitude,
     * folding negative samples with 65535 - l. The peak is shifted right by 7 and divided by about
     * 2.55, so full scale 32767 gives 255 / 2.55 = 100.
     */
    private int peakLevel(byte buffer[], int i) {
        int j = 0;
        int k = 0;
        do {
            if (k >= i)
                return (int) ((double) (j >> 7) / 2.5499999999999998D);
            int l = (0xff & buffer[k]) + ((0xff & buffer[k + 1]) << 8);
            if (l >= 32768)
                l = 65535 - l;
            if (l > j)
                j = l;
            k += 2;
        } while (true);
    }

    private boolean initialize() {
        synchronized (this) {
            try {
                if (callback == null) {
                    JoyPrint.c(TAG, "Error VoiceRecorderCallback = null");
                    return false;
                }
                int i = android.media.AudioRecord.getMinBufferSize(SAMPLE_RATE, 16, 2);
                // The buffer only grows: it starts at 0, so the first call adopts the platform
                // minimum and later calls keep any larger value.
                if (bufferSize < i) {
                    bufferSize = i;
                    JoyPrint.b(TAG, "Increasing buffer size to " + Integer.toString(bufferSize));
                }
                // An existing recorder is stopped and released before a new one replaces it.
                if (audioRecord != null) {
                    release();
                }
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, 2,
                        bufferSize);
                // 1 is AudioRecord.STATE_INITIALIZED; otherwise the recorder is freed, onTimeout
                // fires and the thrown exception is caught below, so initialize returns false.
                if (audioRecord.getState() != 1) {
                    audioRecord.release();
                    audioRecord = null;
                    callback.onTimeout(3);
                    throw new Exception("AudioRecord initialization failed");
                }
                audioRecord.setPositionNotificationPeriod(notificationPeriod);
                JoyPrint.e(TAG, "initialize  Record");
                return true;
            } catch (Throwable throwable) {
                if (throwable.getMessage() != null) {
                    JoyPrint.c(TAG, getClass().getName() + throwable.getMessage());
                } else {
                    JoyPrint.c(TAG, getClass().getName()
                            + "Unknown error occured while initializing recording");
                }
                JoyPrint.c("websocket", "recording error");
                return false;
            }
        }
    }

    private void release() {
        JoyPrint.e(TAG, "unInitializeRecord");
        synchronized (this) {
            // Guarded so a second release does nothing; audioRecord is nulled even when stop or
            // release throws.
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                    audioRecord.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    JoyPrint.c(TAG, "mAudioRecorder release error!");
                }
                audioRecord = null;
            }
            return;
        }
    }

    /**
     * 启动录音
     */
    public boolean start() {

        Thread previous = recordingThread;
        // Stopping and joining the earlier thread keeps two readers off one recorder, and the
        // current-thread check avoids joining itself. An interrupt restores the flag and aborts
        // the start.
        if (previous != null && previous != Thread.currentThread()) {
            stop();
            try {
                previous.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }

        if (initialize()) {

        if (audioRecord == null || audioRecord.getState() == 0) {
            JoyPrint.e(TAG, ((new StringBuilder()).append("mAudioRecorder state is : ")).append(audioRecord.getState()).toString());
            try {
                audioRecord.stop();
                audioRecord.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
                callback.onTimeout(0);
                audioRecord = null;
                return false;
            }
        }

        // The state must be STATE_RECORDING before the thread starts, or run would leave its loop
        // at once.
        state = STATE_READY;
        audioRecord.startRecording();
        state = STATE_RECORDING;
        recordingThread = new Thread(this);
            recordingThread.start();
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        try {
            callback.startRecognizer();

            byte buffer[] = new byte[notificationPeriod];
            do {
                if (state != STATE_RECORDING)
                    break;
                int i = audioRecord.read(buffer, 0, notificationPeriod);
                // The state is checked again after the blocking read so data read after stop is
                // not forwarded.
                if (i > 0 && state == STATE_RECORDING)
                {
                    try {
                        callback.writeAudio(buffer, i);
                    } catch (Exception E) {
                        E.toString();
                        break;
                    }
                    callback.setVolume(peakLevel(buffer, i));
                }
            } while (true);
            audioRecord.stop();
            callback.onStop();
            state = STATE_IDLE;
            callback.onReady();
        } catch (Exception exception) {
            exception.printStackTrace();
            release();
            state = STATE_IDLE;
        }
    }

    public void stop() {
        // Calls while not recording do nothing; stopping is asynchronous, since run stops the
        // recorder once it sees the new state.
        if (state != STATE_RECORDING) {
            return;
        } else {
            state = STATE_STOPPING;
            return;
        }
        
    }
}
