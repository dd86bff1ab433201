/*
 * Two threads share the work. This handler runs on the main looper and keeps a three-state machine
 * plus the camera calls. DecodeThread runs its own looper and owns the MultiFormatReader. state
 * decides whether a restart, a focus request or a new frame may happen: PREVIEW while scanning,
 * SUCCESS once a code is found, DONE after quit. Building the handler starts the thread and the
 * preview, so scanning begins at once, and quit is what stops the camera and ends the decode
 * thread.
 */
package com.welbefen.kit.internal.qr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import unnamed.CameraManager;

/**
 * Runs the scan loop of CaptureActivity: the camera hands preview frames to a decode thread, and
 * a found code goes back to the activity on the main thread; otherwise the next frame is asked
 * for. Message RESTART_PREVIEW (10007) starts the loop again.
 *
 * The camera side it uses: CameraManager.startPreview(), stopPreview(),
 * requestPreviewFrame(handler, DECODE) (sending DECODE with arg1 = width, arg2 = height,
 * obj = the frame's YUV bytes), requestAutoFocus(handler, AUTO_FOCUS) and
 * buildLuminanceSource(data, width, height).
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * DECODE and QUIT are sent to the decode thread's handler; the other codes are handled here.
     */
    public static final int AUTO_FOCUS = 10001;
    public static final int DECODE = 10002;
    public static final int DECODE_SUCCEEDED = 10003;
    public static final int DECODE_FAILED = 10004;
    public static final int QUIT = 10005;
    public static final int RESTART_PREVIEW = 10007;

    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    /**
     * The delayed focus runnable checks this again when it fires, so a focus request that was
     * queued before a code was found, or before quit, does nothing.
     */
    private State state;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        decodeThread.start();
        // It starts as SUCCESS because restartPreviewAndDecode only proceeds from that state.
        state = State.SUCCESS;
        CameraManager.getInstance().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                if (state == State.PREVIEW) {
                    // Each finished focus schedules the next one 1.5 s later, which gives a focus
                    // cycle for as long as the state stays PREVIEW.
                    postDelayed(() -> {
                        if (state == State.PREVIEW) {
                            CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
                        }
                    }, AUTO_FOCUS_INTERVAL_MS);
                }
                break;
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                // SUCCESS halts the loop: no frame is requested again until RESTART_PREVIEW
                // arrives.
                state = State.SUCCESS;
                // The thumbnail comes from the data bundle under "barcode_bitmap".
                activity.handleDecode((Result) message.obj, message.getData() == null ? null
                        : (Bitmap) message.getData().getParcelable("barcode_bitmap"));
                break;
            case DECODE_FAILED:
                // No code was found in the frame, so the camera is asked for the next one, which
                // goes to the decode thread.
                state = State.PREVIEW;
                CameraManager.getInstance().requestPreviewFrame(decodeThread.handler(), DECODE);
                break;
            default:
                break;
        }
    }

    public void quit() {
        // DONE is set first, so any pending focus runnable and any later restart do nothing.
        state = State.DONE;
        CameraManager.getInstance().stopPreview();
        Handler decodeHandler = decodeThread.handler();
        Message.obtain(decodeHandler, QUIT).sendToTarget();
        try {
            // This waits at most half a second for the decode looper to stop; an interrupt is
            // restored on the current thread.
            decodeThread.join(500L);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        // Drops results the decode thread posted before it stopped, so none reach the activity
        // after quit.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        // This only runs from SUCCESS. In PREVIEW a frame request is already pending, and in DONE
        // scanning has ended.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.getInstance().requestPreviewFrame(decodeThread.handler(), DECODE);
            CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }

    /** Decodes the frames on its own thread. */
    private static final class DecodeThread extends Thread {

        private final CaptureActivityHandler captureHandler;
        private final MultiFormatReader reader = new MultiFormatReader();
        /**
         * The latch opens once the looper handler exists. handler() waits on it, so no caller can
         * get the handler before run() has set it.
         */
        private final java.util.concurrent.CountDownLatch ready = new java.util.concurrent.CountDownLatch(1);
        private Handler handler;

        DecodeThread(CaptureActivityHandler captureHandler, Vector<BarcodeFormat> formats, String characterSet) {
            this.captureHandler = captureHandler;
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            if (formats != null && !formats.isEmpty()) {
                hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            }
            if (characterSet != null) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
            reader.setHints(hints);
        }

        Handler handler() {
            try {
                ready.await();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            return handler;
        }

        @Override
        public void run() {
            Looper.prepare();
            // The handler is bound to this thread's looper, so decode runs here, off the main
            // thread.
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == DECODE) {
                        decode((byte[]) message.obj, message.arg1, message.arg2);
                    } else if (message.what == QUIT) {
                        Looper looper = Looper.myLooper();
                        if (looper != null) {
                            looper.quit();
                        }
                    }
                }
            };
            // countDown comes after the handler is assigned. Looper.loop() then blocks until QUIT
            // makes the looper quit.
            ready.countDown();
            Looper.loop();
        }

        private void decode(byte[] data, int width, int height) {
            Result result = null;
            PlanarYUVLuminanceSource source = CameraManager.getInstance().buildLuminanceSource(data, width, height);
            if (source != null) {
                try {
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException ignored) {
                    // no code in this frame
                } finally {
                    // The reader is reset after every frame, whether or not a code was found.
                    reader.reset();
                }
            }
            // A null source counts as a failed frame too, so the loop still asks for the next
            // frame.
            if (result == null) {
                Message.obtain(captureHandler, DECODE_FAILED).sendToTarget();
                return;
            }
            Message message = Message.obtain(captureHandler, DECODE_SUCCEEDED, result);
            Bundle bundle = new Bundle();
            bundle.putParcelable("barcode_bitmap", thumbnail(source));
            message.setData(bundle);
            message.sendToTarget();
        }

        private static Bitmap thumbnail(PlanarYUVLuminanceSource source) {
            int[] pixels = source.renderThumbnail();
            int width = source.getThumbnailWidth();
            int height = source.getThumbnailHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }
    }
}
