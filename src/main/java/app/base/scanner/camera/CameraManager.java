package app.base.scanner.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the camera for the QR scanner: opens it on a preview surface, runs the preview, hands
 * single preview frames to the decode handler and keeps autofocus going.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

    /** Size of the scan box in preview-frame pixels (set by ScanActivity); 0 means the whole frame. */
    public static int cropWidth = 0;
    public static int cropHeight = 0;

    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    private static CameraManager cameraManager;

    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            // Frames arrive in landscape; the scanner screen is portrait.
            camera.setDisplayOrientation(90);
            Camera.Size size = camera.getParameters().getPreviewSize();
            cameraResolution = size == null ? new Point(0, 0) : new Point(size.width, size.height);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /** Preview frame size as the camera delivers it (x = width, y = height, landscape). */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    /** The next preview frame is sent to handler as message what (arg1 = width, arg2 = height, obj = NV21 bytes). */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback((data, cam) -> {
                Handler target = previewHandler;
                previewHandler = null;
                if (target != null && cameraResolution != null) {
                    target.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                }
            });
        }
    }

    /** After each focus pass, handler gets message what again a little later, so focusing repeats. */
    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = what;
            try {
                camera.autoFocus((success, cam) -> {
                    Handler target = autoFocusHandler;
                    autoFocusHandler = null;
                    if (target != null) {
                        target.sendMessageDelayed(target.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
                    }
                });
            } catch (RuntimeException e) {
                // A camera without autofocus keeps its fixed focus.
            }
        }
    }
}
