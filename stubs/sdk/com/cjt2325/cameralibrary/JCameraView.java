// Stand-in for CameraView's JCameraView (com.cjt2325.cameralibrary, not served by any registry
// here). A plain stand-in for a camera device view: an empty FrameLayout that keeps its settings
// and listeners; it takes no pictures. Obfuscated members the app calls: x = resetState,
// A = onPause, B = onResume.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cjt2325.cameralibrary.listener.ClickListener;

import f.e.a.i.c_2;
import f.e.a.i.d_2;

public class JCameraView extends FrameLayout {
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
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
