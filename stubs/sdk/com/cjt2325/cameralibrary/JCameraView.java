// Stand-in for CameraView's JCameraView (com.cjt2325.cameralibrary, not served by any registry
// here). A plain stand-in for a camera device view: a FrameLayout that keeps its settings and
// listeners, filling the screen, with the library's capture button under its tip "轻触拍照，按住摄像": a tap takes a photo
// (captureSuccess), a long press records a video into the save path (recordSuccess). What the camera
// sees is the file in [sees] (a run sets it), else a dark frame. Obfuscated members the app calls:
// x = resetState, A = onPause, B = onResume.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;

import f.e.a.i.c_2;
import f.e.a.i.d_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JCameraView extends FrameLayout {
    /** What the camera sees: an image or video file. */
    public static File sees;
    private int duration;
    private String saveVideoPath;
    private int mediaQuality;
    private int features;
    private d_2 cameraListener;
    private c_2 errorListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;

    public JCameraView(Context context) {
        super(context);
        addCaptureButton();
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addCaptureButton();
    }

    private void addCaptureButton() {
        setBackgroundColor(Color.BLACK);
        setMinimumHeight(getResources().getDisplayMetrics().heightPixels);
        TextView button = new TextView(getContext());
        button.setText("轻触拍照，按住摄像");
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 40, 0, 40);
        button.setOnClickListener(v -> {
            if (cameraListener != null) cameraListener.a(frame());
        });
        button.setOnLongClickListener(v -> {
            File video = new File(saveVideoPath, "video_" + System.currentTimeMillis() + ".mp4");
            try (InputStream in = new FileInputStream(sees); OutputStream out = new FileOutputStream(video)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } catch (IOException | NullPointerException e) {
                if (errorListener != null) errorListener.a();
                return true;
            }
            if (cameraListener != null) cameraListener.b(video.getPath(), frame());
            return true;
        });
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private Bitmap frame() {
        Bitmap seen = sees == null ? null : BitmapFactory.decodeFile(sees.getPath());
        if (seen != null) return seen;
        Bitmap dark = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        dark.eraseColor(Color.BLACK);
        return dark;
    }

    public void setRes(int duration) {
        this.duration = duration;
    }

    public void setSaveVideoPath(String path) {
        this.saveVideoPath = path;
    }

    public void setMediaQuality(int quality) {
        this.mediaQuality = quality;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public void setJCameraLisenter(d_2 listener) {
        this.cameraListener = listener;
    }

    public void setErrorLisenter(c_2 listener) {
        this.errorListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        this.leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        this.rightClickListener = listener;
    }

    /** Back to the preview state after a recording was refused. */
    public void x() {
    }

    public void A() {
    }

    public void B() {
    }
}
