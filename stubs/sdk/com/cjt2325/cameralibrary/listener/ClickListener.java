// Stand-in for CameraView's ClickListener (com.cjt2325.cameralibrary, not served by any registry here).
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
