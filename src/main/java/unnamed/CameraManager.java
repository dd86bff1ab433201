package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * The camera of the QR and bar code scanner: opens the back camera on the preview surface, shows
 * the preview upright, hands single preview frames and auto-focus results to a handler, and cuts
 * from a frame the part under the scan frame (a centred square of three quarters of the width for
 * QR codes, half as high for bar codes).
 */
public final class CameraManager {
    private static CameraManager instance;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private boolean barCodeMode;
    private int displayOrientation;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager getInstance() {
        return instance;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back camera");
            }
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
        }
        updatePreviewOrientation();
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message what, with arg1 the frame width,
     * arg2 its height and obj its YUV bytes.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing || handler == null) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Camera.Size size = cam.getParameters().getPreviewSize();
                Message.obtain(handler, what, size.width, size.height, data).sendToTarget();
            }
        });
    }

    /**
     * Focuses once; when done, the handler gets message what with the result as obj.
     */
    public synchronized void requestAutoFocus(final Handler handler, final int what) {
        if (camera == null || !previewing || handler == null) {
            return;
        }
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    Message.obtain(handler, what, success).sendToTarget();
                }
            });
        } catch (RuntimeException e) {
            // a camera without auto focus: frames are decoded as they come
        }
    }

    /**
     * True scans bar codes (a wide, low frame), false QR codes (a square frame).
     */
    public void setScanMode(boolean barCode) {
        this.barCodeMode = barCode;
    }

    /**
     * Turns the preview to match the screen's rotation.
     */
    public synchronized void updatePreviewOrientation() {
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        int degrees = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        displayOrientation = (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(displayOrientation);
    }

    /**
     * The luminance of the frame as the screen shows it (turned upright), cut to the scan frame.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0) {
            return null;
        }
        byte[] upright = data;
        int uprightWidth = width;
        int uprightHeight = height;
        if (displayOrientation == 90 || displayOrientation == 270) {
            upright = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (displayOrientation == 90) {
                        upright[x * height + height - y - 1] = data[x + y * width];
                    } else {
                        upright[(width - 1 - x) * height + y] = data[x + y * width];
                    }
                }
            }
            uprightWidth = height;
            uprightHeight = width;
        }
        int frameWidth = uprightWidth * 3 / 4;
        int frameHeight = barCodeMode ? frameWidth / 2 : frameWidth;
        if (frameHeight > uprightHeight) {
            frameHeight = uprightHeight;
        }
        int left = (uprightWidth - frameWidth) / 2;
        int top = (uprightHeight - frameHeight) / 2;
        return new PlanarYUVLuminanceSource(upright, uprightWidth, uprightHeight, left, top, frameWidth, frameHeight, false);
    }
}
