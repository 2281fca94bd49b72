/*
 * Drives the camera scan loop for ScanActivity. Constructing it starts a DecodeThread and the
 * camera preview, then asks for one preview frame to be decoded and for an autofocus cycle. A
 * failed decode requests another frame, and a successful one leaves the loop and hands the Result
 * to the activity's onScanResult. The State field gates the cycle: restartPreviewAndDecode acts
 * only from SUCCESS, autofocus repeats only in PREVIEW, and quit moves to DONE.
 */
package com.jalroLia.zxing.activity;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;

import app.base.ViewIds;
import app.base.scanner.camera.CameraManager;
import app.base.scanner.camera.DecodeThread;

/**
 * 这个类负责扫描结果的分发，把得到的扫描图片，发送给DecodeThread的handler进行解码。
 *
 */

public final class CaptureActivityHandler extends Handler {

    public DecodeThread decodeThread = null;
    public ScanActivity activity = null;
    public State state;

    public enum State {
        PREVIEW, SUCCESS, DONE
    }

    public CaptureActivityHandler(ScanActivity activity) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity);
        decodeThread.start();
        // Starting in SUCCESS lets the restartPreviewAndDecode call below pass its guard and
        // switch to PREVIEW.
        state = State.SUCCESS;
        //启动相机预览
        CameraManager.get().startPreview();
        //发送解码消息
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == ViewIds.auto_focus) {
            // Each finished autofocus re-requests the next one, but only while previewing, so
            // focusing stops once a decode succeeds or quit runs.
            if (state == State.PREVIEW)
                CameraManager.get().requestAutoFocus(this, ViewIds.auto_focus);
        } else if (msg.what == ViewIds.restart_preview) {
            restartPreviewAndDecode();
        } else if (msg.what == ViewIds.decode_succeeded) {
            // Leaving PREVIEW stops the autofocus loop before the result is handed over.
            state = State.SUCCESS;
            activity.onScanResult((Result) msg.obj);
        } else if (msg.what == ViewIds.decode_failed) {
            state = State.PREVIEW;
            // A failed frame goes straight to a request for the next frame, so decoding repeats
            // until a frame succeeds.
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), ViewIds.decode);
        }
    }

    //退出当前的扫描
    public void quit() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        //结束解码线程的消息循环
        decodeThread.getHandler().getLooper().quit();
        //清空消息队列
        removeMessages(ViewIds.decode_succeeded);
        removeMessages(ViewIds.decode_failed);
        removeMessages(ViewIds.decode);
        removeMessages(ViewIds.auto_focus);
    }

    //重置相机预览,发送解码消息
    public final void restartPreviewAndDecode() {
        // A call made while in PREVIEW or DONE does nothing, which keeps a second call from
        // queueing duplicate frame and focus requests.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            //向DecodeThread 中 handler发送解码消息
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), ViewIds.decode);
            //向 CameraManager 中注册自动聚焦消息
            CameraManager.get().requestAutoFocus(this, ViewIds.auto_focus);
        }
    }
}
