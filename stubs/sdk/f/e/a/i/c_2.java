// Stand-in for CameraView's ErrorListener (com.cjt2325.cameralibrary, not served by any registry
// here), under its obfuscated name: a = onError, b = AudioPermissionError.
package f.e.a.i;

public interface c_2 {
    void a();

    void b();
}
