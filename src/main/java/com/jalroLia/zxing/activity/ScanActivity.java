/*
 * Scans codes from the live camera or from a gallery image and routes the decoded text to a group
 * page, a user page, a PC login confirmation or the browser. Camera setup waits for the preview
 * surface: onResume opens the camera at once if a surface exists and otherwise waits for
 * surfaceCreated. It then scales the scan box to frame pixels and creates a
 * CaptureActivityHandler, which calls back onScanResult. onPause quits that handler and closes the
 * camera, so each resume rebuilds the scan loop. Every handled result, and every returned gallery
 * pick, finishes the activity.
 */
package com.jalroLia.zxing.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.jalroLia.serveros.core.BaseAct;
import com.jalroLia.serveros.module.contact.UserDetailsActivity;
import com.jalroLia.serveros.module.other.ScanGroupDetailsActivity;
import com.jalroLia.serveros.module.windows.PCLoginConfirmAct;

import app.base.ViewIds;
import app.base.LayoutIds;
import app.base.callback.UrlChecker;
import app.util.CommonUtils;
import app.base.scanner.camera.BeepPlayer;
import app.base.scanner.camera.CameraManager;
import app.base.scanner.camera.InactivityTimer;
import app.base.scanner.decode.BitmapDecoder;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class ScanActivity extends BaseAct {

    public FrameLayout previewContainer;
    public RelativeLayout scanBox;
    public InactivityTimer inactivityTimer;
    public boolean hasSurface;
    public CaptureActivityHandler handler;
    /**
     * Crop size is in camera-frame pixels; the setters also copy it into CameraManager's static
     * fields.
     */
    public int cropWidth = 0;
    public int cropHeight = 0;
    //是否播放声音
    public boolean playBeep = true;
    //是否有震动
    public boolean vibrate = true;

    //标题返回键点击事件
    private void onBackClick(View view) {
        finish();
    }

    //相册选择图片
    public void btn(View view) {
        if (view.getId() == ViewIds.album_button) {
            // Request code 1 is the one that onActivityResult checks for.
            CommonUtils.Companion.openGalleryPicker(this, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 is the camera-only request from initData, and only the first result is checked;
        // an empty result array does not finish the screen.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("请打开相机权限");
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ContentResolver resolver = getContentResolver();
            // 获得图片的uri
            Uri originalUri = data.getData();
            Bitmap bm;
            try {
                // An unreadable image throws IOException and shows the same toast as an image with
                // no code.
                bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                Result result = BitmapDecoder.decode(bm);
                if (result != null) {
                    onScanResult(result);
                } else {
                    showToast("未识别到图片中的二维码");
                }
            } catch (IOException e) {
                showToast("未识别到图片中的二维码");
                e.printStackTrace();
            } finally {
                // Runs in every outcome, so the screen closes even when onScanResult has just
                // started another activity.
                finish();
            }
        }
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_scan;
    }

    @Override
    public void initViews() {
        previewContainer = (FrameLayout) findViewById(ViewIds.preview_container);
        scanBox = (RelativeLayout) findViewById(ViewIds.scan_box);
        // Asks only when both permissions are missing; this request uses code 1, which
        // onRequestPermissionsResult does not test.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void initData() {
        // Runtime permission checks apply from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
            }
        }
        // 初始化 CameraManager
        CameraManager.init(this);
        // initCamera calls CameraManager.get(), which relies on the init call above having run.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    public void initListeners() {
        findViewById(ViewIds.back_button).setOnClickListener(view -> onBackClick(view));
    }

    public void onScanResult(Result result) {
        // Each result resets the inactivity timer before it is handled.
        inactivityTimer.onActivity();
        handleDecodeResult(result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(ViewIds.scan_surface);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // The surface can outlive a pause, so a resume reuses it; otherwise the camera opens only
        // after the surface exists.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // The flag stops a second initCamera call if surfaceCreated fires while the
                    // camera is already set up.
                    if (!hasSurface) {
                        hasSurface = true;
                        initCamera(holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Clearing the flag makes the next onResume wait for a fresh surface.
                    hasSurface = false;
                }
            });
            // Push-buffer type is the surface type that camera preview required on older Android
            // versions.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    public final void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
            Point point = CameraManager.get().getCameraResolution();
            // Resolution x and y are swapped; for example a 1920x1080 camera gives width 1080 and
            // height 1920.
            int width = point.y;
            int height = point.x;
            // 裁剪图片的宽高
            final AtomicInteger mWidth = new AtomicInteger(width);
            final AtomicInteger mHeight = new AtomicInteger(height);
            // 这里设置的扫描框是相对于屏幕的画布的，但是我裁剪的图片是整个bitmap
            // 所以需要根据宽高比来做
            int mCropWidth = scanBox.getWidth() * mWidth.get() / previewContainer.getWidth();
            int mCropHeight = scanBox.getHeight() * mHeight.get() / previewContainer.getHeight();
            setCropWidth(mCropWidth);
            setCropHeight(mCropHeight);
        } catch (IOException ioe) {
            // On failure no handler is created, so no scanning starts until a later initCamera
            // succeeds.
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is kept, so a repeated call does not start a second decode thread.
        if (handler == null) {
            handler = new CaptureActivityHandler(this);
        }
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
        CameraManager.cropWidth = cropWidth;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
        CameraManager.cropHeight = cropHeight;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Quitting before closeDriver stops the decode loop first; setting the field to null
            // lets the next initCamera build a new handler.
            handler.quit();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
        try {
            // Any exception here, including one from a null handler, is swallowed by the empty
            // catch.
            handler.decodeThread.interrupt();
            handler.decodeThread = null;
            handler = null;
        } catch (Exception e) {
        }
    }


    //处理扫描结果
    public final void handleDecodeResult(Result result) {
        //播放扫描完成的音频
        BeepPlayer.play(this, playBeep);
        String text = result.getText();
        // Checks run in order and the first match wins; contains matches anywhere in the text, and
        // the id is everything after the last colon, so "group:42" gives "42".
        if (text.contains("group:")) {
            String gid = text.substring(text.lastIndexOf(":") + 1);
            startActivity(new Intent(this, ScanGroupDetailsActivity.class).putExtra("gid", gid));
        } else if (text.contains("user:")) {
            String uid = text.substring(text.lastIndexOf(":") + 1);
            startActivity(new Intent(this, UserDetailsActivity.class).putExtra("uid", uid));
        }else if(text.contains("178pclogin:")){
            // The code is the scanned text with every occurrence of the prefix removed.
            startActivity(new Intent(this, PCLoginConfirmAct.class).putExtra("code",text.replace("178pclogin:","")));
        } else if (UrlChecker.Companion.isNetworkUrl(text) && (text.contains("yqbg:")||text.contains("yqbu:"))) {
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(text));
                    startActivity(intent);
        } else {
            showToast("无效二维码");
        }
        // Finishes after every branch, including the toast for an invalid code.
        finish();
    }

}
