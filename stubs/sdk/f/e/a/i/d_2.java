// Stand-in for CameraView's JCameraListener (com.cjt2325.cameralibrary, not served by any registry
// here), under its obfuscated name: a = captureSuccess, b = recordSuccess.
package f.e.a.i;

import android.graphics.Bitmap;

public interface d_2 {
    void a(Bitmap bitmap);

    void b(String url, Bitmap firstFrame);
}
