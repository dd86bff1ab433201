/*
 * Decodes an audio file into PCM chunks through one shared instance. Callers set the source and
 * listener, then call prepare to open the extractor and a decoder for the first audio track. start
 * then decodes on a new thread, and release frees both objects. The listener is called on that
 * worker thread, and gets an empty list when prepare failed or found no audio track.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.welbefen.kit.utils.logutils.MXLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Decodes an AMR voice file to raw PCM with the platform's MediaExtractor and MediaCodec. start
 * decodes on a thread of its own and hands the listener all PCM chunks, in order, at the end.
 */
public final class AmrDecoder {

    /**
     * Each dequeue of an input or output buffer waits 10 ms (the value is in microseconds), so the
     * loop keeps polling instead of blocking.
     */
    private static final long TIMEOUT_US = 10000;

    private static AmrDecoder instance;

    private String source;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private DecodeListener listener;

    public interface DecodeListener {
        void onDecoded(ArrayList<byte[]> data);
    }

    public static synchronized AmrDecoder getInstance() {
        if (instance == null) {
            instance = new AmrDecoder();
        }
        return instance;
    }

    public void setSource(String path) {
        this.source = path;
    }

    public void setDecodeListener(DecodeListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the file and a decoder for its first audio track; on failure start reports no data.
     */
    public void prepare() {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(source);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    codec = MediaCodec.createDecoderByType(mime);
                    codec.configure(format, null, null, 0);
                    return;
                }
            }
        } catch (Exception e) {
            MXLog.e("AmrDecoder", e);
            release();
        }
    }

    public void start() {
        // The fields are copied into finals for the worker thread, so a later setDecodeListener
        // does not redirect a decode that has already started.
        final MediaExtractor ex = extractor;
        final MediaCodec mc = codec;
        final DecodeListener l = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<byte[]> data = new ArrayList<>();
                if (ex != null && mc != null) {
                    try {
                        decode(ex, mc, data);
                    } catch (Exception e) {
                        MXLog.e("AmrDecoder", e);
                    }
                }
                if (l != null) {
                    l.onDecoded(data);
                }
            }
        }, "AmrDecoder").start();
    }

    private static void decode(MediaExtractor ex, MediaCodec mc, ArrayList<byte[]> data) {
        mc.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        while (true) {
            // Input and output share one loop: each pass feeds at most one sample, then takes at
            // most one output buffer.
            if (!inputDone) {
                int inIndex = mc.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer in = mc.getInputBuffer(inIndex);
                    int size = ex.readSampleData(in, 0);
                    // A negative size means the extractor has no more samples; an empty buffer
                    // flagged end-of-stream tells the codec to flush.
                    if (size < 0) {
                        mc.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        mc.queueInputBuffer(inIndex, 0, size, ex.getSampleTime(), 0);
                        ex.advance();
                    }
                }
            }
            // Negative indices (timeouts, format or buffer changes) are skipped and the loop polls
            // again.
            int outIndex = mc.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outIndex >= 0) {
                if (info.size > 0) {
                    ByteBuffer out = mc.getOutputBuffer(outIndex);
                    byte[] chunk = new byte[info.size];
                    // Copies info.size bytes starting at info.offset into a fresh array, because
                    // the buffer goes back to the codec once it is released.
                    out.position(info.offset);
                    out.get(chunk);
                    data.add(chunk);
                }
                mc.releaseOutputBuffer(outIndex, false);
                // Only the end-of-stream flag on an output buffer ends the loop, and that buffer's
                // data has been kept first.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** Frees the decoder and the file; the next use prepares again. */
    public void release() {
        if (codec != null) {
            // A failing stop is swallowed, so release and the nulling of the field still run.
            try {
                codec.stop();
            } catch (Exception ignored) {
                // never started
            }
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
