/*
 * Runs a looper thread that owns one QR-only reader. run creates the handler and then opens the
 * latch, so getHandler blocks callers until the handler exists. Each decode message carries one
 * frame. The frame is turned to portrait, cut to a centred box of CameraManager's crop size and
 * decoded, and the outcome is sent to the activity's current handler. interrupt also quits the
 * looper, which ends run.
 */
package app.base.scanner.camera;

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
import com.jalroLia.zxing.activity.ScanActivity;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.base.ViewIds;

/**
 * Decodes preview frames off the main thread: each ViewIds.decode message carries one frame, and
 * the outcome goes back to the activity's handler as decode_succeeded (with the Result) or
 * decode_failed.
 */
public final class DecodeThread extends Thread {

    private final ScanActivity activity;
    /**
     * Its count of one is released by the single countDown in run, which frees every waiter at
     * once.
     */
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    /**
     * volatile makes the handler written on this thread visible to the threads that read it in
     * getHandler and interrupt.
     */
    private volatile Handler handler;

    public DecodeThread(ScanActivity activity) {
        this.activity = activity;
    }

    public Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ignored) {
        }
        return handler;
    }

    @Override
    public void run() {
        // prepare must come before the handler is built, since a Handler created here binds to
        // this thread's looper.
        Looper.prepare();
        handler = new DecodeHandler(activity);
        handlerInitLatch.countDown();
        Looper.loop();
    }

    /** Stops the decode loop as well as the thread. */
    @Override
    public void interrupt() {
        Handler h = handler;
        if (h != null) {
            h.getLooper().quit();
        }
        super.interrupt();
    }

    private static final class DecodeHandler extends Handler {
        private final ScanActivity activity;
        private final MultiFormatReader reader = new MultiFormatReader();

        DecodeHandler(ScanActivity activity) {
            this.activity = activity;
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            // Limiting the reader to QR_CODE keeps it from trying any other barcode format.
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            reader.setHints(hints);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ViewIds.decode) {
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        }

        private void decode(byte[] data, int width, int height) {
            Result result = null;
            // The frame must hold at least width×height bytes, the luminance plane at the start of
            // NV21 data. A short or empty frame skips decoding and is reported as a failure.
            if (data != null && width > 0 && height > 0 && data.length >= width * height) {
                // The frame is landscape; turn it upright so it matches the portrait scan box.
                byte[] rotated = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Pixel (x, y) of the landscape frame moves to row x, column height−1−y,
                        // which turns the frame 90° clockwise. With width 4 and height 3, pixel
                        // (0,0) lands at index 2, the top-right corner.
                        rotated[x * height + height - y - 1] = data[x + y * width];
                    }
                }
                // After the turn the width and height swap.
                int w = height;
                int h = width;
                // A crop size of 0, or one larger than the frame, falls back to the full side.
                // With w = 720 and cropWidth = 400, the box starts at (720−400)/2 = 160.
                int cropW = CameraManager.cropWidth > 0 && CameraManager.cropWidth <= w ? CameraManager.cropWidth : w;
                int cropH = CameraManager.cropHeight > 0 && CameraManager.cropHeight <= h ? CameraManager.cropHeight : h;
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                        rotated, w, h, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH, false);
                try {
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException ignored) {
                } finally {
                    // reset runs in finally, so the reader's state is cleared after every frame,
                    // whether it decoded or not.
                    reader.reset();
                }
            }
            // With no activity handler the outcome is dropped.
            Handler target = activity.getHandler();
            if (target == null) {
                return;
            }
            if (result != null) {
                Message.obtain(target, ViewIds.decode_succeeded, result).sendToTarget();
            } else {
                Message.obtain(target, ViewIds.decode_failed).sendToTarget();
            }
        }
    }
}
